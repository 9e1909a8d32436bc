/*
 * Shows the result of a finished level: a message, a title and a star image picked by the star
 * count, and buttons that depend on whether the level was just solved. newInstance packs the
 * arguments, onCreate reads them and stores or restores a pending hint reward in prefs, and
 * onViewCreated wires the buttons from justSolved, reward and doubled. Collecting the reward flies
 * one coin per hint to a view supplied by the host, adds the hints to prefs and clears the pending
 * record. The host activity talks to the dialog through Callbacks, and onReward marks the reward
 * as doubled.
 */
package com.belmelor.android.crossword.play

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ads.AdManager
import ads.LevelManager as LevelTextFormatter
import ads.PreferenceSettings
import ads.SoundPlayer
import ads.ConnectivityUtils.getDisplayMetrics as displayMetrics
import ads.ConnectivityUtils.getThemeColor as resolveColor
import ads.setVisible
import ads.ConnectivityUtils.shareText

import analytics.AnalyticsWrapper

import effects.RewardFlight

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Level
import com.elvevex.games.crosswords.spanish.R

import app.billing.RemoteConfig

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.min

import timber.log.Timber

import rewards.RewardListener

/**
 * Works as a DialogFragment and as a RewardListener, so it can be told when a rewarded ad pays
 * out.
 */
class LevelCompleteDialog : DialogFragment(), RewardListener {

    /**
     * 2 and 3 pick their own title and image; any other value, 0 included, falls back to the
     * one-star versions.
     */
    private var stars: Int = 0
    /**
     * Hints still to grant; set to 0 once collected, so a recreated dialog goes to the branch with
     * no reward.
     */
    private var reward: Int = 0
    /**
     * When null, the next-level button is hidden in the just-solved layout.
     */
    private var nextFile: String? = null
    /**
     * Set by onReward and kept in saved state, so a rebuilt view shows only the collect button.
     */
    private var doubled: Boolean = false
    private var rewardButton: View? = null
    private var rewardText: TextView? = null
    private var doubleButton: View? = null
    private var doubleText: TextView? = null
    private var okButton: TextView? = null
    private var cancelButton: TextView? = null

    private var messagePane: View? = null
    private var closeButton: View? = null

    /**
     * Set only when the attached context implements Callbacks; otherwise every listener call here
     * does nothing.
     */
    private var listener: Callbacks? = null
    /**
     * onCreate may turn this on when an uncollected reward is found for the same level file.
     */
    private var justSolved: Boolean = false

    private var message: String = ""

    /**
     * Holds the coin start timers; cleared in onStop and onDestroyView so no timer fires against a
     * removed view.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    @Inject lateinit var adHelper: AdManager
    @Inject lateinit var prefs: PreferenceSettings
    @Inject lateinit var remoteConfigManager: RemoteConfig
    @Inject lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject lateinit var soundPlayer: SoundPlayer

    /**
     * Used after the reward was doubled: the double offer is hidden and the collect button shows
     * the new amount.
     */
    private fun updateRewardText() {
        doubleButton?.setVisible(false)
        rewardText?.text = getString(R.string.daily_reward_collect, reward)
    }

    /**
     * Starts one flight per coin and staggers their starts. Example: count 3, start 10 gives
     * flights of 500 ms each, starting at 100, 200 and 300 ms, setting the badge to 11, 12 and 13.
     * Returns with no animation if count is 0 or the target, the start button or the root view is
     * missing.
     */
    private fun animateCoins(count: Int, start: Int) {
        var start = start
        if (count == 0) return

        val target = listener?.getCoinTarget() ?: return
        val from = rewardButton ?: return
        val parent: ViewGroup = view?.findViewById(R.id.root) ?: return
        val metrics = displayMetrics(target.context)
        val badge = target.findViewById<TextView>(R.id.tv_badge)
        // Screen height not covered by the dialog root, passed to each flight as its vertical
        // offset.
        val topOffset = metrics.heightPixels - parent.measuredHeight
        for (i in 0 until count) {
            ++start
            // Copies the value for this pass, so each end listener shows its own number rather
            // than the final one.
            val counter = start
            val coinAnimation: RewardFlight = with(RewardFlight(context)) {
                setContainer(parent)
                setStart(from)
                setTarget(target)
                setOffsetY(topOffset)
                setDuration(1500 / count)
                withEndListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        // The fragment may be gone by the time a flight ends; badge and sound are
                        // then skipped.
                        if (!isAdded) return
                        badge.text = counter.toString()
                        soundPlayer.play()
                    }
                })
            }

            // each coin starts 100 ms after the previous one
            disposables.add(Single.timer((i + 1) * 100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<Long>() {

                        override fun onSuccess(aLong: Long) {
                            // A timer can fire after the fragment was removed; the flight is then
                            // not started.
                            if (!isAdded) return
                            coinAnimation.start()
                        }

                        // Timer errors are ignored, so that coin is simply not shown.
                        override fun onError(e: Throwable) {}
                    }))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a context implementing Callbacks is used; any other leaves listener null.
        if (context is Callbacks) {
            listener = context
        }
    }

    /**
     * Injection has to come first, because the lines after it read remoteConfigManager and prefs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as App).appComponent.injectLevelCompleteDialog(this)

        val args = requireArguments()
        justSolved = args.getBoolean("just", false)
        message = args.getString("msg", "")
        nextFile = args.getString("nfile")
        val file: String? = args.getString("fl")
        // The remote-config default applies only if the arguments lack "hints"; newInstance always
        // puts it.
        reward = args.getInt("hints", remoteConfigManager.defaultHints())
        stars = args.getInt("stars", 0)

        // A pending reward is stored per level file, so a dialog rebuilt for the same level can
        // still grant it if it was not collected. A recreated dialog stores nothing: its pending
        // reward is already stored, or was cleared when it was collected.
        if (justSolved && reward > 0 && !file.isNullOrEmpty()) {
            // Storing only on first creation keeps a rotation from writing the record again after
            // it was cleared by collecting.
            if (savedInstanceState == null) prefs.setLevelForward(file, reward)
        } else {
            val pendingReward: Pair<String, Int>? = prefs.levelForward
            // Example: a level solved earlier whose reward was never collected is reopened with
            // justSolved false; its file matches the stored one, ignoring case, so the dialog acts
            // as just solved and offers that reward again.
            if (pendingReward != null && file != null && file.equals(pendingReward.first, ignoreCase = true) && pendingReward.second > 0) {
                justSolved = true
                reward = pendingReward.second
                analyticsWrapper.logEvent("not_collected_reward", "slvd_dlg")
            }
        }

        // Saved values win over the arguments and prefs, so a doubled amount, or 0 after
        // collecting, survives recreation.
        if (savedInstanceState != null) {
            doubled = savedInstanceState.getBoolean("doubled")
            reward = savedInstanceState.getInt("reward")
        }
    }

    /**
     * Looks up and keeps the button views, colours the title, sizes the content and sets up
     * sharing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_solved, container, false)
        val window = dialog?.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        rewardButton = root.findViewById(R.id.btn_get_reward)
        rewardText = root.findViewById(R.id.btn_get_reward_text)
        doubleButton = root.findViewById(R.id.btn_double)
        doubleText = root.findViewById(R.id.btn_double_text)
        okButton = root.findViewById(R.id.btn_ok)
        cancelButton = root.findViewById(R.id.btn_cancel)
        messagePane = root.findViewById(R.id.pane_msg)
        closeButton = root.findViewById(R.id.btn_close)

        val title: TextView? = root.findViewById(R.id.title)
        if (title != null) {
            val color = (activity as? PlayActivity)?.levelColor
                    ?: resolveColor(requireActivity(), R.attr.colorPrimary)
            (title.background as GradientDrawable).setColor(color)
        }

        val maxWidth = resources.getDimensionPixelSize(R.dimen.min_dialog_dwrd_width)

        // dialog width: 80% of the screen, at most maxWidth
        val metrics = displayMetrics(root.context)
        val container: View? = root.findViewById(R.id.container)
        // Example: a 1080 px wide screen gives 864 px, then capped to maxWidth.
        container?.layoutParams?.width = min((metrics.widthPixels * 0.8).toInt(), maxWidth)

        // Tapping the full-screen root closes the dialog only while it is cancelable, so the
        // reward cannot be skipped.
        root.setOnClickListener { if (isCancelable) dismiss() }

        val shareButton = root.findViewById<TextView>(R.id.btn_share)
        // Without a level from the host there is nothing to share, so the share button is hidden.
        val level: Level? = listener?.getLevel()
        if (level != null) {
            shareButton.setOnClickListener {
                val card = LevelTextFormatter.gridToText(level)
                val text = getString(if (level.isArrow) R.string.share_complete_text_arrow
                        else R.string.share_complete_text, level.words.size, card)
                activity?.let { host -> shareText(host, text) }
            }
        } else {
            shareButton.setVisible(false)
        }
        return root
    }

    /**
     * Drops the view references and cancels pending coin timers once the views are destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rewardButton = null
        rewardText = null
        doubleButton = null
        doubleText = null
        okButton = null
        cancelButton = null
        closeButton = null
        messagePane = null
        disposables.clear()
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Only doubled and reward are saved; onCreate reads them back over the argument values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("doubled", doubled)
        outState.putInt("reward", reward)
    }

    /**
     * Rewarded ads are loaded only while there is a reward to double. The window is made full
     * screen and transparent, with no dimming.
     */
    override fun onStart() {
        super.onStart()
        if (reward > 0) adHelper.loadRewardedAds(activity)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    /**
     * Sets the message and star-based title, then picks one of three button layouts: reward
     * pending, nothing to collect, or solved earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = view.findViewById<TextView>(R.id.text_view)
        textView.text = message

        val title = view.findViewById<TextView>(R.id.title)
        when (stars) {
            2 -> title.setText(R.string.game_level_complete_title_2)
            3 -> title.setText(R.string.game_level_complete_title_3)
            else -> title.setText(R.string.game_level_complete_title_1)
        }

        val starsView: ImageView = view.findViewById(R.id.iv_stars)
        // When remote config turns stars off, the star view is left as the layout defines it.
        if (remoteConfigManager.showStars()) {
            starsView.setVisible(true)
            // drawable resource ids for three, two and one star
            when (stars) {
                3 -> starsView.setImageResource(R.drawable.stars_3)
                2 -> starsView.setImageResource(R.drawable.stars_2)
                else -> starsView.setImageResource(R.drawable.stars_1)
            }
        }
        cancelButton?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        closeButton?.setOnClickListener { dismiss() }
        if (justSolved) {
            // just solved: the reward has to be collected before the dialog can be closed
            isCancelable = false
            if (nextFile != null) {
                okButton?.setOnClickListener {
                    // nextFile is not reassigned after onCreate, so it is still non-null here.
                    listener?.onNextLevel(nextFile!!)
                    dismiss()
                }
            } else {
                okButton?.setVisible(false)
            }

            if (reward > 0) {
                if (doubled) {
                    updateRewardText()
                } else {
                    // offer to double the reward by watching an ad
                    val doubledHints = Math.max(2, reward * 2)
                    doubleText?.text = getString(R.string.btn_reward_show_ad, doubledHints)
                    doubleButton?.setVisible(true)
                    doubleButton?.setOnClickListener {
                        // The amount is set before the ad is shown; the payout comes back through
                        // onReward.
                        adHelper.setRewardAmount(doubledHints)
                        if (adHelper.showRewardedAd(requireActivity())) {
                            analyticsWrapper.logRewardDoubled(reward)
                        }
                    }
                }

                // collect reward button
                rewardButton?.setVisible(true)
                rewardText?.text = getString(R.string.daily_reward_collect, reward)
                // hintsBefore is read before the hints are added, so the badge counts up from the
                // old total: 10 hints and reward 3 show 11, 12, 13 while 13 is stored. Clearing
                // reward and the pending record afterwards keeps a recreated or reopened dialog
                // from granting it twice.
                rewardButton!!.setOnClickListener {
                    doubleButton?.setVisible(false)
                    rewardButton?.setVisible(false)
                    okButton?.setVisible(nextFile != null)
                    cancelButton?.setVisible(true)
                    closeButton?.setVisible(true)
                    isCancelable = true

                    val hintsBefore = prefs.hints
                    animateCoins(reward, hintsBefore)
                    prefs.addHintsAndNotify(reward, false)

                    reward = 0
                    prefs.setLevelForward(null, 0)
                    // Resets the flag that onReward sets.
                    prefs.setHintReward(false)
                }
            } else {
                // Nothing to collect, so the dialog can be closed at once.
                okButton?.setVisible(nextFile != null)
                cancelButton?.setVisible(true)
                closeButton?.setVisible(true)
                isCancelable = true
            }
        } else {
            // level solved earlier: offer to remove it
            doubleButton?.setVisible(false)
            rewardButton?.setVisible(false)
            okButton?.visibility = View.VISIBLE
            okButton?.setText(R.string.dialog_level_remove)
            // The dialog passes itself so the host can act on it.
            okButton?.setOnClickListener { listener?.onRemoveLevel(this) }
            cancelButton?.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
       val dialog = super.onCreateDialog(savedInstanceState)
        // The window is made transparent at creation; onStart sets it again with a ColorDrawable.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Replaces reward with the quantity paid out and saves the doubled state, so the collect
     * button then grants the larger amount.
     */
    override fun onReward(quantity: Int) {
        Timber.d("onReward")
        doubled = true
        reward = quantity
        prefs.setHintReward(true)
        updateRewardText()
    }

    /**
     * Hints are published on every dismissal, and the host learns whether this was a just-solved
     * level.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        prefs.publishHints()
        listener?.onDismissed(justSolved)
    }

    /**
     * Implemented by the host activity; it supplies the level and the coin target and handles
     * navigation and removal.
     */
    interface Callbacks {

        fun getCoinTarget(): View?

        fun onNextLevel(nextFilename: String)

        fun onRemoveLevel(dialog: DialogFragment?)

        fun onDismissed(justSolved: Boolean)

        fun onCancel()

        fun getLevel(): Level?
    }



    companion object {
        /**
         * Builds the argument bundle read in onCreate; "nfile" is left out when nextFile is null,
         * so reading it gives null.
         */
        fun newInstance(
            justSolved: Boolean,
            msg: String,
            hints: Int,
            stars: Int,
            nextFile: String?,
            file: String
        ): LevelCompleteDialog {
            val fragment = LevelCompleteDialog()
            val args = Bundle()
            args.putBoolean("just", justSolved)
            args.putString("msg", msg)
            args.putString("fl", file)
            args.putInt("hints", hints)
            args.putInt("stars", stars)
            if (nextFile != null) {
                args.putString("nfile", nextFile)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
