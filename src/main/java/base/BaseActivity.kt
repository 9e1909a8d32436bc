/*
 * Maps the older screens' accessor names onto GameActivity's members and handles the streak
 * callbacks. showStreakDays opens at most one reward dialog, onRewardDismissed clears the
 * reference so another can open, and onStreakUpdated plays the sound once the player is ready.
 * Subclasses provide the level dialog and the tutorial dismissal.
 */
package base

import android.view.View
import android.widget.TextView
import ads.GamesSync
import app.dialogs.DialogHost
import app.reward.DailyRewardDialog
import app.ui.GameActivity

/**
 * The base of the older home and category screens, over GameActivity: their names for the
 * preferences, Play Games and the "more" sheet, and the daily reward dialog GameActivity opens.
 */
abstract class BaseActivity : GameActivity(), DialogHost, GamesSync.SyncListener {
    val prefs get() = preferences
    val navigationHelper = NavigationHelper(this)
    private var rewardDialog: DailyRewardDialog? = null

    /** The view the reward flies to: the hints badge unless a screen names another. */
    open val anchorView: View? get() = titleView
    /**
     * targetView follows anchorView, then titleView, then badgeView; overriding either open
     * property redirects where the reward flies.
     */
    open val titleView: TextView? get() = badgeView
    override val targetView: View? get() = anchorView

    fun settings() = preferences

    fun navigationHelper() = navigationHelper

    fun googleGamesHelper() = gameHelper

    fun titleTextView() = badgeView

    abstract fun showLevelDialog(level: Int)

    abstract fun dismissTutorial()

    override fun showStreakDays(days: Int) {
        // One dialog at a time, as on the current screens; a recreated screen finds its restored one.
        if (rewardDialog != null || supportFragmentManager.findFragmentByTag("rewardDialog") != null) return
        // This reference, together with the tag check above, blocks a second dialog until
        // onRewardDismissed runs.
        rewardDialog = DailyRewardDialog.newInstance(days)
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    override fun onStreakUpdated() {
        // While the player is not ready, the method reposts itself every 300 ms on the decor view,
        // and it plays once readiness is seen.
        if (soundPlayer.isReady) soundPlayer.play()
        else window.decorView.postDelayed({ onStreakUpdated() }, 300)
    }

    override fun onRewardDismissed() {
        rewardDialog = null
    }

    /** Ads are off, so no ad can double the reward; the request is only logged. */
    override fun onDoubleReward(hints: Int) {
        analyticsWrapper.logRewardRequested(hints)
    }

    override fun onSignedOut() {}

    override fun onPlayerIdChanged(id: String) {}
}
