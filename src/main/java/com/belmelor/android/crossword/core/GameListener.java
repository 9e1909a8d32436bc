/*
 * Callbacks from Game to the screen: a selection change comes as wordSelected followed by
 * cellSelected, solving as wordSolved, and after the last word, gameOver.
 */
package com.belmelor.android.crossword.core;

/**
 * Game events, called on the thread that drives the {@link Game} (the UI thread).
 */
public interface GameListener {
    void wordSelected(Word word);

    void cellSelected(Cell cell);

    /**
     * @param allClean true when no letter of the word was revealed by a hint
     */
    void wordSolved(Word word, boolean allClean);

    void gameOver(Level level);
}
