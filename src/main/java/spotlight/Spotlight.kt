/*
 * Adds a full-size Overlay view to root and walks it through steps, each one a list of highlights
 * added by one addTargets call. show attaches the overlay and, once it is laid out, calls
 * showStep. showStep resolves each target, computes its rect through ViewUtils, places its tip and
 * description as child views and hands the highlights to the overlay. next advances or closes, and
 * dismiss removes the overlay and tells the listener.
 */
package spotlight

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import highlight.Highlight
import listeners.SpotlightListener
import view.ViewUtils
import widget.Overlay

/**
 * Dims the screen over root and cuts holes around targets, step by step: each addTargets call adds
 * one step. With navigation a tap moves to the next step and the last one closes; without it a
 * tap closes. Click-through lets touches reach the views below.
 */
class Spotlight private constructor(private val root: ViewGroup, private val activity: Activity) {
    private val steps = ArrayList<List<Highlight>>()
    /**
     * Black at alpha 185 of 255, unless setOverlayColor replaces it before show.
     */
    private var overlayColor = Color.argb(185, 0, 0, 0)
    private var listener: SpotlightListener? = null
    private var touchListener: ((View, MotionEvent) -> Boolean)? = null
    private var targetClickListener: ((View) -> Unit)? = null
    private var clickThrough = false
    private var navigation = false
    private var overlay: Overlay? = null
    /**
     * Stays -1 until the first showStep; onThroughTouch then finds no targets.
     */
    private var step = -1

    fun setOverlayColor(color: Int) = apply { overlayColor = color }
    fun setListener(listener: SpotlightListener) = apply { this.listener = listener }
    fun addTargets(vararg targets: Highlight) = apply { steps.add(targets.toList()) }
    fun setOnTouchListener(l: (View, MotionEvent) -> Boolean) = apply { touchListener = l }
    fun setClickThrough(value: Boolean) = apply { clickThrough = value }
    fun setOnTargetClickListener(l: (View) -> Unit) = apply { targetClickListener = l }

    /**
     * Returns nothing, so unlike the setters it cannot be chained; the flag is read at tap time,
     * so it can be set after show.
     */
    fun enableNavigation() {
        navigation = true
    }

    fun isShowing(): Boolean = overlay != null

    fun show() {
        // A second show while showing, or a show with no steps, does nothing.
        if (overlay != null || steps.isEmpty()) return
        val layer = Overlay(activity)
        layer.overlayColor = overlayColor
        overlay = layer
        root.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (clickThrough) {
            // Not clickable, so touches fall through to the views below; a tap on a target is reported.
            layer.setOnTouchListener { _, event -> onThroughTouch(event) }
        } else {
            layer.isClickable = true
            layer.setOnClickListener { if (navigation) next() else dismiss() }
            // A custom touch listener is used only without click-through; if it returns true, the
            // tap never reaches the click listener above.
            touchListener?.let { l -> layer.setOnTouchListener { v, event -> l(v, event) } }
        }
        // Targets are measured once the overlay is laid out.
        layer.post { showStep(0) }
    }

    fun next() {
        if (step + 1 < steps.size) showStep(step + 1) else dismiss()
    }

    fun dismiss() {
        val layer = overlay ?: return
        // Cleared first, so isShowing turns false and a second dismiss returns early; onDismiss
        // fires once per show.
        overlay = null
        layer.clearAnimation()
        root.removeView(layer)
        listener?.onDismiss()
    }

    private fun onThroughTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Acts only on ACTION_UP and reports every current target that contains the lift
            // point; returning false leaves the event unconsumed, so the views below still get it.
            for (h in steps.getOrNull(step) ?: emptyList()) {
                val view = h.getTargetView() ?: continue
                if (h.getRectOnParent().contains(event.x, event.y)) targetClickListener?.invoke(view)
            }
        }
        return false
    }

    private fun showStep(index: Int) {
        val layer = overlay ?: return
        step = index
        // A tip still animating would be kept on screen after its removal.
        for (i in 0 until layer.childCount) layer.getChildAt(i).clearAnimation()
        // Clears the previous step's tips and descriptions before adding this step's.
        layer.removeAllViews()
        val highlights = steps[index]
        for (h in highlights) {
            h.resolve(activity)
            ViewUtils.updateRectOnParent(layer, h)
            placeTip(layer, h)
            placeDescription(layer, h)
        }
        layer.setHighlights(highlights)
        listener?.onShow(index)
    }

    private fun placeTip(layer: Overlay, h: Highlight) {
        val tip = h.tipView ?: return
        (tip.parent as? ViewGroup)?.removeView(tip)
        val lp = tip.layoutParams
        // Keeps a positive width from the tip's own layout params; anything else, such as
        // MATCH_PARENT, becomes WRAP_CONTENT.
        val width = if (lp != null && lp.width > 0) lp.width else ViewGroup.LayoutParams.WRAP_CONTENT
        layer.addView(tip, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Measured by hand because the tip has not been laid out yet and its size is needed to
        // position it.
        tip.measure(measureSpec(width), measureSpec(ViewGroup.LayoutParams.WRAP_CONTENT))
        val w = tip.measuredWidth
        val hgt = tip.measuredHeight
        val r = h.getRectOnParent()
        val m = h.tipMargin
        var x: Float
        var y: Float
        when (h.tipSide) {
            // Left of the target: r.left 300, width 120 and right margin 10 give x = 170, centred
            // vertically on the target.
            0 -> { x = r.left - w - m.right; y = r.centerY() - hgt / 2f }
            1 -> { x = r.right + m.left; y = r.centerY() - hgt / 2f }
            // With no room above its target, the tip goes below it.
            2 -> { x = r.centerX() - w / 2f; y = r.top - hgt - m.bottom; if (y < 0) y = r.bottom + m.top }
            else -> { x = r.centerX() - w / 2f + m.left; y = r.bottom + m.top }
        }
        // Keeps the tip on the overlay: with width 1080 and a tip 200 wide, x is clamped to
        // 0..880, so -30 becomes 0.
        if (layer.width > 0) x = x.coerceIn(0f, Math.max(0, layer.width - w).toFloat())
        if (layer.height > 0) y = y.coerceIn(0f, Math.max(0, layer.height - hgt).toFloat())
        tip.x = x
        tip.y = y
        h.tipAnimation?.let { tip.startAnimation(it) }
    }

    private fun placeDescription(layer: Overlay, h: Highlight) {
        val text = h.description ?: return
        val tv = TextView(activity)
        tv.text = text
        tv.setTextColor(Color.WHITE)
        tv.textSize = 18f
        tv.gravity = Gravity.CENTER
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Below the screen's middle when the target is in the upper half, above it otherwise.
        val upper = h.getRectOnParent().centerY() < layer.height / 2f
        // Only BOTTOM is honoured from descriptionGravity; any other value falls back to the
        // choice by screen half.
        lp.gravity = when {
            h.descriptionGravity == Gravity.BOTTOM -> Gravity.BOTTOM
            upper -> Gravity.CENTER_VERTICAL
            else -> Gravity.TOP
        }
        // Height 2000 and a target centre at 1500 put the text at the top with a 500 px margin.
        if (!upper && h.descriptionGravity != Gravity.BOTTOM) lp.topMargin = layer.height / 4
        layer.addView(tv, lp)
    }

    /**
     * Positive sizes are measured exactly; WRAP_CONTENT becomes UNSPECIFIED, so the tip takes its
     * natural size.
     */
    private fun measureSpec(size: Int): Int =
        if (size > 0) View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    companion object {
        /** Over root, or over the activity's content when root is null. */
        @JvmStatic
        fun create(root: ViewGroup?, activity: Activity): Spotlight =
            Spotlight(root ?: activity.findViewById(android.R.id.content), activity)
    }
}
