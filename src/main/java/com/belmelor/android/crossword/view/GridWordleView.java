/*
 * Draws a Wordle grid of cells and reports taps to the game. The grid comes either from a
 * WordleGame or, without a game, from setCustomGrid. onMeasure fits square cells to the width and,
 * when bounded, to the height. onDraw recomputes the cell size and the horizontal centring offset,
 * and onTouchEvent reuses both to map a tap back to a cell. Each cell is coloured by its
 * CellState, using the colour options when they were injected and fixed colours otherwise.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.core.Cell;
import com.belmelor.android.crossword.core.CellState;
import com.elvevex.games.crosswords.spanish.R;

import java.util.Locale;

import ads.ColorOptions;
import ads.PreferenceSettings;
import wordle.WordleGame;

/**
 * Draws a Wordle board (the game's grid or a fixed sample grid) with its marks, and passes taps
 * on cells to the game.
 */
public class GridWordleView extends View {
    /**
     * Both fields are filled by injection in the constructor; while colorOptions is null, drawCell
     * uses built-in colours.
     */
    public PreferenceSettings prefs;
    public ColorOptions colorOptions;

    private WordleGame game;
    private Cell[][] grid;
    /**
     * Set in onDraw and read by onTouchEvent; it stays 0 until the first draw, so earlier touches
     * go to View.
     */
    private float cellSize;
    private float offsetX;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * 3 dp in pixels: the inset on each side of a cell, the corner radius, and twice the border
     * stroke.
     */
    private final float gap;

    public GridWordleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = 3 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(gap / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        if (!isInEditMode()) {
            ((App) context.getApplicationContext()).getAppComponent().injectGridWordleView(this);
        }
    }

    public void setGame(WordleGame game) {
        this.game = game;
        setGrid(game.getGrid());
    }

    public void setCustomGrid(Cell[][] grid) {
        // With game cleared, the custom grid is display-only, because onTouchEvent ignores taps on
        // it.
        this.game = null;
        setGrid(grid);
    }

    private void setGrid(Cell[][] grid) {
        this.grid = grid;
        // requestLayout is needed because the row count decides the measured height.
        requestLayout();
        invalidate();
    }

    /** Picks up changed colour settings. */
    public void refreshSettings() {
        invalidate();
    }

    private int columns() {
        // The column count comes from the first row; it is 0 for a null or empty grid.
        return grid == null || grid.length == 0 ? 0 : grid[0].length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At least 1 row and 1 column, so the sizes below never divide by zero before a grid is
        // set.
        int rows = grid == null ? 1 : Math.max(grid.length, 1);
        int cols = Math.max(columns(), 1);
        // Cells are squares width/cols wide, shrunk to height/rows when the height is bounded. For
        // example, width 500 with 5 columns and 6 rows in at most 400 px gives min(100, 66.7) =
        // 66.7.
        float size = (float) width / cols;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, (float) MeasureSpec.getSize(heightMeasureSpec) / rows);
        }
        // EXACTLY keeps the given height; otherwise the rows decide it, for example (int)(6 ×
        // 66.7) = 400.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (size * rows);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cols = columns();
        if (cols == 0) return;
        // Recomputed from the actual size, which can differ from the measured one.
        cellSize = Math.min((float) getWidth() / cols, (float) getHeight() / grid.length);
        // Centring is horizontal only; rows start at the top.
        offsetX = (getWidth() - cellSize * cols) / 2;
        textPaint.setTextSize(cellSize * 0.55f);
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                Cell cell = grid[r][c];
                if (cell == null) continue;
                // gap is taken off every side, so neighbouring cells are 2 × gap apart.
                rect.set(offsetX + c * cellSize + gap, r * cellSize + gap,
                        offsetX + (c + 1) * cellSize - gap, (r + 1) * cellSize - gap);
                drawCell(canvas, cell);
            }
        }
    }

    private void drawCell(Canvas canvas, Cell cell) {
        CellState state = cell.getState();
        int text = colorOptions != null ? colorOptions.getTextColor() : Color.BLACK;
        int border = colorOptions != null ? colorOptions.getBorderColor() : Color.GRAY;
        int fill;
        // The marked states use fixed resource colours whatever the options are; for example,
        // w_used takes R.color.wordle_present.
        if (state == CellState.w_correct || state == CellState.w_used || state == CellState.w_unused) {
            // Marked cells: white letters on the mark colour.
            fill = ContextCompat.getColor(getContext(), state == CellState.w_correct ? R.color.wordle_correct
                    : state == CellState.w_used ? R.color.wordle_present : R.color.wordle_absent);
            text = Color.WHITE;
            // The border matches the fill, so marked cells show no outline.
            border = fill;
        } else if (state == CellState.Selected) {
            // Unmarked cells use the options' colours, with fixed fallbacks when no options were
            // injected.
            fill = colorOptions != null ? colorOptions.getActiveCellColor() : 0xFFFFE082;
        } else if (state == CellState.Highlighted) {
            fill = colorOptions != null ? colorOptions.getFillColor() : 0xFFE3F2FD;
        } else {
            fill = colorOptions != null ? colorOptions.getNormalCellColor() : Color.WHITE;
        }
        fillPaint.setColor(fill);
        borderPaint.setColor(border);
        canvas.drawRoundRect(rect, gap, gap, fillPaint);
        canvas.drawRoundRect(rect, gap, gap, borderPaint);
        Character letter = cell.getLetter();
        // A null or space letter means the cell is empty, and no text is drawn.
        if (letter != null && letter != ' ') {
            textPaint.setColor(text);
            float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(letter).toUpperCase(Locale.ROOT), rect.centerX(), y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game == null || cellSize <= 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The cast truncates the quotient: for example, x − offsetX = 250 with cellSize 100
            // gives column 2.
            int c = (int) ((event.getX() - offsetX) / cellSize);
            // No vertical offset, matching onDraw, which draws the rows from the top.
            int r = (int) (event.getY() / cellSize);
            // Taps outside the grid or on null cells do nothing, but the event is still consumed.
            if (r >= 0 && r < grid.length && c >= 0 && c < grid[r].length && grid[r][c] != null) {
                performClick();
                game.onCellClicked(grid[r][c]);
            }
        }
        // Returning true for every action keeps the gesture coming to this view, so ACTION_UP
        // arrives.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
