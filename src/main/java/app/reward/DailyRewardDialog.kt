/*
 * Shows a full-screen dialog with three chests, of which the player may open one to win hints.
 * Opening a chest adds the hints to preferences at once and schedules one bulb flight per hint
 * toward the host's badge view, each started by an Rx timer held in disposables. It then offers a
 * double button that calls host.onDoubleReward; once onDoubleAvailable runs, the button becomes a
 * collect button that flies the extra hints the same way. The opened chest, its value and the
 * double flag are saved in instance state and restored in onCreate, and onViewCreated rebuilds the
 * matching screen from them.
 */
package app.reward

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import ads.AdManager
import ads.ConnectivityUtils
import ads.GamesSync
import ads.PreferenceSettings
import ads.setVisible
import analytics.AnalyticsWrapper
import app.billing.RemoteConfig
import app.dialogs.BaseDialog
import app.dialogs.DialogHost
import effects.RewardFlight
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.random.Random

/**
 * Dependencies are injected in onCreate, so none of them may be used before that call.
 */
class DailyRewardDialog : BaseDialog() {
    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var gameHelper: GamesSync

    @Inject
    lateinit var adHelper: AdManager

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var preferences: PreferenceSettings

    /**
     * Zero means no chest has been opened yet; otherwise it holds the 1-based position of the
     * opened chest.
     */
    private var chestOpened = 0
    private var chestReward = 0
    /**
     * Becomes true in onDoubleAvailable, and from then on chests cannot be opened and a tap on the
     * background no longer simply dismisses.
     */
    private var doubleClicked = false
    private var cancelButton: View? = null
    private var closeButton: View? = null
    private var doubleButton: TextView? = null
    private var streakText: TextView? = null
    private var rootView: ViewGroup? = null

    /**
     * Set only when the attaching context implements DialogHost; animateRewardFlight reads it with
     * !!, so flights need such a host.
     */
    private var host: DialogHost? = null
    private var shakeAnimation: Animation? = null
    private lateinit var screenSize: DisplayMetrics
    /**
     * Holds the pending flight timers, so that clearing it stops flights that have not started
     * yet.
     */
    private val disposables = CompositeDisposable()
    private var pendingTask: Disposable = Disposables.empty()
    /**
     * Read from the arguments in onCreate, defaulting to 1; it bounds the chest amounts in
     * createRewardAmounts.
     */
    private var rewardDay = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_daily_reward_chest, container, false)
        // screenSize is lateinit and is read in onViewCreated and animateRewardFlight, so it must
        // be set here first.
        screenSize = ConnectivityUtils.getDisplayMetrics(requireContext())
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    /**
     * Drops the view references so that the fragment does not hold on to the destroyed hierarchy.
     */
    override fun onDestroyView() {
        pendingTask.dispose()
        cancelButton = null
        closeButton = null
        doubleButton = null
        streakText = null
        rootView = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    /**
     * These keys must match the ones read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chestOpened", chestOpened)
        outState.putInt("chestReward", chestReward)
        outState.putBoolean("doubleClicked", doubleClicked)
    }

    /**
     * A transparent, undimmed, full-screen window lets the root view take taps anywhere around the
     * card.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes flights that have not started yet but keeps the container usable, so
        // later flights can still be added after a restart. Hints that a cleared last flight
        // would have published are published here.
        disposables.clear()
        preferences.publishHints()
    }

    @Suppress("LocalVariableName")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The card width is the smaller of 80% of the screen width and this dimension; for
        // example, with a 1080 px screen and a 600 px dimension, 864 and 600 give 600.
        val minWidth = resources.getDimensionPixelSize(R.dimen.min_dialog_dwrd_width)
        val rewardValues = createRewardAmounts()
        val container = view.findViewById<View>(R.id.container)
        val layoutParams = container.layoutParams
        if (layoutParams != null) layoutParams.width = minOf((screenSize.widthPixels * 0.8).toInt(), minWidth)
        val info_1 = view.findViewById<TextView>(R.id.tv_chest_info_1)
        val info_2 = view.findViewById<TextView>(R.id.tv_chest_info_2)
        val info_3 = view.findViewById<TextView>(R.id.tv_chest_info_3)
        // Reveals all three amounts and dismisses 600 ms later; the clicked view is ignored.
        val closeCallback: (View) -> Unit = { _ ->
            info_1.text = rewardValues[0].toString()
            info_2.text = rewardValues[1].toString()
            info_3.text = rewardValues[2].toString()
            rootView?.postDelayed({ dismiss() }, 600)
        }
        rootView = view.findViewById(R.id.root)
        // After a chest is opened and before any double is granted, a background tap dismisses;
        // after that, it closes only once the close button is showing.
        rootView!!.setOnClickListener {
            if (!doubleClicked && chestOpened > 0) {
                dismiss()
            } else if (closeButton?.visibility == View.VISIBLE) {
                closeCallback(container)
            }
        }
        // A click listener here consumes taps on the card itself, so in other states such taps do
        // not reach the root listener.
        container.setOnClickListener {
            if (!doubleClicked && chestOpened > 0) {
                dismiss()
            }
        }
        info_1.text = "?"
        info_2.text = "?"
        info_3.text = "?"
        val iv_chest_1 = view.findViewById<ImageView>(R.id.iv_chest_1)
        val iv_chest_2 = view.findViewById<ImageView>(R.id.iv_chest_2)
        val iv_chest_3 = view.findViewById<ImageView>(R.id.iv_chest_3)

        // Each chest passes its own position, which openChest stores in chestOpened.
        view.findViewById<View>(R.id.chest_1).apply {
            setOnClickListener { openChest(iv_chest_1, info_1, rewardValues[0], 1) }
        }
        view.findViewById<View>(R.id.chest_2).apply {
            setOnClickListener { openChest(iv_chest_2, info_2, rewardValues[1], 2) }
        }
        view.findViewById<View>(R.id.chest_3).apply {
            setOnClickListener { openChest(iv_chest_3, info_3, rewardValues[2], 3) }
        }
        cancelButton = view.findViewById(R.id.btn_cancel)
        closeButton = view.findViewById(R.id.btn_close)
        doubleButton = view.findViewById(R.id.btn_double)
        streakText = view.findViewById(R.id.tv_streak)

        cancelButton?.setOnClickListener { closeCallback(it) }
        closeButton?.setOnClickListener { closeCallback(it) }

        // On recreation, the opened chest is shown in its final state, and the double button comes
        // back only if the double was not yet granted.
        if (chestOpened > 0) {
            if (!doubleClicked) showChestReward(chestReward)
            when (chestOpened) {
                1 -> showOpenedReward(info_1, iv_chest_1)
                2 -> showOpenedReward(info_2, iv_chest_2)
                3 -> showOpenedReward(info_3, iv_chest_3)
            }
        }
        else {
            // The same Animation instance loaded in onCreate is shared by all three chests and by
            // the badge shake.
            iv_chest_1.startAnimation(shakeAnimation)
            iv_chest_2.startAnimation(shakeAnimation)
            iv_chest_3.startAnimation(shakeAnimation)
        }
    }

    /**
     * Turns the double button into a collect button; tapping it flies the hints with no start
     * delay, swaps it for the close button and makes the dialog cancelable.
     */
    override fun onDoubleAvailable(hints: Int) {
        doubleClicked = true
        doubleButton?.setCompoundDrawables(null, null, null, null)
        doubleButton?.text = getString(R.string.daily_reward_collect, hints)
        doubleButton?.setOnClickListener {
            val btn = doubleButton!!
            animateRewardFlight(btn, hints, 0)
            btn.setVisible(false)
            closeButton?.setVisible(true)
            isCancelable = true
        }
        cancelButton?.setVisible(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        host?.onRewardDismissed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without a DialogHost context, host stays null.
        if (context is DialogHost) host = context
    }

    /**
     * The dialog starts non-cancelable; after a restore it is cancelable exactly when a chest is
     * open and no double was granted, which is the same rule the background tap uses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as App).appComponent.injectDailyRewardDialog(this)
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.chest_shake)
        // The value comes from newInstance.
        rewardDay = arguments?.getInt("rewardDay") ?: 1
        isCancelable = false
        if (savedInstanceState != null) {
            doubleClicked = savedInstanceState.getBoolean("doubleClicked")
            chestOpened = savedInstanceState.getInt("chestOpened")
            chestReward = savedInstanceState.getInt("chestReward")
            isCancelable = !doubleClicked && chestOpened > 0
        }
    }

    /**
     * Animates alpha toward 1 over 300 ms and then sets the view to GONE.
     */
    private fun fadeInThenHide(view: View) {
        view.animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(HideOnEndListener(view))
            .start()
    }

    /**
     * Only the first chest tap counts, and none counts after a double has been granted.
     */
    private fun openChest(chest: ImageView, label: TextView, value: Int, position: Int) {
        if (doubleClicked || chest.isActivated || chestOpened > 0) return
        chestOpened = position
        chest.setImageResource(R.drawable.chest)
        (chest.drawable as AnimationDrawable).start()
        chest.isActivated = true
        chestReward = value
        label.text = value.toString()
        // Uses the default 1000 ms delay so that the chest animation plays before the bulbs leave.
        animateRewardFlight(chest, value)
        showChestReward(value)
        preferences.isDailyRewardCollected = true
        analyticsWrapper.logChestOpened(value, rewardDay)
    }

    /**
     * Returns early when the views are already gone.
     */
    private fun showDoubleButton(hints: Int) {
        if (doubleButton == null) return
        // For example, a counter of 4 shows a streak of 3; a counter of 1 or less shows no streak
        // line.
        val streak = preferences.dailyRewardCounter - 1
        doubleButton?.visibility = View.VISIBLE
        // The label shows at least 3; with hints equal to 1, it reads 3.
        doubleButton?.text = getString(R.string.btn_reward_double, maxOf(hints, 3))
        cancelButton?.visibility = View.VISIBLE
        if (streak > 0) {
            streakText?.setVisible(true)
            streakText?.text = resources.getQuantityString(R.plurals.lbl_streak, streak, streak)
        }
        doubleButton?.setOnClickListener {
            host?.onDoubleReward(hints)
            // When an ad is ready, the cancel button fades out, so the player cannot back out
            // during the ad.
            if (adHelper.hasAdReady()) fadeInThenHide(cancelButton!!)
        }
        // A repeat count of 6 with REVERSE gives seven one-second passes, about 7 seconds of
        // blinking.
        doubleButton?.startAnimation(createBlinkAnimation(6))
    }

    private fun showOpenedReward(info: TextView, image: ImageView) {
        info.text = chestReward.toString()
        image.setImageResource(R.drawable.chest_opened)
    }

    /**
     * The hints are stored before any flight runs, so the reward is kept even if the flights never
     * start.
     */
    private fun animateRewardFlight(startView: View, value: Int, delay: Int = 1000) {
        // Read before adding, so the badge counts upward from the old total; for example, with 10
        // hints and value 3, it shows 11, 12 and 13.
        val hintsCount = preferences.hints + 1
        preferences.addHintsAndNotify(value, false)
        gameHelper.unlockFiftyHints(requireActivity())

        val viewBadge = host!!.targetView
        // If the host has no target view, the hints are added but no flight is shown.
        if (viewBadge != null) {
            val badge = viewBadge.findViewById<TextView>(R.id.tv_badge)
            // For example, a 1920 px screen and a root measuring 1850 px give a 70 px offset.
            val offset = screenSize.heightPixels - rootView!!.measuredHeight
            for (i in 0 until value) {
                val data = (hintsCount + i).toString()
                RewardFlight(context)
                    .setContainer(rootView)
                    .setStart(startView)
                    .setTarget(viewBadge)
                    .setOffsetY(offset)
                    .withEndListener(object : AnimatorListenerAdapter() {
                        // The end listener updates only while the fragment is still added; the
                        // last flight publishes the hints, and onStop publishes them in its place
                        // when the flights are cleared.
                        override fun onAnimationEnd(animation: Animator) {
                            if (isAdded) {
                                badge?.text = data
                                host?.targetView?.startAnimation(shakeAnimation)
                                host?.soundPlayer?.play()
                                if (i == value - 1) {
                                    preferences.publishHints()
                                }
                            }
                        }
                    })
                    .apply { iconRes = R.drawable.bulb }
                    .run {
                        // Flight i starts at (i+1)*125 ms plus delay; with the default delay, that
                        // is 1125, 1250 and 1375 ms.
                        val delayMs = 125
                        // Flights are started on the main thread because they animate views.
                        disposables.add(
                            Single.timer(((i + 1) * delayMs + delay).toLong(), TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(RewardStepObserver(this))
                        )
                    }
            }
        }
    }

    private fun showChestReward(hints: Int) {
        showDoubleButton(hints)
    }

    /**
     * The three amounts are a value from 1 to rewardDay-1, raised to at least 1, a value from 0 to
     * 2*rewardDay, also raised to at least 1, and rewardDay itself, shuffled.
     * Random.nextInt(rewardDay) throws unless rewardDay is positive. For example, with rewardDay 1
     * the amounts can be [1, 1, 1], and then one slot is replaced with 2 or 3.
     */
    private fun createRewardAmounts(): List<Int> {
        val values = listOf(
            maxOf(Random.nextInt(rewardDay), 1),
            maxOf(Random.nextInt((rewardDay * 2) + 1), 1),
            rewardDay
        ).shuffled()
        if (values.any { it >= 2 }) return values
        // make sure at least one chest holds two or more hints
        return values.toMutableList().apply { set(Random.nextInt(0, 3), Random.nextInt(2) + 2) }
    }

    /**
     * Fades from full opacity to 0.3 over one second and back, linearly.
     */
    private fun createBlinkAnimation(repeatCount: Int): AlphaAnimation {
        val animation = AlphaAnimation(1.0f, 0.3f)
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = repeatCount
        return animation
    }

    private class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.visibility = View.GONE
        }
    }

    /**
     * Starts its flight when the timer fires; disposing it before then means the flight never
     * starts.
     */
    private class RewardStepObserver(private val flight: RewardFlight): DisposableSingleObserver<Long>() {
        override fun onSuccess(value: Long) {
            advance(value)
        }
        override fun onError(e: Throwable) {
            // errors are ignored
        }
        private fun advance(value: Long) {
            flight.start()
        }
    }
    companion object Companion {
        /**
         * Stores rewardDay in the arguments, so the value survives recreation and onCreate can
         * read it.
         */
        fun newInstance(rewardDay: Int): DailyRewardDialog {
            Timber.d("newInstance rewardDay = $rewardDay")
            return DailyRewardDialog().apply {
                arguments = Bundle().apply {
                    putInt("rewardDay", rewardDay)
                }
            }
        }
    }
}
