/*
 * Extends the drawer arrow drawable with an optional red dot, drawn after the arrow.
 */
package drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

/**
 * The drawer toggle's arrow with a red dot in its top right corner while something in the drawer
 * is new.
 */
class BadgeDrawerArrowDrawable(context: Context) : DrawerArrowDrawable(context) {
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private var badgeVisible = false

    fun setBadgeVisible(visible: Boolean) {
        // Redraws only when the state actually changes.
        if (badgeVisible != visible) {
            badgeVisible = visible
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!badgeVisible) return
        // The radius is 15% of the width and the centre is inset by the radius, so the dot touches
        // the top and right edges: a width of 48 gives a radius of 7.2.
        val radius = bounds.width() * 0.15f
        canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint)
    }
}
