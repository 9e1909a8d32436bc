/*
 * Runs the game's main menu, which shows a card and progress for each level category, "continue"
 * and "daily" shortcuts, a daily-reward countdown and a one-time victory dialog. onCreate inflates
 * the two view bindings, injects the dependencies and wires the buttons. Each onResume starts
 * three separate loads: category stats, the last played level and today's daily puzzle. Each load
 * runs as a Single through SchedulerTransformers, and its bind method updates the views. The stats
 * load fills levelsByCategory, solvedCount and oneWordLevels, which the click listeners read
 * later, so the taps that depend on them do nothing useful until the first stats result arrives.
 */
package com.belmelor.android.crossword.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.generator.GeneratorActivity
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.ui.daily.DailyLevelsActivity
import com.belmelor.android.crossword.view.RoundProgressBar
import com.belmelor.android.crossword.wordle.WordleActivity
import com.elvevex.games.crosswords.spanish.R
import app.ui.GameActivity
import app.layout.bind.MainBinding
import bindings.MainButtonsBinding
import app.reward.DailyRewardDialog as RewardDialog
import app.dialogs.DialogHost as RewardDialogListener
import navigation.NavigationDrawer
import ads.AdManager
import ads.CategoryUtils
import ads.ConnectivityUtils
import ads.LevelCategories as CrosswordConfig
import ads.GamesSync
import ads.GpgPrefs
import ads.LevelStorage
import ads.Result
import ads.SchedulerTransformers
import ads.fadeIn
import ads.setVisible
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts as the listener for the navigation drawer, game-services sync events, the reward dialog and
 * ad-close events; those callbacks are at the end of the class.
 */
class MainActivity : GameActivity(),
        NavigationDrawer.Listener, GamesSync.SyncListener,
        RewardDialogListener, AdManager.AdCloseListener {

    /**
     * These are set by injectMainActivity in onCreate, so nothing may touch them before that call.
     */
    @Inject lateinit var adHelper: AdManager
    @Inject lateinit var gamePrefs: GpgPrefs
    @Inject lateinit var googleGamesHelper: GamesSync
    @Inject lateinit var db: CrossDatabase

    private val initialSubscription = Disposables.empty()
    /**
     * Each load keeps its own disposable, and the holder is disposed before it is replaced, so at
     * most one load of each kind is in flight. onPause disposes the level, categories and timer
     * loads; the daily load is disposed only on reload or in onDestroy.
     */
    private var levelSubscription = Disposables.empty()
    private var dailySubscription = Disposables.empty()
    private var categoriesSubscription = Disposables.empty()
    private var timerSubscription = Disposables.empty()
    private var startSubscription = Disposables.empty()

    private var hintsEnabled = false
    private var hintCount = 0

    /**
     * Held only so onPause can dismiss the dialog and drop the reference.
     */
    private var victoryDialog: AlertDialog? = null

    /**
     * Passed to signInSilently on every resume. It is false only on a fresh launch without the
     * "alreadySeen" extra, and only before the first pause.
     */
    private var alreadySeen = false
    /**
     * Set when a rewarded ad is requested and cleared on the next onResume.
     */
    private var doubleReward = false
    /**
     * At most one reward dialog is held; after recreation it is looked up again by its fragment
     * tag, and onReward forwards amounts to it while it is set.
     */
    private var rewardDialog: RewardDialog? = null

    /**
     * Counts every stored one-word entry, scored or not. It selects the next one-word level to
     * open, file "oneWordLevels + 1".
     */
    private var oneWordLevels = 0
    /**
     * When true, onStart skips the delayed daily-reward check; it survives recreation through the
     * saved state.
     */
    private var isFirstTime = false

    private lateinit var binding: MainBinding
    private lateinit var bindingBtns: MainButtonsBinding

    /**
     * Indexes 0 to 4 label the very-easy, easy, normal, hard and theme cards, so this list's order
     * must match those cards.
     */
    private val categories = CrosswordConfig.getCategories(null)

    /**
     * Category name mapped to the number of levels that have a real or an old score, as built by
     * buildCategoryStats.
     */
    private var levelsByCategory: Map<String, Int?> = emptyMap()
    /**
     * A value of -1 means the stats have not loaded yet; the very-easy button ignores taps while
     * it holds -1.
     */
    private var solvedCount = -1

    /**
     * Shows "solved/total" and a percentage ring for one category, with integer division for the
     * percentage: 12 of 40 gives 12 * 100 / 40 = 30.
     */
    private fun updateCategoryProgress(levelsMap: Map<String, Int?>,
                                       categoryName: String,
                                       tvDesc: TextView,
                                       pbProgress: RoundProgressBar) {
        var levelCount = levelsMap[categoryName] ?: 0
        val category = CategoryUtils.findCategory(categoryName)
        val max = category?.savedLevelsCount ?: 0

        tvDesc.text = "%s/%s".format(levelCount, max)
        // With nothing solved, both the ring and the counter stay hidden.
        pbProgress.setVisible(levelCount > 0)
        tvDesc.setVisible(levelCount > 0)
        pbProgress.setProgress(levelCount * 100 / max)
    }

    /**
     * Here levelCount counts scored one-word levels while oneWordLevels counts all stored ones.
     * The ring appears only when every level is scored. For example, 5 scored, 7 stored and 50 in
     * total shows "5/?" and no ring.
     */
    private fun updateOneWordProgress(levelsMap: Map<String, Int?>) {
        val levelCount = levelsMap["oneword"] ?: 0
        val category = CategoryUtils.findCategory("oneword")
        val max = category?.savedLevelsCount ?: 0
        binding.pbVeryEasy.setVisible(levelCount == max)
        binding.pbVeryEasy.setProgress(levelCount * 100 / max)
        binding.tvDescVeryEasy.setVisible(levelCount > 0)
        // The total is only shown once every one-word level is available
        if (oneWordLevels == max) {
            binding.tvDescVeryEasy.text = "%s/%s".format(levelCount, max)
        } else {
            binding.tvDescVeryEasy.text = "%s/?".format(levelCount)
        }
    }

    /**
     * Returns synchronously whether a daily load was started; the result arrives later in
     * bindDailyInfo. The key is today's date as year-month-day in the default locale.
     */
    private fun loadDailyLevel(): Boolean {
        if (hasEnoughProgress()) {
            var calendar = Calendar.getInstance()
            var format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var dailyKey = format.format(calendar.time)

            dailySubscription.dispose()
            dailySubscription = Single.fromCallable { loadDailyInfo(dailyKey) }
                    .compose(SchedulerTransformers.getSingleTransformer())
                    .subscribe(
                            { bindDailyInfo(calendar, this, dailyKey, it) },
                            { logDailyError(it) }
                    )
            return true
        }
        return false
    }

    /**
     * Wraps the possibly null level info in Result, because an RxJava 2 Single cannot emit null.
     */
    private fun loadDailyInfo(dailyKey: String): Result<*> {
        return Result(LevelStorage.readLevelInfo("daily", dailyKey))
    }

    /**
     * Shows the stand-alone month name and day in the Spanish locale. The daily button opens a
     * back stack of main menu, daily list and, only if today's puzzle is unsolved, the puzzle
     * itself with the day's millis in "date". A solved day instead relabels the title.
     */
    private fun bindDailyInfo(calendar: Calendar, activity: MainActivity, dailyKey: String, result: Result<*>) {
        val dailyInfo = result.value as LevelInfo?
        val alreadyCompleted = dailyInfo?.isSolved ?: false

        var format = SimpleDateFormat("LLLL dd", CrosswordConfig.getSpanishLocale())
        var formattedDate = format.format(calendar.time)
        Timber.d("format $formattedDate")
        // Capitalises only the first character, so a lower-case month name starts with a capital.
        activity.bindingBtns.dailyDate.text = formattedDate.replaceFirstChar { if (it.isLowerCase()) it.titlecase(CrosswordConfig.getSpanishLocale()) else it.toString() }
        activity.bindingBtns.btnDaily.setOnClickListener {
            // The stack makes Back from the puzzle return to the daily list and then to this menu.
            TaskStackBuilder.create(activity)
                    .addNextIntent(Intent(activity, MainActivity::class.java))
                    .addNextIntent(Intent(activity, DailyLevelsActivity::class.java))
                    .let { builder ->
                        if (!alreadyCompleted) builder.addNextIntent(PlayActivity.createIntent(
                                activity,
                                "daily",
                                dailyKey,
                                false
                        ).putExtra("date", calendar.timeInMillis))
                        builder.startActivities()
                    }
        }
        activity.binding.panelContinue.visibility = View.VISIBLE
        // The fade-in runs only when the button is not already visible, so repeated resumes do not
        // replay it.
        if (activity.bindingBtns.btnDaily.visibility != View.VISIBLE) {
            activity.bindingBtns.btnDaily.fadeIn(1000)
        }
        if (alreadyCompleted) {
            activity.bindingBtns.dailyTitle.setText(R.string.completed)
            activity.bindingBtns.dailyTitle.background = null
            activity.bindingBtns.dailyTitle.setTextColor(
                    ContextCompat.getColor(activity, R.color.text_light)
            )
        }
    }

    private fun logDailyError(e: Throwable) {
        Timber.e(e)
    }

    /**
     * Returns true whenever a last level is stored, even if findContinueLevel later finds nothing
     * to continue; in that case bindContinueLevel hides the button.
     */
    private fun loadContinueLevel(): Boolean {
        val progress = preferences.lastLevel
        progress?.let {
            levelSubscription.dispose()
            levelSubscription = Single.fromCallable { findContinueLevel(it, this) }
                    .compose(SchedulerTransformers.getSingleTransformer())
                    .subscribe(
                            { bindContinueLevel(this, it) },
                            { logContinueError(it) }
                    )
            return true
        }
        return false
    }

    /**
     * Offers the stored level unless it has a database record with a real score and is at 100
     * percent. A level with no record, no real score or under 100 percent is returned, and a
     * missing level info gives an empty Result.
     */
    private fun findContinueLevel(progress: Pair<String, String>, activity: MainActivity): Result<*> {
        var levelInfo = LevelStorage.readLevelInfo(progress.first, progress.second)
        if (levelInfo != null) {
            val info = activity.db.getLevelInfo(Level.getFullName(levelInfo.category, levelInfo.file))
            if (info == null || info.realScore == null || (levelInfo.percentage < 100)) {
                return Result(levelInfo)
            }
        }
        return Result(null)
    }

    /**
     * The panel tap rebuilds a back stack so that Back from the puzzle goes to its list first.
     * Generator levels return through GeneratorActivity with BY_CATEGORIES false; all other levels
     * return through their category list.
     */
    private fun bindContinueLevel(activity: MainActivity, result: Result<*>) {
        val levelInfo = result.value as LevelInfo?
        if (levelInfo != null) {
            activity.bindingBtns.continueName.text = levelInfo.name
            activity.bindingBtns.continueLevel.setLevel(levelInfo)
            activity.binding.panelContinue.setOnClickListener {
                if ("generator" == levelInfo.category) {
                    val intent = Intent(activity, GeneratorActivity::class.java)
                    intent.putExtra("BY_CATEGORIES", false)
                    TaskStackBuilder.create(activity)
                            .addNextIntent(Intent(activity, MainActivity::class.java))
                            .addNextIntent(intent)
                            .addNextIntent(PlayActivity.createIntent(activity, levelInfo.category, levelInfo.file, false))
                            .startActivities()
                } else {
                    TaskStackBuilder.create(activity)
                            .addNextIntent(Intent(activity, MainActivity::class.java))
                            .addNextIntent(CategoryListActivity.newIntent(activity, levelInfo.category!!))
                            .addNextIntent(PlayActivity.createIntent(activity, levelInfo.category, levelInfo.file, false))
                            .startActivities()
                }
            }
            activity.binding.panelContinue.visibility = View.VISIBLE
            activity.bindingBtns.btnContinue.fadeIn(1000)
        } else {
            // INVISIBLE keeps the button's space in the panel layout.
            activity.bindingBtns.btnContinue.visibility = View.INVISIBLE
        }
    }

    private fun logContinueError(e: Throwable) {
        Timber.e(e)
    }

    /**
     * Shows the dialog only while the all-solved flag is unset and the easy, normal and hard
     * counts each equal their category's saved total. It cannot be cancelled, so only OK sets the
     * flag. A dismissal from onPause leaves the flag unset, so the dialog returns on the next
     * resume.
     */
    private fun showVictoryDialog(levels: Map<String, Int?>) {
        if (!preferences.isAllSolved) {
            if (levels.getValue("hard") == CategoryUtils.findCategory("hard")?.savedLevelsCount &&
                    levels.getValue("easy") == CategoryUtils.findCategory("easy")?.savedLevelsCount &&
                    levels.getValue("normal") == CategoryUtils.findCategory("normal")?.savedLevelsCount) {
                victoryDialog = AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_victory)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            preferences.markAllSolved()
                            dialog.dismiss()
                        }
                        .setCancelable(false)
                        .show()
                // Looked up after show(), because the dialog's message view exists only once it is
                // shown.
                victoryDialog?.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Refreshes the countdown only while the reward layout is visible. The interval first fires 40
     * seconds after subscribing and errors are swallowed. onPause stops it, and onResume and
     * onRewardDismissed restart it.
     */
    private fun startTimerUpdates() {
        if (binding.dailyButton.layoutReward.visibility != View.VISIBLE) {
            return
        }
        timerSubscription.dispose()
        // The countdown is refreshed every 40 seconds after resume; it only starts when the reward
        // layout is visible.
        timerSubscription = Observable.interval(40L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { updateCountdown() },
                        { }
                )
    }

    /**
     * Shows the time left until midnight. At 13:25, hours = 23 - 13 = 10 and minutes = 60 - 25 =
     * 35, giving "10:35". In the 00:00 minute the text is cleared and the daily reward is checked.
     * With 40-second ticks, that minute can see one or two ticks.
     */
    private fun updateCountdown() {
        val calendar = Calendar.getInstance()
        val hours = 23 - calendar[Calendar.HOUR_OF_DAY]
        val minutes = 60 - calendar[Calendar.MINUTE]
        if (minutes == 60 && hours == 23) {
            binding.dailyButton?.tvTimer?.text = ""
            checkDailyReward()
        } else {
            // At an exact hour the 60 minutes are a whole hour, e.g. 13:00 shows "11:00".
            binding.dailyButton?.tvTimer?.text = "%02d:%02d".format(hours + minutes / 60, minutes % 60)
        }
    }

    /**
     * Called once from onCreate after injection. The counts on the cards come later from
     * showCategoryStats.
     */
    private fun setupListeners() {
        binding.btnSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        binding.btnMore.setOnClickListener {
            val drawer = NavigationDrawer.newInstance()
            drawer.show(supportFragmentManager, drawer.tag)
        }
        binding.btnPlayEasy.setOnClickListener { openCategory("easy") }
        binding.btnPlayNormal.setOnClickListener { openCategory("normal") }
        binding.btnPlayHard.setOnClickListener { openCategory("hard") }
        binding.btnPlayTheme.setOnClickListener { openCategory("t") }
        binding.btnGenerator.setOnClickListener {
            val intent = Intent(this, GeneratorActivity::class.java)
            intent.putExtra("BY_CATEGORIES", false)
            startActivity(intent)
        }
        binding.btnPlayVeryEasy.setOnClickListener {
            if (solvedCount == -1) return@setOnClickListener
            // When fewer one-word entries are stored than the category total, the tap jumps
            // straight into the next level; with 7 stored, it opens file "8" above its list and
            // the main menu.
            var allSolved = oneWordLevels >= (CategoryUtils.findCategory("oneword")?.savedLevelsCount ?: 0)
            if (!allSolved) {
                TaskStackBuilder.create(this)
                        .addNextIntent(Intent(this, MainActivity::class.java))
                        .addNextIntent(CategoryListActivity.newIntent(this, "oneword"))
                        .addNextIntent(PlayActivity.createIntent(this, "oneword", "${oneWordLevels + 1}", false))
                        .startActivities()
            } else {
                openCategory("oneword")
            }
        }
        binding.btnWordle.setOnClickListener {
            // Levels solved outside the one-word category must reach 15. For example, 20 solved
            // with 8 one-word leaves 12, and the toast asks for 3 more.
            val solved = solvedCount - (levelsByCategory["oneword"] ?: 0)
            if (solved < 15) {
                App.showToast(this, getString(R.string.msg_solve_to_unlock, "${15 - solved}"))
            } else {
                startActivity(Intent(this, WordleActivity::class.java))
            }
        }

        binding.btnPlayVeryEasy.setCardBackgroundColor(CrosswordConfig.getCategoryColor("oneword"))
        binding.btnPlayEasy.setCardBackgroundColor(CrosswordConfig.getCategoryColor("easy"))
        binding.btnPlayNormal.setCardBackgroundColor(CrosswordConfig.getCategoryColor("normal"))
        binding.btnPlayHard.setCardBackgroundColor(CrosswordConfig.getCategoryColor("hard"))
        binding.btnPlayTheme.setCardBackgroundColor(CrosswordConfig.getCategoryColor("t"))
        binding.btnGenerator.setCardBackgroundColor(CrosswordConfig.getCategoryColor("generator"))
        binding.btnWordle.setCardBackgroundColor(CrosswordConfig.getCategoryColor("wordle"))

        binding.tvTitleVeryEasy.text = categories[0].name
        binding.tvTitleEasy.text = categories[1].name
        binding.tvTitleNormal.text = categories[2].name
        binding.tvTitleHard.text = categories[3].name
        binding.tvTitleTheme.text = categories[4].name

        binding.pbVeryEasy.setTextColor(Color.WHITE)

        // The badge shows the current hint count from preferences.
        badgeView = findViewById(R.id.tv_badge)
        badgeView!!.text = preferences.hints.toString()

        // After the first play, the coin and reward views are shown with a dimmed reward icon. The
        // countdown is filled at once because the periodic timer first ticks only after 40
        // seconds.
        if (!preferences.isFirstPlay) {
            binding.coins.layoutCoins.visibility = View.VISIBLE
            binding.dailyButton?.layoutReward?.visibility = View.VISIBLE
            binding.dailyButton?.ivReward?.alpha = 0.3f
            binding.dailyButton?.tvTimer?.visibility = View.VISIBLE
            updateCountdown() // first update
        }

        // Re-shows the generator card once it has been unlocked and saved in gamePrefs.
        if (gamePrefs.isGenerator()) {
            binding.btnGenerator.setVisible(true)
        }
        // A tap reports the remaining time; the text is empty only in the midnight minute, when no
        // toast is shown.
        binding.dailyButton?.tvTimer?.setOnClickListener {
            val text = binding.dailyButton?.tvTimer?.text ?: ""
            if (text.isNotEmpty()) {
                App.showToast(this, getString(R.string.reward_in, text))
            }
        }
    }

    private fun openCategory(name: String) {
        startActivity(CategoryListActivity.newIntent(this, name))
    }

    /**
     * Any pending stats load is dropped before the new one starts; the result goes to
     * showCategoryStats.
     */
    private fun loadCategories() {
        categoriesSubscription.dispose()
        categoriesSubscription = Single.fromCallable { buildCategoryStats(this) }
                .compose(SchedulerTransformers.getSingleTransformer())
                .subscribe { showCategoryStats(this, it) }
    }

    /**
     * Counts, per category, the levels that have a real or an old score. It also returns the raw
     * lists so the caller can see how many one-word entries exist.
     */
    private fun buildCategoryStats(activity: MainActivity): Pair<Map<String, Int?>, Map<String, List<DbLevel>>> {
        val db = activity.db
        val results = db.resultsByCategory
        val resultMap = HashMap<String, Int?>()
        for (key in results.keys) {
            val categoryLevels: Int? = results[key]?.filter { it.realScore != null || it.oldScore != null }?.size
            resultMap[key] = categoryLevels
        }
        return Pair(resultMap.toMap(), results)
    }

    /**
     * Stores the shared counters, unlocks level milestones for the total solved and refreshes
     * every category card. It then checks the generator and Wordle unlocks and shows the victory
     * dialog last.
     */
    private fun showCategoryStats(activity: MainActivity, stats: Pair<Map<String, Int?>, Map<String, List<DbLevel>>>) {
        val levelsMap = stats.first
        activity.oneWordLevels = stats.second["oneword"]?.size ?: 0
        activity.solvedCount = levelsMap.values.sumBy { it ?: 0 }
        activity.googleGamesHelper.unlockLevelMilestones(activity.solvedCount)
        activity.levelsByCategory = levelsMap
        activity.updateCategoryProgress(levelsMap, "easy", binding.tvDescEasy, binding.pbEasy)
        activity.updateCategoryProgress(levelsMap, "normal", binding.tvDescNormal, binding.pbNormal)
        activity.updateCategoryProgress(levelsMap, "hard", binding.tvDescHard, binding.pbHard)
        activity.updateCategoryProgress(levelsMap, "t", binding.tvDescTheme, binding.pbTheme)
        activity.updateOneWordProgress(levelsMap)

        // The generator unlocks when one of normal or hard is complete and the other is more than
        // half done. For example, normal at 40 of 40 with hard at 21 of 40 passes, since 21 > 40 /
        // 2 = 20. Once it is enabled, gamePrefs keeps it, so the check does not repeat.
        var showGen = false
        var totalNormal = CategoryUtils.findCategory("normal")!!.savedLevelsCount
        var totalHard = CategoryUtils.findCategory("hard")!!.savedLevelsCount
        if (levelsMap["normal"] == totalNormal &&
                (levelsMap["hard"] ?: 0) > totalHard / 2) {
            showGen = true
        } else if (levelsMap["hard"] == totalHard &&
                (levelsMap["normal"] ?: 0) > totalNormal / 2) {
            showGen = true
        }
        if (showGen && !activity.gamePrefs.isGenerator()) {
            binding.btnGenerator.setVisible(showGen)
            activity.gamePrefs.enableGenerator()
        }
        // Wordle
        val solvedForWordle = activity.solvedCount - (levelsMap["oneword"] ?: 0)
        // Hidden when nothing outside one-word is solved. From 1 to 14 the card shows progress
        // toward 15, so 6 gives 6 * 100 / 15 = 40 percent. At 15 or more the bar is dropped.
        if (solvedForWordle <= 0) {
            binding.btnWordle.setVisible(false)
        } else if (solvedForWordle < 15) {
            binding.btnWordle.setVisible(true)
            binding.pbWordle.setVisible(true)
            binding.pbWordle.setProgress(solvedForWordle * 100 / 15);
        } else {
            binding.btnWordle.setVisible(true)
            binding.pbWordle.setVisible(false)
        }
        // Game finished dialog
        activity.showVictoryDialog(levelsMap)
    }

    /**
     * Daily puzzles are offered once unlocked or after at least two solved levels.
     */
    private fun hasEnoughProgress(): Boolean {
        return preferences.isDailyPuzzlesUnlocked || preferences.solvedCount >= 2
    }

    /**
     * No-op handlers for the delayed observable in onStart, which acts only on completion.
     */
    private fun ignoreCountResult(n: Int?) {}

    private fun ignoreError(e: Throwable) {}

    /**
     * Returns the coin counter layout.
     */
    override val targetView: View
        get() = binding.coins.layoutCoins

    /**
     * Passes results on to the game-services helper after the base class has handled them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        googleGamesHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * The button binding attaches to the same root as the main binding. Injection must come before
     * adHelper, googleGamesHelper and setupListeners are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        bindingBtns = MainButtonsBinding.bind(binding.root)
        setContentView(binding.root)

        (applicationContext as App).appComponent.injectMainActivity(this)

        hintsEnabled = preferences.isHintOnKeyboard
        hintCount = preferences.hints

        val statusBarColor = Color.parseColor("#B88A00")
        // Without edge-to-edge, the status bar takes the colour. Otherwise the root fits the
        // system windows and uses the same colour at 70 percent alpha as its background.
        if (!ConnectivityUtils.isEdgeToEdge()) {
            window.statusBarColor = statusBarColor
        } else {
            binding.root.fitsSystemWindows = true
            binding.root.setBackgroundColor(ConnectivityUtils.adjustAlpha(statusBarColor, 0.7f))
        }

        // A fresh start reads its flags from the intent and preferences; after recreation they
        // come from the saved state, and any reward dialog still showing is picked up again.
        if (savedInstanceState == null) {
            // The flag is passed to googleGamesHelper.signInSilently in onResume; after recreation or any
            // pause it is always true.
            alreadySeen = intent.getBooleanExtra("alreadySeen", false)
            isFirstTime = preferences.isFirstPlay
        } else {
            alreadySeen = true
            isFirstTime = savedInstanceState.getBoolean("isFirstTime")
            rewardDialog = supportFragmentManager.findFragmentByTag("rewardDialog") as RewardDialog?
        }

        adHelper.initialize(this)
        googleGamesHelper.registerListener(this)
        setupListeners()
    }

    /**
     * Unregisters from sync events and releases the daily load, the sound player and the ads when
     * the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        googleGamesHelper.unregisterListener(this)
        initialSubscription.dispose()
        dailySubscription.dispose()
        soundPlayer.release()
        adHelper.destroy(this)
    }

    /**
     * Drops the dialog and the loads that bind into views, and marks alreadySeen so later silent
     * sign-ins run with it set.
     */
    override fun onPause() {
        super.onPause()
        if (victoryDialog != null) {
            victoryDialog!!.dismiss()
            victoryDialog = null
        }
        alreadySeen = true
        categoriesSubscription.dispose()
        levelSubscription.dispose()
        timerSubscription.dispose()
    }

    /**
     * The loads run in the background, but their return values decide panel visibility at once. On
     * phones an empty panel is removed, while on tablets it stays INVISIBLE to keep its space. If
     * only one source exists, the other button is hidden.
     */
    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
        googleGamesHelper.signInSilently(this, alreadySeen)
        if (doubleReward) {
            doubleReward = false
        }
        loadCategories()
        val hasContinue = loadContinueLevel()
        val hasDaily = loadDailyLevel()
        if (!hasContinue && !hasDaily) {
            if (!ConnectivityUtils.isTablet(this)) {
                binding.panelContinue.setVisible(false)
            } else {
                binding.panelContinue.visibility = View.INVISIBLE
                bindingBtns.btnDaily.visibility = View.INVISIBLE
            }
        } else if (hasContinue && !hasDaily) {
            bindingBtns.btnDaily.setVisible(false)
        } else if (!hasContinue) {
            bindingBtns.btnContinue.setVisible(false)
        }

        // Start updates
        startTimerUpdates()
    }

    /**
     * Only isFirstTime is read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("doubleReward", doubleReward)
        outState.putBoolean("isFirstTime", isFirstTime)
    }

    /**
     * Unless this is the first play, checks the daily reward 500 ms after start on the main
     * thread, from the completion callback. onStop disposes it so that a quick stop cancels the
     * check.
     */
    override fun onStart() {
        super.onStart()
        if (!isFirstTime) {
            // Check the daily reward after a short delay
            startSubscription = Observable.just(1)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { ignoreCountResult(it) },
                            { ignoreError(it) },
                            { checkDailyReward() }
                    )
        }
    }

    /**
     * Flushes pending analytics and cancels the delayed reward check.
     */
    override fun onStop() {
        super.onStop()
        analyticsWrapper.flush()
        startSubscription.dispose()
    }

    override fun onNavigationItem(itemId: Int) {
        when (itemId) {
            R.id.nav_google_games -> startActivity(Intent(this, GoogleGamesAccountActivity::class.java))
            R.id.nav_letter -> startActivity(Intent(this, FeedbackActivity::class.java))
            R.id.nav_share -> {
                // The share reward passed on is five times the remote value.
                ConnectivityUtils.shareApp(this, preferences, remoteConfig.shareReward() * 5)
                analyticsWrapper.logShare()
            }
            R.id.nav_feedback -> ConnectivityUtils.openStorePage(this)
        }
    }

    /**
     * Ads are destroyed, given the new account type and then initialised again, in that order, so
     * they restart with the new type.
     */
    fun onAccountChanged(type: Int) {
        adHelper.destroy(this)
        adHelper.setAccountType(type)
        adHelper.initialize(this)
        analyticsWrapper.logAccountType(type)
    }

    /**
     * While a reward dialog is open, the amount goes to it as a doubling offer. Otherwise the
     * hints are added at once, with a sound and a toast.
     */
    override fun onReward(amount: Int) {
        if (rewardDialog != null) {
            rewardDialog!!.onDoubleAvailable(amount)
        } else {
            preferences.addHints(amount)
            soundPlayer.play(amount)
            App.showToast(this, getString(R.string.toast_hints_earned))
        }
    }

    /**
     * Registers for ad-close events and sets the amount before showing the rewarded ad.
     */
    override fun onDoubleReward(hints: Int) {
        adHelper.addListener(this)
        adHelper.rewardAmount = hints
        adHelper.showRewardedAd(this)
        analyticsWrapper.logRewardRequested(hints)
        doubleReward = true
    }

    /**
     * Returns the reward button to its waiting state, restarts the countdown and records today's
     * reward as collected. Clearing rewardDialog lets showStreakDays open a new one.
     */
    override fun onRewardDismissed() {
        binding.dailyButton?.ivReward?.alpha = 0.3f
        binding.dailyButton?.tvTimer?.visibility = View.VISIBLE
        startTimerUpdates()
        adHelper.removeListener(this)
        preferences.isDailyRewardCollected = true
        rewardDialog = null
    }

    override fun onSignedOut() {}

    /**
     * Retries every 300 ms through a posted runnable until the sound player is ready, then plays
     * once.
     */
    override fun onStreakUpdated() {
        if (soundPlayer.isReady()) {
            soundPlayer.play()
        } else {
            binding.btnMore.postDelayed({ onStreakUpdated() }, 300)
        }
    }

    /**
     * The factory result is checked for null before it is shown under the tag that onCreate looks
     * up.
     */
    override fun showStreakDays(streakDays: Int) {
        // Only one reward dialog is kept at a time.
        if (rewardDialog == null) {
            rewardDialog = RewardDialog.newInstance(streakDays)
            if (rewardDialog != null) {
                rewardDialog!!.show(supportFragmentManager, "rewardDialog")
            }
        }
    }

    override fun onPlayerIdChanged(name: String) {}

    override fun onClosed() {}

}
