/*
 * Holds one grid square's state: the entered letter, the expected answer, lock and cursor flags, a
 * drawing state, and its column and row. A square can belong to two words. Level links word and
 * secondWord when it builds the grid, and Game swaps them through makePrimary so that the word
 * being played sits in word. The setters for word links and selection are package-private, so only
 * the core classes can change them.
 */
package com.belmelor.android.crossword.core;

/**
 * One letter square. word is the word the cell was last selected in, secondWord the crossing
 * word (null when none).
 */
public class Cell {
    private Word word;
    private Word secondWord;
    /**
     * A Character, so that null means nothing was entered; a space also counts as empty in
     * isEmpty.
     */
    private Character letter;
    private char answer;
    private boolean locked;
    private boolean selected;
    private CellState state = CellState.Normal;
    private int x;
    private int y;

    public Cell(Word word) {
        this.word = word;
    }

    Cell(Word word, int x, int y, char answer) {
        this(word);
        this.x = x;
        this.y = y;
        this.answer = answer;
    }

    public Word getWord() {
        return word;
    }

    public Word getSecondWord() {
        return secondWord;
    }

    void setSecondWord(Word secondWord) {
        this.secondWord = secondWord;
    }

    /**
     * Makes w the cell's word, the other one becoming secondWord.
     */
    void makePrimary(Word w) {
        // Does nothing when w is already word or is neither of the two words.
        if (secondWord == w) {
            secondWord = word;
            word = w;
        }
    }

    public Character getLetter() {
        return letter;
    }

    public void setLetter(Character letter) {
        this.letter = letter;
    }

    public char getAnswer() {
        return answer;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * True for the cursor cell.
     */
    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CellState getState() {
        return state;
    }

    public void setState(CellState state) {
        this.state = state;
    }

    /**
     * Column.
     */
    public int getX() {
        return x;
    }

    /**
     * Row.
     */
    public int getY() {
        return y;
    }

    public boolean isEmpty() {
        return letter == null || letter == ' ';
    }

    public boolean isCorrect() {
        // The entered letter is upper-cased before the comparison but answer is not, so answer
        // must already be upper case to match.
        return letter != null && Character.toUpperCase(letter) == answer;
    }

    /**
     * Number of the word that starts here, 0 when none does.
     */
    public int getNumber() {
        // A cell starts a word when it is that word's first cell. word is tried before secondWord,
        // so a square that starts two words reports word's id.
        if (word != null && word.getCells().indexOf(this) == 0) return word.getId();
        if (secondWord != null && secondWord.getCells().indexOf(this) == 0) return secondWord.getId();
        return 0;
    }
}
