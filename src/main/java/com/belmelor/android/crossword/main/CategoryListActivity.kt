/*
 * Shows the level list for one crossword category, picked by the "type" extra that newIntent puts
 * on the Intent, and links it to ads, game sign-in and the daily reward flow. onCreate resolves
 * the category, hands it to the SelectLevelFragment, colours the bars from the category colour,
 * and after recreation restores the first-time flag and any reward dialog already on screen. On
 * start, a first-time player gets the tutorial and everyone else gets a delayed daily-reward
 * check. rewardDialog stays set from showStreakDays until onRewardDismissed, and while it is set
 * onReward sends earned hints through that dialog.
 */
package com.belmelor.android.crossword.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import ads.AdManager
import ads.ConnectivityUtils
import ads.LevelCategories as CrosswordConfig
import ads.GamesSync
import app.reward.DailyRewardDialog
import app.dialogs.DialogHost as RewardDialogListener
import bind.ActivityCategoryListBinding
import app.ui.GameActivity
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.fragments.SelectLevelFragment
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.min

open class CategoryListActivity : GameActivity(), RewardDialogListener, AdManager.AdCloseListener, GamesSync.SyncListener {

    companion object {
        /**
         * Builds the only Intent shape onCreate accepts, with the category id under "type"; an
         * empty id makes the activity finish at once.
         */
        fun newIntent(context: Context, type: String): Intent {
            val intent = Intent(context, CategoryListActivity::class.java)
            intent.putExtra("type", type)
            return intent
        }
    }

    private lateinit var binding: ActivityCategoryListBinding

    private lateinit var fragment: SelectLevelFragment

    override val targetView: View? get() = badgeView

    @Inject lateinit var adHelper: AdManager
    private var rewardDialog: DailyRewardDialog? = null
    /**
     * Saved in onSaveInstanceState so a rotation does not re-read isFirstPlay; onStart uses it to
     * choose between the tutorial and the reward polling.
     */
    private var isFirstTime = false
    /**
     * Starts as an empty Disposable so onStop can always dispose it, even when onStart took the
     * tutorial path and set no subscription.
     */
    private var rewardCheckSubscription: Disposable = Disposables.empty()
    private lateinit var tutorialView : View
    private lateinit var categoryId : String

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)

        binding = ActivityCategoryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (applicationContext as App).appComponent.injectCategoryListActivity(this)

        // A missing extra becomes "", so the single check below covers both an absent id and an
        // empty one.
        categoryId = intent.getStringExtra("type") ?: ""

        if (categoryId.isEmpty()) {
            // The return stops setup here, so nothing below runs without a category.
            finish()
            return
        }

        fragment = supportFragmentManager.findFragmentById(R.id.fragment) as SelectLevelFragment

        if (savedInstanceState != null) {
            isFirstTime = savedInstanceState.getBoolean("isFirstTime")
            // After recreation the FragmentManager brings the dialog back under the tag used in
            // showStreakDays, so the field is re-linked to it and no second dialog gets created.
            rewardDialog = supportFragmentManager.findFragmentByTag("rewardDialog") as DailyRewardDialog?
        } else
            isFirstTime = preferences.isFirstPlay

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        var color = CrosswordConfig.getCategoryColor(categoryId)
        // In themeMode 1 the toolbar colour goes through darken with 0.7 first, and the background
        // and status bar then darken that result again.
        if (themeMode == 1)
            color = ConnectivityUtils.darken(color, 0.7f)

        binding.toolbar.setBackgroundColor(color)
        binding.background.setBackgroundColor(ConnectivityUtils.darken(color, 0.7f))
        // Without edge-to-edge the status bar takes the darkened colour; with it, the root takes
        // that colour and fitsSystemWindows pads content clear of the system bars.
        if (!ConnectivityUtils.isEdgeToEdge())
            window?.statusBarColor = ConnectivityUtils.darken(color, 0.7f)
        else {
            binding.root.setBackgroundColor(ConnectivityUtils.darken(color, 0.7f))
            binding.root.fitsSystemWindows = true
        }

        // The !! throws if no category matches the id, since only an empty id is screened above.
        val category = CrosswordConfig.findCategory(categoryId)!!
        fragment.setCategory(category)
        title = category.name

        adHelper.initialize(this)
        gameHelper.signIn(this)

        tutorialView = findViewById(R.id.tutorial_view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        gameHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onPlayerIdChanged(name: String) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_start, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy(this)
        adHelper.removeListener(this)
        gameHelper.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isFirstTime", isFirstTime)
    }

    override fun onStart() {
        super.onStart()

        if (isFirstTime) {
            // On the first-play path the open time is stamped now and the tutorial is shown, and
            // no reward check runs.
            preferences.lastOpenTime = System.currentTimeMillis()
            updateTutorialVisibility()
        } else
            rewardCheckSubscription = Observable.interval(500, TimeUnit.MILLISECONDS)
                    .take(15)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeWhile { badgeView == null }
                    .subscribe({}, {}) { checkDailyReward() }
    }

    override fun onStop() {
        super.onStop()
        // Disposing a poll that is still running cancels its completion, so checkDailyReward is
        // skipped for that start.
        rewardCheckSubscription.dispose()
    }

    override fun onDoubleReward(amount: Int) {
        // Registers as an ad listener only for the rewarded-ad flow; onRewardDismissed removes the
        // listener again.
        adHelper.addListener(this)
        adHelper.rewardAmount = amount
        adHelper.showRewardedAd(this)
        analyticsWrapper.logReward(amount)
    }

    override fun onReward(amount: Int) {
        // While a reward dialog is open, the amount goes to it through onDoubleAvailable. With no
        // dialog, the hints go straight into preferences, followed by a sound and a toast.
        if (rewardDialog != null)
            rewardDialog!!.onDoubleAvailable(amount)
        else {
            preferences.addHints(amount)
            soundPlayer.play(amount)
            App.showMessage(this, getString(R.string.toast_hints_earned))
        }
    }

    override fun onClosed() {}

    override fun onSignedOut() {}

    override fun onRewardDismissed() {
        rewardDialog = null
        adHelper.removeListener(this)
    }

    override fun onStreakUpdated() {
        if (soundPlayer.isReady)
            soundPlayer.play()
        else {
            // Retries through the toolbar's handler every 300 ms until soundPlayer reports ready.
            binding.toolbar.postDelayed({ onStreakUpdated() }, 300)
        }
    }

    override fun showStreakDays(streakDays: Int) {
        Timber.d("showDailyRewardDialog")

        // Only one dialog is allowed: a dialog restored in onCreate also blocks a new one.
        if (rewardDialog != null)
            return

        rewardDialog = DailyRewardDialog.newInstance(streakDays)
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    override fun restartActivity() {
        // Without edge-to-edge it restarts with finish plus startActivity of the same Intent and
        // no transition, which drops saved state. Otherwise recreate() keeps saved state such as
        // isFirstTime.
        if (!ConnectivityUtils.isEdgeToEdge()) {
            finish()
            startActivity(intent)
            overridePendingTransition(0, 0)
            return
        }
        recreate()
    }

    private fun updateTutorialVisibility() {
        val isTutorialEnabled = remoteConfig.isTutorialEnabled
        // Remote config can switch the tutorial off completely, which leaves the view hidden.
        if (!isTutorialEnabled) {
            tutorialView.visibility = View.GONE
            return
        }

        // The tutorial shows only during first play and when remote config does not skip it. Width
        // is two thirds of the shorter side in integer math, e.g. 1080x1920 gives 1080*2/3 = 720
        // px.
        if (preferences.isFirstPlay && !remoteConfig.skipTutorial()) {
            val metrics = ConnectivityUtils.getDisplayMetrics(this)
            val shorterSide = min(metrics.widthPixels, metrics.heightPixels)
            val width = shorterSide.times(2).div(3) // 66%

            val params = tutorialView.layoutParams
            params.width = width

            tutorialView.visibility = View.VISIBLE

            val subtitle = getString(R.string.dialog_tutor_start_subtitle, 3)
            val view = tutorialView.findViewById<TextView>(R.id.sub_title)
            view.text = subtitle
        } else {
            if (tutorialView.visibility == View.VISIBLE)
                tutorialView.visibility = View.GONE
        }
    }

}
