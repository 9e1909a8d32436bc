/*
 * Maps a target view's on-screen bounds into the content coordinates of an overlay's parent for a
 * highlight. getRectOnScreen reads the view's screen location and size, and updateRectOnParent
 * subtracts the parent's screen origin and padding before storing the rect and sizing the
 * highlight's shape. Before layout the view's measured height is zero, so the rect is empty and
 * nothing changes.
 */
package view

import android.graphics.RectF
import android.util.Log
import android.view.View
import timber.log.Timber
import highlight.Highlight
import widget.Overlay

object ViewUtils {
    /**
     * Converts the target view's screen rect into coordinates inside the overlay's parent,
     * excluding the parent's padding, and stores it on the highlight.
     */
    @JvmStatic
    fun updateRectOnParent(overlay: Overlay?, highlight: Highlight?) {
        if (overlay == null || highlight == null || highlight.getTargetView() == null) {
            return
        }
        val rectOnScreen = getRectOnScreen(highlight.getTargetView())
        // An empty rect, from a null or zero-sized target view, leaves the highlight and overlay
        // unchanged.
        if (rectOnScreen.isEmpty) {
            return
        }
        // The cast requires the overlay to have a parent that is a View, otherwise it throws.
        val overlayParent = overlay.parent as View
        val pos = IntArray(2)
        overlayParent.getLocationOnScreen(pos)
        // Example: target top 300 on screen, parent at screen y 80 with top padding 16 gives 300 -
        // 80 - 16 = 204.
        rectOnScreen.left -= pos[0].toFloat()
        rectOnScreen.right -= pos[0].toFloat()
        rectOnScreen.top -= pos[1].toFloat()
        rectOnScreen.bottom -= pos[1].toFloat()
        rectOnScreen.left -= overlayParent.getPaddingLeft().toFloat()
        rectOnScreen.right -= overlayParent.getPaddingLeft().toFloat()
        rectOnScreen.top -= overlayParent.getPaddingTop().toFloat()
        rectOnScreen.bottom -= overlayParent.getPaddingTop().toFloat()
        highlight.setRectOnParent(rectOnScreen)
        // The shape grows on each side by the highlight padding, so horizontal padding 8 turns
        // left 20 and right 120 into 12 and 128.
        highlight.getShape().setRect(
            RectF(
                rectOnScreen.left - highlight.getHorizontalPadding(),
                rectOnScreen.top - highlight.getVerticalPadding(),
                rectOnScreen.right + highlight.getHorizontalPadding(),
                rectOnScreen.bottom + highlight.getVerticalPadding()
            )
        )
    }

    @JvmStatic
    fun isViewAttached(view: View?): Boolean {
        return if (view == null) false else view.isAttachedToWindow()
    }

    fun getRectOnScreen(child: View?): RectF {
        if (child == null) {
            Log.e("ViewUtils", "Please pass non-null referParent and child.")
            return RectF()
        }
        val rectF = RectF()
        val location = IntArray(2)
        child.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.top = location[1].toFloat()
        // Width takes the larger of measured and laid-out width, but height uses only the measured
        // height.
        rectF.right =
            rectF.left + Math.max(child.getMeasuredWidth(), child.getWidth()).toFloat()
        rectF.bottom = rectF.top + child.getMeasuredHeight().toFloat()
        Timber.d("getRectOnScreen %s", rectF)
        return rectF
    }
}
