/*
 * Game reads these on every selection, key and check, so a change takes effect at once. A null
 * GameSettings makes Game treat every option as off.
 */
package com.belmelor.android.crossword.core;

/**
 * Gameplay options that drive the cursor, locking and clearing in {@link Game}.
 */
public interface GameSettings {
    boolean isSkipFilledSquaresOnKeyEnter();

    boolean isSelectFirstEmptyCellOnWordSelection();

    boolean isJumpToNextWordAtTheEnd();

    boolean isJumpToFirstEmptyInWordEnd();

    boolean isLockSolvedWords();

    boolean isClearBadWord();

    boolean isCustomKeyboard();
}
