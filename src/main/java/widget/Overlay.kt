/*
 * Fills the whole view with a translucent dim, then erases each highlight's shape from it with a
 * clearing paint; tip views added as children appear above, since a FrameLayout draws its children
 * after onDraw.
 */
package widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.widget.FrameLayout
import highlight.Highlight

/** The dimmed layer of a Spotlight, with a hole for each highlight; it holds the tip views. */
class Overlay(context: Context) : FrameLayout(context) {
    /**
     * Alpha 185 of 255, roughly 73 percent opaque black; a new value shows only once the view
     * redraws.
     */
    var overlayColor: Int = Color.argb(185, 0, 0, 0)
    private val highlights = ArrayList<Highlight>()
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        // FrameLayout skips onDraw by default, so without this neither the dim nor the holes would
        // appear.
        setWillNotDraw(false)
        // The holes are cleared from the view's own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setHighlights(list: List<Highlight>) {
        // Copies the entries, so later changes to the caller's list do not move the holes.
        highlights.clear()
        highlights.addAll(list)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(overlayColor)
        // The color must come first: CLEAR erases what is already on the layer inside each shape,
        // so dimming afterward would fill the holes again.
        for (h in highlights) h.getShape().draw(canvas, clearPaint)
    }
}
