/*
 * Draws a circular progress indicator: a full gray ring, a colored arc starting at the top, and a
 * centered percentage label. setProgress turns a value into a sweep angle, a label and an arc
 * color, then requests a redraw. onMeasure rebuilds the ring path, the arc rectangle and the text
 * size from the measured size. onDraw paints all three layers from that shared state, so it relies
 * on onMeasure having created arcRect first.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ads.ConnectivityUtils;

import app.attrs.StyleableIds;

public class RoundProgressBar extends View {

    private Path circlePath;

    private Paint circlePaint;
    private Paint arcPaint;
    private Paint textPaint;

    private int progress;

    private int darkOrangeColor;
    private int orangeColor;
    private int amberColor;
    private int yellowColor;
    private int limeColor;
    private int greenColor;
    private int brightGreenColor;

    private int centerX;
    private int centerY;

    private RectF arcRect;

    private String text;

    private final Rect textBounds = new Rect();
    private int arcStrokeWidth;
    private int circleStrokeWidth;
    private int sweepAngle;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePath = new Path();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        darkOrangeColor = Color.parseColor("#EF6C00");
        orangeColor = Color.parseColor("#FF9800");
        amberColor = Color.parseColor("#FFC107");
        yellowColor = Color.parseColor("#FFEB3B");
        limeColor = Color.parseColor("#CDDC39");
        greenColor = Color.parseColor("#4CAF50");
        brightGreenColor = Color.parseColor("#00C853");

        text = "0%";
        arcStrokeWidth = 4;
        circleStrokeWidth = 4;
        sweepAngle = 0;

        Context context = getContext();
        // Order matters here: the ring width is derived from the raw value 4 plus one, before
        // arcStrokeWidth is replaced by the value ConnectivityUtils.dp returns for 4.
        circleStrokeWidth = ConnectivityUtils.dp(arcStrokeWidth + 1);
        arcStrokeWidth = ConnectivityUtils.dp(arcStrokeWidth);

        // initialize the circle paint
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.LTGRAY);

        // initialize the arc paint
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcStrokeWidth);
        arcPaint.setColor(Color.parseColor("#ff8080"));

        // initialize the text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(2);


        // Without attributes the bar keeps progress 0, the "0%" label and the initial arc color.
        if (attrs != null) {

            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.progressStyleable, 0, 0);

            try {
                // Reads the first attribute of progressStyleable, defaulting to 0. Going through
                // setProgress also sets the label, the arc color and the ring color; the finally
                // block recycles the TypedArray even if reading fails.
                setProgress(a.getInt(0, 0));
            } finally {
                a.recycle();
            }
        }
    }

    public void drawPercentText(Canvas canvas) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting the text bounds' exact centers centers the glyphs on both axes. The bounds
        // are measured from the baseline, so for a top of -30 and a bottom of 0 the center is -15
        // and the baseline lands 15 below centerY.
        canvas.drawText(text, this.centerX - textBounds.exactCenterX(), this.centerY - textBounds.exactCenterY(), textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(circlePath, circlePaint);
        // Android measures angles clockwise from three o'clock, so 270 puts the start of the arc
        // at twelve o'clock, and the positive sweep grows clockwise.
        canvas.drawArc(arcRect, 270, sweepAngle, false, arcPaint);
        drawPercentText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The radius comes from the smaller side minus a fixed margin, halved. For example, a
        // 200×160 spec with a margin of 20 gives (160 − 20) / 2 = 70, so the circle fits the short
        // side.
        int radius = (Math.min(width, height) - ConnectivityUtils.dp(9)) / 2;
        circlePath.reset();
        centerX = width / 2;
        centerY = height / 2;
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // The rectangle bounds the same circle as circlePath, so the colored arc lies exactly over
        // the gray ring.
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The text scales with the ring; a radius of 70 gives a text size of 52.5.
        textPaint.setTextSize(radius * 0.75f);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Integer arithmetic multiplies before dividing to keep precision; 33 gives 11880 / 100 =
        // 118 degrees.
        sweepAngle = progress * 360 / 100; // Update sweep angle based on progress
        // The arc color below is picked in bands of 15: under 15 red, then dark orange, orange,
        // amber, yellow and lime up to 89, green for 90 to 99, and bright green for 100 and above.
        text = progress + "%";

        // Update arc color based on progress
        if(this.progress < 15)
            arcPaint.setColor(Color.RED);
        else if (this.progress < 30)
            arcPaint.setColor(darkOrangeColor);
        else if (this.progress < 45)
            arcPaint.setColor(orangeColor);
        else if (this.progress < 60)
            arcPaint.setColor(amberColor);
        else if (this.progress < 75)
            arcPaint.setColor(yellowColor);
        else if (this.progress < 90)
            arcPaint.setColor(limeColor);
        else if (this.progress < 100)
            arcPaint.setColor(greenColor);
        else
            arcPaint.setColor(brightGreenColor);

        // Above 95 the background ring turns white; otherwise it goes back to light gray, so
        // lowering progress restores it.
        if(this.progress > 95) {
            circlePaint.setColor(Color.WHITE);
        }
        else
            circlePaint.setColor(Color.LTGRAY);
        // The call only schedules onDraw, which makes it harmless from init before the first
        // measure.
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }
}
