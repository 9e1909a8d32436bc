/*
 * Hosts one crossword level from intent extras through to completion. onCreate reads the level
 * file, category, date and flags, then loads the level on the IO scheduler, merging stored clue
 * edits, scores and the next daily date. The level goes to the presenter that drives the grid,
 * while this class runs the toolbar, menu, clue list, side panels, dialogs, ads and the purchase
 * offer. Any navigation still to do is kept in `command` and `nextToOpen` and carried out by
 * handleCommand, which interstitials, offers and the level-complete dialog call when they finish.
 * Subscriptions, listeners and dialogs are attached in onCreate, onStart or showOfferDialog and
 * released in onPause, onStop, onOfferDismissed or onDestroy.
 */
package com.belmelor.android.crossword.play

import adapters.WordsAdapter
import analytics.AnalyticsWrapper
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.BaseActivity
import purchase.PurchaseListener
import colors.ColorScheme
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.elvevex.games.crosswords.spanish.R
import calendar.DateUtils as DailyLevels
import app.layout.bind.PlayBinding
import app.dialogs.FeedbackDialogFragment
import app.dialogs.GameSettingsDialog
import app.dialogs.HintsDialogFragment
import app.dialogs.SpecialOfferDialog
import game.PlayView
import app.billing.BillingManager as BillingHelper
import app.billing.RemoteConfig
import app.tour.GuideTour
import app.tour.GuideTour2
import app.tour.TourController
import ads.AdManager as AdHelper
import ads.BitmapUtils
import ads.ColorOptions
import ads.ConnectivityUtils
import ads.LevelCategories as CrosswordConfig
import ads.DateUtils
import ads.GpgPrefs as GamePrefs
import ads.KeyboardPaddingHelper
import ads.LevelManager
import ads.LevelStorage
import ads.LoadLevelResult
import ads.PreferenceSettings
import ads.Result
import ads.SchedulerTransformers
import ads.fadeIn
import ads.fadeOut
import ads.setVisible
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

/**
 * Implements the callbacks of the hints, settings, level-complete and offer dialogs, the ad
 * manager, the color picker and the presenter's view interface; most of them forward to the
 * presenter or end in handleCommand.
 */
class PlayActivity : BaseActivity(),
    HintsDialogFragment.HintsListener,
    AdHelper.AdCloseListener,
    GameSettingsDialog.SettingsListener,
    PlayView,
    LevelCompleteDialog.Callbacks,
    SpecialOfferDialog.DismissListener,
    com.jaredrummler.android.colorpicker.ColorPickerDialogListener {

    /**
     * Null until the asynchronous load reaches onLevelLoaded, and reset to null by goToMenu, so
     * readers check for null before use.
     */
    private var level: Level? = null
    /**
     * Taken from the "extras_selected_level" extra; when it is null or empty, onCreate finishes
     * without loading anything.
     */
    private var file: String? = null

    /**
     * Assigned in onCreate only when a level file was given, which is why onDestroy checks
     * isInitialized before using it.
     */
    private lateinit var presenter: PlayPresenter
    /**
     * Category from the "extras_level_type" extra, or an empty string when absent; the value
     * "daily" switches loading, ads and navigation to date-based paths.
     */
    private var levelType: String = ""
    /**
     * Pending action that handleCommand carries out: 123 opens nextToOpen, 555 finishes, and any
     * other value does nothing; it is saved in onSaveInstanceState so it survives recreation.
     */
    private var command: Int = 0
    private var nextToOpen: String? = null

    /**
     * Hint button from the layout; getHintAnchor and the hint tooltip fall back to bulbItem when
     * the layout has no such button.
     */
    private var hintAnchor: View? = null
    private var btnSound: ImageButton? = null
    private var tvBadge: TextView? = null
    /**
     * Action view of the star menu item, set in onPrepareOptionsMenu; it opens help on tap,
     * carries the hint badge and is the coin target.
     */
    private var bulbItem: View? = null

    private var soundMenuItem: MenuItem? = null
    private var infoMenuItem: MenuItem? = null
    private var cluesButton: ImageButton? = null
    private var favMenuItem: MenuItem? = null
    /**
     * Created with an empty list in setupViews, before any level exists; populateClues later
     * replaces its contents.
     */
    private lateinit var adapter: WordsAdapter

    /**
     * Holds whichever of the remove-confirmation or info dialog is open, so a new one dismisses
     * the old one and onStop closes it.
     */
    private var alertDialog: AlertDialog? = null

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var prefs: PreferenceSettings
    @Inject
    lateinit var gamePrefs: GamePrefs
    @Inject
    lateinit var adHelper: AdHelper
    @Inject
    lateinit var colorOptions: ColorOptions
    @Inject
    lateinit var db: CrossDatabase
    @Inject
    lateinit var remoteConfig: RemoteConfig
    @Inject
    lateinit var storeHelper: BillingHelper

    private var offerDialog: DialogFragment? = null

    /**
     * Prompt before playing a paid sound hint; dismissed when a new prompt opens and in onPause.
     */
    private var soundDialog: AlertDialog? = null
    /**
     * Non-null from showLevelCompleteDialog until onDismissed; while set, back presses are ignored
     * and rewards are routed to the dialog.
     */
    private var levelCompleteDialog: LevelCompleteDialog? = null
    private var isLandscape: Boolean = false
    private var isCustomKeyboard: Boolean = false
    /**
     * Together with isCustomKeyboard, these are the preference values the current window was built
     * with; onResume recreates the activity when either preference has changed.
     */
    private var usedFullscreen: Boolean = false
    private var padding: KeyboardPaddingHelper? = null
    private var guideTour: TourController? = null
    private var bulbTooltip: com.tooltip.Tooltip? = null
    /**
     * Read from the "tutor" extra and cleared by resetSession; tutor mode hides navigation buttons
     * and the clue toggle, shows no hint count and ignores back presses.
     */
    var isTutor: Boolean = false
        private set
    /**
     * Set in onLevelLoaded for unsolved levels only; checkInterstitial, showAdsIfDue and
     * resetSession read it.
     */
    private var interstitialDue: Boolean = false
    private lateinit var binding: PlayBinding
    /**
     * Clue last highlighted by highlightWord, so its row can be redrawn without highlight when the
     * selection moves.
     */
    private var lastWord: Word? = null

    /**
     * Starts as an already-disposed instance so dispose() can be called before any real
     * subscription is assigned, with no null check; the other disposables below follow the same
     * pattern.
     */
    private var mDisposable: io.reactivex.disposables.Disposable = io.reactivex.disposables.Disposables.disposed()
    private var fileDisposable: io.reactivex.disposables.Disposable = io.reactivex.disposables.Disposables.disposed()

    /**
     * Settings and feedback dialogs opened from here; onPause dismisses and forgets all of them.
     */
    private val dialogs = mutableListOf<DialogFragment>()
    private var hintsSubscription: io.reactivex.disposables.Disposable = io.reactivex.disposables.Disposables.disposed()
    private var soundSubscription: io.reactivex.disposables.Disposable = io.reactivex.disposables.Disposables.disposed()
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; the picked URI, possibly null, goes to onPhotoPicked.
     */
    private val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            uri -> onPhotoPicked(uri)
    }

    /**
     * Added to the billing helper's listeners while an offer dialog is open. A successful purchase
     * adds 2 hints and closes the offer on the UI thread; a failure shows a toast unless the
     * message is "USER_CANCELED".
     */
    private val listener = object : PurchaseListener {
        override fun onPurchaseSuccess(purchase: Purchase) {
            timber.log.Timber.d("PlayActivity purchaseConsumed")
            val activity = this@PlayActivity
            activity.runOnUiThread {
                App.showToast(activity, activity.getString(R.string.toast_hints_added))
                activity.prefs.addHints(2)
                offerDialog?.dismiss()
                offerDialog = null
            }
        }

        override fun onPurchaseError(message: CharSequence) {
            if (message != "USER_CANCELED") {
                runOnUiThread { App.showToast(this@PlayActivity, message) }
            }
        }
    }

    /**
     * Maps each row of adapter.words to its index so highlightWord avoids a linear search;
     * populateClues rebuilds it through updateWordIndexes.
     */
    private val wordPositions = HashMap<Word, Int>(1024)

    /**
     * Adds the dialog prepared by showLevelCompleteDialog under the tag "solvedDialog", the same
     * tag onCreate looks up after recreation. Committing after the state is saved throws
     * IllegalStateException, which is logged and the dialog is not shown.
     */
    private fun showSolvedDialog() {
        if (!isFinishing) {
            try {
                val ft = supportFragmentManager
                    .beginTransaction()

                ft.add(levelCompleteDialog!!, "solvedDialog")
                ft.commit()
            } catch (e: IllegalStateException) {
                timber.log.Timber.e(e, "error on showForcedRewardSolvedDialog")
            }
        }
    }

    /**
     * True when the level number reaches the configured start and is a multiple of the configured
     * frequency. Example: start 5 and frequency 3 give true for 6 and 9, false for 7, and false
     * for 3 because it lies below the start.
     */
    private fun isGoodLevelForInterstitial(level: Int): Boolean {
        val frequencyStartAt = remoteConfig.interstitialStartLevel()
        val frequencyCount = remoteConfig.interstitialFrequency()
        val isGood = level >= frequencyStartAt && level % frequencyCount == 0
        timber.log.Timber.d("isGoodLevelForInterstitial %s", isGood)
        return isGood
    }

    /**
     * Moves a three-step offer stage at most one step per call: stage 0 needs more than 2 solved
     * levels, stage 1 more than 6, stage 2 more than 12, and stage 3 or a negative stage never
     * offers. Example: stage 0 with 3 solved becomes stage 1, shows the offer and returns true. A
     * true result means the offer dialog now owns the pending command, because onOfferDismissed
     * calls handleCommand.
     */
    private fun maybeOfferReward(): Boolean {
        val solved = prefs.solvedCount
        val offerStage = prefs.offerStage
        var offeredNow = false
        if (remoteConfig.isOfferEnabled() && !prefs.isBuyer() && storeHelper.isReady() && offerStage >= 0 && offerStage < 3) {
            if (offerStage == 0 && solved > 2) {
                prefs.setOfferStage(1)
                offeredNow = true
            } else if (offerStage == 1 && solved > 6) {
                prefs.setOfferStage(2)
                offeredNow = true
            } else if (offerStage == 2 && solved > 12) {
                prefs.setOfferStage(3)
                offeredNow = true
            }
            if (offeredNow) {
                showOfferDialog()
            }
        }
        return offeredNow
    }

    /**
     * Must run after setContentView, since it looks the toolbar up and returns quietly when the
     * layout has none. Tutor mode removes the up arrow and home button.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        if (isTutor) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setHomeButtonEnabled(false)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        title = ""
        if (!resources.getBoolean(R.bool.isTablet)) {
            // The cast requires the toolbar to sit inside a LinearLayout. On phones the height
            // shrinks to three quarters, for example 56 px becomes 42 px.
            val params = toolbar.layoutParams as LinearLayout.LayoutParams
            params.height = (params.height * 0.75).toInt()
            toolbar.layoutParams = params
            toolbar.requestLayout()
        }

        val color = colorForLevel(levelType)
        toolbar.setBackgroundColor(color)
        // In edge-to-edge mode the darkened category color goes on the root view, which then fits
        // the system windows, and the status bar color is not set.
        if (ConnectivityUtils.isEdgeToEdge()) {
            binding.root.setBackgroundColor(ConnectivityUtils.darken(color, 0.7f))
            binding.root.fitsSystemWindows = true
            return
        }
        window?.statusBarColor = ConnectivityUtils.darken(color, 0.7f)
    }

    /**
     * Used as the completion listener of the tutor hint step: it opens help and records that the
     * hint prompt was shown.
     */
    private fun onSolveRequested() {
        presenter.onHelpClicked()
        prefs.markPromptHintShown()
    }

    /**
     * Acts on the bulbTooltip field rather than the tapped instance, and only the first tap after
     * showing records the prompt as seen.
     */
    private fun onTooltipTapped(tooltip: com.tooltip.Tooltip) {
        if (bulbTooltip != null) {
            bulbTooltip?.dismiss()
            bulbTooltip = null
            prefs.markPromptHintShown()
        }
    }

    private fun startGuideTour() {
        guideTour?.start(this)
    }

    /**
     * Toggles between grid and clue list: landscape flips visibility at once, portrait cross-fades
     * over 300 ms. Hiding the list restores the side panels from preferences and shows the zoom
     * buttons for non-arrow levels when zoom is enabled; showing it hides panels and zoom.
     */
    private fun toggleClues() {
        if (binding.listClues.visibility == View.VISIBLE) {
            if (isLandscape) {
                binding.listClues.setVisible(false)
            } else {
                binding.grid.fadeIn(300L)
                binding.listClues.fadeOut()
            }
            cluesButton?.isActivated = false
            setSidePanels(prefs.isSidePanels())
            if (prefs.isZoomOption()) {
                val level = level
                if (level != null && !level.isArrow) {
                    binding.btnZoomIn.visibility = View.VISIBLE
                    binding.btnZoomOut.visibility = View.VISIBLE
                }
            }
        } else {
            if (isLandscape) {
                binding.listClues.setVisible(true)
            } else {
                binding.grid.fadeOut()
                binding.listClues.fadeIn(300L)
            }
            // Rows may hold stale solved or selected state while the list is hidden, so every row
            // is redrawn before scrolling to the selected word.
            adapter.notifyDataSetChanged()
            val word = adapter.words.firstOrNull { word: Word -> word.isSelected }
            if (word != null) {
                val lm = binding.listClues.layoutManager as LinearLayoutManager
                scrollToWord(word, lm)
            }
            cluesButton?.isActivated = true
            setSidePanels(false)
            binding.btnZoomIn.visibility = View.GONE
            binding.btnZoomOut.visibility = View.GONE
        }
    }

    private fun onGuideTourComplete() {
        presenter.postHighlightUpdate(300)
    }

    /**
     * Runs on the IO scheduler from onCreate. It tries the stored level file first; if that gives
     * nothing and a date was passed, it builds the daily puzzle for that date from the assets. It
     * then applies stored clue edits, the solved state and the old score, and for daily levels the
     * next unsolved date.
     */
    private fun loadLevelResult(language: String?, dateMs: Long, solved: Boolean): Result<LoadLevelResult> {
        var fromFile = loadLevel(levelType, file, language)
        if (fromFile.value == null && dateMs != 0L) {
            // daily: build the level for the requested date
            val cal = Calendar.getInstance()
            cal.timeInMillis = dateMs
            val dayLevel = DailyLevels.getLevelForDate(cal)
            timber.log.Timber.d("daily level #: %s", dayLevel)
            val data = LevelStorage.loadAssetLevel(dayLevel.toString(), "daily")
            val level = Level.buildLevel(data!!, "daily")
            // The daily level is named after the file extra, so later lookups by level name use
            // that value.
            level.name = file!!
            level.file = level.name
            fromFile = Result(LoadLevelResult(level, 0))
        }
        val result = fromFile.value
        if (result != null) {
            val level = result.level
            val levelInfo: DbLevel? = db.getLevelInfo(level.getFullName(levelType))
            val dbWords = db.getEditedCluesByLevel(levelType, file)

            if (ConnectivityUtils.hasItems(dbWords)) {
                // Maps answer to user clue; when the same answer appears twice, the later row
                // wins. Words with no entry keep their own clue.
                val map: MutableMap<String?, String?> = HashMap()
                for (dbWord in dbWords) {
                    map[dbWord.word] = dbWord.clue
                }
                for (w in level.words) {
                    val clue = map[w.answer]
                    if (clue != null) {
                        w.userClue = clue
                    }
                }
            }

            // The solved flag comes from the "isSolvedInCloud" extra; hints used and time are
            // copied only when a stored row exists.
            if (solved) {
                level.makeSolved()
                if (levelInfo != null) {
                    level.hintUsed = levelInfo.hints
                    level.seconds = levelInfo.time.toInt()
                }
            }
            if (levelInfo != null) {
                // A positive realScore is preferred, otherwise the stored oldScore is used.
                // Example: realScore 0 and oldScore 40 give 40; realScore 75 gives 75.
                val savedScore = levelInfo.realScore
                if (savedScore != null && savedScore > 0) {
                    level.oldScore = savedScore
                } else if (levelInfo.oldScore != null) {
                    level.oldScore = levelInfo.oldScore!!.toInt()
                }
            }
            if (levelType == "daily") {
                val next = DailyLevels.findNextUnsolvedDate(level.name)
                if (next != null) {
                    level.nextLevel = LevelInfo.Builder()
                            .setName(next)
                            .setFile(next)
                            .build()
                }
            }
        }
        return fromFile
    }

    /**
     * Flips the favorite flag of the selected clue: an existing row switches meta between 0 and 1,
     * and a missing row is created as a favorite tagged with the category. The query and write run
     * inside the callable, and the icon is updated from the result.
     */
    private fun toggleFavorite() {
        val word = presenter.getSelectedWord()
        if (word != null) {
            // Disposes whatever mDisposable holds before reusing it.
            mDisposable.dispose()
            mDisposable = io.reactivex.Single.fromCallable {
                var clue = db.getGeneratorClue(word.answer, word.getClue(getLanguage()), getLanguage())
                if (clue != null) {
                    clue.meta = if (clue.isFavorite) 0L else 1L
                    db.updateGenClue(clue)
                } else {
                    clue = DbGenClue(word.answer, word.getClue(getLanguage()), getLanguage())
                    clue.category = levelType
                    clue.meta = 1L
                    db.updateGenClue(clue)
                }
                clue
            }
                .compose(SchedulerTransformers.getSingleTransformer<DbGenClue>())
                .subscribe { genClue: DbGenClue -> updateFavoriteIcon(genClue) }
        }
    }

    private fun updateFavoriteIcon(clue: DbGenClue) {
        favMenuItem?.setIcon(if (clue.isFavorite) R.drawable.ic_favorite_w else R.drawable.ic_favorite_border_w)
    }

    private fun updateHintBadge(count: Int) {
        if (tvBadge != null) {
            // In tutor mode the badge shows blanks instead of the hint count.
            tvBadge!!.text = if (!isTutor) count.toString() else "   "
        }
    }

    private fun setupAudioIcon(soundEnabled: Boolean) {
        val iconRes: Int = if (soundEnabled) R.drawable.ic_sound else R.drawable.ic_sound_disabled
        soundMenuItem?.setIcon(iconRes)
        btnSound?.setImageResource(iconRes)
    }

    /**
     * blockingFirst waits on the calling thread for the first value of whether the sound hint is
     * already paid. When it is paid, or the user turned the prompt off, the hint plays at once;
     * otherwise a prompt quotes the remote-config cost.
     */
    private fun showSoundDialog() {
        val soundEnabled: Boolean = presenter.soundPaidObservable.blockingFirst()

        if (!prefs.isSoundHintDialogDisabled() && !soundEnabled) {
            val fee = remoteConfig.soundHintCost().toString()
            val dialogView = layoutInflater.inflate(R.layout.dialog_do_no_show_again, null, false)
            val textView = dialogView.findViewById<TextView>(R.id.text_view)
            textView.text = getString(R.string.dialog_msg_play_sound, fee)

            soundDialog?.dismiss()

            soundDialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.yes) { dialog, _ ->
                    presenter.useSoundHint()
                    val checkBox = dialogView.findViewById<CheckBox>(R.id.cbx)
                    // The don't-ask-again checkbox counts only when the user confirms with Yes.
                    if (checkBox.isChecked) {
                        prefs.disableSoundHintDialog()
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
                .show()
        } else {
            presenter.useSoundHint()
        }
    }

    /**
     * Builds the list as an Across header, the across words, a Down header, then the down words.
     * Example: 3 across and 2 down words give 7 rows, with headers at 0 and 4.
     */
    private fun populateClues(level: Level) {
        val all: MutableList<Word> = ArrayList()
        all.add(Word(0, 0, Word.ACROSS, null, getString(R.string.title_cross)))
        all.addAll(level.wordsAcross)
        all.add(Word(0, 0, Word.DOWN, null, getString(R.string.title_down)))
        all.addAll(level.wordsDown)
        adapter.words.clear()
        adapter.words.addAll(all)

        // wordPositions must be rebuilt after every change to adapter.words, because highlightWord
        // looks positions up there.
        updateWordIndexes()

        adapter.notifyDataSetChanged()
        adapter.setOnWordClickListener(View.OnClickListener { v: View ->
            val position = binding.listClues.getChildAdapterPosition(v)
            // Row 0 is the Across header and is skipped; any other row is selected only when its
            // answer is non-empty.
            if (position > 0) {
                val word = adapter.words[position]
                val answer: CharSequence = word.answer
                if (answer.length > 0) {
                    presenter.selectWord(word)
                    binding.grid.invalidate()
                }
            }
        })
    }

    private fun onPhotoPicked(uri: Uri?) {
        timber.log.Timber.d("Photo Picker URIs count %s", uri)
        if (uri != null) {
            gotImage(uri)
        }
    }

    /**
     * The Single has no scheduler applied, so resolveFilePath runs on the calling thread during
     * subscribe; errors are only logged.
     */
    private fun gotImage(fileUri: Uri) {
        timber.log.Timber.d("fileUri %s", fileUri.toString())
        val appContext = applicationContext
        fileDisposable = io.reactivex.Single.fromCallable { resolveFilePath(fileUri, appContext) }
            .subscribe({ filePath: String -> gotImage(filePath) }) { throwable: Throwable -> timber.log.Timber.e(throwable) }
    }

    @Throws(IOException::class)
    private fun resolveFilePath(fileUri: Uri, appContext: Context): String {
        val filePathColumn = arrayOf("_data")
        // Reads the "_data" column of the picked URI, then uses its EXIF rotation to load, rotate
        // and save the bitmap, returning the path from saveRotatedBitmap.
        val cursor = contentResolver.query(fileUri, filePathColumn, null, null, null)!!
        // use closes the cursor also when the read throws.
        val filePath = cursor.use {
            it.moveToFirst()
            it.getString(it.getColumnIndex(filePathColumn[0]))
        }

        // Correct the rotation of the image path
        val orientation = BitmapUtils.readExifRotation(appContext, fileUri, filePath)
        // resample and rotate the image
        return BitmapUtils.saveRotatedBitmap(appContext, BitmapUtils.loadBitmapFromUri(appContext, fileUri, orientation), orientation)
    }

    /**
     * The grid reads the new background image only after refreshColors, and the invalidate then
     * redraws it.
     */
    private fun gotImage(imagePath: String) {
        colorOptions.setImagePath(imagePath)
        binding.grid.refreshColors()
        binding.grid.invalidate()
    }

    /**
     * Errors are logged under the label "clearLevelScore".
     */
    private fun saveLevelScore(levelName: String) {
        io.reactivex.Completable.fromAction { saveLevelTask(db, levelName) }
            .compose(SchedulerTransformers.getCompletableTransformer())
            .subscribe({ }) { e: Throwable -> timber.log.Timber.e(e, "clearLevelScore") }
    }

    // Replaces the stored score with a fresh entry that keeps the previous score as old score
    private fun saveLevelTask(db: CrossDatabase, levelName: String) {
        val levelDao = db.levelDao()
        val byLevel = levelDao.getByLevel(levelName)
        // Does nothing when the level has no row. Otherwise the new row keeps only the unlock flag
        // and the previous score as old score; for example, realScore 80 becomes oldScore 80.
        if (byLevel != null) {
            val lInfo = DbLevel(levelName, null, 0, 0L)
            lInfo.unlocked = byLevel.unlocked
            val realScore = byLevel.realScore
            if (realScore != null) {
                lInfo.setOldScore(realScore.toLong())
            }
            levelDao.insert(lInfo)
        }
    }

    /**
     * Runs before any level is loaded, so the adapter starts empty. Tutor mode hides extra
     * keyboard keys and the previous/next buttons, and the sound button starts hidden.
     */
    private fun setupViews() {
        if (isTutor) {
            val keyboard = findViewById<NewCustomKeyboardView>(R.id.keyboardview)
            keyboard.hideExtraKeys()
        }
        hintAnchor = findViewById(R.id.btnHint)
        val button = findViewById<ImageButton>(R.id.btn_play_audio)
        btnSound = button
        button?.setVisible(false)
        btnSound?.setOnClickListener { showSoundDialog() }
        if (isTutor) {
            val btnNext = findViewById<View>(R.id.btn_next)
            btnNext.setVisible(false)
            val btnPrev = findViewById<View>(R.id.btn_prev)
            btnPrev.setVisible(false)
        } else {
            val btnNext = findViewById<View>(R.id.btn_next)
            btnNext.setOnClickListener { presenter.selectNextWord() }
            val btnPrev = findViewById<View>(R.id.btn_prev)
            btnPrev.setOnClickListener { presenter.selectPreviousWord() }
        }
        binding.listClues.layoutManager = LinearLayoutManager(this)
        adapter = WordsAdapter(this, ArrayList(), getLanguage() ?: "", ColorScheme(colorOptions))
        binding.listClues.adapter = adapter
        // Keys typed while the clue list has focus go to the grid; when the grid consumes one, the
        // list redraws so entered letters appear in the clues.
        binding.listClues.setOnKeyListener { _, _, event ->
            val handled = binding.grid.dispatchKeyEvent(event)
            if (handled) {
                adapter.notifyDataSetChanged()
            }
            handled
        }
        // isLandscape is fixed here; a rotation recreates the activity, which runs this again.
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Indexes follow adapter.words, headers included; for example, the first across word maps to
     * 1.
     */
    private fun updateWordIndexes() {
        wordPositions.clear()
        adapter.words.forEachIndexed { wordIndex, word ->
            wordPositions[word] = wordIndex
        }
    }

    /**
     * Resets the current level. It deletes the saved progress, penalizes the solve, resets the
     * stored score and logs the reset. For daily levels it subtracts the number of solved words
     * from the daily count, so 40 with 5 solved words becomes 35. Unless the category is "online"
     * or "generator", the same level is reopened with the original extras minus "isSolvedInCloud",
     * so the reopened level is not marked solved.
     */
    private fun goToMenu() {
        val level = level ?: return
        LevelStorage.deleteLevel(level)
        finish()

        presenter.penalizeSolved(level)
        saveLevelScore(level.fullName)
        analyticsWrapper.logLevelReset(this.level!!.fullName)
        if (level.isDaily) {
            val count = gamePrefs.getSolvedDailyWords()
            gamePrefs.setSolvedDailyWords(count - level.words.count { it.isSolved })
        }

        if (level.category != "online" && level.category != "generator") {
            val intent = Intent(applicationContext, PlayActivity::class.java)
            val extras = getIntent().extras
            extras?.remove("isSolvedInCloud")
            intent.putExtras(extras!!)
            startActivity(intent)
        }
        this.level = null
    }

    /**
     * Scrolls only when the row lies outside the visible range, so a visible row does not make the
     * list jump.
     */
    private fun scrollToWord(word: Word, lm: LinearLayoutManager) {
        val position = adapter.words.indexOf(word)
        if (position != -1) {
            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()
            if (!(first <= position && position <= last)) {
                binding.listClues.scrollToPosition(position)
            }
        }
    }

    /**
     * Shows or hides the panel buttons. Layouts without a drawer collapse both side lists at once
     * (duration 0) and deselect the buttons when hiding. Layouts with a drawer lock it closed when
     * hiding and unlock it when showing.
     */
    private fun setSidePanels(isVisible: Boolean) {
        val leftPanel = this.findViewById<View>(R.id.btnPaneLeft)
        leftPanel?.setVisible(isVisible)

        val rightPanel = this.findViewById<View>(R.id.btnPaneRight)
        rightPanel?.setVisible(isVisible)

        val drawer = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!isVisible && drawer == null) {
            val listLeft = findViewById<View>(R.id.list_left)!!
            animateSidePanel(true, listLeft, 0L)
            val listRight = findViewById<View>(R.id.list_right)!!
            animateSidePanel(true, listRight, 0L)

            findViewById<View>(R.id.btnPaneLeft)?.isSelected = false
            findViewById<View>(R.id.btnPaneRight)?.isSelected = false
        }

        if (drawer != null) {
            if (!isVisible) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
            }
        }
    }

    private fun showOfferDialog() {
        // The purchase listener is added before the dialog exists so a purchase made through it is
        // heard; onOfferDismissed and onDestroy remove it.
        storeHelper.listeners.add(listener)
        val color = colorForLevel(levelType)
        val tag = "OfferDialogTag"
        // The tag lookup prevents a second offer dialog, including one restored after recreation;
        // offerDialog is set only after the commit succeeds.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val dialog = SpecialOfferDialog.newInstance(color)
            try {
                val ft = supportFragmentManager
                    .beginTransaction()

                ft.add(dialog, tag)
                ft.commit()
                offerDialog = dialog
            } catch (e: IllegalStateException) {
                timber.log.Timber.e(e, "IllegalStateException")
            }
        }
    }

    /**
     * Shows an interstitial only when one is due, the user is not a buyer and more than the
     * configured delay has passed. Example: last shown 100 s ago with a 60 s delay qualifies, and
     * a delay of 0 never does. Otherwise an offer may be shown, and handleCommand runs at once
     * only when neither an ad nor an offer took over.
     */
    fun checkInterstitial() {
        val now = System.currentTimeMillis()
        val secondAgo = (now - adHelper.lastShownTime) / 1000
        val delaySec = remoteConfig.interstitialDelaySec()
        timber.log.Timber.d("secondAgo %s; delaySec %s", secondAgo, delaySec)
        val aged = delaySec > 0 && secondAgo > delaySec
        if (interstitialDue && aged && !prefs.isBuyer()) {
            val shown = adHelper.showInterstitial(this)
            if (!shown) {
                // When the ad is shown, onClosed calls handleCommand later instead.
                handleCommand()
            }
        } else if (!maybeOfferReward()) {
            handleCommand()
        }
    }

    /**
     * Return color for current level
     */
    val levelColor: Int?
        get() {
            // Null when no category was passed, so callers fall back to their own color.
            if (levelType.length > 0) return colorForLevel(levelType)
            return null
        }

    fun dismissTooltip() {
        if (bulbTooltip != null) {
            if (bulbTooltip!!.isShowing) {
                bulbTooltip!!.dismiss()
            }
            bulbTooltip = null
        }
    }

    /**
     * Ignored in tutor mode. The level is also saved while the settings dialog opens.
     */
    fun openSettings() {
        if (isTutor) return
        val color = colorForLevel(levelType)
        val dialog = GameSettingsDialog.newInstance(color)
        try {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(dialog, null)
            ft.commit()
            dialogs.add(dialog)
            saveLevel()
        } catch (e: IllegalStateException) {
            timber.log.Timber.e(e, "IllegalStateException")
        }
    }

    override fun onDialogDismissed(dialogId: Int) {
    }

    override fun onExitRequested() {
        markCommandExit()
    }

    /**
     * Tutor mode shows the tour's hint step, which opens help when done. Otherwise at most one
     * tooltip exists, anchored to the hint button or the star item, and nothing is shown when
     * neither exists.
     */
    fun showHintTooltip() {
        if (isTutor) {
            guideTour?.showHintStep(this)
            guideTour?.setOnCompleteListener { onSolveRequested() }
        } else {
            if (bulbTooltip != null) {
                return
            }
            val anchor = hintAnchor ?: bulbItem ?: return
            val tooltip = com.tooltip.Tooltip.Builder(anchor)
                .setText(R.string.tooltip_hints_text)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setPadding(R.dimen.tooltip_padding)
                .setOnClickListener { tt -> onTooltipTapped(tt) }
                .show()
            bulbTooltip = tooltip
            try {
                // center the tooltip text, the library does not expose its popup window
                val popupField = tooltip.javaClass.getDeclaredField("mPopupWindow")
                popupField.isAccessible = true
                val popupWindow = popupField[bulbTooltip] as PopupWindow
                val popupView = popupWindow.contentView
                if (popupView is ViewGroup) {
                    val count = popupView.childCount
                    for (i in 0 until count) {
                        val textView = popupView.getChildAt(i)
                        if (textView is TextView) {
                            textView.gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }
                }
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears the offer state and removes the purchase listener, then resumes the navigation that
     * maybeOfferReward held back.
     */
    override fun onOfferDismissed(dialog: SpecialOfferDialog) {
        offerDialog = null
        storeHelper.listeners.remove(listener)
        handleCommand()
    }

    /**
     * Rewarded ads load unless the level is daily with daily ad mode 0; they load again when an
     * interstitial is due for a non-buyer.
     */
    fun showAdsIfDue() {
        if (levelType != "daily" || remoteConfig.dailyAdsMode() != 0) {
            adHelper.loadRewardedAds(this)
        }
        if (interstitialDue && !prefs.isBuyer()) {
            adHelper.loadRewardedAds(this)
        }
    }

    /**
     * Returns Result(null) when no stored file exists, which lets loadLevelResult try the daily
     * path. Daily levels return at once with a solved count of 0. Other categories sort the level
     * infos, apply cloud scores and count solved levels, so 10 levels with 4 solved give 4.
     */
    fun loadLevel(type: String, file: String?, language: String?): Result<LoadLevelResult> {
        var levelData: LevelData? = null
        var solved = 0
        try {
            levelData = LevelStorage.loadLevel(file, type, language)
            if (levelData == null) {
                return Result(null)
            }
            if (type == "daily") {
                return Result(LoadLevelResult(Level.buildLevel(levelData, type), 0))
            }

            val category = CrosswordConfig.findCategory(type)
            val haveLock = category != null && category.haveLock
            val levelMap = LevelStorage.loadLevelInfos(type)
            val list = ArrayList(levelMap.values)
            Collections.sort(list, CrosswordConfig.LevelInfoComparator(type))
            val allLevels = db.allLevels
            LevelManager.applyCloudScores(type, list, allLevels)
            solved = 0
            for (i in list.indices) {
                val levelInfo = list[i]
                // For the current file, the level info is marked solved-in-cloud and the list is
                // partitioned, after which its nextLevel is copied into the loaded data.
                if (levelInfo.file == levelData.file) {
                    levelInfo.isSolvedInCloud = true
                    LevelManager.partitionLevels(list, false, haveLock)
                    levelData.nextLevel = levelInfo.nextLevel
                }
                if (levelInfo.isSolved) {
                    solved++
                }
            }
        } catch (e: IOException) {
            timber.log.Timber.e(e)
        }
        return if (levelData != null) {
            Result(LoadLevelResult(Level.buildLevel(levelData, type), solved))
        } else {
            Result(null)
        }
    }

    /**
     * Resets the color options before setting the canvas color, so the chosen color starts from a
     * reset state.
     */
    fun applyCanvasColor(color: Int) {
        colorOptions.reset()
        colorOptions.setCanvasBackColor(color)
        binding.grid.refreshColors()
        binding.grid.invalidate()
        analyticsWrapper.logThemeChanged(true)
    }

    /**
     * The tour starts 300 ms later through the grid's queue; its completion schedules a highlight
     * update, replacing any listener set earlier.
     */
    fun scheduleGuideTour() {
        binding.grid.postDelayed({ startGuideTour() }, 300L)
        guideTour?.setOnCompleteListener { onGuideTourComplete() }
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        applyCanvasColor(color)
    }

    override fun getCoinTarget(): View? {
        return bulbItem
    }

    /**
     * Records the level to open without navigating; handleCommand does the navigation when the
     * current dialog or ad finishes.
     */
    fun setPendingLevel(file: String) {
        command = 123
        nextToOpen = file
    }

    /**
     * A cell can belong to two words, and each row found is redrawn; indexOf returns -1 for a word
     * not in the list, which is skipped.
     */
    fun refreshCellWords(curCell: Cell?) {
        if (binding.listClues.visibility == View.VISIBLE && curCell != null) {
            val firstWordPosition = adapter.words.indexOf(curCell.word)
            val secondWordPosition = adapter.words.indexOf(curCell.secondWord)
            if (firstWordPosition != -1) {
                adapter.notifyItemChanged(firstWordPosition)
            }
            if (secondWordPosition != -1) {
                adapter.notifyItemChanged(secondWordPosition)
            }
        }
    }

    /**
     * Asks for confirmation; OK closes the calling settings dialog when one was passed
     * (onClearRequested passes null) and then runs goToMenu.
     */
    override fun onRemoveLevel(dialog: DialogFragment?) {
        if (isFinishing) {
            return
        }
        if (level == null) {
            return
        }
        val builder = AlertDialog.Builder(this)
        alertDialog?.dismiss()
        val removeDialog = builder
            .setMessage(R.string.dialog_level_remove)
            .setTitle(R.string.dialog_title)
            .setPositiveButton(android.R.string.ok) { dialog1, _ ->
                dialog?.dismiss()
                dialog1.dismiss()
                goToMenu()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        try {
            removeDialog.show()
            alertDialog = removeDialog
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Ignored while the list is hidden or before the word is indexed. Otherwise the previous row
     * and the new row are redrawn, then the list scrolls only if needed.
     */
    fun highlightWord(word: Word?) {
        if (word != null && binding.listClues.visibility == View.VISIBLE) {
            val lm = binding.listClues.layoutManager as LinearLayoutManager
            val position = wordPositions[word] ?: return
            val previous = lastWord
            val clearPosition = if (previous != null) wordPositions[previous] else null
            if (clearPosition != null) {
                adapter.notifyItemChanged(clearPosition)
            }
            adapter.notifyItemChanged(position)
            lastWord = word
            scrollToWord(word, lm)
        }
    }

    override fun onColorsEditorRequested() {
        val intent = Intent(this, SelectColorsActivity::class.java)
        startActivity(intent)
    }

    override fun onClearLevelRequested(dialog: GameSettingsDialog) {
        dialog.dismiss()
        presenter.refreshBoard()
    }

    /**
     * Leaves tutor mode: removes the tooltip, shows the real hint count and preloads rewarded ads
     * when an interstitial is due.
     */
    fun resetSession() {
        isTutor = false

        dismissTooltip()
        updateHintBadge(prefs.hints)

        if (interstitialDue && !prefs.isBuyer()) {
            adHelper.loadRewardedAds(this)
        }
    }

    override fun onNextLevel(nextFile: String) {
        setPendingLevel(nextFile)
    }

    /**
     * Stores the level before handing it to the presenter and filling the list. Arrow levels hide
     * the side panels and zoom buttons; other levels show zoom buttons only when the zoom option
     * is on.
     */
    fun onLevelLoaded(data: LoadLevelResult) {
        val loadedLevel = data.level
        level = loadedLevel
        presenter.onLevelLoaded(data)
        title = loadedLevel.name

        if (prefs.isFirstPlay() && !isTutor) {
            scheduleGuideTour()
        }
        // The check uses the number of the level about to be played: 9 levels played tests level
        // 10. Solved levels leave interstitialDue unchanged.
        if (!loadedLevel.isSolved) interstitialDue = isGoodLevelForInterstitial(prefs.levelsPlayed() + 1)
        populateClues(loadedLevel)

        // The info item may already exist from an earlier menu build, so it is shown and the menu
        // rebuilt.
        val info = level?.info
        if (info != null && info.length != 0) {
            infoMenuItem?.isVisible = true
            invalidateOptionsMenu()
        }
        val isArrows = level != null && level!!.isArrow
        if (isArrows && prefs.isSidePanels()) {
            setSidePanels(false)
        }
        if (isArrows) {
            binding.btnZoomIn.setVisible(false)
            binding.btnZoomOut.setVisible(false)
        } else {
            binding.btnZoomIn.setVisible(prefs.isZoomOption())
            binding.btnZoomOut.setVisible(prefs.isZoomOption())
        }
    }

    override fun onPickBackground() {
        analyticsWrapper.logThemeChanged(false)
        pickMedia.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
    }

    override fun onClearRequested() {
        onRemoveLevel(null)
    }

    /**
     * Requires a loaded level, since level is forced non-null to build the feedback name.
     */
    override fun onHelpRequested(dialog: GameSettingsDialog) {
        val fullName = level!!.getFullName(levelType)
        val dialog = FeedbackDialogFragment.newInstance(fullName, presenter.getSelectedWord(), getLanguage())
        dialog.show(supportFragmentManager, null)
        dialogs.add(dialog)
    }

    /**
     * While the level-complete dialog is open it receives the reward; otherwise the hints are
     * added directly with a toast.
     */
    override fun onReward(hints: Int) {
        if (levelCompleteDialog != null && !isFinishing) {
            levelCompleteDialog?.onReward(hints)
            return
        }
        prefs.addHints(hints)
        App.showToast(this, getString(R.string.toast_hints_earned))
    }

    fun onWordChanged(word: Word, language: String?) {
    }

    override fun onLetterHintRequested(count: Int) {
        presenter.useHintLetter(count)
    }

    override fun onWordHintRequested(count: Int) {
        presenter.applyHint(count)
    }

    // The reveal button is not shown in this version.
    override fun onRevealHintRequested() {
    }

    override fun onHintsRequested() {
        presenter.onHelpClicked()
    }

    // An interstitial closed: carry out the pending command (checkInterstitial left it).
    override fun onClosed() {
        handleCommand()
    }

    /**
     * Returns the sound button only while it is on screen, so callers get null when it is hidden.
     */
    fun getSoundButton(): View? = btnSound?.takeIf { it.isShown }

    fun getLanguage(): String? = languageTag

    private fun colorForLevel(category: String): Int = getCategoryColor(category)

    override fun onBackRequested() {
        finish()
    }

    /**
     * Blanks in the entered letters become underscores, so "CA T" is shared as "CA_T". The chooser
     * opens only when some app can handle the text, but the event is logged either way.
     */
    override fun onAskFriendRequested(dialog: HintsDialogFragment) {
        val word = presenter.getSelectedWord() ?: return
        dialog.dismiss()
        val text = getString(R.string.dialog_hits_ask_friend)
        val value = word.enteredValue.replace(' ', '_')
        val message =
            getString(R.string.ask_friend_question, word.getClue(getLanguage()), value)
        val intent = ShareCompat.IntentBuilder.from(this)
            .setChooserTitle(text)
            .setType("text/plain")
            .setText(message)
            .intent
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, text))
        }
        analyticsWrapper.logAskFriend()
    }

    override fun onDismissed(justSolved: Boolean) {
        levelCompleteDialog = null
        // Closing the dialog of a just-solved level goes through the interstitial check; otherwise
        // the pending command is handled directly.
        if (justSolved) {
            checkInterstitial()
        } else {
            handleCommand()
        }
    }

    /**
     * Animates the panel width to 0 when collapsing, or to the side-list width otherwise;
     * setSidePanels passes duration 0 for an instant change.
     */
    fun animateSidePanel(collapse: Boolean, panel: View, duration: Long = 300L) {
        val width = if (collapse) 0 else resources.getDimensionPixelSize(R.dimen.side_words_width)
        val animation = WidthAnimation(panel, width)
        animation.duration = duration
        panel.startAnimation(animation)
    }

    /**
     * Back is ignored in tutor mode and while the level-complete dialog is open. The presenter's
     * saveProgress and the tour's dismiss can each consume it before the default handling runs.
     */
    override fun onBackPressed() {
        timber.log.Timber.d("onBackPressed")
        if (!isTutor) {
            if (levelCompleteDialog == null) {
                if (!presenter.saveProgress()) {
                    val tour = guideTour
                    if (tour == null || !tour.dismiss()) {
                        super.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        (applicationContext as App).appComponent.injectPlayActivity(this)
        super.onCreate(savedInstanceState)
        usedFullscreen = prefs.isFullscreen()
        ConnectivityUtils.applyFullscreen(usedFullscreen, window)
        binding = PlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adHelper.addListener(this)
        file = intent.getStringExtra("extras_selected_level")
        levelType = intent.getStringExtra("extras_level_type") ?: ""
        val isSolvedInCloud = intent.getBooleanExtra("isSolvedInCloud", false)
        prefs.onLevelOpened()
        isTutor = intent.getBooleanExtra("tutor", false)
        val dateMs = intent.getLongExtra("date", 0L)
        // With no date extra the stored daily date is cleared.
        if (dateMs == 0L) {
            prefs.setDailyDate(null, null)
        } else {
            timber.log.Timber.d("date: %s", dateMs)
        }
        setupToolbar()
        setupViews()
        if (prefs.isCustomKeyboard()) {
            val color = ConnectivityUtils.getThemeColor(this, R.attr.crossKBBackgroundColor)
            window.navigationBarColor = color
        }
        // Tracks keyboard size over the content view; onStart adds its listener only when the
        // system keyboard is used in fullscreen.
        padding = KeyboardPaddingHelper(this, findViewById<View>(R.id.content))

        if (!TextUtils.isEmpty(file)) {
            val language = getLanguage()
            mDisposable = io.reactivex.Single.fromCallable { loadLevelResult(language, dateMs, isSolvedInCloud) }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<Result<LoadLevelResult>>() {
                        override fun onSuccess(result: Result<LoadLevelResult>) {
                            // A load finishing after the activity began closing is dropped.
                            if (isFinishing) {
                                return
                            }
                            val data = result.value
                            if (data != null) {
                                onLevelLoaded(data)
                            } else {
                                // No level for this file or date closes the screen, as does a load
                                // error below.
                                finish()
                            }
                        }

                        override fun onError(e: Throwable) {
                            timber.log.Timber.e(e)
                            finish()
                        }
                    })

            // onLevelLoaded and onDestroy use presenter, so it must be assigned before
            // either runs.
            presenter = PlayPresenter.create(this, binding.grid, levelType)
            // Start events are logged only on a fresh start, not on recreation.
            if (savedInstanceState == null) {
                timber.log.Timber.i("$levelType : $file")
                analyticsWrapper.logLevelStart(applicationContext, levelType, file)
                val reward = prefs.getLevelForward()
                if (reward != null) {
                    analyticsWrapper.logEvent("not_collected_reward", reward.first, reward.second.toString())
                }
            }
            adHelper.initialize(this)

            // After recreation the pending command and dialog references are restored, the
            // purchase listener is added again for a surviving offer, and handleCommand runs at
            // once.
            if (savedInstanceState != null) {
                command = savedInstanceState.getInt("command", 0)
                nextToOpen = savedInstanceState.getString("nextToOpen")
                var fragment = supportFragmentManager.findFragmentByTag("solvedDialog")
                if (fragment != null) {
                    levelCompleteDialog = fragment as LevelCompleteDialog
                }
                fragment = supportFragmentManager.findFragmentByTag("OfferDialogTag")
                if (fragment != null) {
                    offerDialog = fragment as SpecialOfferDialog
                    storeHelper.listeners.add(listener)
                }

                handleCommand()
            }
            isCustomKeyboard = prefs.isCustomKeyboard()
            if (isCustomKeyboard) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            // Tutor mode always uses GuideTour2; other modes get a tour only when remote config
            // enables it, and it picks which one.
            if (isTutor) {
                val guideCtrl = GuideTour2(this, prefs, analyticsWrapper)
                guideTour = guideCtrl
            } else if (remoteConfig.isTourEnabled()) {
                val guideCtrl: TourController
                if (remoteConfig.useSecondTour()) {
                    guideCtrl = GuideTour2(this, prefs, analyticsWrapper)
                } else {
                    guideCtrl = GuideTour(this, prefs, analyticsWrapper)
                }
                guideTour = guideCtrl
            }
            if (prefs.isFirstPlay() && isTutor) {
                analyticsWrapper.logEvent("tutor_start", remoteConfig.tourVariant())
            }
        } else {
            finish()
        }
    }

    /**
     * The info item is shown only when the loaded level has info text; the settings item depends
     * on a preference.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_play, menu)
        val infoItem = menu.findItem(R.id.menu_id_info)
        if (infoItem != null) {
            val info = level?.info
            if (info != null && info.length != 0) {
                infoItem.isVisible = true
            }
        }
        val settings = menu.findItem(R.id.menu_id_settings)
        if (settings != null && prefs.isSettingsMenuVisible()) {
            settings.isVisible = true
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Subscriptions and the purchase listener are released first, then the ad manager, grid and
     * sound player.
     */
    override fun onDestroy() {
        mDisposable.dispose()
        fileDisposable.dispose()
        storeHelper.listeners.remove(listener)
        super.onDestroy()
        adHelper.removeListener(this)
        adHelper.destroy(this)
        binding.grid.release()
        if (::presenter.isInitialized) presenter.stopSoundPlayer()
    }

    /**
     * Each branch is checked independently, and the result is always what the superclass returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.menu_id_sound) {
            showSoundDialog()
        }
        if (itemId == R.id.menu_id_clues) {
            toggleClues()
        }
        if (itemId == R.id.menu_id_fav) {
            toggleFavorite()
        }
        if (itemId == R.id.menu_id_settings) {
            openSettings()
        }
        if (itemId == R.id.menu_id_info) {
            val info = level?.info
            if (info != null && info.length != 0 && !isFinishing) {
                alertDialog?.dismiss()
                alertDialog = AlertDialog.Builder(this)
                        .setMessage(info)
                        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                        .show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Progress is saved on every pause, and the tracked dialogs are dismissed so none outlive the
     * visible screen.
     */
    override fun onPause() {
        super.onPause()
        binding.grid.pause()
        saveLevel()
        for (dialog in dialogs) {
            dialog.dismiss()
        }
        dialogs.clear()
        soundDialog?.dismiss()
        soundDialog = null
        ConnectivityUtils.hideKeyboard(this)
    }

    /**
     * Runs on each menu rebuild, re-fetching the action views and rebinding their click handlers.
     * The sound and favorite items are always hidden here.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val starItem = menu.findItem(R.id.menu_id_star)
        if (starItem != null) {
            bulbItem = starItem.actionView

            if (bulbItem != null) {
                tvBadge = bulbItem!!.findViewById<TextView>(R.id.tv_badge)
                tvBadge?.text = if (!isTutor) prefs.hints.toString() else "   "

                bulbItem?.setOnClickListener { presenter.onHelpClicked() }
            }
        }
        val cluesItem = menu.findItem(R.id.menu_id_clues)
        // The clue toggle is an action view, so its click handler is set directly rather than
        // through onOptionsItemSelected.
        cluesButton = cluesItem?.actionView as ImageButton
        cluesButton?.setImageResource(R.drawable.ic_list)
        cluesButton?.setBackgroundResource(R.drawable.bg_btn_grid_mode)
        cluesButton?.setOnClickListener { toggleClues() }
        if (isTutor) {
            cluesItem?.isVisible = false
        }
        val audioItem = menu.findItem(R.id.menu_id_sound)
        audioItem?.isVisible = false
        val infoItem = menu.findItem(R.id.menu_id_info)
        if (infoItem != null) {
            infoMenuItem = infoItem
        }
        val favItem = menu.findItem(R.id.menu_id_fav)
        favMenuItem = favItem
        if (favItem != null) {
            favItem.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard mode and fullscreen are applied only at creation, so changing either
        // preference rebuilds the activity.
        if (isCustomKeyboard != prefs.isCustomKeyboard() || usedFullscreen != prefs.isFullscreen()) {
            recreate()
        } else {
            if (prefs.isKeepScreenOn()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            adHelper.onResume(this)
            presenter.resume()
            val level = level
            // && binds tighter than ||, so tutor mode alone hides the zoom buttons; otherwise they
            // hide when visible and zoom is off or the level uses arrows.
            if (isTutor || binding.btnZoomIn.visibility == View.VISIBLE &&
                    (!prefs.isZoomOption() || level != null && level.isArrow)) {
                binding.btnZoomIn.visibility = View.GONE
                binding.btnZoomOut.visibility = View.GONE
            } else if (binding.btnZoomIn.visibility == View.GONE && prefs.isZoomOption()) {
                if (level != null && !level.isArrow) {
                    binding.btnZoomIn.visibility = View.VISIBLE
                    binding.btnZoomOut.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a navigation queued by a dialog or ad survive recreation; onCreate reads both back.
        outState.putInt("command", command)
        outState.putString("nextToOpen", nextToOpen)
    }

    override fun onStart() {
        super.onStart()
        // The padding listener is needed only when the system keyboard is used in fullscreen.
        if (!isCustomKeyboard && usedFullscreen) {
            padding?.addListener()
        }
        val tvWordInfo = findViewById<TextView>(R.id.wordInfo)
        // Large font shows 3 lines at one text size, otherwise 2 lines at another.
        if (prefs.isLargeFont()) {
            tvWordInfo.setLines(3)
            tvWordInfo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources
                    .getDimensionPixelSize(R.dimen.text_size).toFloat()
            )
        } else {
            tvWordInfo.setLines(2)
            tvWordInfo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources
                    .getDimensionPixelSize(R.dimen.word_info_size).toFloat()
            )
        }
        if (prefs.isUpperCaseClues()) {
            tvWordInfo.text = tvWordInfo.text.toString().uppercase(Locale.ROOT)
        }
        // Re-subscribed on each start and disposed in onStop, so badge updates stop while the
        // screen is hidden.
        hintsSubscription = prefs.hintsObservable
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { count: Int -> updateHintBadge(count) }
        // The sound subscription is made only when a sound menu item or button exists.
        if (soundMenuItem != null || btnSound != null) {
            soundSubscription.dispose()
            soundSubscription = presenter.soundPaidObservable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { enabled: Boolean -> setupAudioIcon(enabled) }
        }

        setSidePanels(prefs.isSidePanels())
    }

    /**
     * Undoes what onStart set up, and also closes the tooltip and the tracked alert.
     */
    override fun onStop() {
        super.onStop()
        padding?.removeListener()
        hintsSubscription.dispose()
        soundSubscription.dispose()
        dismissTooltip()
        alertDialog?.dismiss()
        alertDialog = null
    }

    override fun getLevel(): Level? {
        return level
    }

    /**
     * Sets the exit command; the actual finish happens in handleCommand.
     */
    fun markCommandExit() {
        command = 555
    }

    override fun onPlaySound() {
        presenter.useSoundHint()
    }

    fun getCluesButton(): View? {
        return cluesButton
    }

    override fun onMoreSettingsRequested(dialog: GameSettingsDialog) {
        dialog.dismiss()
        val intent = SettingsActivity.createMiniIntent(this)
        startActivity(intent)
    }

    // 123: open the pending level, 555: leave the screen
    fun handleCommand() {
        val command = command
        if (command == 123) {
            val next = nextToOpen
            if (ConnectivityUtils.isNotEmpty(next)) {
                // Non-daily categories open the next level by file. Daily ones parse the name as a
                // yyyy-MM-dd date, move it to noon and pass it as the "date" extra; a parse
                // failure is logged and this screen still finishes.
                if (levelType != "daily") {
                    startActivity(createIntent(this, levelType, next!!, false))
                } else {
                    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    try {
                        val date = format.parse(next!!)
                        if (date != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = date
                            DateUtils.setToNoon(calendar)
                            val intent = createIntent(this, "daily", next, false)
                            intent.putExtra("date", calendar.timeInMillis)
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        timber.log.Timber.e(e)
                    }
                }
                // Only a non-empty next level leads to finishing; command 123 with no next level
                // leaves the screen open.
                finish()
            }
        } else if (command == 555) {
            finish()
        }
    }

    override fun onCancel() {
        handleCommand()
    }

    /**
     * Saving runs on the app executor, so pause and dialog opening do not wait for disk writes.
     */
    fun saveLevel() {
        val level = level
        if (level != null) {
            App.executor.execute(SaveLevelTask(level, levelType))
        }
    }

    override fun onVideoRequested(dialog: HintsDialogFragment) {
        adHelper.showRewardedAd(this)
        analyticsWrapper.logRewardRequested()
    }

    /**
     * Outside edge-to-edge mode the activity restarts from its intent with no transition; in
     * edge-to-edge mode it uses recreate.
     */
    override fun restartActivity() {
        if (!ConnectivityUtils.isEdgeToEdge()) {
            finish()
            startActivity(intent)
            overridePendingTransition(0, 0)
            return
        }
        recreate()
    }

    fun getHintAnchor(): View? {
        return hintAnchor ?: bulbItem
    }

    /**
     * Ignored while a dialog is already pending or shown; the dialog is added 500 ms later.
     */
    fun showLevelCompleteDialog(msg: String, justSolved: Boolean, hints: Int, stars: Int, nextLevel: String?, file: String) {
        if (levelCompleteDialog == null) {
            levelCompleteDialog = LevelCompleteDialog.newInstance(justSolved, msg, hints, stars, nextLevel, file)
            binding.grid.postDelayed({ showSolvedDialog() }, 500L)
        }
    }

    /**
     * Holds its own reference to the level, so setting the activity's level to null later does not
     * affect the save.
     */
    class SaveLevelTask(private val level: Level, private val type: String?) : Runnable {
        override fun run() {
            LevelStorage.saveLevel(level, type)
        }
    }

    /**
     * Captures the view's width when constructed and interpolates to the target; from 0 to 300 px,
     * halfway through sets 150 px.
     */
    private class WidthAnimation(view: View, targetWidth: Int) : Animation() {
        private val endWidth: Int
        private val startWidth: Int
        private var view: View

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newWidth = (startWidth + (endWidth - startWidth) * interpolatedTime).toInt()
            view.layoutParams.width = newWidth
            view.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

        init {
            this.view = view
            endWidth = targetWidth
            startWidth = view.width
        }
    }

    companion object LevelIntentFactory {
        /**
         * Writes the same extra keys that onCreate reads; "tutor" and "date" are not set here, so
         * daily callers such as handleCommand add the date themselves.
         */
        fun createIntent(context: Context?, category: String, file: String, solvedInCloud: Boolean): Intent {
            val intent = Intent(context, PlayActivity::class.java)
            intent.putExtra("extras_selected_level", file)
            intent.putExtra("isSolvedInCloud", solvedInCloud)
            intent.putExtra("extras_level_type", category)
            return intent
        }
    }
}
