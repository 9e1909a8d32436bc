/*
 * Runs one round of a word-guessing game: onCreate loads a word set and a target word off the main
 * thread, builds a WordleGame tied to the grid view, and forwards key presses from the custom
 * keyboard into it. The game reports back through BoardListener (invalidate, onGameOver,
 * onInvalidWord), and the activity then repaints the grid, recolours keys, stores the result in
 * the database and shows a result dialog. Every restart path goes through startNewGame, which
 * relaunches this activity and finishes the current one rather than resetting the game in place.
 * Dialog fragments opened from menus are tracked so they can be dismissed on pause or restart, and
 * the word plus board state go into the saved-instance bundle for recreation.
 */
package com.belmelor.android.crossword.wordle

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.view.GridWordleView
import com.elvevex.games.crosswords.spanish.R

import ads.AdManager
import ads.ColorOptions
import ads.ConnectivityUtils
import ads.GamesSync
import ads.GpgPrefs
import ads.LevelManager
import ads.PreferenceSettings
import ads.Result
import ads.SchedulerTransformers
import ads.SoundPlayer
import ads.LevelCategories
import ads.setVisible

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

import analytics.AnalyticsWrapper

import app.dialogs.FeedbackDialogFragment
import app.dialogs.GameSettingsDialog
import app.dialogs.HintsDialogFragment

import app.billing.RemoteConfig

import input.CrossKeyboardView
import input.KeyboardListener

import app.layout.bind.WordleBinding

import app.ui.BaseActivity

import wordle.BoardListener
import wordle.WordleGame

import javax.inject.Inject

// controls user interactions
class WordleActivity : BaseActivity(), HintsDialogFragment.HintsListener, BoardListener,
    GameSettingsDialog.SettingsListener, AdManager.AdCloseListener {
    private lateinit var binding: WordleBinding
    /**
     * Stays null until the word list has loaded in onCreate, which is why callbacks reach the game
     * through null-safe calls.
     */
    private var game: WordleGame? = null
    /**
     * Dialog fragments added from the menu, hints and settings actions; onPause dismisses and
     * clears them, and startNewGame dismisses them before relaunching.
     */
    private val openFragments = ArrayList<DialogFragment>()
    /**
     * Holds only the most recently shown tutorial or result dialog, so showing a new one replaces
     * the reference that onDestroy and startNewGame dismiss.
     */
    private var activeDialog: AlertDialog? = null
    private var starActionView: View? = null
    private var badgeView: TextView? = null
    /**
     * Subscriptions begin as already-disposed placeholders, so dispose() in onStop and onDestroy
     * needs no null check even if subscribe never ran.
     */
    private var hintSubscription: Disposable = Disposables.disposed()
    private var loadSubscription: Disposable = Disposables.disposed()

    private var resultSubscription: Disposable = Disposables.disposed()

    @Inject
    lateinit var prefs: PreferenceSettings

    @Inject
    lateinit var gamePrefs: GpgPrefs

    @Inject
    lateinit var db: CrossDatabase

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var soundPlayer: SoundPlayer

    @Inject
    lateinit var gamesHelper: GamesSync

    @Inject
    lateinit var adHelper: AdManager

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var colorOptions: ColorOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).appComponent.injectWordleActivity(this)
        super.onCreate(savedInstanceState)
        binding = WordleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adHelper.initialize(this)
        setupToolbar()
        setupKeyboard()

        // The navigation bar takes the keyboard's background colour from the theme attribute.
        val navBarColor = ConnectivityUtils.getThemeColor(this, R.attr.crossKBBackgroundColor)
        window.navigationBarColor = navBarColor

        // Null on a first launch; after recreation it is the word onSaveInstanceState stored.
        val word = savedInstanceState?.getString("word")
        // The word puzzle is loaded on the io scheduler and the result is delivered on the main
        // thread, where the views are touched.
        loadSubscription = Single.fromCallable { loadWordSet() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Result<Pair<Set<String>, String>>>() {
                override fun onSuccess(t: Result<Pair<Set<String>, String>>) {
                    // the activity may already be finishing, and loading may have failed
                    if (isFinishing) return
                    // A null value means loadWordSet caught an exception, and the activity closes
                    // rather than starting without words.
                    if (t.value == null) {
                        finish()
                        return
                    } else if (word.isNullOrEmpty() || savedInstanceState == null || !savedInstanceState.containsKey("grid")) {
                        startGame(t.value!!.second, t.value!!.first)
                        return
                    }

                    // On recreation the saved word replaces the newly loaded one so the restored
                    // board matches it; a finished game shows its result again with input locked,
                    // and invalidate repaints the grid and key colours.
                    startGame(word, t.value!!.first)
                    game?.restoreState(savedInstanceState)
                    if (game?.isGameOver == true) {
                        showResultDialog(game?.isSolved == true)
                        binding.keyboard.setInputEnabled(false)
                    }
                    invalidate()
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    finish()
                }
            })
        adHelper.addListener(this)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    // called in background thread
    private fun loadWordSet(): Result<Pair<Set<String>, String>> {
        // Exceptions are logged and swallowed, leaving res null so the caller receives
        // Result(null) and finishes in onSuccess; onError is reached only by failures outside this
        // try.
        var res: Pair<Set<String>, String>? = null
        try {
            res = LevelManager.loadWordPuzzle(applicationContext, db)
            Timber.d(res.first.size.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
        return Result(res)
    }

    private fun startGame(word: String, set: Set<String>) {
        Timber.d("word: $word")
        // The activity passes itself as the BoardListener, so the game's callbacks land in the
        // overrides below.
        game = WordleGame(word, set, this, remoteConfig, prefs, soundPlayer)
        val gridView = binding.gridWordle
        gridView.setGame(game!!)
        binding.pbLoading.setVisible(false) // hide progressbar
    }

    override fun onDestroy() {
        // The dialog is dismissed and the load and result subscriptions disposed, so a late load
        // or database write does not call back into a destroyed activity.
        activeDialog?.dismiss()
        activeDialog = null
        loadSubscription.dispose()
        resultSubscription.dispose()
        super.onDestroy()
        adHelper.destroy(this)
        adHelper.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // keep screen on
        if (prefs.isKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Runs on every resume so changes made in the settings dialog are picked up by the grid.
        binding.gridWordle.refreshSettings()
        adHelper.onResume(this)

        // The tutorial appears only once: the flag is cleared right after the dialog is shown.
        if (gamePrefs.isTutorialWordListEnabled) {
            activeDialog = showTutorialDialog()
            gamePrefs.dismissTutorialWordList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before the game exists, so a recreation during loading starts a new
        // game.
        game?.let {
            outState.putString("word", it.word)
            it.saveState(outState)
        }
    }

    override fun onPause() {
        super.onPause()
        // Tracked dialogs are closed on each pause, and the list is emptied so the same fragments
        // are not dismissed again.
        for (fragment in openFragments) fragment.dismissAllowingStateLoss()
        openFragments.clear()
    }

    override fun onStart() {
        super.onStart()
        // Hint counts are observed only between onStart and onStop; updates arriving before the
        // menu has created badgeView are ignored by setBadgeText.
        hintSubscription = prefs.hintsObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe { hints: Int -> setBadgeText(hints) }
    }

    override fun onStop() {
        super.onStop()
        hintSubscription.dispose()
    }

    /**
     * The game calls this after board changes; key colours follow its bad, normal and good letter
     * sets.
     */
    override fun invalidate() {
        binding.gridWordle.invalidate()
        game?.let {
            binding.keyboard.updateKeys(it.badLetters, it.normalLetters, it.goodLetters)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)

            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)

            setTitle(getString(R.string.wordle))

            // Only shrink the toolbar on phones
            if (!resources.getBoolean(R.bool.isTablet)) {
                // On phones the toolbar height shrinks to three quarters; for example, a height of
                // 112 px becomes 84 px.
                val params = toolbar.getLayoutParams() as LinearLayout.LayoutParams
                val height = params.height
                val newHeight = (height * 0.75).toInt()
                params.height = newHeight
                toolbar.setLayoutParams(params)
                toolbar.requestLayout()
            }

            val color = getCategoryColor("wordle")
            toolbar.setBackgroundColor(color)
            // In edge-to-edge mode the root view is tinted with the colour darkened by 0.7 and
            // fits system windows; otherwise the status bar itself gets that darkened colour.
            if (ConnectivityUtils.isEdgeToEdge()) {
                binding.root.setBackgroundColor(ConnectivityUtils.darken(color, 0.7f))
                binding.root.fitsSystemWindows = true
            } else {
                val window = getWindow()
                if (window != null) {
                    window.setStatusBarColor(ConnectivityUtils.darken(color, 0.7f))
                }
            }
        }
    }

    private fun setupKeyboard() {
        // Colours are loaded before being applied, and the keyboard height is then set relative to
        // the screen size.
        colorOptions.load(this)
        binding.keyboard.applyColors(colorOptions)
        resizeKeyboard(3.6, 3.6)

        binding.keyboard.setListener(object : KeyboardListener {
            override fun onKey(c: Char) {
                // special key that restarts the game
                if (c == CrossKeyboardView.KEY_MENU) {
                    startNewGame()
                } else {
                    game?.typeLetter(c)
                }
            }
        })
    }

    /**
     * The screen's long side is used in portrait and its short side in landscape; for example, a
     * 1080x1920 screen in portrait with ratio 3.6 gives a keyboard height of 1920 / 3.6 = 533 px.
     */
    private fun resizeKeyboard(portraitRatio: Double, landscapeRatio: Double) {
        val displayMetrics = resources.displayMetrics
        val orientation = getResources().getConfiguration().orientation

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val height = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels)
            binding.keyboard.layoutParams.height = (height / landscapeRatio).toInt()
        } else {
            val height = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels)
            binding.keyboard.layoutParams.height = (height / portraitRatio).toInt()
        }
        binding.keyboard.requestLayout()
    }

    private fun showResultDialog(solved: Boolean) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_wordle_complete, null)
        builder.setView(view)

        (view.findViewById<View>(R.id.title) as TextView).setText(if (solved)
            R.string.wordle_solved
        else
            R.string.wordle_lose)
        // The same message is used whether the game was won or lost, and the dialog title
        // distinguishes the two.
        val word = game?.word
        val text = SpannableString(getString(R.string.dialog_wordle_solved, word))
        // the word ends the message and is shown in bold
        text.setSpan(StyleSpan(Typeface.BOLD), text.length - (word?.length ?: 0), text.length, 0)
        (view.findViewById<View>(R.id.sub_title) as TextView).setText(text)

        builder.setPositiveButton(R.string.wordle_again) { _: DialogInterface?, _: Int ->
            val delta: Long = (System.currentTimeMillis() - adHelper.lastShownTime) / 1000
            val interval = remoteConfig.interstitialInterval
            val valuableTime = interval > 0 && delta > interval
            val isAdShown =
                !prefs.isBuyer && valuableTime && adHelper.showInterstitial(this@WordleActivity)

            if (!isAdShown) startNewGame()
        }

        val shareBtn = view.findViewById<TextView>(R.id.btn_share)
        // Sharing is offered only for a solved game, and the share button is hidden otherwise.
        if (game?.isSolved == true) {
            shareBtn.setOnClickListener(
                View.OnClickListener { _: View? ->
                    val shareText = buildShareText(game!!)
                    ConnectivityUtils.shareText(this, shareText)
                }
            )
        } else {
            shareBtn.setVisible(false)
        }

        activeDialog = builder.show()
    }

    /**
     * Each cell becomes a green square when its letter matches the target at that position, yellow
     * when the letter appears elsewhere in the word, and black otherwise; for target CASA, the
     * guess CAMA gives green, green, black, green.
     */
    private fun buildShareText(gw: WordleGame): String {
        val sb = StringBuilder()

        val currentRow = gw.currentRow
        // A negative current row produces no grid lines, only the message text.
        if (currentRow >= 0) {
            var rowIndex = 0
            for (row in gw.grid) {
                for (j in row.indices) {
                    val c = row[j]
                    val symbol = (if (c?.letter == gw.word[j]) "🟩" else (if (c?.letter != null && gw.word.contains(
                            c.letter!!
                        )
                    ) "🟨" else "⬛"))
                    sb.append(symbol)
                }

                sb.append('\n')
                // Rows after the current row are not played yet, so the loop stops once the
                // current row has been added.
                if (rowIndex == currentRow) break
                rowIndex++
            }
        }
        // The attempt count is 1-based, so a current row of 2 is reported as 3 tries.
        return getString(R.string.wordle_share_text, gw.currentRow + 1, sb.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_wordle, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The star item uses a custom action view whose badge starts at the stored hint count and
        // is then kept current by the hints subscription.
        val item = menu.findItem(R.id.menu_id_star)
        if (item != null) {
            starActionView = item.actionView
            if (starActionView != null) {
                badgeView = starActionView?.findViewById<TextView?>(R.id.tv_badge)
                badgeView?.text = prefs.hints.toString()

                // Tapping the star opens the hints dialog; onHintsRequested reuses this listener
                // through performClick.
                starActionView?.setOnClickListener { _: View? ->
                    val color = getCategoryColor("wordle")
                    val fragment = HintsDialogFragment.newMiniInstance(color)
                    val fm = supportFragmentManager
                    val ft = fm.beginTransaction()
                    ft.add(fragment, null).commitAllowingStateLoss()
                    openFragments.add(fragment)
                    binding.gridWordle.invalidate()
                }
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        if (id == R.id.menu_id_info) {
            activeDialog = showTutorialDialog()
        } else if (id == R.id.menu_id_settings) {
            showSettingsFragment()
        } else if (id == R.id.menu_id_stats) {
            // An IllegalStateException from the fragment transaction is logged, and no stats
            // dialog is shown.
            try {
                val color = getCategoryColor("wordle")
                val fragment = WordleStatsFragment.newInstance(color)
                val ft = supportFragmentManager.beginTransaction()
                ft.add(fragment, null)
                ft.commitAllowingStateLoss()
                openFragments.add(fragment)
            } catch (e: IllegalStateException) {
                Timber.e(e, "IllegalStateException")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showSettingsFragment() {
        val color = getCategoryColor("wordle")
        val settingsDialog = GameSettingsDialog.newInstance(color, true)
        try {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(settingsDialog, null)
            ft.commitAllowingStateLoss()
            openFragments.add(settingsDialog)
        } catch (e: IllegalStateException) {
            Timber.e(e, "IllegalStateException")
        }
    }

    private fun showTutorialDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_wordle_tutor, null)
        builder.setView(view)

        val color = getCategoryColor("wordle")
        val cv = view.findViewById<CardView>(R.id.cv_title)
        cv.setCardBackgroundColor(color)

        // The first three sample rows are each drawn in their own grid view as tutorial examples.
        val wordGrid = LevelCategories.getSampleGrid()
        val grid1 = arrayOf(wordGrid[0])
        view.findViewById<GridWordleView>(R.id.gwv_1).setCustomGrid(grid1)

        val grid2 = arrayOf(wordGrid[1])
        val gwv2 = view.findViewById<GridWordleView>(R.id.gwv_2)
        gwv2.setCustomGrid(grid2)

        val grid3 = arrayOf(wordGrid[2])
        val gwv3 = view.findViewById<GridWordleView>(R.id.gwv_3)
        gwv3.setCustomGrid(grid3)

        // The dialog is shown before the OK button is wired, because the click listener needs the
        // dialog instance to dismiss it.
        val dialog = builder.show()

        view.findViewById<View>(R.id.btn_ok).setOnClickListener(View.OnClickListener { _: View? ->
            dialog.dismiss()
        })
        return dialog
    }

    private fun setBadgeText(hints: Int) {
        // badgeView is set only in onPrepareOptionsMenu, so hint updates that arrive earlier
        // change nothing.
        if (badgeView != null) {
            badgeView!!.text = hints.toString()
        }
    }

    override fun onWordHintRequested(count: Int) = Unit

    override fun onGameOver(solved: Boolean) {
        // Input is locked first so no more letters reach the finished game.
        binding.keyboard.setInputEnabled(false)

        // The number of guesses used is 1-based; solving on the first row unlocks the lucky
        // achievement.
        val row: Int = game!!.currentRow + 1
        analyticsWrapper.logWordleFinished(game!!.word, row, game!!.hints)
        if (solved) {
            gamesHelper.onWordleSolved()
            if (row == 1) gamesHelper.unlockWordleLucky()
        }
        // The result is written to the database through the shared scheduler transformer, and the
        // result dialog opens only after that write completes.
        resultSubscription = Single.fromCallable {
            db.insertWordleResult(game!!.word, row, solved)
        }
            .compose(SchedulerTransformers.getSingleTransformer<Unit>())
            .subscribe { _ -> showResultDialog(solved) }
    }

    override fun onLetterHintRequested(count: Int) {
        game?.revealHint()
    }

    override fun onHintsRequested() { starActionView?.performClick() }

    override fun onClearLevelRequested(dialog: GameSettingsDialog) = Unit

    override fun onHelpRequested(dialog: GameSettingsDialog) {
        // The feedback dialog receives the literal text "null" when no game exists yet.
        val word = if (game != null) game!!.word else "null"
        val reportDialog = FeedbackDialogFragment.newWordleInstance(word)
        reportDialog.show(supportFragmentManager, null)
        openFragments.add(reportDialog)
    }

    override fun onAskFriendRequested(dialog: HintsDialogFragment) = Unit

    override fun onColorsEditorRequested() = Unit

    /**
     * Closing an interstitial shown from the result dialog leads to the restart that was held back
     * in that dialog.
     */
    override fun onClosed() = startNewGame()

    override fun onVideoRequested(dialog: HintsDialogFragment) {
        adHelper.showRewardedAd(this)
        analyticsWrapper.logRewardRequested()
    }

    override fun onRevealHintRequested() { game?.revealHint() }

    override fun onBackRequested() = Unit

    override fun onReward(hints: Int) {
        prefs.addHints(hints)
        soundPlayer.play(hints - 1)
        App.showToast(this, getString(R.string.toast_hints_earned))
    }

    /**
     * The current screen is replaced with a fresh instance without animation; the new instance
     * loads a new puzzle because its saved state is empty.
     */
    private fun startNewGame() {
        activeDialog?.dismiss()
        for (fragment in openFragments) fragment.dismissAllowingStateLoss()
        val intent = Intent(this, WordleActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        finish()
    }

    override fun onMoreSettingsRequested(dialog: GameSettingsDialog) = Unit

    override fun onClearRequested() = startNewGame()

    /**
     * Invalid guesses produce only a toast, with one message for words that are too short and
     * another for words that are not accepted.
     */
    override fun onInvalidWord(tooShort: Boolean) {
        if (tooShort) {
            App.showToast(this, getString(R.string.wordle_word_too_short))
        } else {
            App.showToast(this, getString(R.string.wordle_word_bad))
        }
    }
}
