/*
 * Drives one crossword play screen: it wires the on-screen keyboard and the zoom and hint buttons
 * to a GridWordView, turns a loaded level into a Game, and reacts to the Game's callbacks for
 * selected cells, selected and solved words and a finished level. Key presses go from the keyboard
 * listener into Game.onKey and come back out as grid redraws, tutorial cell advancing and
 * word-list refreshes on the activity. Paid hints are deducted from prefs.hints only after
 * Game.hint or the sound player reports that the hint was applied. Shared state includes the
 * current level and its load result, a select counter and timer that drive the hint tooltip, and a
 * pending flag that holds back highlight updates until a delayed post runs. onLevelLoaded has to
 * run before most other calls, because several methods dereference game with !!.
 */
package com.belmelor.android.crossword.play

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Game
import com.belmelor.android.crossword.core.GameListener
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.view.GridWordView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.elvevex.games.crosswords.spanish.R
import adapters.WordsAdapter as WordAdapter
import ads.ConnectivityUtils
import ads.GamesSync
import ads.GpgPrefs
import ads.LevelCategories
import ads.LevelManager
import ads.LoadLevelResult
import ads.LocaleUtils
import ads.PreferenceSettings
import ads.SoundPlayer
import analytics.AnalyticsWrapper
import app.billing.RemoteConfig
import app.dialogs.HintsDialogFragment
import app.dialogs.WordInfoDialog
import input.CrossKeyboardView
import input.KeyHighlightView
import input.KeyboardListener
import app.tour.DrawerController
import app.tour.SidePaneController
import java.util.Locale
import java.util.Objects
import java.util.Random
import javax.inject.Inject
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Base presenter for the play screen. Instances come from create(), which picks a subclass by
 * layout. Kotlin runs property initializers and init blocks in declaration order, so the injection
 * block must come before the block that reads prefs and remoteConfigManager.
 */
abstract class PlayPresenter(
    val activity: PlayActivity,
    val grid: GridWordView,
    private val categoryId: String) : GridWordView.GridWordViewListener, GameListener {

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var soundPlayer: SoundPlayer
    @Inject
    lateinit var prefs: PreferenceSettings
    @Inject
    lateinit var gamePrefs: GpgPrefs
    @Inject
    lateinit var gamesHelper: GamesSync
    @Inject
    lateinit var remoteConfigManager: RemoteConfig
    /**
     * Null until onLevelLoaded builds a Game. It is replaced on every load, and only this class
     * can set it.
     */
    var game: Game? = null
        private set
    /**
     * Counts word selections made since the last solved word or the last tooltip. wordSelected
     * compares it with three times the number of unsolved words to decide when to show the hint
     * tooltip.
     */
    private var selectCount: Long = 0

    private var currentLevel: Level? = null
    private var currentLevelData: LoadLevelResult? = null
    private val random = Random()

    /**
     * True only when categoryId is exactly "generator". Generator levels get the formula-based
     * reward and have their locked cells tracked per word.
     */
    private val generator: Boolean
    /**
     * Set while a postHighlightUpdate runnable is waiting to run. While it is true, both
     * updateHighlight and autoAdvanceTutorCell do nothing.
     */
    private var delayPending = false
    protected var crossAdapter: WordAdapter? = null
        private set
    protected var downAdapter: WordAdapter? = null
        private set
    private var highlightView: KeyHighlightView? = null
    /**
     * Stays null when the system service is missing. Every vibrate call uses ?. so that case does
     * nothing.
     */
    private var vibrator: Vibrator? = null
    private val language: String

    /**
     * Reset in wordSolved. wordSelected measures the elapsed time from here to show the tooltip
     * after 200000 ms, which is 200 seconds.
     */
    private var startTime: Long = SystemClock.elapsedRealtime()
    private val screenMetrics: DisplayMetrics = ConnectivityUtils.getDisplayMetrics(activity)
    // Map to store the number of locked cells when a word is selected.
    private var wordLockedCounts: MutableMap<Word, Int> = LinkedHashMap()
    /**
     * Seeded from prefs in the second init block and recomputed in onLevelLoaded. gameOver reads
     * it to choose between the custom keyboard's solved state and hiding the system keyboard.
     */
    private var customKeyboard = true

    /**
     * Starts at false and emits true each time useSoundHint charges for a word sound.
     */
    private val soundPaidSubject: io.reactivex.subjects.BehaviorSubject<Boolean> = io.reactivex.subjects.BehaviorSubject.createDefault(false)

    /**
     * hide() exposes the stream without letting subscribers push values into the subject.
     */
    val soundPaidObservable: io.reactivex.Observable<Boolean>
        get() = soundPaidSubject.hide()

    /**
     * Must run before any later initializer that touches prefs, remoteConfigManager or other
     * injected members, because lateinit access before injection throws.
     */
    init {
        (activity.applicationContext as App).appComponent.injectPlayPresenter(this)
    }

    private val rootLayout: FrameLayout? = activity.findViewById(R.id.root)
    private val wordInfoView: TextView = activity.findViewById(R.id.wordInfo)
    private val loadingBar: ProgressBar = activity.findViewById(R.id.pbLoading)
    private val keyboard: NewCustomKeyboardView = activity.findViewById(R.id.keyboardview)

    /**
     * setupGrid runs before language and generator are assigned. That is fine because the keyboard
     * and grid callbacks it installs only read those fields later, when the user acts.
     */
    init {
        wordInfoView.setOnClickListener { v -> showWordInfo() }
        activity.findViewById<View>(R.id.btnZoomOut)
            .setOnClickListener { l: View? -> grid.zoomOut() }
        activity.findViewById<View>(R.id.btnZoomIn)
            .setOnClickListener { l: View? -> grid.zoomIn() }
        val btnHint = activity.findViewById<View?>(R.id.btnHint)
        if (btnHint != null) {
            btnHint.setOnClickListener { l: View? -> this.onHelpClicked() }
        }
        // Sizes the keyboard at 1/3.6 of a screen side and routes key presses and grid events to
        // this presenter.
        setupGrid()
        this.language = LocaleUtils.getLanguage()
        remoteConfigManager.fetch()
        generator = "generator" == categoryId
        customKeyboard = prefs.isCustomKeyboard()
    }

    protected var leftList: RecyclerView = activity.findViewById(R.id.list_left)
        private set
    protected var rightList: RecyclerView = activity.findViewById(R.id.list_right)
        private set

    /**
     * API 31 and above get the vibrator through VibratorManager. Older versions use the deprecated
     * VIBRATOR_SERVICE lookup.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager?
            vibrator = vm?.getDefaultVibrator()
        } else {
            @Suppress("DEPRECATION")
            vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
    }

    companion object {
        /**
         * Returns DrawerController when the inflated layout contains drawer_layout and
         * SidePaneController otherwise. The layout chosen by the activity therefore decides the
         * subclass.
         */
        fun create(activity: PlayActivity, grid: GridWordView, categoryId: String): PlayPresenter {
            val hasDrawer = activity.findViewById<View>(R.id.drawer_layout) != null
            return if (hasDrawer) {
                DrawerController(activity, grid, categoryId)
            } else {
                SidePaneController(activity, grid, categoryId)
            }
        }
    }


    /**
     * Uses minutes without padding and seconds padded to two digits. For example, 125 seconds
     * gives "2:05" and 3605 seconds gives "60:05". Locale.ENGLISH keeps the digits ASCII.
     */
    private fun formatTime(level: Level): String {
        return String.format(
            Locale.ENGLISH, "%d:%02d",
            level.getSeconds() / 60,
            level.getSeconds() % 60
        )
    }

    /**
     * Each key press lands in one when branch. NEXT, MENU, HINT and ERASE are control keys, and
     * every other character is treated as a letter candidate.
     */
    private fun setupKeyboard() {
        resizeKeyboard(3.6, 3.6)
        keyboard.setPrefs(prefs)
        keyboard.setListener(object : KeyboardListener {
            override fun onKey(c: Char) {
                when (c) {
                    CrossKeyboardView.KEY_NEXT -> {
                        // next level
                        if (currentLevel != null) {
                            // Nothing happens on the last level, where getNextLevel is null.
                            // Otherwise the next file is queued on the activity and handleCommand
                            // loads it.
                            val next = currentLevel!!.getNextLevel()
                            if (next != null) {
                                activity.setPendingLevel(next.getFile())
                                activity.handleCommand()
                            }
                        }
                    }
                    CrossKeyboardView.KEY_MENU -> {
                        activity.finish()
                    }
                    CrossKeyboardView.KEY_HINT -> { // hint
                        // On a solved level, or when hints are not shown on the keyboard, this key
                        // acts as exit and finishes the activity.
                        if (currentLevel != null && currentLevel!!.isSolved()) {
                            onExit()
                            return
                        }
                        if (!prefs.isHintOnKeyboard()) {
                            onExit()
                            return
                        }
                        if (canUseHint()) {
                            val balance = prefs.hints
                            // Tutorial levels and tutor mode make the letter hint free. With a
                            // price of 0 the balance check always passes, so the hint dialog never
                            // opens there.
                            val price = if (LevelManager.isTutorial(currentLevel)
                                || activity.isTutor) 0 else remoteConfigManager.getLetterHintCost()
                            if (balance >= price) {
                                useHintLetter(price)
                            } else {
                                openHintsDialog()
                            }
                        }
                    }
                    // Erase goes straight to the Game and skips the tutorial advance, word refresh
                    // and vibration that letters get.
                    CrossKeyboardView.KEY_ERASE -> {
                        game?.onKey(c)
                        grid.invalidate()
                    }
                    else -> {
                        // Only uppercase A–Z, Ñ and space reach the Game. Anything else is
                        // silently dropped.
                        if ("ABCDEFGHIJKLMN\u00D1OPQRSTUVWXYZ ".indexOf(c) >= 0) {
                            // The selection is captured before onKey because typing may move it to
                            // another cell. Both the old and new cells' words are refreshed, and
                            // the second refresh is skipped when the selection stayed put.
                            val prevCell = game?.selected
                            game?.onKey(c)
                            grid.invalidate()
                            autoAdvanceTutorCell()
                            activity.refreshCellWords(prevCell)
                            if (prevCell != game?.selected) {
                                activity.refreshCellWords(game?.selected)
                            }
                            if (prefs.isKeyboardVibro()) {
                                // Gives a 20 ms tap, using VibrationEffect on API 26 and above and
                                // the deprecated duration call below that.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator?.vibrate(
                                        VibrationEffect.createOneShot(
                                            20,
                                            VibrationEffect.DEFAULT_AMPLITUDE
                                        )
                                    )
                                } else {
                                    @Suppress("DEPRECATION")
                                    vibrator?.vibrate(20)
                                }
                            }
                        }
                        return
                    }
                }
            }
        })
    }


    private fun setupGrid() {
        setupKeyboard()
        grid.setListener(this@PlayPresenter)
    }


    /**
     * The list copies get a header Word at index 0. Adapter positions are therefore one more than
     * the level list index, and wordSelected's indexOf on adapter.words already includes that
     * offset.
     */
    open fun setupWordLists(level: Level) {
        val crossWords = ArrayList<Word>(level.wordsAcross)
        val downWords = ArrayList<Word>(level.wordsDown)

        // Prepend headers
        crossWords.add(0, Word(0, 0, Word.ACROSS, null, activity.getString(R.string.title_cross)))
        val crossAdapter = WordAdapter(activity, crossWords, language)
        this@PlayPresenter.crossAdapter = crossAdapter
        attachAdapter(leftList, crossAdapter)

        downWords.add(0, Word(0, 0, Word.DOWN, null, activity.getString(R.string.title_down)))
        val downAdapter = WordAdapter(activity, downWords, language)
        this@PlayPresenter.downAdapter = downAdapter
        attachAdapter(rightList, downAdapter)
    }


    /**
     * True only on the level whose file is "1" and only for three listed answers, compared without
     * case. The key highlight and the tutorial auto-advance only act on these words.
     */
    private fun isSpecialWord(answer: String, level: Level): Boolean {
        return "1" == level.getFile() &&
                (answer.equals("COPIA", ignoreCase = true) ||
                        answer.equals("PODER", ignoreCase = true) ||
                        answer.equals("CERA", ignoreCase = true))
    }

    /**
     * Returns false without playing anything when no word is selected. Otherwise it returns
     * whatever SoundPlayer.playWord reports for the lowercased answer. game must be non-null.
     */
    private fun playSelectedWordSound(): Boolean {
        val selected = game!!.selected
        val word = selected?.word ?: return false
        return soundPlayer.playWord(
            word.answer.lowercase(Locale.ROOT)
        )
    }

    /**
     * Each call installs a fresh LinearLayoutManager, so the list can be re-attached on every
     * level load.
     */
    private fun attachAdapter(view: RecyclerView, adapter: WordAdapter) {
        view.layoutManager = LinearLayoutManager(activity)
        view.adapter = adapter
        view.invalidateItemDecorations()
    }

    /**
     * Height is a screen side divided by the given factor. For example, on a 1080×2340 screen in
     * portrait, 2340/3.6 gives 650 px. In landscape, 1080/3.6 gives 300 px.
     */
    private fun resizeKeyboard(divider: Double, dividerLandscape: Double) {
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape: divide the shorter screen side
            keyboard.layoutParams.height =
                (min(
                    screenMetrics.heightPixels,
                    screenMetrics.widthPixels
                ) / dividerLandscape).toInt()
        } else {
            // portrait: divide the longer screen side
            keyboard.layoutParams.height =
                (max(
                    screenMetrics.heightPixels,
                    screenMetrics.widthPixels
                ) / divider).toInt()
        }
        // Applies the changed layoutParams height.
        keyboard.requestLayout()
    }

    /**
     * Charges only the first time a word's sound is bought, and only if the sound actually played.
     * Replays on an already-paid or solved word are free. If playback fails, no toast is shown and
     * nothing is charged. The method requires a non-null game and selection.
     */
    fun useSoundHint() {
        val price = remoteConfigManager.soundHintCost()
        val selected = game!!.selected!!
        val word = selected.word
        if (word != null) {
            if (!word.sound && !word.isSolved()) {
                if (prefs.hints < price) {
                    Toast.makeText(activity, R.string.toast_not_enough_hints, Toast.LENGTH_SHORT).show()
                    return
                }
                if (playSelectedWordSound()) {
                    // The deduction, hint counters, level penalty and sound flag are updated
                    // together. Setting word.sound makes later calls take the free replay branch.
                    prefs.addHints(-price)
                    prefs.incrementHintUsed()
                    currentLevel?.onHint(price)
                    word.sound = true
                    analyticsWrapper.logHint(price, word, currentLevel)
                    if (prefs.hints == 0) {
                        analyticsWrapper.logNoHintsLeft(currentLevel)
                    }
                    soundPaidSubject.onNext(true)
                    return
                }
            } else {
                playSelectedWordSound()
            }
        }
    }

    /**
     * Order matters here. The keyboard mode is settled first, then the Game is built and bound to
     * the grid, and the word lists come last. Replaying a solved level shows the completion dialog
     * at once with solvedNow false, zero earned hints and the stored score.
     */
    open fun onLevelLoaded(data: LoadLevelResult) {
        currentLevelData = data
        currentLevel = data.level
        loadingBar.visibility = View.GONE
        if (data.level.isSolved()) {
            showLevelComplete(currentLevel!!, false, 0, currentLevel!!.getOldScore())
            if (prefs.isCustomKeyboard()) {
                keyboard.showLevelSolved(data.level.getNextLevel() != null)
            } else {
                setKeyboardVisible(false)
            }
        } else {
            // Uses the custom keyboard when the preference asks for it or when the level or its
            // first word carries its own keys. Reading words[0] assumes the level has at least one
            // word.
            val useCustomKeyboard = prefs.isCustomKeyboard()
                    || ConnectivityUtils.isNotEmpty(currentLevel!!.getKeyboard())
                    || ConnectivityUtils.isNotEmpty(currentLevel!!.words[0].keys)
            customKeyboard = useCustomKeyboard
            if (useCustomKeyboard) {
                setKeyboardVisible(true)
                // per-word keys are applied in wordSelected instead
                if (!remoteConfigManager.isWordKeyboards()
                    || ConnectivityUtils.isEmpty(currentLevel!!.words[0].keys)) {
                    keyboard.setKeyboard(currentLevel!!.getKeyboard())
                    if (ConnectivityUtils.isNotEmpty(currentLevel!!.getKeyboard())) {
                        // A level-specific keyboard gets a smaller height factor: 1/4.4 of the
                        // longer side in portrait and 1/4.0 of the shorter side in landscape.
                        resizeKeyboard(4.4, 4.0)
                    }
                }
            } else {
                // Without the custom keyboard the grid is made focusable so the system soft
                // keyboard can type into it.
                setKeyboardVisible(false)
                grid.isFocusableInTouchMode = true
                grid.isFocusable = true
                ConnectivityUtils.showKeyboard(grid)
            }
        }
        game = Game(data.level, prefs, this, soundPlayer)
        grid.setLevel(currentLevel, game)
        if (!data.level.isSolved()) {
            // The timer starts only for unsolved levels, so a replayed solved level keeps its
            // recorded time.
            game!!.startTime()
        }
        // Waits one second before the first key highlight so the keyboard has time to lay out.
        postHighlightUpdate(1000)
        setupWordLists(currentLevel!!)
    }

    fun selectNextWord(){
        game?.selectNext()
        grid.invalidate()
    }

    fun selectPreviousWord(){
        game?.selectPrev()
        grid.invalidate()
    }

    fun refreshBoard(){
        grid.reset()
        game?.refreshGrid()
        keyboard.refresh()
    }

    // The timer stopped by grid.pause() runs again when the screen is back.
    fun resume() {
        // A null level also gives a result that is not false, so nothing restarts when no level is
        // loaded or the level is solved.
        if (currentLevel?.isSolved() == false) game?.startTime()
    }

    /**
     * The dialog is added without a tag, and the level is saved right after the transaction is
     * committed.
     */
    private fun openHintsDialog() {

        val showTaskInfo = LevelManager.isTutorial(currentLevel)
                || activity.isTutor
        val dialog = HintsDialogFragment.newTutorialInstance(
            false,
            activity.getCategoryColor(categoryId), showTaskInfo
        )
        val fm: FragmentManager = activity.supportFragmentManager
        fm.beginTransaction()
            .add(dialog, null).commit()
        activity.saveLevel()
    }


    /**
     * Hints are deducted only when game.hint reports it applied one. maybeUnlockHintsAchievement
     * runs whenever a word is selected, even if no hint was given.
     */
    fun applyHint(penalty:Int){
        // Passes false to game.hint, whereas useHintLetter passes true. On success the answer is
        // recorded in the level's hint-word list instead of its hint-letter list.
        if (game==null) return
        prefs.markPromptHintShown()
        val selected = game!!.selected
        if (selected != null) {
            val word = selected.word
            if (word != null) {
                if (game!!.hint(false, penalty)) {
                    prefs.addHints(-penalty)
                    prefs.incrementHintUsed()
                    if (currentLevel != null) {
                        val hintWords = currentLevel!!.getHintWord()
                        if (hintWords != null) hintWords.add(word.answer)
                    }
                    analyticsWrapper.logHint(penalty, word, currentLevel)
                    if (prefs.hints == 0) {
                        analyticsWrapper.logNoHintsLeft(currentLevel)
                    }
                    grid.invalidate()
                }
                maybeUnlockHintsAchievement()
            }
        }
    }

    /**
     * The two literals never compare equal, so isSpanish is always true and the delay is always
     * posted. rootLayout!! throws if the layout has no root view.
     */
    fun postHighlightUpdate(delayMillis: Int) {
        val isSpanish = !"engWords".equals("esp", ignoreCase = true)
        if (!isSpanish) {
            return
        }
        delayPending = true
        // The first queued runnable to fire clears delayPending, so several overlapping posts end
        // up running updateHighlight several times.
        rootLayout!!.postDelayed({
            delayPending = false
            updateHighlight()

        }, delayMillis.toLong())
    }

    override fun onExit() {
        activity.finish()
    }


    /**
     * Runs only when no delayed update is pending, auto-hints are off or tutor mode is on, the
     * tutorial step is at most 0, and a level is loaded. It either places one KeyHighlightView
     * over the key for the current letter or removes it.
     */
    private fun updateHighlight() {
        if (!delayPending && (!prefs.isAutoHints() || activity.isTutor)
            && prefs.tutorialStep() <= 0 && currentLevel != null) {
            val selectedWord = game?.selected?.word
            var show = false

            if (View.VISIBLE == keyboard.visibility && selectedWord != null && game?.selected != null) {
                if (isSpecialWord(selectedWord.answer, currentLevel!!)) {
                    var selectedLetter: String? = null
                    // find which letter is selected in the word
                    val cells = selectedWord.cells
                    // If more than one cell reports isSelected, the last one wins. When none does,
                    // the selected cell's own answer is used.
                    for (i in cells.indices) {
                        val cell = cells[i]
                        if (cell.isSelected) {
                            selectedLetter = selectedWord.answer.substring(i, i + 1)
                        }
                    }
                    if (selectedLetter == null) {
                        selectedLetter = game?.selected?.answer?.toString()
                    }

                    val keyRect = if (selectedLetter != null)
                        keyboard.getKeyRect(selectedLetter)
                    else
                        null
                    if (keyRect != null) {

                        // An all-zero rect means the keyboard has not measured its keys yet, so
                        // the update is retried in 300 ms.
                        if (keyRect.left() == 0 && keyRect.right() == 0 && keyRect.top() == 0 && keyRect.bottom() == 0) {
                            postHighlightUpdate(300)
                        } else if (rootLayout != null) {

                            // The old overlay is always removed and rebuilt. Only the first
                            // overlay of a run fades in over 800 ms, so moving between keys does
                            // not flash.
                            val newHighlight: Boolean = highlightView == null
                            if (highlightView != null) {
                                highlightView!!.clearAnimation()
                                rootLayout.removeView(highlightView)
                                highlightView = null
                            }
                            highlightView = KeyHighlightView(activity)
                            highlightView!!.setRect(keyRect)
                            highlightView!!.setY(
                                keyboard.getTop().toFloat()
                            )
                            if (newHighlight) {

                                highlightView!!.setAlpha(0f)
                                highlightView!!.animate().setDuration(800).alpha(1f).start()
                            }
                            // The overlay spans the full width and the keyboard's height, and it
                            // is placed at the keyboard's top.
                            val lp: FrameLayout.LayoutParams =
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    keyboard.getHeight()
                                )
                            rootLayout.addView(highlightView, lp)
                            show = true
                        }
                    }
                }
            }
            // Tells the grid whether a key highlight is shown. When none is shown, any leftover
            // overlay is removed.
            grid.keyHighlightVisible = show
            if (!show && highlightView != null) {

                highlightView!!.clearAnimation()
                rootLayout!!.removeView(highlightView)
                highlightView = null
            }

            // Popups
            if (!show && selectedWord != null && !prefs.isHintOnKeyboard()) {
                val inTutorial = LevelManager.isTutorial(currentLevel)
                        || activity.isTutor
                if (inTutorial && !currentLevel!!.isSolved()) {

                    val words: List<Word> = currentLevel!!.getWords()

                    if (Objects.nonNull(words) && words.isEmpty()) {
                        return
                    }

                    // The loop stops at the first unsolved word, so count ends as 0 or 1. It works
                    // only as an "any unsolved word" flag.
                    var count = 0
                    val wordIterator = words.iterator()
                    while (wordIterator.hasNext()) {
                        if (!wordIterator.next().isSolved()) {
                            if (++count == 1) break
                        }
                    }

                    // The tooltip appears only before the first solved level and before the hint
                    // prompt has been marked shown.
                    if (count > 0 && (prefs.solvedCount == 0 && !prefs.isPromptHintShown())) {
                        activity.showHintTooltip()
                    }
                }
            }
        }
    }

    /**
     * Uses the same gating as updateHighlight. On the special words, typing the correct letter
     * into the word's last unlocked cell moves the tutor cell forward.
     */
    private fun autoAdvanceTutorCell() {
        val notAutoHint: Boolean =
            !delayPending && (!prefs.isAutoHints() || activity.isTutor)
        if (notAutoHint && prefs.tutorialStep() <= 0 && currentLevel != null && View.VISIBLE == keyboard.visibility) {
            val sel = game?.selected
            val selWord: Word? = sel?.word
            if (selWord != null && game?.selected != null) {
                val current = game?.selected
                if (isSpecialWord(selWord.answer, currentLevel!!)) {
                    var lastUnlockedCell: Cell? = null
                    // Scans from the word's end, so lastUnlockedCell is the rightmost or
                    // bottom-most unlocked cell. The check against current uses identity.
                    for (i in selWord.cells.indices.reversed()) {
                        val cell = selWord.cells[i]
                        if (!cell.locked) {
                            lastUnlockedCell = cell
                            break
                        }
                    }
                    if (lastUnlockedCell === current) {
                        val letter = current!!.letter
                        val correct = current.answer
                        if (letter != null && letter == correct) {
                            game!!.moveCurrentTutorCellForward()
                            grid.invalidate()
                        }
                    }
                }
            }
        }
    }

    fun stopSoundPlayer() {
        soundPlayer.stop()
    }

    /**
     * oldScore is the score shown and used for stars. level.oldScore separately decides whether
     * this counts as a first solve. gameOver passes the fresh score and onLevelLoaded passes the
     * stored one.
     */
    private fun showLevelComplete(level:Level, solvedNow:Boolean, hintsEarned:Int, oldScore:Int) {
        val stars = LevelManager.starsFor(oldScore, level.words.size)
        val hintsUsed = level.hintUsed
        val infoText: String
        if (LevelManager.isTutorial(level)
            || activity.isTutor
        ) {
            // Tutorial levels and tutor mode always get the tutor message, which shows the time
            // and the word count, ahead of either rewards format.
            infoText = activity.getString(R.string.game_level_complete_msg_tutor, formatTime(level), level.words.size)
        } else if (remoteConfigManager.isNewRewards()) {
            // Build compact new message format: time + category progress (+hints line if earned)
            val builder = StringBuilder()
            builder.append(
                String.format(
                    activity.getString(R.string.game_level_complete_msg_new),
                    formatTime(level), hintsUsed
                )
            )

            // The earned-hints line is appended only when hints were actually awarded.
            if (hintsEarned > 0) {
                builder.append(
                    String.format(
                        activity.getString(R.string.game_level_complete_msg_new_hints_earned),
                        hintsEarned
                    )
                )
            }

            // Add level progress of the category
            val cat = LevelCategories.findCategory(categoryId)
            val solvedLevels = currentLevelData!!.solvedLevels
            // The solved/total line is added only for a known category other than "online" or
            // "oneword". solvedLevels comes from the load result, so currentLevelData must be set.
            val totalCat = if (cat != null && !"online".equals(categoryId, ignoreCase = true) && !"oneword".equals(categoryId, ignoreCase = true))
            cat.savedLevelsCount
            else 0

            if (cat != null && !"online".equals(
                    categoryId,
                    ignoreCase = true
                ) && !"oneword".equals(categoryId, ignoreCase = true)
            ) {
                builder.append(
                    String.format(
                        activity.getString(R.string.game_level_complete_msg_levels_count),
                        solvedLevels, totalCat
                    )
                )
            }

            infoText = builder.toString()
        } else {
            // OLD FORMAT: Use old messages when new rewards are off
            val wordsCnt = level.words.size
            // Old format: a first solve (the level's stored oldScore <= 0) uses the short new
            // message plus any hints-earned line; repeat solves use the long or short summary.
            val baseMsg: String = if (level.oldScore <= 0) {
                activity.getString(R.string.game_level_complete_msg_new)
                    .format(formatTime(level), hintsUsed)
            } else if (hintsEarned > 0) {
                activity.getString(R.string.game_level_complete_msg)
                    .format(
                        formatTime(level), wordsCnt,
                        hintsUsed, hintsEarned, oldScore
                    )
            } else {
                activity.getString(R.string.game_level_complete_msg_short)
                    .format(formatTime(level), wordsCnt, hintsUsed, oldScore)
            }
            // The earned-hints line is added only on a first solve. Repeat solves put hintsEarned
            // inside the long message instead.
            val extra = if (level.oldScore <= 0 && hintsEarned > 0)
                activity.getString(R.string.game_level_complete_msg_new_hints_earned)
                    .format(hintsEarned)
            else
                ""
            infoText = baseMsg + extra
        }
        // The next level's file is null on the last level of a sequence.
        activity.showLevelCompleteDialog(
            infoText, solvedNow,
            hintsEarned, stars, level.getNextLevel()?.getFile(), level.getFullName())
    }

    /**
     * Does nothing without a selected word. Any WordInfoDialog already open under the same tag is
     * dismissed first, so only one is shown.
     */
    private fun showWordInfo() {
        val selectedCell = game?.selected
        val word = selectedCell?.word
        if (word == null) {
            return
        }

        val fm: FragmentManager = activity.supportFragmentManager
        (fm.findFragmentByTag("WordInfoFragment") as WordInfoDialog?)?.dismiss()
        // Exceptions from reading the clue or showing the dialog are swallowed, and no dialog
        // appears in that case.
        try {
            val isGeneratorMode = "generator" == categoryId
            val answer = word.answer
            val info = word.getClue(language)
            WordInfoDialog.newInstance(answer, info, isGeneratorMode).show(fm, "WordInfoFragment")
        } catch (ignored: Exception) {
        }
    }

    /**
     * Hiding sets the key highlight overlay to GONE but leaves it attached. updateHighlight
     * removes it later.
     */
    private fun setKeyboardVisible(visible: Boolean) {

        if (visible) {
            keyboard.visibility = View.VISIBLE
        } else {
            keyboard.visibility = View.GONE
            if (highlightView != null) {

                highlightView!!.visibility = View.GONE
            }
        }
    }

    /**
     * The base reward comes from remote config. Generator levels with difficulty 0–2 use
     * difficulty*2 + (rows-3)/3 instead and return at once. For example, difficulty 1 with 9 rows
     * gives 2 + 2 = 4.
     */
    private fun calculateHintReward(level: Level): Int {
        var reward = remoteConfigManager.levelReward().toInt()
        if (generator && level.difficulty < 3 && level.difficulty >= 0) {
            reward = level.difficulty * 2 + ((level.rows - 3) / 3)
            return reward
        }
        // A non-positive base reward is returned unchanged, before any category factor or mode
        // adjustment.
        if (reward <= 0) return reward
        // coefficient by category
        val cat = LevelCategories.findCategory(level.category)
        if (cat != null) {
            // The category factor is rounded up. For example, 3 × 1.5 = 4.5 becomes 5. Daily
            // levels without a category replace the reward with the daily value instead.
            reward = ceil(reward * cat.factor).toInt()

        } else if (level.isDaily) {
            reward = remoteConfigManager.dailyReward().toInt()

        }
        val hintsMode = remoteConfigManager.rewardMode()
        val penaltyTotal = level.hintUsed
        // Mode 1 sets the reward to half the penalty when the penalty reaches three times the
        // reward: reward 5 with hintUsed 15 gives 7. Mode 2 adds a random 0 to penalty/2-1 when
        // the penalty exceeds twice the reward: reward 5 with hintUsed 12 adds 0–5. Other modes
        // keep the reward.
        when {
            hintsMode == 1L-> {
                if (penaltyTotal >= reward * 3) {
                    reward = penaltyTotal / 2
                }
            }
            hintsMode == 2L -> {
                if (penaltyTotal > reward * 2) {
                    reward += random.nextInt(penaltyTotal / 2)
                }
            }
        }
        return reward
    }

    /**
     * Starts from 100 per word and subtracts seconds and 100 per hint penalty unit, clamped
     * between 10 per word and the maximum. For example, 10 words, 300 s and 2 hints give
     * 1000-300-200 = 500. With 2000 s the result floors at 100.
     */
    private fun calculateScore(level: Level): Int {
        val wordCnt = level.wordsAcross.size + level.wordsDown.size
        val seconds = level.getSeconds()
        val maxScore = 100 * wordCnt
        val newScore = maxScore - seconds - level.hintUsed * 100
        val score = max(wordCnt * 10, min(maxScore, newScore))
        timber.log.Timber.i("score: %s, file %s", score, level.getFile())
        return score
    }

    /**
     * Returns false silently with no level or a solved level. It shows a toast and returns false
     * when nothing is selected or the selected word is solved. game must be non-null once a level
     * is set.
     */
    private fun canUseHint(): Boolean {
        if (currentLevel == null) {
            return false
        } else if (currentLevel!!.isSolved()) {
            return false
        }
        val selectedCell = game!!.selected

        val word = selectedCell?.word
        if (word == null || word.isSolved ) {
            App.showToast(activity, activity.getString(R.string.hint_select_word))
            return false
        }
        return true
    }

    /**
     * Called after every hint attempt. It asks GamesSync to unlock the achievement once the player
     * has at least 100 solved levels.
     */
    private fun maybeUnlockHintsAchievement() {
        val solved = prefs.solvedCount
        if (solved < 100) {
            return
        }
        gamesHelper.unlockHintsUser(activity)
    }

    /**
     * The tooltip is dismissed and the prompt is marked shown even when canUseHint refuses.
     */
    fun onHelpClicked() {
        if (canUseHint()) openHintsDialog()
        activity.dismissTooltip()
        prefs.markPromptHintShown()
    }

    fun onLevelStarted() {
        activity.scheduleGuideTour()
        analyticsWrapper.logLevelStart()
    }

    /**
     * Remembers the last level only for unsolved, non-daily levels. The base version always
     * returns false.
     */
    open fun saveProgress(): Boolean {
        if (currentLevel != null) {
            if (currentLevel!!.isSolved()) {
                // already solved by user
            } else if (currentLevel!!.isDaily) {

            } else {

                prefs.setLastLevel(currentLevel!!.getCategory(), currentLevel!!.getFile())
            }
        }
        return false
    }

    fun selectWord(word: Word) {
        if (game != null) {
            game!!.selectWord(word)
        }
    }

    fun getSelectedWord(): Word? {
        val selectedCell = if (game != null) game!!.selected else null
        return selectedCell?.word
    }

    /**
     * Called by the grid on a word change. It updates the clue, installs per-word keys, scrolls
     * the side lists, counts selections for the tooltip, and finally notifies the activity.
     */
    override fun wordSelected(word: Word) {

        // Update clue text
        var clue = word.getClue(language)
        if (prefs.isUpperCaseClues()) {
            // When upper-case clues are on, this expects a non-null clue.
            clue = clue!!.uppercase(Locale.ROOT)
        }
        wordInfoView.text = clue

        // per-word keyboard when enabled and the word has keys
        val keys = word.keys
        // The per-word keyboard replaces the current one only when remote config enables it and
        // the word has keys. Otherwise the level keyboard from onLevelLoaded stays.
        if (remoteConfigManager.isWordKeyboards() && ConnectivityUtils.isNotEmpty(keys)) {
            keyboard.setCustomKeyboard(keys!!)
        }

        // Scroll lists to the selected word only if enabled
        if (prefs.isSidePanels()) {
            // Returning here also skips the tooltip tracking and the activity calls below while
            // the lists are not built yet.
            if (crossAdapter == null) {
                return
            }
            // The across list is searched first and the down list only on a miss. Both lists are
            // then redrawn so each can show the new selection.
            val crossIdx = crossAdapter!!.words.indexOf(word)
            if (crossIdx != -1) {
                leftList.scrollToPosition(crossIdx)
            } else {
                val downIdx = downAdapter!!.words.indexOf(word)
                if (downIdx != -1) {
                    rightList.scrollToPosition(downIdx)
                }
            }

            crossAdapter?.notifyDataSetChanged()
            downAdapter?.notifyDataSetChanged()
        }

        // Track interactions for tutorial
        if (!prefs.isHintOnKeyboard() && prefs.solvedCount < 1 && !prefs.isPromptHintShown()) {
            selectCount++
            val diff = SystemClock.elapsedRealtime() - startTime
            // Falls back to 10 unsolved words without a level, which gives a threshold of 30
            // selections. For example, with 4 unsolved words the tooltip shows on the 13th
            // selection.
            val unsolvedCount = currentLevel?.words?.count { !it.isSolved() } ?: 10
            if (selectCount > unsolvedCount * 3 || diff >= 200000) {
                activity.showHintTooltip()
                selectCount = 0
            }
        }

        activity.highlightWord(word)
        activity.onWordChanged(word, language)
    }

    /**
     * Refreshes the key highlight on every cell change. In generator mode it also stores how many
     * of the word's cells are locked, overwriting any earlier entry for that word.
     */
    override fun cellSelected(cell: Cell) {
        cell.word.answer
        updateHighlight()

        // Track locked cell count for this word when a cell is selected.
        if (generator) {
            val word = cell.word
            wordLockedCounts[word] = word.cells.filter { it.locked }.size
        }
    }

    /**
     * Marks the word in both side lists and restarts the tooltip counters.
     */
    override fun wordSolved(word: Word, allClean:Boolean) {
        // Update header strike for solved word immediately
        if (prefs.isSidePanels()) {
            downAdapter!!.markSolved(word)
            crossAdapter!!.markSolved(word)
        }
        activity.highlightWord(game?.selected?.word)
        val level: Level? = currentLevel
        if (!allClean && !generator && (level == null || level.oldScore < 0)) {
            prefs.addHints(0)
        }
        // Restart the timer for the next word.
        startTime = SystemClock.elapsedRealtime()
        selectCount = 0
        if (level != null) {
            // Asks the activity to show ads when exactly one unsolved word remains.
            val left = level.words.count { !it.isSolved() }
            if (left == 1) {
                activity.showAdsIfDue()
            }
        }
    }


    /**
     * Stops the timer before saving, so the saved level holds the final time. Then it awards
     * hints, updates counters, sends the score and shows the completion dialog.
     */
    override fun gameOver(level: Level) {
        game?.stopTime()
        activity.saveLevel()
        activity.resetSession()
        activity.highlightWord(game?.selected?.word)

        // Calculate hint reward only on first solve (oldScore <= 0)
        var hintReward = 0
        // The literal comparison is always unequal, so the reward depends only on whether this is
        // a first solve.
        if (level.oldScore <= 0 && !"esp".equals("engWords", ignoreCase = true)) {
            hintReward = calculateHintReward(level)
        }

        prefs.setSolveLastTime(System.currentTimeMillis())
        prefs.addSolvedCount(1)
        prefs.markNotFirstPlay()
        if (customKeyboard) {
            keyboard.showLevelSolved(level.getNextLevel() != null)
        } else {
            ConnectivityUtils.hideKeyboard(activity)
        }

        analyticsWrapper.logLevelComplete(level, categoryId, prefs.hints)

        // The score is computed after the timer stops. Daily levels add to daily counters, and
        // other levels send the score to GamesSync.
        val score = calculateScore(level)
        if (level.isDaily) {
            gamePrefs.setSolvedDailyWords(gamePrefs.getSolvedDailyWords() + level.words.size)
            prefs.addSolvedDailyCount(1)
        } else {
            // GPG: submit score
            gamesHelper.updateScoresAndAchievements(level, score.toLong())
        }
        // show level complete dialog
        showLevelComplete(level, true, hintReward, score)

        soundPlayer.play(remoteConfigManager.levelCompleteSound())
    }

    /**
     * Unlike applyHint, this calls game.hint even with no selected word. It charges whenever the
     * hint applies but records the hint letter and logs only when a word is known.
     */
    fun useHintLetter(penalty:Int) {
        if (game == null) return
        prefs.markPromptHintShown()
        val selectedCell = game!!.selected
        val word = selectedCell?.word
        if (game!!.hint(true,penalty)) {
            prefs.addHints(-penalty)
            prefs.incrementHintUsed()
            if (word != null) {
                if (currentLevel != null) {
                    val hintLetters = currentLevel!!.getHintLetter()
                    if (hintLetters != null) hintLetters.add(word.answer)
                }
                analyticsWrapper.logHint(penalty, word, currentLevel)
            }
            if (prefs.hints == 0) {
                analyticsWrapper.logNoHintsLeft(currentLevel)
            }
            activity.highlightWord(game?.selected?.word)
            grid.invalidate()
        }
        maybeUnlockHintsAchievement()
    }

    /**
     * Decrements the solved count only for a level that is currently solved.
     */
    fun penalizeSolved(level:Level){
        if (level.isSolved()) {
            prefs.addSolvedCount(-1)
        }
    }
}
