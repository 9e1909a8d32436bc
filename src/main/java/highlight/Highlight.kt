/*
 * Holds one Spotlight target and how its tip, description and cut-out shape are shown, with every
 * value fixed at build time from a Builder. Spotlight.showStep calls resolve to find the view and
 * passes the highlight to ViewUtils.updateRectOnParent, which can store the target's rect through
 * setRectOnParent. It then reads that rect, the tip fields and the description to place views on
 * the overlay.
 */
package highlight

import android.app.Activity
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import shapes.CircleShape
import shapes.Shape

/**
 * One target of a Spotlight step: the view (or its id), the shape cut around it, and the tip view
 * with its side (0 left, 1 right, 2 above, 3 below), margin and animation, and a description.
 */
class Highlight private constructor(builder: Builder) {
    private val targetId = builder.targetId
    /**
     * Mutable only so resolve can fill it in when the builder gave an id instead of a view.
     */
    private var view: View? = builder.targetView
    val tipView: View? = builder.tipView
    val tipSide: Int = builder.tipSide
    val tipAnimation: Animation? = builder.tipAnimation
    val tipMargin: Spacing = builder.tipMargin
    private val shape: Shape = builder.shape
    val description: String? = builder.description
    val descriptionGravity: Int = builder.descriptionGravity
    private val targetPadding: Spacing = builder.targetPadding
    /**
     * Empty until setRectOnParent stores a rect; the reference passed in is kept as is.
     */
    private var rectOnParent = RectF()

    /** Finds the target by its id when only the id was given. */
    fun resolve(activity: Activity) {
        // Looks the view up only when no view was given and the id is nonzero; an id that is not
        // in the activity's layout leaves the view null, and Spotlight's touch check then skips
        // this target.
        if (view == null && targetId != 0) view = activity.findViewById(targetId)
    }

    fun getTargetView(): View? = view

    fun getRectOnParent(): RectF = rectOnParent

    fun setRectOnParent(rect: RectF) {
        rectOnParent = rect
    }

    /** The shape drawn into the overlay for this target. */
    fun getShape(): Shape = shape

    /**
     * Only the left and top padding are read; right and bottom are not used here.
     */
    fun getHorizontalPadding(): Int = targetPadding.left

    fun getVerticalPadding(): Int = targetPadding.top

    class Builder {
        internal var targetId = 0
        internal var targetView: View? = null
        internal var tipView: View? = null
        internal var tipSide = 3
        internal var tipAnimation: Animation? = null
        internal var tipMargin = Spacing(0, 0, 0, 0)
        internal var shape: Shape = CircleShape()
        internal var description: String? = null
        internal var descriptionGravity = Gravity.NO_GRAVITY
        internal var targetPadding = Spacing(0, 0, 0, 0)

        fun setTargetId(id: Int) = apply { targetId = id }
        fun setTargetView(view: View) = apply { targetView = view }
        fun setTipView(view: View) = apply { tipView = view }
        fun setTipSide(side: Int) = apply { tipSide = side }
        fun setTipAnimation(animation: Animation) = apply { tipAnimation = animation }
        fun setTipMargin(margin: Spacing) = apply { tipMargin = margin }
        fun setShape(shape: Shape) = apply { this.shape = shape }
        fun setDescription(text: String) = apply { description = text }
        fun setDescriptionGravity(gravity: Int) = apply { descriptionGravity = gravity }
        fun setTargetPadding(padding: Spacing) = apply { targetPadding = padding }
        fun build() = Highlight(this)
    }
}
