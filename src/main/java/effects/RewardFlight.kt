/*
 * Animates a temporary icon from one view to another inside a container. The set methods return
 * this, so a flight is configured by chaining and then started. start computes both ends once,
 * adds an ImageView to the container, and moves and scales it in one AnimatorSet. The icon is
 * removed when the animation ends. Screen positions become container positions by subtracting
 * offsetY only, so the container's left edge must sit at screen x 0.
 */
package effects

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.elvevex.games.crosswords.spanish.R

/**
 * Flies an icon from a start view to a target view over a container that covers the screen.
 * Positions are screen positions less offsetY (the part of the screen above the container).
 */
class RewardFlight(private val context: Context?) {
    var iconRes: Int = R.drawable.bulb
    private var container: ViewGroup? = null
    private var start: View? = null
    private var target: View? = null
    private var offsetY = 0
    private var duration = 800L
    private var endListener: Animator.AnimatorListener? = null

    fun setContainer(container: ViewGroup?) = apply { this.container = container }
    fun setStart(view: View) = apply { start = view }
    fun setTarget(view: View) = apply { target = view }
    fun setOffsetY(offset: Int) = apply { offsetY = offset }
    fun setDuration(ms: Int) = apply { duration = ms.toLong() }
    fun withEndListener(listener: Animator.AnimatorListener) = apply { endListener = listener }

    fun start() {
        // Without a container, a start view or a target, start returns without doing anything.
        val parent = container ?: return
        val from = start ?: return
        val to = target ?: return
        val size = from.resources.getDimensionPixelSize(R.dimen.reward_flight_icon)
        // The given context is optional; when it is null, the container's context is used.
        val icon = ImageView(context ?: parent.context)
        icon.setImageResource(iconRes)
        parent.addView(icon, FrameLayout.LayoutParams(size, size))
        // Both ends are fixed now, so if a view moves during the flight, the icon still heads for
        // the old spot.
        val startPos = center(from, size)
        val endPos = center(to, size)
        icon.x = startPos[0]
        icon.y = startPos[1]
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(icon, View.X, startPos[0], endPos[0]),
            ObjectAnimator.ofFloat(icon, View.Y, startPos[1], endPos[1]),
            ObjectAnimator.ofFloat(icon, View.SCALE_X, 1f, 1.4f, 0.6f),
            ObjectAnimator.ofFloat(icon, View.SCALE_Y, 1f, 1.4f, 0.6f)
        )
        // The scale keyframes grow the icon to 1.4 midway, then shrink it to 0.6 on arrival.
        set.duration = duration
        set.interpolator = AccelerateDecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                parent.removeView(icon)
            }
        })
        // The caller's listener is added after the one that removes the icon.
        endListener?.let { set.addListener(it) }
        set.start()
    }

    /** Top-left position that centres an icon of the given size on the view. */
    private fun center(view: View, size: Int): FloatArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // For example, an 80x60 view at screen (100, 500), an icon size of 40 and offsetY 50 give
        // (120, 460).
        return floatArrayOf(
            location[0] + (view.width - size) / 2f,
            location[1] - offsetY + (view.height - size) / 2f
        )
    }
}
