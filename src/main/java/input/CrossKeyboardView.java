/*
 * Draws a custom keyboard as rows of keys on a canvas and turns taps into characters for a
 * KeyboardListener. setLetters rebuilds the rows and calls layoutKeys, which gives each visible
 * key a rectangle from the view's size; onSizeChanged reruns it, so keys stay empty until the
 * first layout. onDraw paints the rects, onTouchEvent tracks the pressed key from down to up, and
 * getKeyRect and getAbsoluteMenuCoordinates expose the rects so overlays can point at a key.
 */
package input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvevex.games.crosswords.spanish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app letter keyboard: rows of keys drawn on a canvas; a tap sends the key's character to
 * the listener. Special keys: U+03E0 level list, '_' erase, U+03E7 hint, U+03DF next level.
 */
public class CrossKeyboardView extends View {

    /**
     * onDraw gives the special-key colour to any code that is not a letter below 0x370, which
     * covers all four of these.
     */
    public static final char KEY_NEXT = '\u03df';
    public static final char KEY_MENU = '\u03e0';
    public static final char KEY_HINT = '\u03e7';
    public static final char KEY_ERASE = '_';

    /** Screen position of a key; all zero until the keyboard is laid out. */
    public static final class KeyRect {
        private final int left, top, right, bottom;

        KeyRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int left() { return left; }
        public int top() { return top; }
        public int right() { return right; }
        public int bottom() { return bottom; }
    }

    protected static final class Key {
        public final char code;
        public String label;
        /**
         * Hidden keys take no space in the layout and are skipped by drawing, hit-testing and
         * getKeyRect.
         */
        public boolean visible = true;
        public final RectF rect = new RectF();

        public Key(char code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    protected final List<List<Key>> rows = new ArrayList<>();
    private KeyboardListener listener;
    /**
     * Key under the last ACTION_DOWN, drawn in pressedColor; null when the touch began outside
     * every key.
     */
    private Key pressed;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int backgroundColor;
    private final int keyColor;
    private final int specialKeyColor;
    private final int pressedColor;
    private final float gap;

    public CrossKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // A theme attribute overrides the background; when the theme lacks it, the colour resource
        // is used.
        backgroundColor = context.getTheme().resolveAttribute(R.attr.crossKBBackgroundColor, value, true)
                ? value.data : ContextCompat.getColor(context, R.color.kb_background);
        keyColor = ContextCompat.getColor(context, R.color.kb_key);
        specialKeyColor = ContextCompat.getColor(context, R.color.kb_special_key);
        pressedColor = ContextCompat.getColor(context, R.color.kb_key_pressed);
        textPaint.setColor(ContextCompat.getColor(context, R.color.kb_key_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
        gap = 3 * getResources().getDisplayMetrics().density;
        setLetters(null);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /** Letter rows of at most ten keys, then the row of special keys. Null gives the Spanish layout. */
    protected void setLetters(String letters) {
        rows.clear();
        // Null or empty input gives three rows of ten keys; the third holds menu, seven letters,
        // erase and hint.
        if (letters == null || letters.isEmpty()) {
            addRow("QWERTYUIOP");
            addRow("ASDFGHJKL\u00D1");
            List<Key> last = new ArrayList<>();
            last.add(new Key(KEY_MENU, "\u2630"));
            for (char c : "ZXCVBNM".toCharArray()) last.add(new Key(c, String.valueOf(c)));
            last.add(new Key(KEY_ERASE, "\u232B"));
            last.add(new Key(KEY_HINT, "?"));
            rows.add(last);
        } else {
            // Locale.ROOT keeps the uppercasing independent of the device language.
            String upper = letters.toUpperCase(java.util.Locale.ROOT);
            // Cuts rows of ten: 23 letters give rows of 10, 10 and 3, followed by a three-key
            // special row.
            for (int i = 0; i < upper.length(); i += 10) {
                addRow(upper.substring(i, Math.min(upper.length(), i + 10)));
            }
            List<Key> last = new ArrayList<>();
            last.add(new Key(KEY_MENU, "\u2630"));
            last.add(new Key(KEY_ERASE, "\u232B"));
            last.add(new Key(KEY_HINT, "?"));
            rows.add(last);
        }
        layoutKeys();
    }

    private void addRow(String letters) {
        List<Key> row = new ArrayList<>();
        for (char c : letters.toCharArray()) row.add(new Key(c, String.valueOf(c)));
        rows.add(row);
    }

    /**
     * Returns the first key with that code in row order, hidden keys included, or null.
     */
    protected Key findKey(char code) {
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (key.code == code) return key;
            }
        }
        return null;
    }

    /** Lays the visible keys out: equal row heights, keys of a row share its width. */
    protected void layoutKeys() {
        int w = getWidth(), h = getHeight();
        // Without a size or without rows it only redraws; onSizeChanged calls back once the view
        // has a size.
        if (w == 0 || h == 0 || rows.isEmpty()) {
            invalidate();
            return;
        }
        // Height 400 with four rows gives rowHeight 100; width 1000 with ten visible keys gives
        // keyWidth 100, so the third key of row 1 spans x 200 to 300 and y 100 to 200, each edge
        // inset by gap.
        float rowHeight = (float) h / rows.size();
        for (int r = 0; r < rows.size(); r++) {
            List<Key> visible = new ArrayList<>();
            for (Key key : rows.get(r)) if (key.visible) visible.add(key);
            // The floor of one avoids dividing by zero in a row whose keys are all hidden.
            float keyWidth = (float) w / Math.max(visible.size(), 1);
            for (int k = 0; k < visible.size(); k++) {
                visible.get(k).rect.set(k * keyWidth + gap, r * rowHeight + gap,
                        (k + 1) * keyWidth - gap, (r + 1) * rowHeight - gap);
            }
        }
        textPaint.setTextSize(rowHeight * 0.42f);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutKeys();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (!key.visible) continue;
                boolean letter = Character.isLetter(key.code) && key.code < 0x370;
                keyPaint.setColor(key == pressed ? pressedColor : letter ? keyColor : specialKeyColor);
                canvas.drawRoundRect(key.rect, gap * 2, gap * 2, keyPaint);
                // A label wider than its key (e.g. "Salir") is drawn smaller to fit.
                float size = textPaint.getTextSize();
                // Base size 42, a key 100 px wide and a label 200 px wide give 42 × 90 / 200 =
                // 18.9. min keeps the base size when the label fits; an empty label measures 0,
                // which gives infinity, so min keeps it too.
                textPaint.setTextSize(Math.min(size, size * key.rect.width() * 0.9f / textPaint.measureText(key.label)));
                // Adds half of the negative ascent-plus-descent to the centre so the glyphs sit
                // vertically centred on the key.
                float y = key.rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(key.label, key.rect.centerX(), y, textPaint);
                textPaint.setTextSize(size);
            }
        }
    }

    /**
     * Taps in the gaps between keys, or on hidden keys, find nothing.
     */
    private Key keyAt(float x, float y) {
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (key.visible && key.rect.contains(x, y)) return key;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = keyAt(event.getX(), event.getY());
                invalidate();
                // Returns true even when no key was hit, so the view keeps receiving the rest of
                // the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                Key key = pressed;
                pressed = null;
                invalidate();
                // Fires only when the finger lifts over the same key it went down on; sliding off
                // onto another key sends nothing.
                if (key != null && key == keyAt(event.getX(), event.getY())) {
                    // Reports the tap as a click, as Android expects from views that handle
                    // touches, before the character is sent.
                    performClick();
                    if (listener != null) listener.onKey(key.code);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The key showing this letter, in this view's coordinates; null when there is none. */
    public KeyRect getKeyRect(String letter) {
        if (letter == null || letter.isEmpty()) return null;
        Key key = findKey(letter.charAt(0));
        // Falls back to the uppercase letter, so "a" finds the A key.
        if (key == null) key = findKey(Character.toUpperCase(letter.charAt(0)));
        if (key == null || !key.visible) return null;
        RectF r = key.rect;
        // View coordinates truncated to ints; before layout they are all zeros.
        return new KeyRect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    /** Screen rect of the level-list (menu) key, for the tour; null when it is hidden. */
    public Rect getAbsoluteMenuCoordinates() {
        Key key = findKey(KEY_MENU);
        // An empty rect means the keyboard has not been laid out yet, so there is nothing to point
        // at.
        if (key == null || !key.visible || key.rect.isEmpty()) return null;
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        return new Rect(pos[0] + (int) key.rect.left, pos[1] + (int) key.rect.top,
                pos[0] + (int) key.rect.right, pos[1] + (int) key.rect.bottom);
    }
}
