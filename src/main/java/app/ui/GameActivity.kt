/*
 * Abstract game screen that adds several features on top of BaseActivity: purchase result
 * handling, hint rewards, rating and feedback prompts, notification permission requests, the
 * consent form and a daily streak. Its lateinit services are injected in onCreate, so nothing may
 * touch them before that call. The purchase listener is registered on resume and removed on pause,
 * the hints badge subscription runs from start to stop, and pause dismisses any open dialog.
 * Prompts chain through activeDialog: a new prompt dismisses the current one before taking its
 * place, while the notification prompt is kept in notificationDialog. Subclasses render the streak
 * through showStreakDays and react through onStreakUpdated.
 */
package app.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import ads.ConnectivityUtils
import ads.DailyStreak
import ads.GamesSync
import ads.PreferenceSettings
import ads.SoundPlayer
import analytics.AnalyticsWrapper
import app.billing.BillingManager
import app.billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.notif.NotificationHelper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.elvevex.games.crosswords.spanish.R
import com.android.billingclient.api.Purchase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import purchase.PurchaseListener
import timber.log.Timber
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class GameActivity : BaseActivity() {
    lateinit var preferences: PreferenceSettings
    /**
     * Hint counter in the star menu item's action view. It is null until onPrepareOptionsMenu
     * finds it, and checkDailyReward does nothing while it is null.
     */
    protected var badgeView: TextView? = null
    private var hintsSubscription: Disposable = Disposables.empty()
    /**
     * Current rating, feedback or missed-reward dialog; onStart offers the missed reward only
     * while this is null.
     */
    private var activeDialog: AlertDialog? = null
    private var notificationDialog: AlertDialog? = null

    lateinit var gameHelper: GamesSync
    lateinit var storeHelper: BillingManager
    lateinit var soundPlayer: SoundPlayer
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var remoteConfig: RemoteConfig
    /**
     * Nulled in onDestroy; every launch goes through ?., so it does nothing after that.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private lateinit var consentInformation: ConsentInformation

    /**
     * Purchase callbacks switch to the UI thread before showing toasts or playing sound.
     */
    private val purchaseListener: PurchaseListener = object : PurchaseListener {
        override fun onPurchaseSuccess(purchase: Purchase) {
            runOnUiThread {
                App.showToast(this@GameActivity, getString(R.string.toast_hints_added))
                soundPlayer.play()
            }
        }

        override fun onPurchaseError(msg: CharSequence) {
            // A user cancellation produces no toast; any other error message is shown as is.
            if (msg != "USER_CANCELED") {
                runOnUiThread { App.showToast(this@GameActivity, msg) }
            }
        }
    }

    /**
     * Refreshes consent status through the User Messaging Platform, then shows the consent form
     * only if it is required. Failures at either step are only logged as warnings.
     */
    private fun requestConsent() {
        val params = ConsentRequestParameters.Builder().build()
        val consentInfo = UserMessagingPlatform.getConsentInformation(this).also {
            consentInformation = it
        }
        consentInfo.requestConsentInfoUpdate(
            this, params, {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { formError ->
                    Timber.w(String.format(
                        "%s: %s", formError?.errorCode,
                        formError?.message
                    ))
                }
            }
        ) { formError ->
            Timber.w("%s: %s", formError.errorCode, formError.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = applicationContext as App
        // Fills the lateinit services. This must run before any of them is used, including inside
        // the launcher callback below.
        application.appComponent.injectGameActivity(this)
        // Registered in onCreate because activity result launchers have to be registered before
        // the activity is started.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted: Boolean ->
            Timber.d("Permission is granted %s", granted)
            analyticsWrapper.logEvent("prm_notif", granted.toString())
            // A denial leaves the notification preference unchanged.
            if (granted) {
                preferences.setNotif(true)
            }
        }
        requestConsent()
    }

    override fun onDestroy() {
        permissionLauncher = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the add in onResume, so a paused activity gets no purchase callbacks.
        storeHelper.listeners.remove(purchaseListener)
        // Both dialogs are dismissed and forgotten so none stays attached to an activity leaving
        // the foreground. onStart can then show the missed-reward dialog again.
        activeDialog?.dismiss()
        activeDialog = null
        notificationDialog?.dismiss()
        notificationDialog = null
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menu_id_star)
        if (item != null && item.actionView != null) {

            val view = item.actionView!!
            val badgeView = view.findViewById<TextView>(R.id.tv_badge)
            this.badgeView = badgeView
            // The badge starts with the stored hint count; later changes arrive through
            // hintsObservable in onStart.
            badgeView!!.setText(preferences.getHints().toString())
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        storeHelper.listeners.add(purchaseListener)
        storeHelper.refresh()

        // The rating prompt needs four things: it was not yet answered, at least 15 levels are
        // solved, the last solve was under a minute ago, and the postpone time has passed. E.g. 20
        // solved and last solve 30 s ago, but askRateTime two days ahead after "later", shows
        // nothing.
        if (!preferences.isAskRateShown() && preferences.getSolvedCount() >= 15) {
            val currentTimeMillis = System.currentTimeMillis()
            if (TimeUnit.MINUTES.toMillis(1) > currentTimeMillis - preferences.getSolveLastTime()) {
                if (currentTimeMillis > preferences.getAskRateTime()) {
                    showRatingDialog()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Keeps the badge in step with hint changes while started; disposed in onStop.
        hintsSubscription = preferences.hintsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value: Int -> updateBadge(this, value) }
        // A reward flagged as missed earlier is offered again at double value, e.g. a stored
        // reward of 10 is shown and granted as 20.
        if (preferences.isHintReward()) {
            val levelInfo = preferences.getLevelForward()
            if (levelInfo != null) {
                val reward = levelInfo.second
                // Skipped while another dialog is open. The flag stays set, so the reward is
                // offered on a later start.
                if (activeDialog == null) {
                    activeDialog = AlertDialog.Builder(this)
                        .setMessage(String.format(
                            Locale.getDefault(), getString(
                                R.string.dlg_missed_reward
                            ), reward * 2
                        ))
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            preferences.addHints(reward * 2)
                            soundPlayer.play(reward)
                            // The flag and stored level pair are cleared only on OK, so a
                            // dismissed dialog comes back on the next start.
                            preferences.setHintReward(false)
                            preferences.setLevelForward(null, 0)
                            analyticsWrapper.logEvent("dialog_missed_reward")
                        }
                        .show()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        hintsSubscription.dispose()
    }

    private fun showFeedbackDialog() {
        // Hint count quoted in the message: five times the remote base, e.g. base 4 gives 20. This
        // dialog itself grants none.
        val count = remoteConfig.hintRewardBase * 5
        activeDialog?.dismiss()
        activeDialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.dialog_feedback_msg, count))
            .setPositiveButton(R.string.dialog_rate_yes_like) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                startActivity(Intent(this, FeedbackActivity::class.java))
                // Either answer marks the rating prompt as done, so onResume stops asking.
                preferences.markAskRateShown()
            }
            .setNegativeButton(R.string.dialog_rate_no) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                preferences.markAskRateShown()
            }
            .show()
    }

    /**
     * First step of the rating flow: a like leads to the store dialog, a dislike to the feedback
     * dialog. Back does not close it.
     */
    private fun showRatingDialog() {
        activeDialog?.dismiss()
        activeDialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_rate_msg_do_you_like)
            .setPositiveButton(R.string.dialog_rate_yes_like) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                showStoreRatingDialog()
                analyticsWrapper.logEvent("rate_please", "like")
            }
            .setNegativeButton(R.string.dialog_rate_no_like) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                showFeedbackDialog()
                analyticsWrapper.logEvent("rate_please", "dislike")
            }
            .setCancelable(false)
            .show()
    }

    protected fun checkNotificationPermission() {
        // Acts only when the user wants notifications but the system blocks them. When shouldShowRequestPermissionRationale
        // returns true, an explanation dialog is shown first. Otherwise the system prompt is
        // launched directly, and only on API 33+, where POST_NOTIFICATIONS is a runtime
        // permission.
        if (preferences.isNotif() && !NotificationHelper.canPostNotifications(this)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                showNotificationDialog()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun showNotificationDialog() {
        activeDialog?.dismiss()
        // Kept apart from activeDialog, which is dismissed here but not cleared.
        notificationDialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_notification_permission)
            .setPositiveButton(R.string.dialog_rate_yes_like) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
                analyticsWrapper.logEvent("dialog_notif", "yes")
            }
            .setNegativeButton(R.string.dialog_rate_no) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Turning the preference off stops checkNotificationPermission from acting again.
                preferences.setNotif(false)
                analyticsWrapper.logEvent("dialog_notif", "no")
            }
            .setCancelable(false).show()
    }

    private fun showStoreRatingDialog() {
        activeDialog?.dismiss()
        activeDialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_rate_msg)
            .setPositiveButton(R.string.dialog_rate_yes) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                ConnectivityUtils.openStorePage(this)
                // Grants hintRewardBase × 5 hints as soon as the store page is opened, e.g. base 4
                // adds 20.
                preferences.addHints(remoteConfig.hintRewardBase * 5)
                preferences.markAskRateShown()
                App.showToast(this, getString(R.string.toast_hints_earned))
                analyticsWrapper.logEvent("rate_please", "go_to_store")
            }
            .setNegativeButton(R.string.dialog_rate_later) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Postpones the prompt by two days; onResume compares this time with now. The
                // prompt stays unmarked, so it can return.
                preferences.setAskRateTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2))
                analyticsWrapper.logEvent("rate_please", "later")
            }
            .setNeutralButton(R.string.dialog_rate_no) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Declining marks the prompt done without any reward.
                preferences.markAskRateShown()
                analyticsWrapper.logEvent("rate_please", "no")
            }
            .show()
    }

    private fun updateBadge(activity: GameActivity, value: Int) {
        // Does nothing until the badge view exists.
        activity.badgeView?.setText(value.toString())
    }

    open fun checkDailyReward() {
        // Nothing happens until the menu has supplied the badge view.
        if (badgeView == null) {
            return
        }
        var rewardCounter = preferences.getDailyRewardCounter()
        var streakDays = 6
        // An uncollected reward is shown again, capped at 6 days, without changing the counter or
        // the last open time.
        if (!preferences.isDailyRewardCollected() && rewardCounter > 0) {
            showStreakDays(Math.min(6, rewardCounter))
            return
        }

        try {
            val lastOpenTime = preferences.getLastOpenTime()
            val today = Date()
            // Zero means the same day as the last open, so only the open time is refreshed; the
            // code treats a negative value as a broken streak.
            val daysGone = DailyStreak.compareDays(lastOpenTime, today)
            if (daysGone != 0) {
                val nextCounter = rewardCounter + 1
                // Broken streak: the old counter is kept aside, the display restarts at 1 day and
                // the stored counter becomes 1.
                if (daysGone < 0) {
                    preferences.setDailyRewardOldCounter(rewardCounter)
                    rewardCounter = 0
                    streakDays = 1
                } else if (rewardCounter <= 5) {
                    streakDays = nextCounter
                }
                preferences.setDailyRewardCollected(false)
                showStreakDays(streakDays)
                // Fires when the previous counter was 4.
                if (streakDays == 5) {
                    gameHelper.unlock5DayStrike(this)
                }
                // Uses the counter before this increment. After a reset it is 0, so a broken
                // streak never unlocks it.
                if (rewardCounter >= 30) {
                    gameHelper.unlock30DayStrike(this)
                }
                preferences.setDailyRewardCounter(rewardCounter + 1)
                onStreakUpdated()
            }

            // Recorded on every run that reaches here, including same-day opens.
            preferences.setLastOpenTime(System.currentTimeMillis())
        } catch (e: Exception) {
            // On any failure the error is logged, and the last open time is then not updated.
            Timber.e(e)
        }

    }

    /**
     * Every call from checkDailyReward passes at most 6.
     */
    abstract fun showStreakDays(days: Int)

    abstract fun onStreakUpdated()
}
