/*
 * Runs a chained walkthrough of the play screen with TapTargetView spotlights, where each step's
 * TourStepListener starts the next step once the target is clicked or cancelled. start shows the
 * grid, then the chain goes through word info, the keyboard (custom keyboard only), the hint
 * button, the sound button and the menu (custom keyboard only), and ends in finishTour. The hint
 * and sound steps are skipped silently when their view is missing. Sizes worked out once in init
 * are shared by every step. finishAction, set through setOnCompleteListener, runs either when the
 * full tour ends on a first play or after the separate showHintStep target.
 */
package app.tour

import android.app.Activity
import android.graphics.Rect
import android.graphics.RectF
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.widget.Toolbar
import ads.ConnectivityUtils
import ads.PreferenceSettings
import com.belmelor.android.crossword.play.PlayActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.elvevex.games.crosswords.spanish.R
import analytics.AnalyticsWrapper
import timber.log.Timber
import input.CrossKeyboardView
import actions.TourFinishAction

/**
 * Short game tour.
 */
class GuideTour(
    private val activity: Activity,
    val preferences: PreferenceSettings,
    private val analytics: AnalyticsWrapper
) : TourController {
    /**
     * Public and nullable. It runs from finishTour only on a first play, and from the showHintStep
     * listener every time that target completes.
     */
    var finishAction: TourFinishAction? = null
    private val fallbackBounds: Rect // bounds for the grid target when the grid has no usable size
    private val circleRadius: Int // radius for first info (grid)
    private val titleTextSize: Int
    private val descriptionTextSize: Int

    /**
     * Worked example at 1080x1920 with densityDpi 480 (scale 3). Cells are 135x240 and the centre
     * is (540,960), so fallbackBounds is Rect(405,480,675,960): two cells wide and two cells high,
     * ending at the vertical centre. circleRadius is 2*135/3 = 90.
     */
    init {
        val displayMetrics = ConnectivityUtils.getDisplayMetrics(activity)
        val cellWidth: Int = displayMetrics.widthPixels / 8
        val cellHeight: Int = displayMetrics.heightPixels / 8
        val midX = displayMetrics.widthPixels / 2
        val midY = displayMetrics.heightPixels / 2
        fallbackBounds =
            Rect(midX - cellWidth, midY - 2 * cellHeight, midX + cellWidth, midY)

        Timber.d(
            "%sx%s, (%s,%s) %s %s",
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            midX,
            midY,
            cellWidth,
            cellHeight
        )
        // radius in dp, taken from the smaller of the two cell dimensions
        circleRadius =
            (2 * Math.min(cellWidth, cellHeight) / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        // getDimension returns pixels, and dividing by density turns them back into
        // density-independent units for TapTarget's text size setters.
        titleTextSize =
            (
                activity.resources.getDimension(R.dimen.text_size_medium) /
                    displayMetrics.density
            ).toInt()
        descriptionTextSize =
            (
                activity.resources.getDimension(R.dimen.text_size) /
                    displayMetrics.density
            ).toInt()
    }

    /**
     * Shared style for view targets. showWordInfoStep chains one more transparentTarget call on the result.
     */
    private fun buildTapTarget(
        view: View,
        title: String,
        description: String
    ): TapTarget =
        TapTarget
            .forView(view, title, description)
            .transparentTarget(true)
            .outerCircleColor(R.color.colorPrimaryDark_Blue)
            .textColor(android.R.color.black)
            .titleTextSize(titleTextSize)
            .descriptionTextSize(descriptionTextSize)
            .cancelable(true)

    /**
     * Second step. The !! throws if the layout has no wordInfo view. transparentTarget(false)
     * overrides the true set in buildTapTarget. Where the chain goes next depends on
     * isCustomKeyboard, read when this step completes.
     */
    private fun showWordInfoStep(playActivity: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step2")
        val wordInfoView = activity.findViewById<View>(R.id.wordInfo)
        val title = activity.getString(R.string.game_tour_desc)
        val description = activity.getString(R.string.game_tour_desc_info)
        TapTargetView.showFor(
            activity,
            buildTapTarget(wordInfoView!!, title, description).transparentTarget(false),
            object : TourStepListener() {
                override fun onStepComplete() {
                    if (preferences.isCustomKeyboard) {
                        showKeyboardStep(playActivity)
                    } else {
                        showHintButtonStep(playActivity)
                    }
                }
            }
        )
    }

    /**
     * Targets estimated bounds instead of a view. At 1080x1920: cellWidth 120, centerX 540, iconY
     * 1632.0, giving Rect(420,1512,660,1752), a 240-pixel square centred at 85% of the screen
     * height.
     */
    private fun showKeyboardStep(playActivity: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step2_1")
        val title = activity.getString(R.string.game_tour_keyboard)
        val description = activity.getString(R.string.game_tour_keyboard_info)
        val displayMetrics = ConnectivityUtils.getDisplayMetrics(activity)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels
        val cellWidth = screenWidth / 9
        val centerX = screenWidth / 2
        val iconY = screenHeight * 0.85
        val iconRect =
            Rect(
                centerX - cellWidth,
                (iconY - cellWidth).toInt(),
                centerX + cellWidth,
                (iconY + cellWidth).toInt()
            )
        TapTargetView.showFor(
            activity,
            TapTarget
                .forBounds(iconRect, title, description)
                .transparentTarget(true)
                .outerCircleColor(R.color.colorPrimaryDark_Blue)
                .textColor(android.R.color.black)
                .titleTextSize(titleTextSize)
                .descriptionTextSize(descriptionTextSize),
            object : TourStepListener() {
                override fun onStepComplete() {
                    showHintButtonStep(playActivity)
                }
            }
        )
    }

    /**
     * The step3 event is logged even when getHintAnchor returns null. In that case the chain jumps
     * straight to showSideStep without showing anything.
     */
    private fun showHintButtonStep(playActivity: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step3")
        val hintView: View? = playActivity.getHintAnchor()
        if (hintView == null) {
            showSideStep(playActivity)
            return
        }
        val title = activity.getString(R.string.game_tour_hint)
        val description = activity.getString(R.string.game_tour_hint_info)
        TapTargetView.showFor(
            playActivity,
            buildTapTarget(hintView, title, description),
            object : TourStepListener() {
                override fun onStepComplete() {
                    showSideStep(playActivity)
                }
            }
        )
    }

    /**
     * Both branches end the same way: showMenuStep with the custom keyboard, otherwise finishTour.
     * A missing sound button only drops this spotlight, although step4 has already been logged.
     */
    private fun showSideStep(playActivity: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step4")
        val title = activity.getString(R.string.game_tour_side)
        val soundView: View? =
            playActivity.getSoundButton()
        if (soundView != null) {
            val description = activity.getString(R.string.game_tour_side_info)
            TapTargetView.showFor(
                activity,
                buildTapTarget(soundView, title, description),
                object : TourStepListener() {
                    override fun onStepComplete() {
                        if (preferences.isCustomKeyboard) {
                            showMenuStep()
                        } else {
                            finishTour()
                        }
                    }
                }
            )
        } else {
            if (preferences.isCustomKeyboard) {
                showMenuStep()
            } else {
                finishTour()
            }
        }
    }

    /**
     * Uses the keyboard's own menu coordinates only when keyboardview is a CrossKeyboardView.
     * Otherwise it falls back to a bottom-left strip.
     */
    private fun showMenuStep() {
        analytics.logEvent("GuideTourV1", "step5")
        val keyboardView: View? = activity.findViewById(R.id.keyboardview)
        val menuRect: Rect? =
            if (keyboardView is CrossKeyboardView) {
                keyboardView.getAbsoluteMenuCoordinates()
            } else {
                null
            }

        val title = activity.getString(R.string.game_tour_menu)
        val description = activity.getString(R.string.game_tour_menu_info)
        val displayMetrics: DisplayMetrics = ConnectivityUtils.getDisplayMetrics(activity)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels
        // Fallback at 1080x1920: Rect(10,1728,130,1920), one ninth of the width plus a 10-pixel
        // inset, covering the bottom tenth of the screen.
        val renderedRect = menuRect ?: Rect(10, (screenHeight * 0.9).toInt(), screenWidth / 9 + 10, screenHeight)
        val target: TapTarget =
            TapTarget
                .forBounds(renderedRect, title, description)
                .transparentTarget(true)
                .outerCircleColor(R.color.colorPrimaryDark_Blue)
                .textColor(android.R.color.black)
                .titleTextSize(titleTextSize)
                .descriptionTextSize(descriptionTextSize)
                .cancelable(true)

        TapTargetView.showFor(activity, target, object : TourStepListener() {
            override fun onStepComplete() {
                finishTour()
            }
        })
    }

    /**
     * isFirstPlay is read before markNotFirstPlay, so the value from before this call decides.
     * finishAction and the end event happen only on that first completion, while later runs of the
     * tour just clear the flag again.
     */
    private fun finishTour() {
        val isFirstPlay: Boolean = preferences.isFirstPlay
        preferences.markNotFirstPlay()
        if (isFirstPlay) {
            if (finishAction != null) {
                finishAction!!.run()
            }
            analytics.logEvent("GuideTourV1", "end")
        }
    }

    /**
     * First step, which starts the chain. The start event is logged as soon as the spotlight is
     * shown, not when it is dismissed.
     */
    override fun start(playActivity: PlayActivity) {
        val gridView = playActivity.findViewById<View>(R.id.grid)

        // calculate position of view on screen
        val gridLocation = IntArray(2)
        gridView.getLocationOnScreen(gridLocation)
        // The RectF holds left, top, width and height rather than right and bottom, and the next
        // line adds them to build the real Rect. Example: a 900x900 grid at (0,200) gives left
        // 300, top 500, width 300, height 300, so Rect(300,500,600,800), the middle ninth of the
        // grid. A grid not yet laid out has width 0, which is below 10, so fallbackBounds is used.
        val gridArea = RectF((gridLocation[0] + gridView.width / 3).toFloat(), (gridLocation[1] + gridView.height / 3).toFloat(), (gridView.width / 3).toFloat(), (gridView.height / 3).toFloat())
        val renderedRect = Rect(gridArea.left.toInt(), gridArea.top.toInt(), (gridArea.left + gridArea.right).toInt(), (gridArea.top + gridArea.bottom).toInt())
        val target: TapTarget =
            TapTarget
                .forBounds(
                    if (renderedRect.width() < 10) fallbackBounds else renderedRect,
                    activity.getString(R.string.game_tour_grid),
                    activity.getString(R.string.game_tour_grid_info)
                )
                .transparentTarget(true)
                .textColor(android.R.color.black)
                .targetRadius(circleRadius)
                .titleTextSize(titleTextSize)
                .descriptionTextSize(descriptionTextSize)
                .outerCircleColor(R.color.colorPrimaryDark_Blue)

        TapTargetView.showFor(playActivity, target, object : TourStepListener() {
            override fun onStepComplete() {
                showWordInfoStep(playActivity)
            }
        })

        analytics.logEvent("GuideTourV1", "start")
    }

    /**
     * A single standalone spotlight on the toolbar star item. It returns without showing anything
     * if there is no toolbar. It neither checks nor changes isFirstPlay, and completing it runs
     * finishAction directly.
     */
    override fun showHintStep(activity: PlayActivity) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar) ?: return

        TapTargetView.showFor(
            activity,
            TapTarget
                .forToolbarMenuItem(toolbar, R.id.menu_id_star, activity.getString(R.string.game_tour_hint))
                .transparentTarget(true)
                .textColor(android.R.color.black)
                .titleTextSize(titleTextSize)
                .descriptionTextSize(descriptionTextSize)
                .cancelable(false)
                .outerCircleColor(R.color.colorPrimaryDark_Blue),
            object : TourStepListener() {
                override fun onStepComplete() {
                    if (finishAction != null) {
                        finishAction!!.run()
                    }
                }
            }
        )
    }

    override fun setOnCompleteListener(action: TourFinishAction?) {
        finishAction = action
    }

    /**
     * Always returns false and does not remove a spotlight that is showing.
     */
    override fun dismiss(): Boolean = false
}
