/*
 * Drives the game's home screen: category cards with solved counts, a continue panel for the last
 * unfinished level, a generator card, a hints badge and a daily-reward countdown. On each resume,
 * loadProgress reads results from CrossDatabase off the main thread and fills the cards,
 * checkContinue checks the last level from prefs against the database, and startUpdateTimer
 * refreshes the countdown. Four RxJava disposables each hold one of these background jobs and are
 * disposed before being replaced or in onPause and onStop. Injection in onCreate has to happen
 * before any injected helper is touched.
 */
package com.elvevex.games.crosswords.spanish

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.TaskStackBuilder
import base.BaseActivity
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.generator.GeneratorActivity
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.view.LevelImageView
import com.belmelor.android.crossword.view.RoundProgressBar
import dialogs.LevelDialogFragment
import navigation.NavigationDrawer
import ads.AdManager as AdHelper
import ads.CategoryUtils
import ads.ConnectivityUtils
import ads.LevelCategories as CategoryColors
import ads.GpgPrefs as GameSessionHelper
import ads.GamesSync as GoogleGamesHelper
import ads.LevelStorage
import ads.Result
import ads.SchedulerTransformers
import ads.setVisible
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class MainActivity :
    BaseActivity(),
    NavigationDrawer.Listener,
    GoogleGamesHelper.SyncListener,
    LevelDialogFragment.Listener,
    AdHelper.AdCloseListener {
    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var gameSessionHelper: GameSessionHelper

    @Inject
    lateinit var googleGamesHelper: GoogleGamesHelper

    @Inject
    lateinit var db: CrossDatabase

    private var dialog: AlertDialog? = null
    /**
     * True after a restore or any pause, or when the starting intent carries the "alreadySeen"
     * extra; forwarded to googleGamesHelper.signInSilently on every resume.
     */
    private var alreadySeen: Boolean = false
    /**
     * When set, onResume clears it and reruns checkContinue; it is also written to the saved
     * state.
     */
    private var doubleReward = false
    private var levelDialog: LevelDialogFragment? = null
    /**
     * Count of every stored "oneword" result, whether or not it has a realScore; the next one-word
     * puzzle to open is this count plus one.
     */
    private var solvedSingleWordPzls = 0
    /**
     * Stays -1 until loadProgress delivers, and onOneWordClicked ignores taps while it is -1.
     */
    private var totalPzlsSolved = -1

    /**
     * Never reassigned; it is only disposed in onDestroy.
     */
    private val lifecycleDisposable = Disposables.empty()
    private var continueDisposable: Disposable = Disposables.empty()
    private var progressDisposable: Disposable = Disposables.empty()
    private var timerDisposable: Disposable = Disposables.empty()
    private var rewardDisposable: Disposable = Disposables.empty()

    /**
     * Indexed by position in setupViews to title the five category cards.
     */
    private val categories = CategoryColors.getCategories(null)
    /**
     * Category name to number of results that have a realScore, as last computed by loadProgress.
     */
    private var progressMap = emptyMap<String, Int?>()
    /**
     * Resolved on every read, so it needs the content view already set.
     */
    override val anchorView: View
        get() = findViewById(R.id.layout_coins)
    /**
     * When true, onStart skips the delayed daily-reward check.
     */
    private var isFirstTime = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so googleGamesHelper can finish sign-in flows it started from this
        // activity.
        googleGamesHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val component = (applicationContext as App).appComponent
        // Fills the @Inject fields; adHelper, googleGamesHelper and db are lateinit and would
        // throw if used before this call.
        component.injectOlderMainActivity(this)

        // Window.statusBarColor exists only from API 21, so older devices keep the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#B88A00")
        }

        // A restored instance counts as already seen and keeps its saved first-time flag; a fresh
        // start takes the intent extra and the prefs flag instead.
        if (savedInstanceState != null) {
            alreadySeen = true
            isFirstTime = savedInstanceState.getBoolean("isFirstTime")
        } else {
            alreadySeen = intent.getBooleanExtra("alreadySeen", false)
            isFirstTime = prefs.isFirstPlay
        }

        // The listener gets onReward and onClosed callbacks from the ad flows.
        adHelper.initialize(this)
        adHelper.addListener(this)

        googleGamesHelper.registerListener(this)

        // Called after injection because setupViews reads prefs and the category list.
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in onCreate so the helpers stop holding this activity.
        googleGamesHelper.unregisterListener(this)
        lifecycleDisposable.dispose()
        navigationHelper.release()
        adHelper.destroy(this)
    }

    override fun onPause() {
        super.onPause()
        // Open dialogs are dismissed on every pause, so they never outlive the visible screen.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        if (levelDialog != null) {
            // The allowing-state-loss variant avoids the exception a normal fragment dismiss
            // throws once instance state has been saved.
            levelDialog!!.dismissAllowingStateLoss()
            levelDialog = null
        }

        // After any pause the screen counts as already seen. googleGamesHelper.signInSilently
        // receives this flag.
        alreadySeen = true
        // Stops the database reads and the countdown; onResume starts them again.
        continueDisposable.dispose()
        progressDisposable.dispose()
        timerDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)

        // The rate prompt (showRateDialog and the two after it) is asked by GameActivity.onResume.
        googleGamesHelper.signInSilently(this, alreadySeen)

        // The flag is consumed once, so the extra continue check happens on only one resume.
        if (doubleReward) {
            doubleReward = false

            checkContinue()
        }

        // Progress, the continue panel and the countdown are rebuilt on every resume, so results
        // saved in the play screens appear here on return.
        loadProgress()
        checkContinue()
        startUpdateTimer()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only isFirstTime is read back in onCreate.
        outState.putBoolean("doubleReward", doubleReward)
        outState.putBoolean("isFirstTime", isFirstTime)
    }

    override fun onStart() {
        super.onStart()

        // The check runs about 500 ms after start on the main thread, inside the completion
        // callback of the single-item Observable; the item and error callbacks do nothing.
        if (!isFirstTime) {
            rewardDisposable = Observable
                .just(1)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ i -> }, { throwable -> }) { this.checkDailyReward() }
        }
    }

    override fun onStop() {
        super.onStop()
        analyticsWrapper.flush()
        // Disposing here cancels a daily-reward check still waiting for its delay if the screen
        // stops within 500 ms.
        rewardDisposable.dispose()
    }

    /**
     * Hints are credited first, then another rewarded ad is requested so the next offer is ready.
     */
    override fun onReward(rewardAmount: Int) {
        prefs.addHints(rewardAmount)
        adHelper.loadRewardedAds(this)

        analyticsWrapper.logReward(rewardAmount)
    }

    /**
     * Dims the reward icon, shows the countdown text and restarts the ticker for the next reward.
     */
    override fun onClosed() {
        val rewardIcon = findViewById<ImageView>(R.id.iv_reward)
        rewardIcon.alpha = 0.3f

        val tv = findViewById<TextView>(R.id.tv_timer)
        tv.visibility = View.VISIBLE
        startUpdateTimer()
    }

    override fun onNavigationItem(itemId: Int) {
        when (itemId) {
            R.id.nav_feedback -> ConnectivityUtils.openStorePage(this)
            R.id.nav_google_games -> {
                val intent = Intent(this, GoogleGamesAccountActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_letter -> {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
            R.id.nav_share -> {
                // The hint amount passed is five times the remote shareReward value, e.g. 3
                // becomes 15.
                ConnectivityUtils.shareApp(this, prefs, remoteConfig.shareReward() * 5)
                analyticsWrapper.logShare()
            }
            else -> {
            }
        }
    }

    /**
     * The fragment is added without a container or tag, and the reference is kept so onPause can
     * dismiss it.
     */
    override fun showLevelDialog(level: Int) {
        val fragment = LevelDialogFragment.newInstance(level)
        levelDialog = fragment

        supportFragmentManager.beginTransaction().add(fragment, null).commit()
    }

    /**
     * The checked drawer item comes from the stored fragment's level, not the parameter, and sits
     * at index level - 1, so level 1 checks item 0.
     */
    override fun onLevelDialogDismissed(level: Int) {
        levelDialog?.let {
            navigationHelper.setCheckedItem(it.level - 1)
        }
    }

    /**
     * Polls every 300 ms, rescheduling itself on btn_more, until the drawer is open, then closes
     * it; while the drawer stays closed it keeps rescheduling.
     */
    override fun dismissTutorial() {
        if (navigationHelper.isDrawerOpen) {
            navigationHelper.closeDrawer()
        } else {
            val iv = findViewById<ImageView>(R.id.btn_more)
            iv.postDelayed({ dismissTutorial() }, 300)
        }
    }

    /**
     * Any earlier read still running is disposed so only the latest result reaches the views.
     */
    private fun loadProgress() {
        progressDisposable.dispose()

        // Runs on the scheduler chosen by SchedulerTransformers and returns both the per-category
        // solved counts and the raw results so one database read serves both.
        progressDisposable = Single.fromCallable {
            val resultsByCategory =
                db.resultsByCategory

            val map = HashMap<String, Int?>()

            for (key in resultsByCategory.keys) {
                // A category counts only results whose realScore is set, e.g. 12 results with 9
                // scored gives 9.
                map[key] = resultsByCategory[key]?.filter { it.realScore != null }?.size
            }

            return@fromCallable map.toMap() to resultsByCategory
        }
            .compose(SchedulerTransformers.getSingleTransformer())
            .subscribe { res ->
                val progressMap = res.first
                val resultsByCategory = res.second
                // Uses the raw result list, so unscored one-word entries count too.
                solvedSingleWordPzls = resultsByCategory["oneword"]?.size ?: 0
                // Sums results of every category; any value other than -1 marks progress as loaded
                // for onOneWordClicked.
                totalPzlsSolved = resultsByCategory.values.sumBy { it.size }

                this.progressMap = progressMap

                setButtonInfo(
                    progressMap,
                    "easy",
                    findViewById(R.id.tv_desc_easy),
                    findViewById(R.id.pb_easy)
                )

                setButtonInfo(
                    progressMap,
                    "normal",
                    findViewById(R.id.tv_desc_normal),
                    findViewById(R.id.pb_normal)
                )

                setButtonInfo(
                    progressMap,
                    "hard",
                    findViewById(R.id.tv_desc_hard),
                    findViewById(R.id.pb_hard)
                )

                setButtonInfo(
                    progressMap,
                    "t",
                    findViewById(R.id.tv_desc_theme),
                    findViewById(R.id.pb_theme)
                )

                setButtonInfoForVeryEasy(progressMap)

                // The !! assumes "normal" and "hard" are always known to CategoryUtils; a missing
                // one throws inside the subscriber.
                val totalNormal =
                    CategoryUtils.findCategory(
                        "normal"
                    )!!.savedLevelsCount
                val totalHard =
                    CategoryUtils.findCategory(
                        "hard"
                    )!!.savedLevelsCount

                // Shows the generator once one of normal and hard is complete and more than half
                // of the other is solved, e.g. with 100 levels each, normal at 100 and hard at 51
                // shows it, hard at 50 does not.
                val showGenerator =
                    progressMap["normal"] == totalNormal && (progressMap["hard"] ?: 0) > totalHard / 2
                        ||
                        progressMap["hard"] == totalHard && (progressMap["normal"] ?: 0) > totalNormal / 2

                findViewById<CardView>(R.id.btn_generator).setVisible(showGenerator)

                checkVictory(progressMap)
            }
    }

    private fun checkVictory(progressMap: Map<String, Int?>) {
        // Premium users never see the victory dialog, and nobody sees it again after its OK.
        if (prefs.isBuyer || prefs.isAllSolved) return

        // Victory needs the solved counts of hard, easy and normal to equal their
        // savedLevelsCount; one-word and theme levels do not count.
        if (progressMap.getValue("hard") == CategoryUtils.findCategory("hard")?.savedLevelsCount &&
            progressMap.getValue("easy") == CategoryUtils.findCategory("easy")?.savedLevelsCount &&
            progressMap.getValue("normal") == CategoryUtils.findCategory("normal")?.savedLevelsCount
        ) {
            dialog = AlertDialog.Builder(this)
                .setMessage(R.string.dialog_victory)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    prefs.markAllSolved()
                    dialog.dismiss()
                }
                .setCancelable(false).show()

            // Message centering is applied after show, since the message view is looked up in the
            // dialog's built layout.
            dialog?.findViewById<TextView>(android.R.id.message)?.gravity =
                Gravity.CENTER
        }
    }

    private fun setButtonInfo(
        progressMap: Map<String, Int?>, type: String,
        tvProgress: TextView,
        progressBar: RoundProgressBar
    ) {
        // A category missing from the map counts as 0 solved.
        val solved = progressMap[type] ?: 0
        val totalLevels =
            CategoryUtils.findCategory(type)?.savedLevelsCount ?: 0
        // Integer percentage, truncated, e.g. 7 of 30 gives 23.
        val progress = (solved * 100 / totalLevels)
        String.format("%s/%s", solved, totalLevels)
            .also { tvProgress.text = it }

        // Both the text and the bar stay hidden until at least one level of the category is
        // solved.
        progressBar.setVisible(solved > 0)
        tvProgress.setVisible(solved > 0)

        progressBar.progress = progress
    }

    /**
     * The one-word card differs from the others: its bar appears only once every level is solved,
     * and its text shows the total only then.
     */
    private fun setButtonInfoForVeryEasy(progressMap: Map<String, Int?>) {
        val solved =
            progressMap["oneword"] ?: 0

        val totalLevels =
            CategoryUtils.findCategory(
                "oneword"
            )?.savedLevelsCount ?: 0

        val progressBar =
            findViewById<RoundProgressBar>(R.id.pb_very_easy)

        progressBar.setVisible(solved == totalLevels)

        findViewById<RoundProgressBar>(R.id.pb_very_easy).progress = solved * 100 / totalLevels

        val infoView =
            findViewById<TextView>(R.id.tv_desc_very_easy)

        infoView.setVisible(solved > 0)

        // Compares the raw one-word result count, not the scored count, so e.g. 12 solved of 40
        // shows "12/?".
        if (solvedSingleWordPzls == totalLevels) {
            String.format("%s/%s", solved, totalLevels).also {
                infoView.text = it
            }
        } else {
            String.format("%s/?", solved).also {
                infoView.text = it
            }
        }
    }

    private fun checkContinue() {
        // The panel is hidden and its click cleared up front, so it stays hidden when there is no
        // last level or the lookup finds nothing to continue.
        findViewById<View>(R.id.panel_continue).visibility = View.GONE
        findViewById<View>(R.id.panel_continue).setOnClickListener(null)

        // A pair of category and file identifying the last level played, or null if there is none.
        val lastLevel = prefs.lastLevel

        if (lastLevel != null) {
            continueDisposable.dispose()
            continueDisposable =
                Single.fromCallable {
                    var levelInfo: LevelInfo?

                    levelInfo =
                        LevelStorage.readLevelInfo(lastLevel.first, lastLevel.second)

                    if (levelInfo != null) {
                        val dbInfo = db.getLevelInfo(
                            Level.getFullName(
                                levelInfo.category,
                                levelInfo.file
                            )
                        )
                        // The level is offered for continuing if the database has no record of it,
                        // the record has no realScore, or the stored percentage is below 100.
                        if (dbInfo == null || dbInfo.realScore == null || levelInfo.percentage < 100) {
                            return@fromCallable Result(levelInfo)
                        }
                    }

                    levelInfo = null

                    // Result wraps the nullable value because an Rx Single cannot emit null.
                    return@fromCallable Result<LevelInfo>(levelInfo)
                }
                    .compose(SchedulerTransformers.getSingleTransformer())
                    .subscribe({ loadResult ->
                        val level = loadResult.value

                        if (level != null) {
                            showContinue(level)
                        }
                    }, { throwable -> Timber.d(throwable) })
        }
    }

    private fun showContinue(level: LevelInfo) {
        findViewById<View>(R.id.panel_continue).visibility = View.VISIBLE
        findViewById<View>(R.id.btn_continue).visibility = View.VISIBLE

        findViewById<TextView>(R.id.continue_name).text = level.name

        findViewById<LevelImageView>(R.id.continue_level).setLevel(level)

        // The click rebuilds a back stack so Back from the play screen returns through the
        // generator or the category list and then this screen.
        findViewById<View>(R.id.panel_continue).setOnClickListener {
            if (level.category == "generator") {
                val intent = Intent(this@MainActivity, GeneratorActivity::class.java)

                // Same extra value the generator card in setupViews sends.
                intent.putExtra(
                    "BY_CATEGORIES",
                    false
                )

                TaskStackBuilder.create(this@MainActivity)
                    .addNextIntent(Intent(this@MainActivity, MainActivity::class.java))
                    .addNextIntent(intent)
                    .addNextIntent(
                        PlayActivity.createIntent(
                            this@MainActivity,
                            level.category,
                            level.file,
                            false
                        )
                    )
                    .startActivities()
            } else {
                TaskStackBuilder.create(this@MainActivity)
                    .addNextIntent(Intent(this@MainActivity, MainActivity::class.java))
                    .addNextIntent(CategoryListActivity.buildIntent(this@MainActivity, level.category))
                    .addNextIntent(
                        PlayActivity.createIntent(
                            this@MainActivity,
                            level.category,
                            level.file,
                            false
                        )
                    )
                    .startActivities()
            }
        }
    }

    private fun startUpdateTimer() {
        // The countdown only runs while the reward layout is shown, which setupViews does when it
        // is not the first play.
        if (findViewById<View>(R.id.layout_reward).visibility != View.VISIBLE) return

        // onResume and onClosed both start the timer, so the old one is disposed to keep a
        // single ticker.
        timerDisposable.dispose()

        timerDisposable =
            Observable.interval(40, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateAvailableAtView()
                }, {

                })
    }

    private fun updateAvailableAtView() {
        val now = Calendar.getInstance()

        // time left until midnight
        val remainingHours = 24 - now[Calendar.HOUR_OF_DAY] - 1
        // Example at 13:20: remainingHours is 24 - 13 - 1 = 10 and remainingMinutes is 40, so the
        // timer reads "10:40".
        val remainingMinutes = 60 - now[Calendar.MINUTE]

        // Only exactly midnight gives 23 and 60, so the text is cleared and checkDailyReward runs
        // then.
        if (remainingMinutes == 60 && remainingHours == 23) {
            findViewById<TextView>(R.id.tv_timer).text = ""
            checkDailyReward()
        } else {
            // At an exact hour the 60 minutes are a whole hour, e.g. 13:00 shows "11:00".
            val value = String.format("%02d:%02d", remainingHours + remainingMinutes / 60, remainingMinutes % 60)
            findViewById<TextView>(R.id.tv_timer).text = value
        }
    }

    private fun setupViews() {
        // Each card opens its category; the theme card uses the key "t".
        findViewById<ImageView>(R.id.btn_settings).setOnClickListener {
            startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
        }

        // The drawer is shown as a dialog fragment; its item clicks reach onNavigationItem.
        findViewById<ImageView>(R.id.btn_more).setOnClickListener {
            val dialog =
                NavigationDrawer.newInstance()

            dialog.show(supportFragmentManager, dialog.tag)
        }

        findViewById<CardView>(R.id.btn_play_easy).setOnClickListener { openCategory("easy") }
        findViewById<CardView>(R.id.btn_play_normal).setOnClickListener {
            openCategory(
                "normal"
            )
        }
        findViewById<CardView>(R.id.btn_play_hard).setOnClickListener { openCategory("hard") }
        findViewById<CardView>(R.id.btn_play_theme).setOnClickListener {
            openCategory(
                "t"
            )
        }

        findViewById<CardView>(R.id.btn_generator).setOnClickListener {
            val intent = Intent(this@MainActivity, GeneratorActivity::class.java)

            intent.putExtra(
                "BY_CATEGORIES",
                false
            )

            startActivity(intent)
        }

        findViewById<CardView>(R.id.btn_play_very_easy).setOnClickListener { onOneWordClicked() }

        // Each card gets the color that CategoryColors returns for its category key.
        findViewById<CardView>(R.id.btn_play_very_easy).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "oneword"
            )
        )
        findViewById<CardView>(R.id.btn_play_easy).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "easy"
            )
        )
        findViewById<CardView>(R.id.btn_play_normal).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "normal"
            )
        )
        findViewById<CardView>(R.id.btn_play_hard).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "hard"
            )
        )
        findViewById<CardView>(R.id.btn_play_theme).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "t"
            )
        )
        findViewById<CardView>(R.id.btn_generator).setCardBackgroundColor(
            CategoryColors.getCategoryColor(
                "generator"
            )
        )

        // The category list order is one-word, easy, normal, hard, translate.
        findViewById<TextView>(R.id.tv_title_very_easy).text = categories[0].name
        findViewById<TextView>(R.id.tv_title_easy).text = categories[1].name
        findViewById<TextView>(R.id.tv_title_normal).text = categories[2].name
        findViewById<TextView>(R.id.tv_title_hard).text = categories[3].name
        findViewById<TextView>(R.id.tv_title_theme).text = categories[4].name

        findViewById<RoundProgressBar>(R.id.pb_very_easy).setTextColor(Color.WHITE)

        // badgeView is kept in the field so other code can update the hint count; the !! relies on
        // the layout containing tv_badge.
        badgeView = findViewById(R.id.tv_badge)
        val tvBadge = badgeView!!

        tvBadge.text = prefs.getHints().toString()

        // The hints badge and daily countdown stay hidden on first launch.
        if (!prefs.isFirstPlay) {
            findViewById<View>(R.id.layout_coins).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_reward).visibility = View.VISIBLE

            val rewardIcon = findViewById<ImageView>(R.id.iv_reward)
            rewardIcon.alpha = 0.3f

            val tvCountdown = findViewById<TextView>(R.id.tv_timer)
            tvCountdown.visibility = View.VISIBLE
            updateAvailableAtView()
        }
        // Tapping the countdown shows a toast with the remaining time; after the midnight reset
        // the text is empty and the tap does nothing.
        findViewById<TextView>(R.id.tv_timer).setOnClickListener {
            val text = findViewById<TextView>(R.id.tv_timer).text
            if (text.isNotEmpty()) {
                App.showToast(this@MainActivity, getString(R.string.reward_in, text))
            }
        }
    }

    private fun openCategory(type: String) {
        startActivity(CategoryListActivity.buildIntent(this@MainActivity, type))
    }

    private fun onOneWordClicked() {
        // Ignores taps until loadProgress has filled the counts, so the next-file choice never
        // uses stale zeros.
        if (totalPzlsSolved == -1) return

        val oneWordLevelsCount =
            CategoryUtils.findCategory(
                "oneword"
            )?.savedLevelsCount
                ?: 0

        if (solvedSingleWordPzls < oneWordLevelsCount) {
            // One-word files are numbered from 1, so with 12 results recorded the next file is
            // "13".
            val fileToPlay = (solvedSingleWordPzls + 1).toString()

            // Builds main, the one-word list and the play screen as a stack so Back leads through
            // the list.
            TaskStackBuilder.create(this@MainActivity)
                .addNextIntent(Intent(this@MainActivity, MainActivity::class.java))
                .addNextIntent(CategoryListActivity.buildIntent(this@MainActivity, "oneword"))
                .addNextIntent(
                    PlayActivity.createIntent(
                        this@MainActivity,
                        "oneword",
                        fileToPlay,
                        false
                    )
                )
                .startActivities()
        } else {
            // With every one-word level recorded, the list is opened instead of a puzzle.
            openCategory("oneword")
        }
    }

    private fun showFeedbackDialog() {

        // The hint figure shown in the message is five times the remote base, e.g. 4 gives 20.
        val hints = remoteConfig.hintRewardBase * 5

        dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.dialog_feedback_msg, hints))
            .setPositiveButton(R.string.dialog_rate_yes_like) { dialog, which ->
                dialog.dismiss()

                startActivity(Intent(this@MainActivity, FeedbackActivity::class.java))

                // Either answer marks the rate question as shown.
                prefs.markAskRateShown()
            }
            .setNegativeButton(R.string.dialog_rate_no) { dialog, which ->
                dialog.dismiss()
                prefs.markAskRateShown()
            }
            .show()
    }

    /**
     * Step one of the rate flow: liking leads to the store dialog, disliking to the feedback
     * dialog, and it cannot be cancelled by tapping outside.
     */
    private fun showRateDialog() {
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_rate_msg_do_you_like)
            .setPositiveButton(R.string.dialog_rate_yes_like) { dialog, which ->
                dialog.dismiss()
                showStoreDialog()

                analyticsWrapper.logEvent("rate_please", "like")
            }
            .setNegativeButton(R.string.dialog_rate_no_like) { dialog, which ->
                dialog.dismiss()
                showFeedbackDialog()

                analyticsWrapper.logEvent("rate_please", "dislike")
            }
            .setCancelable(false)
            .show()
    }

    private fun showStoreDialog() {
        // Offers three answers: go to the store, no, or later.
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_rate_msg)
            .setPositiveButton(R.string.dialog_rate_yes) { dialog, which ->
                dialog.dismiss()

                ConnectivityUtils.openStorePage(this@MainActivity)
                // Going to the store grants hintRewardBase * 5 hints, the same amount the feedback
                // message uses.
                prefs.addHints(remoteConfig.hintRewardBase * 5)
                // Both going to the store and refusing mark the question as shown, while later
                // only postpones it.
                prefs.markAskRateShown()

                App.showToast(this, getString(R.string.toast_hints_earned))

                analyticsWrapper.logEvent("rate_please", "go_to_store")
            }
            .setNeutralButton(R.string.dialog_rate_no) { dialog, which ->
                dialog.dismiss()
                prefs.markAskRateShown()

                analyticsWrapper.logEvent("rate_please", "no")
            }
            .setNegativeButton(R.string.dialog_rate_later) { dialog, which ->
                dialog.dismiss()
                // Sets the next time to ask to five days from now, e.g. 5 × 86,400,000 ms added to
                // the current time.
                prefs.setAskRateTime(
                    System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5)
                )

                analyticsWrapper.logEvent("rate_please", "later")
            }.show()
    }
}
