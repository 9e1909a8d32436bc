/*
 * Switches the play screen's inherited keyboard rows between three modes: the level's letters, a
 * selected word's own keys, and the solved-level keys. Every change except showLevelSolved ends in
 * applyLabels. applyLabels labels the hint key as exit when prefs say hints are off, hides the
 * level-list key in tutor mode, then calls layoutKeys. Only the level set is kept in letters, so
 * refresh can return from a word's keys to it. Until setPrefs runs, prefs is null and the hint
 * label is left as it is.
 */
package com.belmelor.android.crossword.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvevex.games.crosswords.spanish.R;

import java.util.ArrayList;
import java.util.List;

import ads.PreferenceSettings;
import input.CrossKeyboardView;

/**
 * The play screen's keyboard: the level's (or word's) letters, and after a solve the level list,
 * next level and exit keys.
 */
public class NewCustomKeyboardView extends CrossKeyboardView {

    private PreferenceSettings prefs;
    private String letters;
    /**
     * Once set it stays set, and applyLabels reads it on every keyboard change.
     */
    private boolean extraKeysHidden;

    public NewCustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefs(PreferenceSettings prefs) {
        this.prefs = prefs;
        applyLabels();
    }

    /** Level keyboard; null or empty gives the Spanish layout. */
    public void setKeyboard(String letters) {
        this.letters = letters;
        setLetters(letters);
        applyLabels();
    }

    /** A word's own keys, until another word with keys is selected. */
    public void setCustomKeyboard(String keys) {
        setLetters(keys);
        applyLabels();
    }

    /** Tutor mode: no level-list key. */
    public void hideExtraKeys() {
        extraKeysHidden = true;
        applyLabels();
    }

    /** Back to the level keyboard, e.g. after the level was reset. */
    public void refresh() {
        setKeyboard(letters);
    }

    /** The solved level's keys: level list, next level (when there is one) and exit. */
    public void showLevelSolved(boolean hasNext) {
        // Replaces all rows with one row of fresh keys without calling applyLabels, so these keys
        // keep the labels given here.
        rows.clear();
        List<Key> row = new ArrayList<>();
        row.add(new Key(KEY_MENU, getContext().getString(R.string.kb_levels)));
        if (hasNext) row.add(new Key(KEY_NEXT, getContext().getString(R.string.kb_next_level)));
        row.add(new Key(KEY_HINT, getContext().getString(R.string.kb_exit)));
        rows.add(row);
        layoutKeys();
    }

    // With hints off the hint key closes the level (PlayPresenter), so it is labelled so.
    private void applyLabels() {
        Key hint = findKey(KEY_HINT);
        if (hint != null && prefs != null && !prefs.isHintOnKeyboard()) {
            hint.label = getContext().getString(R.string.kb_exit);
        }
        Key menu = findKey(KEY_MENU);
        if (menu != null) menu.visible = !extraKeysHidden;
        layoutKeys();
    }
}
