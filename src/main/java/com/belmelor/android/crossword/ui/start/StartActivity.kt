/*
 * Runs the start screen: a navigation drawer and tabs listing level categories, the daily-reward
 * and resume-level dialogs, remote app messages and in-app update prompts. onCreate injects
 * dependencies and then calls initViews, which loads categories into tabs and drawer items that
 * share the same index, so picking either one updates the other and stores that index. onStart
 * waits for the badge view, checks the daily reward, schedules a recheck at midnight and starts
 * the update check, which falls through to remote messages when no update is prompted. The resume
 * dialog appears at most once per instance, and only before the first pause, guarded by
 * alreadySeen and levelFragmentShown.
 */
package com.belmelor.android.crossword.ui.start

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.fragments.SelectLevelFragment
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.store.StoreActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.elvevex.games.crosswords.spanish.R
import ads.AdManager
import ads.ConnectivityUtils
import ads.LevelCategories as CrosswordConfig
import ads.GpgPrefs as GamePrefs
import ads.GamesSync
import ads.LevelStorage
import ads.Result
import ads.SchedulerTransformers
import adapters.CategoryPagerAdapter
import app.ui.GameActivity
import app.reward.DailyRewardDialog
import app.dialogs.DialogHost as RewardListener
import app.dialogs.ResumePlayDialog
import drawable.BadgeDrawerArrowDrawable
import timber.log.Timber
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import main.NavigationCallback as MenuHandler
import messages.AppMessage
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.min

class StartActivity : GameActivity(),
    NavigationView.OnNavigationItemSelectedListener, RewardListener,
    GamesSync.SyncListener, AdManager.AdCloseListener {

    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private var tutorialView: View? = null
    private var tabLayout: TabLayout? = null
    /**
     * Mirrors preferences.isMenuOpened, so the drawer toggle records the first opening only once.
     */
    private var drawerSeen: Boolean = false
    private var drawerArrow: BadgeDrawerArrowDrawable? = null
    /**
     * Index into categories of the current tab, and also the id of the matching drawer item; it is
     * restored from preferences in onCreate.
     */
    private var selectedTab: Int = 0

    private var messageDialog: AlertDialog? = null
    private var rewardDialog: DailyRewardDialog? = null
    /**
     * Taken from preferences.isFirstPlay on a fresh start and from saved state on recreation; when
     * true, onStart shows the tutorial instead of the reward and update checks.
     */
    private var firstTime: Boolean = false
    /**
     * Set to true by onPause, or on recreation, so the resume-level dialog is only offered on the
     * first showing of a freshly launched instance.
     */
    private var alreadySeen: Boolean = false
    /**
     * True while a rewarded ad for doubled hints is pending; it stops onRewardDismissed from
     * opening the resume dialog and survives recreation through saved state.
     */
    private var doubleReward: Boolean = false
    private var levelFragment: SelectLevelFragment? = null
    /**
     * Value of gamePrefs.isGenerator() when the options menu was last prepared; onResume compares
     * against it to decide whether to rebuild the menu.
     */
    private var wasPrefEnabled: Boolean = false

    /**
     * Keeps restoreLevel from adding a second ResumePlayDialog within the same activity instance.
     */
    private var levelFragmentShown: Boolean = false

    private val disposables: Disposable = Disposables.empty()
    private var levelSubscription: Disposable = Disposables.empty()
    private val categories = mutableListOf<DbCategory>()
    /**
     * Maps each category drawer item back to its category, because those items have only
     * index-based ids.
     */
    private val menuCategories = HashMap<MenuItem, DbCategory>()

    @Inject
    lateinit var menuHandler: MenuHandler
    /**
     * Holds either the startup polling timer or the midnight timer, whichever was subscribed last;
     * onStop disposes it.
     */
    private var timerSubscription: Disposable = Disposables.empty()

    @Inject
    lateinit var db: CrossDatabase
    @Inject
    lateinit var gamePrefs: GamePrefs

    @Inject
    lateinit var adHelper: AdManager

    private lateinit var appUpdateManager: AppUpdateManager

    private val installListener: InstallStateUpdatedListener =
        InstallStateUpdatedListener { state -> onInstallStateChanged(state) }

    /**
     * Looks up the last played level and, if it is unfinished, shows ResumePlayDialog with its
     * saved info.
     */
    private fun restoreLevel() {
        if (!levelFragmentShown) {
            val levelRef = preferences.lastLevel
            if (levelRef != null) {
                // The lookup is wrapped in Result because an RxJava Single cannot emit null, so
                // "nothing to resume" is Result(null).
                val observable = Single.fromCallable<Result<*>> {
                    val savedInfo = LevelStorage.readLevelInfo(levelRef.first, levelRef.second)
                    if (savedInfo != null) {
                        val levelInfo = db.getLevelInfo(
                            Level.getFullName(savedInfo.category, savedInfo.file)
                        )
                        // Resume is offered when the database has no record of the level, the
                        // record has no realScore, or the saved progress is below 100 percent.
                        if (levelInfo == null || levelInfo.realScore == null || savedInfo.percentage < 100)
                            return@fromCallable Result(savedInfo)
                    }
                    return@fromCallable Result(null)
                }.compose(SchedulerTransformers.getSingleTransformer())

                // Kept in a field so onDestroy can dispose it before the result arrives.
                levelSubscription = observable.subscribe(
                    { showLevelFragment(this, it) },
                    { logError(it) }
                )
            }
        }
    }

    private fun showLevelFragment(activity: StartActivity, result: Result<*>) {
        // Skips both an empty Result and an activity that is already finishing, since committing a
        // fragment transaction then would be pointless.
        if (result.value != null && !activity.isFinishing) {
            val dialog = ResumePlayDialog.newInstance(result.value as LevelInfo)
            activity.supportFragmentManager
                .beginTransaction()
                .add(dialog, dialog.tag)
                .commit()
            levelFragmentShown = true
        }
    }

    private fun logError(e: Throwable) {
        Timber.e(e)
    }

    /**
     * Hides the tutorial when remote config turns it off or when it is no longer the first play or
     * skipping is set; otherwise it sizes and shows the tutorial card.
     */
    private fun updateTutorialView() {
        if (!remoteConfig.isTutorialEnabled()) {
            tutorialView?.visibility = View.GONE
        } else if (!preferences.isFirstPlay || remoteConfig.skipTutorial()) {
            if (tutorialView!!.visibility == View.VISIBLE) tutorialView!!.visibility = View.GONE
        } else {
            val displayMetrics = ConnectivityUtils.getDisplayMetrics(this)
            // The card is two thirds of the shorter screen side; for example, a 1080x1920 screen
            // gives min(1080, 1920) * 2 / 3 = 720 pixels.
            val lim = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 2 / 3
            tutorialView!!.layoutParams.width = lim
            tutorialView!!.visibility = View.VISIBLE
            val subtitleView =
                tutorialView!!.findViewById<TextView>(R.id.sub_title)
            subtitleView.text = getString(
                R.string.dialog_tutor_start_subtitle, 3
            )
        }
    }

    private fun scheduleDailyReward() {
        val calendar = Calendar.getInstance()
        // Counts the seconds left until midnight; at 22:30:15 this gives (23-22)*3600 + (60-30)*60
        // - 15 = 5385 seconds, which is 1h 29m 45s.
        val secondsToMidnight = (23 - calendar.get(Calendar.HOUR_OF_DAY)) * 3600 + (60 - calendar.get(Calendar.MINUTE)) * 60 - calendar.get(Calendar.SECOND)

        // Near midnight the sum can be tiny, for example 1 at 23:59:59, so the delay is raised to
        // at least 3 seconds.
        val delay = Math.max(secondsToMidnight, 3)

        timerSubscription = Observable.timer(delay.toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isTextViewReady(it) }
            .subscribe(
                {
                    checkDailyReward()
                },
                { }
            )
    }

    private fun isTextViewReady(l: Long): Boolean {
        return badgeView != null
    }

    /**
     * Passes the category to the level list fragment when it is present.
     */
    private fun showCategory(category: DbCategory) {
        val fragment = levelFragment
        if (fragment != null) {
            fragment.setCategory(category)
            return
        }
        categories.indexOf(category)
    }

    /**
     * Rebuilds the tabs and the category group of the drawer menu from the list, flags new
     * categories, and reselects the stored tab.
     */
    private fun populateCategories(list: List<DbCategory>) {
        menuCategories.clear()
        categories.clear()
        categories.addAll(list)
        val navigationMenu = navigationView!!.menu

        tabLayout!!.removeAllTabs()
        CategoryPagerAdapter(supportFragmentManager)

        var selected: DbCategory? = null
        var shown = false

        var haveNew = false

        for ((i, cat) in categories.withIndex()) {
            run {
                // Passing false adds the tab without selecting it, so onTabSelected does not fire
                // for each tab as it is added.
                tabLayout!!.addTab(
                    tabLayout!!.newTab().setText(cat.name),
                    false
                )
            }
            var catName: CharSequence = cat.name
            if (cat.isNew) {
                haveNew = true
                // a large green dot marks a new category
                val s = SpannableString("$catName •")
                s.setSpan(ForegroundColorSpan(Color.GREEN), catName.length, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                // Both spans cover only the appended " •", so the category name itself keeps the
                // default style.
                s.setSpan(RelativeSizeSpan(2.0f), catName.length, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                catName = s
            }
            // The item id is the category index and the order is offset by 10; onTabSelected
            // relies on that id when it calls setCheckedItem(pos).
            val item = navigationMenu.add(R.id.levels, i, i + 10, catName)
            item.isCheckable = true

            if (i == selectedTab) {
                item.isChecked = true
                selected = cat
                shown = true
            }
            menuCategories[item] = cat
        }

        // The hamburger icon shows a badge only when at least one category is new.
        drawerArrow?.setBadgeVisible(haveNew)

        // Reached when the stored selectedTab is past the end of the list, for example index 5
        // with only 4 categories.
        if (!shown) {
            Timber.w("nothing was shown on start!")
        }
        if (selected != null) {
            // Selecting the tab here fires onTabSelected, which loads that category into the level
            // list fragment.
            tabLayout?.getTabAt(selectedTab)?.select()
        }
    }

    /**
     * Called through installListener for download progress; once a flexible update has finished
     * downloading, it offers a restart.
     */
    private fun onInstallStateChanged(state: InstallState) {
        val status = state.installStatus()
        Timber.d("update status = %s", status)
        if (status == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar()
        }
    }

    private fun checkMessages() {
        val appMessageJson = remoteConfig.appMessageJson()
        Timber.d("check messages %s", appMessageJson)
        // An empty or missing JSON string means there is no message to show.
        if (appMessageJson?.isNotEmpty() == true) {
            val appMessage = AppMessage.fromJson(appMessageJson)
            // A message appears until its id is stored as seen, which happens only when the user
            // presses its button.
            if (appMessage != null && appMessage.id != preferences.seenMessageId) {
                showMessageDialog(appMessage)
            }
        }
    }

    private fun checkAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            handleUpdateInfo(this, appUpdateInfo)
        }
    }

    /**
     * Chooses between a flexible update prompt, resuming an update already in progress as an
     * immediate one, or showing the remote message.
     */
    private fun handleUpdateInfo(activity: StartActivity, appUpdateInfo: AppUpdateInfo) {
        val days = appUpdateInfo.clientVersionStalenessDays()
        Timber.d("stalenessDays %s", days)
        val updateAvailability = appUpdateInfo.updateAvailability()

        try {
            // A flexible prompt needs an available update at least 10 days stale that has not
            // already been asked about by version code, and the flexible update type must be
            // allowed.
            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE &&
                days != null && days >= 10 &&
                activity.preferences.askedUpdateVersion != appUpdateInfo.availableVersionCode() &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                val updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                activity.appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    updateOptions,
                    9999
                )

                // Recording the version ensures the same update is not prompted again unless
                // onActivityResult resets it to 0.
                activity.preferences.setAskedUpdateVersion(appUpdateInfo.availableVersionCode())
            } else if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                val updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                activity.appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    activity,
                    updateOptions,
                    9999
                )
            } else {
                // Remote messages are only checked when no update flow is started, so the update
                // prompt and the message dialog never appear together.
                activity.checkMessages()
            }
        } catch (e: IntentSender.SendIntentException) {
            Timber.e(e)
        }
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.main_title)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout = drawer

        // Subclasses the toggle only to record in preferences the first time the drawer is opened.
        val toggle = object : ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.nav_drawer_open, R.string.nav_drawer_close
        ) {
            override fun onDrawerOpened(
                drawerView: View
            ) {
                super.onDrawerOpened(drawerView)
                if (!drawerSeen) {
                    preferences.markMenuOpened()
                    drawerSeen = true
                }
            }
        }

        val actionSupport = supportActionBar
        if (actionSupport != null) {
            val context = actionSupport.themedContext
            val drawerArrow = BadgeDrawerArrowDrawable(context)
            this.drawerArrow = drawerArrow
            // Swaps the toggle's default arrow for one that can show the new-category badge.
            toggle.drawerArrowDrawable = drawerArrow
        }

        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        tutorialView = findViewById(R.id.tutorial_view)
        navigationView = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)
        navigationView?.itemIconTintList = null

        tabLayout = findViewById(R.id.tabs)

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                val pos = tab.position
                // Keeps the drawer's checked item and the stored category index in step with the
                // chosen tab, using the index that is also the drawer item id.
                selectedTab = pos
                navigationView?.setCheckedItem(pos)
                preferences.setCategoryIndex(selectedTab)

                showCategory(categories[pos])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Must come last, because populateCategories dereferences navigationView and tabLayout
        // with !!.
        loadCategories()
    }

    private fun loadCategories() {
        if ("esp".equals("rus", ignoreCase = true))
            populateCategories(CrosswordConfig.getDefaultCategories())
        else
            populateCategories(CrosswordConfig.getCategories(gamePrefs))
    }

    private fun showRewardDialog(v: View) {
        // The reward dialog shows at most day 6; for example, a counter of 9 passes 6.
        val days = min(6, preferences.dailyRewardCounter)
        rewardDialog = DailyRewardDialog.newInstance(days)
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    private fun showMessageDialog(appMessage: AppMessage) {
        // Shows the message only when levelsPlayed is at least minLevel and solvedCount is at most
        // maxLevel.
        if (preferences.levelsPlayed() >= appMessage.minLevel && preferences.solvedCount <= appMessage.maxLevel) {
            // Not cancelable, so the only way out is the positive button, which marks the message
            // as seen.
            messageDialog = AlertDialog.Builder(this)
                .setTitle(appMessage.title)
                .setMessage(appMessage.body)
                .setCancelable(false)
                .setPositiveButton(appMessage.positiveLabel) { dialog, which ->
                    onMessageDialogClick(appMessage, dialog, which)
                }
                .show()
        } else {
            Timber.d("fmessage do not meet set conditions")
        }
    }

    private fun onMessageDialogClick(appMessage: AppMessage, dialog: DialogInterface, which: Int) {
        preferences.setSeenMessageId(appMessage.id)
        dialog.dismiss()
        val free = appMessage.hints
        // Messages that carry hints credit them, play a sound and log an analytics event; zero or
        // fewer hints grants nothing.
        if (free > 0) {
            preferences.addHints(free)
            soundPlayer.play(4)
            analyticsWrapper.logEvent("free_hints_dialog", free.toString())
        }
    }

    /**
     * After the base check, offers the resume dialog unless it was already seen or the reward
     * dialog is showing; in that case onRewardDismissed offers it later.
     */
    override fun checkDailyReward() {
        super.checkDailyReward()
        if (preferences.isResumeEnabled() && !alreadySeen) {
            if (rewardDialog?.isVisible == true) return

            restoreLevel()
        }
    }

    /**
     * Requests a rewarded ad for the given hint amount; this activity listens for the result until
     * onReward removes it.
     */
    override fun onDoubleReward(hints: Int) {
        adHelper.addListener(this)
        adHelper.setRewardAmount(hints)
        adHelper.showRewardedAd(this)
        analyticsWrapper.logRewardRequested(hints)
        doubleReward = true
    }

    override fun onReward(hints: Int) {
        val dialog = rewardDialog
        // While the reward dialog exists, the doubled amount goes to the dialog; otherwise the
        // hints are credited directly, with a sound chosen by hints - 1.
        if (dialog != null) {
            dialog.onDoubleAvailable(hints)
        } else {
            if (hints > 0) soundPlayer.play(hints - 1)
            preferences.addHints(hints)
            App.showToast(this, getString(R.string.toast_hints_earned))
        }
        adHelper.removeListener(this)
    }

    /**
     * After the reward dialog closes, it offers resume unless a doubling ad is pending, then
     * clears the dialog reference and checks notification permission.
     */
    override fun onRewardDismissed() {
        if (!alreadySeen && !doubleReward) {
            restoreLevel()
        }
        rewardDialog = null
        adHelper.removeListener(this)
        checkNotificationPermission()
    }

    override fun onClosed() {
    }

    /**
     * Reposts itself every 300 ms until the sound player is ready, with no limit on retries.
     */
    override fun onStreakUpdated() {
        if (soundPlayer.isReady()) {
            soundPlayer.play()
        } else {
            // not ready yet, try again shortly
            drawerLayout!!.postDelayed({ onStreakUpdated() }, 300)
        }
    }

    /**
     * Fixed items open their screens; other ids go to menuHandler first, and only unhandled items
     * in the levels group switch category. The drawer always closes afterwards.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))

            R.id.nav_letter -> startActivity(Intent(this, FeedbackActivity::class.java))

            R.id.nav_feedback -> ConnectivityUtils.sendEmail(this)

            R.id.nav_google_games -> startActivity(Intent(this, GoogleGamesAccountActivity::class.java))

            R.id.nav_store -> startActivity(Intent(this, StoreActivity::class.java))

            R.id.nav_share -> {
                ConnectivityUtils.shareApp(this, preferences, remoteConfig.shareReward() * 5)
                analyticsWrapper.logShare()
            }

            else -> {
                val id = item.itemId
                if (!menuHandler.onNavigationItem(this, id)) {
                    if (item.groupId == R.id.levels) {
                        val category = menuCategories[item]
                        if (category != null) {
                            showCategory(category)
                            // Looks up the tab by category name; if none matches, pos is -1,
                            // getTabAt returns null and no tab is selected.
                            val pos = categories.indexOfFirst { it.name == category.name }
                            selectedTab = pos
                            tabLayout?.getTabAt(pos)?.select()
                        }
                    }
                }
            }
        }

        drawerLayout!!.closeDrawer(GravityCompat.START)
        return true
    }

    override fun showStreakDays(days: Int) {
        Timber.d("showDailyRewardDialog")
        // Dismisses any reward dialog already shown so only one is attached under the
        // "rewardDialog" tag.
        rewardDialog?.dismiss()
        rewardDialog = DailyRewardDialog.newInstance(days)
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    override fun onPlayerIdChanged(playerId: String) {
    }

    override fun onSignedOut() {
    }

    override val targetView: View?
        get() = badgeView

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        gameHelper.onActivityResult(this, requestCode, resultCode, intent)
        // When the update flow started with code 9999 fails, the asked version is reset so a later
        // check can prompt again.
        if (requestCode == 9999 &&
            resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
            preferences.setAskedUpdateVersion(0)
        }
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        levelFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SelectLevelFragment?

        (applicationContext as App).appComponent.injectStartActivity(this)

        adHelper.initialize(this)
        drawerSeen = preferences.isMenuOpened
        selectedTab = preferences.getCategoryIndex(0)

        if (savedInstanceState != null) {
            firstTime = savedInstanceState.getBoolean("isFirstTime")
            doubleReward = savedInstanceState.getBoolean("doubleReward")
            // Reattaches the reward dialog restored by the fragment manager, so onReward can still
            // reach it after recreation.
            rewardDialog = supportFragmentManager.findFragmentByTag("rewardDialog")
                    as DailyRewardDialog?
        } else {
            firstTime = preferences.isFirstPlay
        }

        initViews()
        gameHelper.registerListener(this)
        // Recreation counts as already seen, so a resume dialog is not offered again after, for
        // example, a rotation.
        alreadySeen = if (savedInstanceState == null)
            intent.getBooleanExtra("alreadySeen", false)
        else
            true

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Paired with unregisterListener in onDestroy.
        appUpdateManager.registerListener(installListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_start, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.removeListener(this)
        gameHelper.unregisterListener(this)
        disposables.dispose()
        levelSubscription.dispose()
        soundPlayer.release()
        // Stops install state callbacks from reaching this destroyed activity.
        appUpdateManager.unregisterListener(installListener)
    }

    /**
     * Every option id is offered to menuHandler before the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        menuHandler.onNavigationItem(this, item.itemId)
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        messageDialog?.dismiss()
        messageDialog = null
        // Once paused, this instance will not offer the resume dialog again.
        alreadySeen = true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val star = menu.findItem(R.id.menu_id_star)
        val actionView = star.actionView
        if (actionView != null) {
            // The star action view opens the daily reward dialog directly instead of going through
            // onOptionsItemSelected.
            actionView.setOnClickListener { v -> showRewardDialog(v) }
        }

        menuHandler.onCreateMenu(this, menu, remoteConfig)

        Timber.d("onPrepareOptionsMenu")
        wasPrefEnabled = gamePrefs.isGenerator()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        adHelper.onResume(this)

        gameHelper.signInSilently(this, alreadySeen)
        if (doubleReward) {
            doubleReward = false
        }

        // If the generator preference was turned on while the activity was away, invalidating
        // reruns onPrepareOptionsMenu so menuHandler can rebuild the menu.
        if (!wasPrefEnabled && gamePrefs.isGenerator()) {
            invalidateOptionsMenu()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isFirstTime", firstTime)
        outState.putBoolean("doubleReward", doubleReward)
    }

    override fun onStart() {
        super.onStart()
        // Returning users get the reward and update checks; on first play the first-open time is
        // recorded and the tutorial is shown instead.
        if (!firstTime) {
            // wait up to 15 ticks for the badge view before checking the daily reward
            timerSubscription = Observable.interval(500, TimeUnit.MILLISECONDS)
                .take(15L)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { isTextViewMissing(it) }
                .subscribe(
                    { ignore(it) },
                    { ignore(it) },
                    { onTimerComplete(this) }
                )
            checkAppUpdate()
        } else {
            preferences.setFirstOpenTime(System.currentTimeMillis())
            updateTutorialView()
        }
    }

    /**
     * Keeps the polling timer running only while the badge view is still null; the first non-null
     * tick completes it early.
     */
    private fun isTextViewMissing(l: Long): Boolean {
        return badgeView == null
    }

    private fun ignore(v: Long) {
    }

    private fun ignore(th: Throwable) {
    }

    /**
     * Runs when polling completes, either because the badge appeared or after 15 ticks (7.5
     * seconds); it checks now and then arms the midnight timer.
     */
    private fun onTimerComplete(activity: StartActivity) {
        activity.checkDailyReward()
        activity.scheduleDailyReward()
    }

    override fun onStop() {
        super.onStop()
        // Cancels whichever timer is pending, so the midnight check only fires while the activity
        // is started.
        timerSubscription.dispose()
        analyticsWrapper.flush()
    }

    fun onLoaded() {
    }

    private fun showUpdateReadySnackbar() {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.main_content),
            R.string.update_ready,
            Snackbar.LENGTH_INDEFINITE
        )
        // The restart action installs the downloaded flexible update; the snackbar stays until
        // acted on or dismissed.
        snackbar.setAction(R.string.restart) { appUpdateManager.completeUpdate() }
        snackbar.show()
    }

    companion object
}
