/*
 * Shows a settings screen with six crossword on/off options, each backed by a stored preference.
 * onCreate inflates the layout and injects its dependencies. It then sets up the toolbar, copies
 * each stored value into its switch and attaches a click listener to each row. Five row handlers
 * flip the stored value and read it back into the switch. The clear-bad-word handler works the
 * other way round, driving the preference from the switch.
 */
package com.belmelor.android.crossword.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import ads.ProgressPrefs
import analytics.AnalyticsWrapper
import app.layout.bind.CrossSettingsBinding
import app.ui.BaseActivity
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import javax.inject.Inject

class CrossSettingsActivity : BaseActivity() {
    /**
     * Set by the injection call in onCreate; being lateinit, it throws if read before that call.
     */
    @Inject
    lateinit var preferences: ProgressPrefs

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    private lateinit var binding: CrossSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CrossSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (applicationContext as App).appComponent.injectCrossSettingsActivity(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Depends on the toolbar installed on the line above; if the layout has no R.id.toolbar,
        // the action bar is null and the !! throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.settings_section_crossword)

        // Each switch starts from the stored value, which is why injection has to run before these
        // reads.
        binding.switchClearBadWord.isChecked = preferences.isClearBadWord()
        binding.switchSelectFirstEmptyCell.isChecked = preferences.isSelectFirstEmptyCellOnWordSelection()
        binding.switchJumpToFirstEmptyInWordEnd.isChecked = preferences.isJumpToFirstEmptyInWordEnd()
        binding.switchLockSolvedWords.isChecked = preferences.isLockSolvedWords()
        binding.switchSkipFilledSquares.isChecked = preferences.isSkipFilledSquaresOnKeyEnter()
        binding.switchJumpToNextWordAtTheEnd.isChecked = preferences.isJumpToNextWordAtTheEnd()

        setupClickListeners()
    }

    /**
     * Each handler receives this activity and the clicked view, but only the activity is used.
     */
    private fun setupClickListeners() {
        binding.rowSelectFirstEmptyCell.setOnClickListener { view ->
            toggleSelectFirstEmptyCell(this, view)
        }
        binding.rowJumpToFirstEmptyInWordEnd.setOnClickListener { view ->
            toggleJumpToFirstEmptyInWordEnd(this, view)
        }
        binding.rowLockSolvedWords.setOnClickListener { view ->
            toggleLockSolvedWords(this, view)
        }
        binding.rowSkipFilledSquares.setOnClickListener { view ->
            toggleSkipFilledSquaresOnKeyEnter(this, view)
        }
        binding.rowJumpToNextWordAtTheEnd.setOnClickListener { view ->
            toggleJumpToNextWordAtTheEnd(this, view)
        }
        binding.rowClearBadWord.setOnClickListener { view ->
            toggleClearBadWord(this, view)
        }
    }

    /**
     * Stores the negation of the current value, then reads the preference back into the switch, so
     * the switch shows what was saved. For example, a stored true is saved as false and the switch
     * unchecks.
     */
    private fun toggleSelectFirstEmptyCell(activity: CrossSettingsActivity, view: View) {
        activity.preferences.setSelectFirstEmptyCell(!activity.preferences.isSelectFirstEmptyCellOnWordSelection())
        activity.binding.switchSelectFirstEmptyCell.isChecked = activity.preferences.isSelectFirstEmptyCellOnWordSelection()
    }

    private fun toggleJumpToFirstEmptyInWordEnd(activity: CrossSettingsActivity, view: View) {
        activity.preferences.setJumpToFirstEmptyInWordEnd(!activity.preferences.isJumpToFirstEmptyInWordEnd())
        activity.binding.switchJumpToFirstEmptyInWordEnd.isChecked = activity.preferences.isJumpToFirstEmptyInWordEnd()
    }

    private fun toggleLockSolvedWords(activity: CrossSettingsActivity, view: View) {
        activity.preferences.setLockSolvedWords(!activity.preferences.isLockSolvedWords())
        activity.binding.switchLockSolvedWords.isChecked = activity.preferences.isLockSolvedWords()
    }

    private fun toggleSkipFilledSquaresOnKeyEnter(activity: CrossSettingsActivity, view: View) {
        activity.preferences.setSkipFilledSquares(!activity.preferences.isSkipFilledSquaresOnKeyEnter())
        activity.binding.switchSkipFilledSquares.isChecked = activity.preferences.isSkipFilledSquaresOnKeyEnter()
    }

    private fun toggleJumpToNextWordAtTheEnd(activity: CrossSettingsActivity, view: View) {
        activity.preferences.setJumpToNextWordAtTheEnd(!activity.preferences.isJumpToNextWordAtTheEnd())
        activity.binding.switchJumpToNextWordAtTheEnd.isChecked = activity.preferences.isJumpToNextWordAtTheEnd()
    }

    // Flips the switch first, then stores its new state.
    private fun toggleClearBadWord(activity: CrossSettingsActivity, view: View) {
        // Here the switch state is the source of truth. If the switch and the preference ever
        // disagree, the preference ends up as the inverse of what the switch showed, not of what
        // was stored.
        activity.binding.switchClearBadWord.isChecked = !activity.binding.switchClearBadWord.isChecked
        activity.preferences.setClearBadWord(activity.binding.switchClearBadWord.isChecked)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
        // button; any other item goes to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
