/*
 * Draws a fixed three-row Spanish Wordle keyboard over the inherited key view and colours each key
 * by the feedback sets passed to updateKeys. The constructor replaces the inherited rows with its
 * own layout. onDraw then paints over what the superclass drew: letter keys always, other keys
 * only when a set contains their code. Colours come from resources until applyColors switches to
 * the theme's cell and text colours. While input is disabled, a released touch reaches the
 * superclass as a cancel unless it lands on the new-game key.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.elvevex.games.crosswords.spanish.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ads.ColorOptions;
import input.CrossKeyboardView;

/**
 * The Wordle keyboard: Spanish letters, enter ('$'), backspace (' ') and new game (KEY_MENU).
 * Letter keys take the colour of their best mark so far.
 */
public class WordleKeyboardView extends CrossKeyboardView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sets are kept as passed, not copied. They are null until the first updateKeys, so every
     * letter starts in the plain key colour.
     */
    private Set<Character> wrong, misplaced, correct;
    private boolean inputEnabled = true;
    private int keyColor;
    private int labelColor;

    public WordleKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyColor = ContextCompat.getColor(context, R.color.kb_key);
        labelColor = ContextCompat.getColor(context, R.color.kb_key_text);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        rows.clear();
        rows.add(letters("QWERTYUIOP"));
        rows.add(letters("ASDFGHJKL\u00D1"));
        List<Key> last = new ArrayList<>();
        last.add(new Key('$', "\u23CE"));
        last.addAll(letters("ZXCVBNM"));
        last.add(new Key(' ', "\u232B"));
        last.add(new Key(KEY_MENU, "\u21BB"));
        rows.add(last);
        layoutKeys();
    }

    /**
     * One key per character, with the character as both code and label.
     */
    private static List<Key> letters(String letters) {
        List<Key> row = new ArrayList<>();
        for (char c : letters.toCharArray()) row.add(new Key(c, String.valueOf(c)));
        return row;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void updateKeys(Set<Character> wrong, Set<Character> misplaced, Set<Character> correct) {
        this.wrong = wrong;
        this.misplaced = misplaced;
        this.correct = correct;
        invalidate();
    }

    public void applyColors(ColorOptions colorOptions) {
        keyColor = colorOptions.getNormalCellColor();
        labelColor = colorOptions.getTextColor();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The new-game key keeps working after the game ended.
        if (!inputEnabled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Key menu = findKey(KEY_MENU);
            // Only the release is rewritten, so presses and moves still reach the superclass. A
            // release outside the new-game key, or any release when that key is missing, becomes a
            // cancel.
            if (menu == null || !menu.rect.contains(event.getX(), event.getY())) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of 6 dp, e.g. 12 px at density 2.
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (List<Key> row : rows) {
            for (Key key : row) {
                // A key with an empty rect has no area to paint.
                if (key.rect.isEmpty()) continue;
                int color = keyColor;
                int label = labelColor;
                char c = key.code;
                // The checks run from the best mark down, so a letter in both correct and wrong
                // takes the correct colour.
                if (correct != null && correct.contains(c)) {
                    color = ContextCompat.getColor(getContext(), R.color.wordle_correct);
                } else if (misplaced != null && misplaced.contains(c)) {
                    color = ContextCompat.getColor(getContext(), R.color.wordle_present);
                } else if (wrong != null && wrong.contains(c)) {
                    color = ContextCompat.getColor(getContext(), R.color.wordle_absent);
                } else if (!Character.isLetter(c)) {
                    continue;
                }
                // Any mark colour gets a white label, but a mark colour equal to keyColor keeps
                // labelColor.
                if (color != keyColor) label = Color.WHITE;
                paint.setColor(color);
                canvas.drawRoundRect(key.rect, radius, radius, paint);
                labelPaint.setColor(label);
                labelPaint.setTextSize(key.rect.height() * 0.42f);
                // ascent is negative, so this centres the glyph box: with ascent -40 and descent
                // 10 the baseline lands 15 px below the rect's centre.
                float y = key.rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
                canvas.drawText(key.label, key.rect.centerX(), y, labelPaint);
            }
        }
    }
}
