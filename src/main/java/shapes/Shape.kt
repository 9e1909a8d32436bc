/*
 * Shapes for a highlight's cut-out: setRect copies the target's bounds into the shape's own RectF,
 * and draw renders the shape around those bounds with the caller's paint.
 */
package shapes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** The hole a highlight cuts into the overlay, around the target's rect. */
abstract class Shape {
    protected val rect = RectF()

    fun setRect(r: RectF) {
        rect.set(r)
    }

    abstract fun draw(canvas: Canvas, paint: Paint)
}

/** A circle around the rect, widened by extra pixels. */
class CircleShape(private val extra: Int = 0) : Shape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        // The radius covers the longer side: a 100 by 40 rect with extra 8 gives 50 + 8 = 58.
        val radius = Math.max(rect.width(), rect.height()) / 2f + extra
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint)
    }
}

/** A rounded rect around the rect, widened by padding. */
class RoundRectShape(
    private val rx: Float = 10f,
    private val ry: Float = 10f,
    private val padding: Float = 0f
) : Shape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        // A new rect is built on each draw, so the stored rect stays unpadded.
        val r = RectF(rect.left - padding, rect.top - padding, rect.right + padding, rect.bottom + padding)
        canvas.drawRoundRect(r, rx, ry, paint)
    }
}
