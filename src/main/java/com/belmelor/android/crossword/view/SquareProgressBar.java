/*
 * Draws progress either as a stroke that grows along a rounded-rectangle outline or, in circle
 * mode, as an arc over a gray circular track. onSizeChanged builds the outline path, measures its
 * length and installs a dash effect whose phase hides the stroke. setProgress shifts that phase so
 * the visible length follows the percentage. Circle mode ignores the path and draws arcs straight
 * from progress.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvevex.games.crosswords.spanish.R;

import ads.ConnectivityUtils;

public class SquareProgressBar extends View {

    Path path = new Path();
    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both entries are set to the outline length in onSizeChanged, so one dash and one gap each
     * span the whole path.
     */
    float[] dashIntervals = new float[]{0, 0};
    float pathLength;
    private int cornerRadius;
    private int progress;
    private boolean circleMode = false;
    private RectF bounds = new RectF();

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.green_progress));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ConnectivityUtils.dp(4));
        cornerRadius = ConnectivityUtils.dp(4);

        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(ConnectivityUtils.dp(4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleMode) {
            // Insetting by half the stroke plus half a pixel keeps the round stroke inside the
            // view's edges.
            float inset = progressPaint.getStrokeWidth() / 2.0f + 0.5f;
            bounds.set(inset, inset, getWidth() -inset, getHeight() - inset);

            canvas.drawArc(bounds, 0, 360, false, trackPaint);
            if (progress > 0) {
                // -90 starts the arc at the top; a progress of 25 sweeps 90 degrees clockwise.
                canvas.drawArc(bounds, -90, 360f * progress / 100f, false, progressPaint);
            }
        } else {
            canvas.drawPath(path, progressPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        path.reset();
        RectF rect = new RectF(0, 0, w, h);
        float strokeWidth = progressPaint.getStrokeWidth();
        // The rectangle is inset by the full stroke width on every side, not half, so the outline
        // sits well inside the view.
        rect.inset(strokeWidth, strokeWidth);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);

        PathMeasure measure = new PathMeasure(path, false);
        pathLength = measure.getLength();
        dashIntervals[0] = dashIntervals[1] = pathLength;
        // A phase equal to the path length starts the pattern at its gap, so nothing of the
        // outline is drawn yet.
        DashPathEffect effect = new DashPathEffect(dashIntervals, pathLength);
        progressPaint.setPathEffect(effect);

        // The new effect has just reset the visible length to zero, so a stored nonzero progress
        // is reapplied; at zero the fresh effect already matches.
        if (progress > 0) {
            setProgress(progress);
        }
    }

    /**
     * Sets whether the progress is drawn as a circle instead of
     * a rounded rectangle.
     *
     * @param circleMode If true, the progress is drawn as a circle. If false,
     *                   it is drawn along a rounded rectangle.
     */
    public void setCircleMode(boolean circleMode) {
        this.circleMode = circleMode;
    }

    public void setProgress(int value) {
        progress = value;
        // The phase is L − L·value/100. With L = 400 and a value of 25 the phase is 300, which
        // leaves the last 100 units of the dash drawn along the start of the path. At 100 the
        // phase is 0 and the whole outline shows.
        DashPathEffect effect = new DashPathEffect(dashIntervals, pathLength - pathLength * value / 100.0f);
        progressPaint.setPathEffect(effect);
        invalidate();
    }
}
