/*
 * Collects free-text feedback, logs it through analyticsWrapper, grants hints on the first send
 * and then closes. updateSendButton recomputes whether the send button is enabled after every text
 * change, using both the trimmed length and the stored send count. Each valid send raises that
 * count, which later keeps the button off for good. The menu also offers an email route through
 * ConnectivityUtils.
 */
package com.belmelor.android.crossword.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import ads.ConnectivityUtils
import ads.PreferenceSettings
import app.billing.RemoteConfig
import bind.ActivityFeedbackBinding
import app.ui.BaseActivity
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import analytics.AnalyticsWrapper
import javax.inject.Inject

class FeedbackActivity : BaseActivity() {

    @Inject
    lateinit var prefs: PreferenceSettings
    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var remoteConfigManager: RemoteConfig

    private lateinit var binding: ActivityFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (applicationContext as App).appComponent.injectFeedbackActivity(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar, called just above, having installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.feedback_title)

        binding.feedbackInput.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                updateSendButton(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })

        binding.sendButton.setOnClickListener {
            val feedback = binding.feedbackInput.text.toString()

            // The click handler checks the text again: whitespace-only text is ignored and the
            // screen stays open.
            if (ConnectivityUtils.isNotEmpty(feedback.trim())) {
                analyticsWrapper.logFeedback(feedback)

                // Hints go only for the first feedback: hintRewardBase times 3, so a reward of 5
                // gives 15. Every valid send still marks feedback sent and adds one to feedbackSendCount.
                if (!prefs.isFeedbackSent) {
                    val count = 3

                    prefs.addHints(remoteConfigManager.hintRewardBase * count)
                    App.showMessage(this, getString(R.string.toast_hints_earned))
                }

                prefs.markFeedbackSent()
                prefs.feedbackSendCount = prefs.feedbackSendCount + 1
                // The screen closes only after a valid send; an empty trimmed text keeps it open.
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow acts as Back and consumes the event, while the email item runs
            // sendEmail and then falls through to super.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menu_id_email -> ConnectivityUtils.sendEmail(this)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateSendButton(editable: Editable?) {
        // The button is cleared first, so every early return below leaves it disabled.
        binding.sendButton.isEnabled = false

        // After more than five sends (feedbackSendCount 6 or more), the button never enables.
        if (prefs.feedbackSendCount > 5) return

        // Trimmed text must exceed five characters: "  hello " trims to 5 and stays disabled,
        // while "hello!" has 6 and enables the button. A null editable leaves it off.
        if (editable != null) {
            val text = editable.toString().trim()
            binding.sendButton.isEnabled = text.length > 5
        }
    }
}
