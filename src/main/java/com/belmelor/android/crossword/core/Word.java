/*
 * Models one grid word: a fixed start cell, a direction and an upper-cased answer. It also holds
 * state the game sets later: the clue number, the user-edited clue, an own keyboard, the paid
 * sound hint, the selection and the list of cells it covers. The solved, complete, entered-text
 * and lock-string checks all walk that cell list in the order cells were added. Equality stays
 * Object's identity.
 */
package com.belmelor.android.crossword.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A word of the grid. Equality is identity: list header rows share the position of real words.
 */
public class Word {
    public static final int ACROSS = 0;
    public static final int DOWN = 1;

    private final int x;
    private final int y;
    private final int direction;
    private final String answer;
    private final String clue;
    private int id;
    private String userClue;
    private String keys;
    private boolean sound;
    private boolean selected;
    /**
     * Filled from outside through getCells, which returns this live list itself.
     */
    private final List<Cell> cells = new ArrayList<>();

    /**
     * @param x         column of the first letter
     * @param y         row of the first letter
     * @param direction {@link #ACROSS} or {@link #DOWN}
     * @param answer    the solution, null for list header rows
     */
    public Word(int x, int y, int direction, String answer, String clue) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        // Null becomes the empty string, so header rows need no null checks. Locale.ROOT keeps
        // upper-casing independent of the device language; under a Turkish locale, for example,
        // 'i' would otherwise become a dotted capital.
        this.answer = answer == null ? "" : answer.toUpperCase(Locale.ROOT);
        this.clue = clue;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isAcross() {
        return direction == ACROSS;
    }

    public String getAnswer() {
        return answer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The clue the user edited, else the level's clue. One clue is kept per level, whatever the
     * language.
     */
    public String getClue(String language) {
        return userClue != null ? userClue : clue;
    }

    /**
     * The level's own clue, whatever the user edited.
     */
    String getLevelClue() {
        return clue;
    }

    public String getUserClue() {
        return userClue;
    }

    public void setUserClue(String userClue) {
        this.userClue = userClue;
    }

    /**
     * Letters of this word's own keyboard, null for the level keyboard.
     */
    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    /**
     * True once the sound hint was paid for this word.
     */
    public boolean getSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * True for the word being played.
     */
    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Cell> getCells() {
        return cells;
    }

    /**
     * Every cell holds its answer letter.
     */
    public boolean isSolved() {
        // A word with no cells, such as a header row, never counts as solved.
        if (cells.isEmpty()) return false;
        for (Cell cell : cells) {
            if (!cell.isCorrect()) return false;
        }
        return true;
    }

    public boolean isComplete() {
        // Checks only that each cell is not empty; with no cells at all it returns true, unlike
        // isSolved.
        for (Cell cell : cells) {
            if (cell.isEmpty()) return false;
        }
        return true;
    }

    /**
     * The letters entered so far, a blank as ' '.
     */
    public String getEnteredValue() {
        StringBuilder sb = new StringBuilder(cells.size());
        for (Cell cell : cells) {
            // Example: cells holding c, a, nothing and t give "CA T". There is one character per
            // cell, so the length always equals the cell count.
            sb.append(cell.isEmpty() ? ' ' : Character.toUpperCase(cell.getLetter()));
        }
        return sb.toString();
    }

    /**
     * Per cell '1' when locked, ' ' when not.
     */
    String getMeta() {
        StringBuilder sb = new StringBuilder(cells.size());
        for (Cell cell : cells) {
            // Example: a three-cell word whose middle cell alone is locked gives " 1 ".
            sb.append(cell.getLocked() ? '1' : ' ');
        }
        return sb.toString();
    }
}
