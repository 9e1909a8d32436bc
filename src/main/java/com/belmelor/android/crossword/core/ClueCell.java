/*
 * A locked square with a space answer that shows its word's clue in the requested language in
 * place of a letter; Game ignores taps on it.
 */
package com.belmelor.android.crossword.core;

/**
 * Square of an arrow level that holds the clue of the word starting next to it.
 */
public class ClueCell extends Cell {
    public ClueCell(Word word, int x, int y) {
        super(word, x, y, ' ');
        setLocked(true);
    }

    /**
     * The clue comes from getWord, so after Level gives this square a second word, that word's
     * clue is not reached here.
     */
    public String getClue(String language) {
        return getWord().getClue(language);
    }
}
