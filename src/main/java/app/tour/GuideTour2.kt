/*
 * Builds dimmed spotlight overlays that point the player at parts of the play screen. There are
 * three overlays: a multi-step start tour over the clue buttons, the word info and an optional
 * hint anchor; a one-step hint overlay that passes taps inside the hint through to it; and a
 * click-through tour over the grid on the first level. Each one is built on the root view, shown,
 * then stored in tour. That field lets showHintStep skip while another overlay is up and lets
 * dismiss close the latest one. Completion reaches onFinish, which setOnCompleteListener must set
 * before the overlay is dismissed.
 */
package app.tour

import ads.ConnectivityUtils
import ads.PreferenceSettings
import ads.setVisible
import analytics.AnalyticsWrapper
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import actions.TourFinishAction
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import highlight.Highlight
import highlight.Spacing
import listeners.SpotlightListener
import shapes.CircleShape
import shapes.RoundRectShape
import spotlight.Spotlight
import spotlight.TipAnimations
import timber.log.Timber

/**
 * Drives the game's spotlight tours. The most recent one is kept in tour so that dismiss() and
 * showHintStep() can see it.
 */
class GuideTour2 : TourController {

    private val activity: Activity
    private val prefs: PreferenceSettings
    /**
     * Called when the start tour ends on a first play, and on every dismissal of the hint overlay.
     */
    private var onFinish: TourFinishAction? = null
    private val padding: Int
    /**
     * Holds the latest Spotlight; it is cleared by the dismiss listeners and by dismiss().
     */
    private var tour: Spotlight? = null
    private val analytics: AnalyticsWrapper
    /**
     * Read once here, so showFirstLevelTour lays out for the orientation the activity had when
     * this object was built.
     */
    private val landscape: Boolean

    constructor(activity: Activity, prefs: PreferenceSettings, analytics: AnalyticsWrapper) {
        this.activity = activity
        landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        padding = activity.resources.getDimensionPixelSize(R.dimen.padding_tour_text)
        this.prefs = prefs
        this.analytics = analytics
    }


    /**
     * An imageDrawable of 0 hides the hand image instead of setting it. The view is inflated with
     * no parent, so callers that need a size set layoutParams themselves, as start does.
     */
    private fun inflateTip(activity: Activity, text: String, imageDrawable: Int = 0, layout: Int = R.layout.layout_tip_common): View {
        val view = activity.layoutInflater.inflate(layout, null)
        val ivImage = view.findViewById<ImageView>(R.id.iv_image)
        if (imageDrawable == 0) {
            ivImage.setVisible(false)
        } else {
            ivImage.setImageResource(imageDrawable)
        }
        val textView = view.findViewById<TextView>(R.id.tv_text)
        textView.text = text
        return view
    }

    private fun logView(view: View) {
        Timber.d(view.toString())
    }

    // Forwards a tap that ends inside the hint area to the touched view and consumes every touch.
    // The rect is in screen coordinates, as are the event's raw ones.
    private fun handleTouch(rect: Rect, view: View, motionEvent: MotionEvent): Boolean {
        // With rect (100, 200, 160, 260), an ACTION_UP at raw (130, 230) clicks the view, while
        // down or move events and points outside the rect do nothing.
        if (motionEvent.action == MotionEvent.ACTION_UP && rect.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
            view.performClick()
        }
        return true
    }

    private fun finishTour() {
        tour = null
        // The flag is read before it is cleared, so the end event and onFinish run only for the
        // first tour finished. Later tours still clear the flag.
        val firstPlay = prefs.isFirstPlay
        prefs.markNotFirstPlay()
        if (firstPlay) {
            analytics.logEvent("GuideTourv2", "end")
            onFinish?.run()
        }
    }
    override fun start(activity: PlayActivity) {
        // Captured at start so that onShow logging follows the first-play state the tour began
        // with.
        val firstPlay = prefs.isFirstPlay
        val displayMetrics = ConnectivityUtils.getDisplayMetrics(activity)
        val view = inflateTip(
            activity,
            activity.getString(R.string.game_tour_desc_info),
            R.drawable.ic_hand_pointing_down,
            R.layout.layout_tip_common_down
        ).also {
            // The tip takes 80% of the screen width; on a 1080 px wide screen that is 864 px.
            it.layoutParams = FrameLayout.LayoutParams((0.8 * displayMetrics.widthPixels).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
        }
        // Steps run in the order added: next, previous, word info, then the hint when present. The
        // zero-based index i is logged one-based, as onShow1 to onShow4.
        val spotlight = Spotlight.create(activity.findViewById(R.id.root), activity)
            .setOverlayColor(Color.argb(185, 0, 0, 0))
            .setListener(object : SpotlightListener {
                override fun onShow(i: Int) {
                    if (firstPlay) {
                        analytics.logEvent("GuideTourv2", "onShow${i + 1}")
                    }
                }

                override fun onDismiss() {
                    finishTour()
                }
            })
            .addTargets(
                Highlight.Builder()
                    .setTargetId(R.id.btn_next)
                    .setTipView(inflateTip(activity, "", R.drawable.ic_hand_pointing_right))
                    .setTipSide(0).setTipAnimation(TipAnimations.defaultAnimation()).setShape(CircleShape()).build(),
                Highlight.Builder()
                    .setTargetId(R.id.btn_prev)
                    .setTipView(inflateTip(activity, "", R.drawable.ic_hand_pointing_left))
                    .setTipSide(1).setTipAnimation(TipAnimations.defaultAnimation()).setShape(CircleShape())
                    .setDescription(activity.getString(R.string.game_tour_next_clue_btns))
                    .setTipMargin(Spacing(0, 0, 0, ConnectivityUtils.dp(16))).build())
            .addTargets(
                Highlight.Builder()
                    .setTargetId(R.id.wordInfo)
                    .setTipView(view)
                    .setShape(RoundRectShape(5f, 5f, 10f))
                    .setTipSide(2)
                    .setTipAnimation(TipAnimations.defaultAnimation())
                    .build())
        // The hint step is added only when the activity has an anchor, so the tour has three or
        // four steps.
        val imageHint = activity.getHintAnchor()
        if (imageHint != null) {
            spotlight.addTargets(Highlight.Builder()
                .setTargetView(imageHint)
                .setTipView(inflateTip(activity, activity.getString(R.string.game_tour_hint), R.drawable.ic_hand_pointing_up))
                .setShape(CircleShape(ConnectivityUtils.dp(8)))
                .setTipAnimation(TipAnimations.defaultAnimation()).setTipSide(3)
                .setDescription(activity.getString(R.string.game_tour_hint_info))
                .setTargetPadding(Spacing(ConnectivityUtils.dp(8), 0, ConnectivityUtils.dp(8), 0)).build())
        }
        spotlight.enableNavigation()
        spotlight.show()
        // Stored after show() so that showHintStep skips while this tour is up.
        tour = spotlight
    }

    override fun showHintStep(activity: PlayActivity) {
        // A null tour compares as false, so the hint overlay is built when no tour exists or the
        // stored one is no longer showing.
        if (tour?.isShowing() == true) {
            return
        }

        activity.getHintAnchor()?.let { hint ->
            val location = IntArray(2)
            hint.getLocationOnScreen(location)
            val (hintX, hintY) = location
            // The rect is in screen pixels to match the rawX/rawY test in handleTouch. A 96 px
            // hint at (40, 1500) gives Rect(40, 1500, 136, 1596).
            val hintRect = Rect(hintX, hintY, hintX + hint.width, hintY + hint.height)
            val spotlight = Spotlight.create(activity.findViewById(R.id.root), activity)
                .setOverlayColor(Color.argb(200, 0, 0, 0))
                .setOnTouchListener { view, event -> handleTouch(hintRect, view, event) }
                .setListener(object : SpotlightListener {
                    override fun onShow(i: Int) {
                    }

                    // Unlike finishTour, this leaves the first-play flag and analytics alone and
                    // runs onFinish on every dismissal.
                    override fun onDismiss() {
                        tour = null
                        onFinish?.run()
                    }
                })
            spotlight.addTargets(
                Highlight.Builder()
                    .setTargetView(hint)
                    .setTipView(inflateTip(activity, activity.getString(R.string.game_tour_hint), R.drawable.ic_hand_pointing_up))
                    .setShape(RoundRectShape())
                    .setTipAnimation(AnimationUtils.loadAnimation(activity, R.anim.bounce_hand_hints))
                    .setTipSide(3).setTargetPadding(Spacing(0, 0, 0, 0)).build()
            )
            spotlight.show()
            // Storing it lets dismiss() close it and makes a repeat call return early while it
            // shows.
            tour = spotlight
        }
    }

    override fun setOnCompleteListener(onFinish: TourFinishAction?) {
        // Passing null removes the callback, so later completions run nothing.
        this.onFinish = onFinish
    }

    fun getOnFinish(): TourFinishAction? = onFinish

    /**
     * Returns true only when a tour was held and has now been dismissed and cleared. It returns
     * false when there was nothing to close.
     */
    override fun dismiss() = tour?.let {
        it.dismiss()
        tour = null
    } != null

    /**
     * Click-through keeps the grid usable under the overlay, and target clicks are only logged. No
     * listener is set, so finishTour and onFinish are never reached from this tour.
     */
    fun showFirstLevelTour(gridView: View) {
        val root = activity.findViewById<ViewGroup>(R.id.root)
        val bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.tour_first_level_text_margin_bottom)
        // In landscape the tip sits on side 1 with a left-pointing hand and the right-side layout.
        // Otherwise it uses side 3 with an upward hand, and the image is gravity-aligned to the
        // left in both cases.
        val view = inflateTip(
            activity,
            activity.getString(R.string.tutor_first_level),
            if (landscape) R.drawable.ic_hand_pointing_left else R.drawable.ic_hand_pointing_up,
            if (landscape) R.layout.layout_tip_common_right else R.layout.layout_tip_common
        ).also {
            (it.findViewById<ImageView>(R.id.iv_image)?.layoutParams as? LinearLayout.LayoutParams)?.gravity = Gravity.LEFT
        }
        // The Spotlight is shown inside apply before the result is stored in tour.
        tour = Spotlight.create(root, activity)
            .setClickThrough(true)
            .setOnTargetClickListener { logView(it) }
            .addTargets(
                Highlight.Builder()
                    .setTargetView(gridView)
                    .setTipView(view)
                    .setTipSide(if (landscape) 1 else 3)
                    .setDescription(activity.getString(R.string.dialog_tutor_start_subtitle, 3))
                    .setDescriptionGravity(Gravity.BOTTOM)
                    .setTipMargin(Spacing(padding, padding, 0, bottomMargin))
                    .build()
            ).apply { show() }
    }
}
