/*
 * Plain Gson object for one word of a level file, holding both its puzzle definition and its saved
 * progress strings.
 */
package com.belmelor.android.crossword.core;

/**
 * A word as stored in level json: position, answer, clue and the saved progress.
 */
public class WordData {
    /** Clue number. */
    public int id;
    public int x;
    public int y;
    public String word;
    public String clue;
    /** Letters entered, a blank as ' '. */
    public String savedValue;
    /** Per cell '1' for a locked (hinted or solved) cell. */
    public String meta;
    public String keys;

    /**
     * Takes the level clue, not the user's. savedValue and meta are left null, and direction is
     * not stored; it follows from which LevelData array holds the result.
     */
    public static WordData fromWord(Word w) {
        WordData wd = new WordData();
        wd.id = w.getId();
        wd.x = w.getX();
        wd.y = w.getY();
        wd.word = w.getAnswer();
        wd.clue = w.getLevelClue();
        wd.keys = w.getKeys();
        return wd;
    }
}
