/*
 * Draws a 4dp rounded outline around one rectangle to point at a keyboard key; setRect copies the
 * bounds from a CrossKeyboardView.KeyRect and redraws.
 */
package input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Overlay laid over the keyboard that rings one key (tutorial hint for the letter to type).
 */
public class KeyHighlightView extends View {

    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyHighlightView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.kb_highlight));
    }

    public void setRect(CrossKeyboardView.KeyRect r) {
        // KeyRect holds the keyboard's own coordinates, so the outline lines up only when this
        // view shares the keyboard's origin.
        rect.set(r.left(), r.top(), r.right(), r.bottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is a fixed 12 px and is not scaled by density.
        canvas.drawRoundRect(rect, 12, 12, paint);
    }
}
