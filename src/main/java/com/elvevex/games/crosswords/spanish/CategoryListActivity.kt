/*
 * Shows the level list for one crossword category, chosen by the "type" extra that buildIntent
 * sets. onCreate checks the id, colours the toolbar and status bar for the category, passes the
 * category to the embedded SelectLevelFragment, and registers with the ad and games-sync helpers;
 * onDestroy unregisters from both. onStart either waits for the title view and then checks the
 * daily reward, or, on a first play, records the open time and shows the tutorial. A level dialog
 * kept in levelDialog opens the level when it is dismissed, and onPause closes any open dialog.
 */
package com.elvevex.games.crosswords.spanish

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.fragments.SelectLevelFragment
import app.billing.RemoteConfig
import dialogs.LevelDialogFragment
import ads.AdManager as AdHelper
import ads.CategoryUtils
import ads.ConnectivityUtils
import ads.LevelCategories as CategoryColors
import ads.GamesSync as GoogleGamesHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CategoryListActivity : BaseActivity(), LevelDialogFragment.Listener, AdHelper.AdCloseListener, GoogleGamesHelper.SyncListener {

    private lateinit var categoryId: String
    private lateinit var levelFragment: SelectLevelFragment
    
    private var levelDialog: LevelDialogFragment? = null

    private var isFirstTime : Boolean = false

    private lateinit var tutorialView : View

    private var disposable: Disposable = Disposables.empty()

    @Inject
    lateinit var adHelper: AdHelper
    @Inject
    lateinit var remoteConfigManager: RemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)
        (applicationContext as App).appComponent.injectOlderCategoryListActivity(this)
        // A missing or empty extra becomes "", so the activity finishes before any lateinit view
        // or fragment field is set.
        categoryId = intent.getStringExtra("type") ?: ""
        if (categoryId.isEmpty()) {
            finish()
            return
        }
        levelFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SelectLevelFragment

        // A saved value wins over the stored setting, so a recreated activity keeps the first-play
        // decision it started with.
        isFirstTime = savedInstanceState?.getBoolean("isFirstTime") ?: settings().isFirstPlay

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val color = CategoryColors.getCategoryColor(categoryId)

        toolbar.setBackgroundColor(color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Subtracting 0x1f1f1f darkens each colour channel by 0x1f when every channel is at
            // least 0x1f, e.g. 0xFF3366CC becomes 0xFF1447AD, with alpha unchanged.
            window?.statusBarColor = color - 0x1f1f1f
        }

        // Load category
        val category = CategoryUtils.findCategory(categoryId)!!
        levelFragment.setCategory(category)
        title = category.name
        adHelper.initialize(this)
        // The listener added here is removed in onDestroy.
        adHelper.addListener(this)

        googleGamesHelper().registerListener(this)
        tutorialView = this.findViewById(R.id.tutorial_view)
    }

    companion object {
        /**
         * The extra key must match the one onCreate reads, or the activity finishes at once.
         */
        fun buildIntent(context: Context, type: String) =
                Intent(context, CategoryListActivity::class.java).putExtra("type", type)
    }

    override fun onStart() {
        super.onStart()

        // Ticks every 500 ms, at most 15 times (about 7.5 s). The stream stops early once
        // titleTextView() returns a view. checkDailyReward runs on completion whether the view
        // appeared or the ticks ran out, and errors are ignored.
        if (!isFirstTime) {
            // Wait for the title view to appear, then check the daily reward
            disposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                    .take(15L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeWhile { titleTextView() == null }
                    .subscribe({},
                            {},
                            { checkDailyReward() })
        } else {
            // First play skips the daily reward check and instead records this open time and sets
            // up the tutorial.
            settings().lastOpenTime = System.currentTimeMillis()
            updateTutorialVisibility()
        }
    }

    /**
     * Lets the base class reach the title view that onStart waits for.
     */
    override val titleView
        get(): TextView? = titleTextView()

    override fun onStop() {
        super.onStop()
        // Cancels a pending title-view wait, so checkDailyReward never runs after the activity is
        // stopped. onStart creates a new subscription each time.
        disposable.dispose()
    }

    override fun onReward(amount: Int) {
        settings().addHints(amount)
        // Loads the next rewarded ad after granting hints.
        adHelper.loadRewardedAds(this)
        analyticsWrapper.logReward(amount)
    }

    override fun onClosed() {
    }

    override fun showLevelDialog(level: Int) {
        // The reference is kept so onPause can dismiss the dialog and onLevelDialogDismissed can
        // read its level.
        levelDialog = LevelDialogFragment.newInstance(level)

        supportFragmentManager.beginTransaction().add(levelDialog!!, null).commit()
    }

    override fun onLevelDialogDismissed(level: Int) {
        levelDialog?.let {
            // Uses the stored dialog's level, not the parameter, minus one, so level 1 opens index
            // 0. Nothing opens if onPause already cleared the reference.
            navigationHelper().openLevel(it.level - 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Sign-in and other results are forwarded so the games helper can handle its own request
        // codes.
        googleGamesHelper().onActivityResult(this, requestCode, resultCode, data)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_start, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Timber.d("onPrepareOptionsMenu")

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        levelDialog?.let {
            it.dismiss()
            // Clearing the reference means a later dismissal callback opens no level.
            levelDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.removeListener(this)
        googleGamesHelper().unregisterListener(this)
    }


    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate on recreation.
        outState.putBoolean("isFirstTime", isFirstTime)
    }

    private fun updateTutorialVisibility() {
        // The tutorial shows only on a first play and only when remote config does not skip it;
        // otherwise a visible tutorial is hidden.
        if (settings().isFirstPlay && !remoteConfigManager.skipTutorial()) {
            val displayMetrics = ConnectivityUtils.getDisplayMetrics(this)
            val minW = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)

            // Width is two thirds of the shorter screen side, e.g. 1080×1920 gives 720 px.
            tutorialView.layoutParams.width = (minW * 2/3)

            tutorialView.visibility = View.VISIBLE

            val subTitle = tutorialView.findViewById<TextView>(R.id.sub_title)
            subTitle.text = getString(R.string.dialog_tutor_start_subtitle, 3)
        } else {
            if (tutorialView.visibility == View.VISIBLE) {
                tutorialView.visibility = View.GONE
            }
        }
    }

    override fun dismissTutorial() {
        // Retries every 300 ms through the toolbar's message queue, with no limit, until the
        // navigation helper reports ready.
        if (navigationHelper().isReady()) {
            navigationHelper().proceed()
        } else{
            // Retry until the navigation helper is ready
            findViewById<Toolbar>(R.id.toolbar).postDelayed({ dismissTutorial() }, 300L)
        }
    }

}
