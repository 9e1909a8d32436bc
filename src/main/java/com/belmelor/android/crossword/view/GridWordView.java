/*
 * Renders a crossword grid from a Level's cells and sends input to a Game. setLevel collects the
 * non-null cells and the grid size. onDraw sizes square cells to fit the view, multiplies them by
 * zoom, clamps the pan offset and paints each cell by its selection state. A touch pans once it
 * passes the touch slop while zoomed; otherwise, on release, it selects a cell or a clue's word.
 * Keys and soft-keyboard text go through typed, which accepts only the letters A–Z with Ñ, space
 * and erase before calling game.onKey.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.core.Cell;
import com.belmelor.android.crossword.core.ClueCell;
import com.belmelor.android.crossword.core.Game;
import com.belmelor.android.crossword.core.Level;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import ads.ColorOptions;
import ads.PreferenceSettings;
import input.CrossKeyboardView;

/**
 * Draws the crossword of a {@link Game} and takes its input: a tap selects a cell (again: the
 * crossing word), a drag pans a zoomed grid, keys from a hardware or system keyboard go to the game.
 */
public class GridWordView extends View {

    /** Grid events the game itself does not report. */
    public interface GridWordViewListener {
        /**
         * Called when escape is pressed while a game is attached; the view does nothing more on
         * exit.
         */
        void onExit();
    }

    /**
     * setImagePath strips this prefix and opens the rest from the app's assets; any other path is
     * read as a file.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Set by injection in the constructor or by setDrawOptions; while it is null, onDraw paints
     * nothing.
     */
    ColorOptions colorOptions;
    PreferenceSettings preferenceSettings;

    private Level level;
    private Game game;
    private GridWordViewListener listener;
    /**
     * The grid's non-null cells in row order; LinkedHashSet keeps that order for drawing and hit
     * tests and drops repeats.
     */
    private final Set<Cell> cells = new LinkedHashSet<>();
    /**
     * Grid size in cells; both are 0 without a level, which makes cellSize 0 and stops drawing and
     * hit tests.
     */
    private int cols, rows;
    /**
     * Kept between 1 and 3 by zoomIn and zoomOut.
     */
    private float zoom = 1f;
    /**
     * Pixel position of the grid's top-left corner, rewritten by clampOffset before every draw and
     * hit test.
     */
    private float offsetX, offsetY;
    private Bitmap background;
    /**
     * Non-null only after setColorCanvasBack; setImagePath clears it, so a later image or colour
     * refresh brings back the options' canvas colour.
     */
    private Integer canvasBack;
    /**
     * When true, onDraw draws an inner frame on the selected letter cell.
     */
    private boolean keyHighlightVisible;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cellRect = new RectF();
    private final Rect bitmapRect = new Rect();
    /**
     * How far, in pixels, a finger may move before a touch counts as a drag instead of a tap.
     */
    private final int touchSlop;
    /**
     * downX and downY hold where the touch began, for the slop test; lastX and lastY hold the
     * previous move, for the pan deltas.
     */
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public GridWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The layout editor has no App component, so injection and the image load are skipped
        // there.
        if (!isInEditMode()) {
            ((App) context.getApplicationContext()).getAppComponent().injectGridWordView(this);
            refreshColors();
        }
    }

    public void setListener(GridWordViewListener listener) {
        this.listener = listener;
    }

    public void setLevel(Level level, Game game) {
        this.level = level;
        this.game = game;
        // Clearing first means a null level leaves an empty grid with 0 rows and columns, which
        // draws nothing.
        cells.clear();
        cols = 0;
        rows = 0;
        if (level != null) {
            for (Cell[] row : level.getGrid()) {
                for (Cell cell : row) {
                    if (cell != null) cells.add(cell);
                }
            }
            cols = level.getCols();
            rows = level.getRows();
        }
        // A new grid starts unzoomed and centred.
        reset();
    }

    /** A plain canvas colour instead of the colour options' one, and no image. */
    public void setColorCanvasBack(int color) {
        // setImagePath resets canvasBack, so the colour has to be stored after that call.
        setImagePath(null);
        canvasBack = color;
    }

    public void setDrawOptions(ColorOptions options) {
        colorOptions = options;
        refreshColors();
    }

    /** Reloads the background photo chosen in the colour settings. */
    public void refreshColors() {
        // Passing null when there are no options drops any bitmap instead of keeping an old one.
        setImagePath(colorOptions != null ? colorOptions.getImagePath() : null);
    }

    /** Colour editor preview: the redraws after a colour or background change. */
    public void refreshDrawing() {
        refreshColors();
    }

    public void refreshCells() {
        invalidate();
    }

    public void resetGrid() {
        reset();
    }

    /** Background image (asset URL or file path); null or empty for none. */
    public void setImagePath(String path) {
        canvasBack = null;
        if (background != null) {
            // The old bitmap is recycled before a new one is decoded, so its memory is freed
            // early.
            background.recycle();
            background = null;
        }
        if (path != null && path.startsWith(ASSET_PREFIX)) {
            // try-with-resources closes the asset stream; an IOException is logged and leaves no
            // background.
            try (java.io.InputStream in = getContext().getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                background = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException e) {
                timber.log.Timber.e(e);
            }
        } else if (path != null && !path.isEmpty()) {
            // decodeFile returns null when the file cannot be decoded, and onDraw treats that as
            // no image.
            background = BitmapFactory.decodeFile(path);
        }
        invalidate();
    }

    public void zoomIn() {
        // Each step multiplies by 1.5, capped at 3: 1 → 1.5 → 2.25 → 3.
        zoom = Math.min(zoom * 1.5f, 3f);
        invalidate();
    }

    public void zoomOut() {
        // Each step divides by 1.5, with a floor of 1: from 3 the steps are 2 → 1.333 → 1.
        zoom = Math.max(zoom / 1.5f, 1f);
        invalidate();
    }

    /** Back to the whole grid in view. */
    public void reset() {
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /** The screen goes to the background: the play time stops. */
    public void pause() {
        if (game != null) game.stopTime();
    }

    public void release() {
        // With game set to null, touches and keys fall through, since both handlers check it.
        listener = null;
        game = null;
        level = null;
        cells.clear();
        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    public boolean getKeyHighlightVisible() {
        return keyHighlightVisible;
    }

    public void setKeyHighlightVisible(boolean visible) {
        if (keyHighlightVisible != visible) {
            keyHighlightVisible = visible;
            invalidate();
        }
    }

    private float cellSize() {
        if (cols == 0 || rows == 0) return 0;
        // Cells are square: the smaller of width/cols and height/rows, times zoom. For example, a
        // 1080×1500 view with a 10×15 grid gives min(108, 100) = 100 px at zoom 1.
        return Math.min((float) getWidth() / cols, (float) getHeight() / rows) * zoom;
    }

    // Unzoomed grids are centred; zoomed ones keep the offset inside the grid.
    private void clampOffset(float size) {
        float gridW = size * cols, gridH = size * rows;
        // An axis the grid fits on is centred. Otherwise the offset is held between (view − grid)
        // and 0, so no empty gap shows at either edge. For example, with a 1000 px view and a 1500
        // px grid, the offset stays in [−500, 0].
        offsetX = gridW <= getWidth() ? (getWidth() - gridW) / 2 : Math.max(getWidth() - gridW, Math.min(0, offsetX));
        offsetY = gridH <= getHeight() ? (getHeight() - gridH) / 2 : Math.max(getHeight() - gridH, Math.min(0, offsetY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without colour options nothing is painted, not even the background.
        if (colorOptions == null) return;
        // canvasBack, when set, takes precedence over the options' canvas colour.
        canvas.drawColor(canvasBack != null ? canvasBack : colorOptions.getCanvasBackColor(getContext()));
        if (background != null) {
            bitmapRect.set(0, 0, getWidth(), getHeight());
            // A null source rect draws the whole bitmap stretched to the view, so its aspect ratio
            // is not kept.
            canvas.drawBitmap(background, null, bitmapRect, null);
        }
        float size = cellSize();
        // This check comes after the background, so an empty grid still shows it.
        if (size == 0) return;
        // Clamping here keeps the offset valid after a zoom-out or a size change, not only after a
        // pan.
        clampOffset(size);
        // Strokes and text scale with the cell: with 60 px cells, the border is 2 px, letters are
        // 36 px and numbers 15 px.
        borderPaint.setStrokeWidth(Math.max(1f, size / 30));
        borderPaint.setColor(colorOptions.getBorderColor());
        textPaint.setTextSize(size * 0.6f);
        textPaint.setColor(colorOptions.getTextColor());
        numberPaint.setTextSize(size * 0.25f);
        numberPaint.setColor(colorOptions.getTextColor());
        for (Cell cell : cells) {
            // A cell's x and y are column and row indices, turned into pixels with size and the
            // pan offset.
            float left = offsetX + cell.getX() * size, top = offsetY + cell.getY() * size;
            cellRect.set(left, top, left + size, top + size);
            int color = colorOptions.getNormalCellColor();
            // The selected cell comes first, then any cell of a selected first or second word, and
            // otherwise the normal colour.
            if (cell.isSelected()) {
                color = colorOptions.getActiveCellColor();
            } else if (cell.getWord().isSelected()
                    || cell.getSecondWord() != null && cell.getSecondWord().isSelected()) {
                color = colorOptions.getFillColor();
            }
            fillPaint.setColor(color);
            // Rounded corners use a sixth of the cell as their radius.
            float corner = colorOptions.isRounded() ? size / 6 : 0;
            canvas.drawRoundRect(cellRect, corner, corner, fillPaint);
            if (colorOptions.isBorderEnabled()) canvas.drawRoundRect(cellRect, corner, corner, borderPaint);
            // Clue squares show only their text: no number, no letter and no key frame.
            if (cell instanceof ClueCell) {
                drawClue(canvas, ((ClueCell) cell).getClue(null), size);
                continue;
            }
            if (cell.isSelected() && keyHighlightVisible) {
                // The frame is inset by a tenth of the cell on each side, so it sits inside the
                // border.
                canvas.drawRect(cellRect.left + size / 10, cellRect.top + size / 10,
                        cellRect.right - size / 10, cellRect.bottom - size / 10, borderPaint);
            }
            int number = cell.getNumber();
            if (number > 0) {
                // The number sits at the top left, a twelfth of the cell in and 0.27 of the cell
                // down.
                canvas.drawText(String.valueOf(number), left + size / 12, top + size * 0.27f, numberPaint);
            }
            if (!cell.isEmpty()) {
                String letter = String.valueOf(cell.getLetter()).toUpperCase(Locale.ROOT);
                // Subtracting half of descent plus ascent centres the glyphs on centerY; the extra
                // 5% of the cell nudges them down.
                float y = cellRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2 + size * 0.05f;
                canvas.drawText(letter, cellRect.centerX(), y, textPaint);
            }
        }
    }

    // Arrow levels: the clue in small lines inside its square.
    private void drawClue(Canvas canvas, String clue, float size) {
        if (clue == null) return;
        // Each line is 0.16 of the cell high, and the first baseline is one line below the top.
        numberPaint.setTextSize(size * 0.16f);
        float y = cellRect.top + numberPaint.getTextSize();
        int start = 0;
        // Drawing stops when the text runs out or the next baseline would fall below the square;
        // any rest of the clue is not shown.
        while (start < clue.length() && y <= cellRect.bottom) {
            // breakText counts how many characters fit in the cell width less 4 px. A result of 0
            // means not even one character fits, so the loop has to stop or it would never
            // advance.
            int count = numberPaint.breakText(clue, start, clue.length(), true, size - 4, null);
            if (count == 0) break;
            canvas.drawText(clue, start, start + count, cellRect.left + 2, y, numberPaint);
            start += count;
            y += numberPaint.getTextSize();
        }
        // numberPaint is shared with the cell numbers, so their 0.25 size is restored before the
        // next cell is drawn.
        numberPaint.setTextSize(size * 0.25f);
    }

    private Cell cellAt(float x, float y) {
        float size = cellSize();
        if (size == 0) return null;
        // Clamped as in onDraw, so hit tests use the same offset as the drawn grid.
        clampOffset(size);
        // floor, not a cast, so a tap left of or above the grid maps to −1 and not to 0. For
        // example, x − offsetX = −20 at size 100 gives floor(−0.2) = −1.
        int col = (int) Math.floor((x - offsetX) / size), row = (int) Math.floor((y - offsetY) / size);
        // Linear search over the cells; a square that holds no cell returns null.
        for (Cell cell : cells) {
            if (cell.getX() == col && cell.getY() == row) return cell;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of this gesture is not delivered here.
        if (!isEnabled() || game == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop, the gesture stays a drag until the next
                // ACTION_DOWN, so it cannot end in a tap.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                // At zoom 1, clampOffset centres the grid, so drags have no effect.
                if (dragging && zoom > 1f) {
                    // Deltas come from the last position, not from the ACTION_DOWN point, so the
                    // grid follows the finger.
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    Cell cell = cellAt(event.getX(), event.getY());
                    // A clue square selects its word; any other cell is handed to the game to
                    // select.
                    if (cell instanceof ClueCell) {
                        game.selectWord(cell.getWord());
                        invalidate();
                    } else if (cell != null) {
                        game.selectCell(cell);
                        invalidate();
                    }
                    // Focus and the soft keyboard are requested only when the view takes focus in
                    // touch mode, the same test onCheckIsTextEditor uses.
                    if (isFocusableInTouchMode()) {
                        requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.showSoftInput(this, 0);
                    }
                }
                return true;
        }
        // Any other action, such as cancel, falls through to View.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Letters, Ñ and space go to the game, delete erases, escape leaves the level. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key downs are handled, so each press is typed once; key ups, and every event when
        // there is no game, go to the default dispatch.
        if (game == null || event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        int code = event.getKeyCode();
        // Delete maps to the keyboard's erase key, which the game handles like a letter.
        if (code == KeyEvent.KEYCODE_DEL) return typed(CrossKeyboardView.KEY_ERASE);
        if (code == KeyEvent.KEYCODE_ESCAPE) {
            if (listener != null) listener.onExit();
            return true;
        }
        // getUnicodeChar is 0 for keys with no character; in that case, or when typed refuses the
        // character, the event falls through to View.
        int unicode = event.getUnicodeChar();
        return unicode != 0 && typed((char) unicode) || super.dispatchKeyEvent(event);
    }

    private boolean typed(char c) {
        if (game == null) return false;
        char upper = Character.toUpperCase(c);
        // The character is upper-cased first; anything outside erase, space and the alphabet
        // string returns false, so the key is not consumed.
        if (upper != CrossKeyboardView.KEY_ERASE && upper != ' ' && "ABCDEFGHIJKLMN\u00D1OPQRSTUVWXYZ".indexOf(upper) < 0) return false;
        game.onKey(upper);
        invalidate();
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // The soft keyboard connects only when the view takes focus in touch mode.
        return isFocusableInTouchMode();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests capital letters and no suggestions; typed upper-cases the input anyway.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        // No full-screen extract editor and no action button.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
        // false marks the connection as not a full editor, so it keeps no text of its own.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each committed character goes through typed on its own; rejected ones are
                // dropped and the commit still reports success.
                for (int i = 0; i < text.length(); i++) typed(text.charAt(i));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A deletion of any length erases exactly once.
                return typed(CrossKeyboardView.KEY_ERASE);
            }
        };
    }
}
