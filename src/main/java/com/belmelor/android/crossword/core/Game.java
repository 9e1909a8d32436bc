/*
 * Drives a level in play. The constructor rebuilds solvedWords and hinted from the level's saved
 * state, so restored progress still counts as solved or hinted. Every selection goes through
 * select, which unhighlights the old word, highlights the new one, makes it primary in each of its
 * cells, then places the cursor. Typing runs onKey, then check and checkWord, then advance. Time
 * is a start mark: startTime sets it, each user action calls tick to bank whole seconds into the
 * level, and stopTime banks the rest and clears it.
 */
package com.belmelor.android.crossword.core;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ads.SoundPlayer;
import input.CrossKeyboardView;

/**
 * Plays a {@link Level}: selection and cursor, typing, checking words, hints and the timer. Tells
 * the listener of each change; every call comes from the UI thread.
 */
public class Game {
    private final Level level;
    private final GameSettings settings;
    private final GameListener listener;
    private Cell selected;
    private Word selectedWord;
    /** Words already reported solved. */
    private final Set<Word> solvedWords = new HashSet<>();
    /** Cells whose letter a hint gave. */
    private final Set<Cell> hinted = new HashSet<>();
    private boolean over;
    /**
     * -1 means the clock is stopped. Otherwise it is an elapsedRealtime mark that moves forward by
     * each banked second.
     */
    private long startedAt = -1;

    public Game(Level level, GameSettings settings, GameListener listener, SoundPlayer soundPlayer) {
        this.level = level;
        this.settings = settings;
        this.listener = listener;
        for (Word w : level.getWords()) {
            if (w.isSolved()) {
                solvedWords.add(w);
            } else {
                // a locked cell of an unsolved word was given by a hint
                for (Cell cell : w.getCells()) {
                    if (cell.getLocked()) hinted.add(cell);
                }
            }
        }
        // A level that is already solved takes no keys or hints.
        over = level.isSolved();
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The cursor cell, null before any selection.
     */
    public Cell getSelected() {
        return selected;
    }

    public Word getSelectedWord() {
        return selectedWord;
    }

    public void selectWord(Word word) {
        select(word, null);
    }

    /**
     * A tap on a cell: on the cursor cell it turns to the crossing word, inside the selected word
     * it moves the cursor, elsewhere it selects the cell's word.
     */
    public void selectCell(Cell cell) {
        // Clue squares and cells with no word can never hold the cursor.
        if (cell == null || cell instanceof ClueCell || cell.getWord() == null) return;
        // Tapping the cursor cell again switches to the crossing word and keeps the cursor on that
        // cell.
        if (cell == selected && cell.getSecondWord() != null) {
            select(cell.getSecondWord(), cell);
        } else if (selectedWord != null && (cell.getWord() == selectedWord || cell.getSecondWord() == selectedWord)) {
            // The cell lies in the current word under either link, so only the cursor moves and
            // the direction stays.
            select(selectedWord, cell);
        } else {
            select(cell.getWord(), cell);
        }
    }

    public void selectNext() {
        selectNext(true);
    }

    /**
     * Selects the word after the selected one (the first word when none is), passing over solved
     * words when skipSolved is set and an unsolved one is left.
     */
    public void selectNext(boolean skipSolved) {
        step(1, skipSolved);
    }

    public void selectPrev() {
        step(-1, true);
    }

    private void step(int dir, boolean skipSolved) {
        List<Word> words = level.getWords();
        if (words.isEmpty()) return;
        int n = words.size();
        // With no selection, start sits just before the first word when going forward (-1) and at
        // 0 when going back, so step(-1) lands on the last word: floorMod(0 - 1, n) = n - 1.
        int start = selectedWord == null ? (dir > 0 ? -1 : 0) : words.indexOf(selectedWord);
        // The default target is the plain neighbour, and it stays when every word is solved.
        // Example: n = 5, selected index 4, dir 1 gives index 0.
        Word target = words.get(Math.floorMod(start + dir, n));
        if (skipSolved) {
            // i runs up to n so the scan wraps and reaches the selected word itself last. Example:
            // from index 2 of 5 with dir 1 it checks 3, 4, 0, 1, 2.
            for (int i = 1; i <= n; i++) {
                Word w = words.get(Math.floorMod(start + dir * i, n));
                if (!w.isSolved()) {
                    target = w;
                    break;
                }
            }
        }
        select(target, null);
    }

    private void select(Word word, Cell cursor) {
        if (word == null || word.getCells().isEmpty()) return;
        tick();
        if (selectedWord != null) {
            selectedWord.setSelected(false);
            // All of the old word's cells go back to Normal, the shared crossing cells included.
            for (Cell c : selectedWord.getCells()) c.setState(CellState.Normal);
        }
        selectedWord = word;
        word.setSelected(true);
        for (Cell c : word.getCells()) {
            // makePrimary puts the selected word into each cell's word slot, and later taps on
            // these cells read it through getWord.
            c.makePrimary(word);
            c.setState(CellState.Highlighted);
        }
        if (cursor == null) {
            cursor = word.getCells().get(0);
            // The first empty unlocked cell is used only when the setting is on; without it, or in
            // a word with no such cell, the cursor starts on the first cell.
            if (settings != null && settings.isSelectFirstEmptyCellOnWordSelection()) {
                Cell empty = firstEmpty(word);
                if (empty != null) cursor = empty;
            }
        }
        // wordSelected always fires before the cellSelected that moveCursor sends.
        if (listener != null) listener.wordSelected(word);
        moveCursor(cursor);
    }

    private void moveCursor(Cell cell) {
        if (selected != null) {
            selected.setSelected(false);
            // Only a cell still drawn as Selected is reset: it falls back to Highlighted inside
            // the selected word and to Normal outside it.
            if (selected.getState() == CellState.Selected) {
                selected.setState(selectedWord.getCells().contains(selected) ? CellState.Highlighted : CellState.Normal);
            }
        }
        selected = cell;
        cell.setSelected(true);
        cell.setState(CellState.Selected);
        if (listener != null) listener.cellSelected(cell);
    }

    private static Cell firstEmpty(Word word) {
        for (Cell c : word.getCells()) {
            // Locked empty cells are passed over, since typing cannot fill them.
            if (c.isEmpty() && !c.getLocked()) return c;
        }
        return null;
    }

    /**
     * A letter (or ' ' for a blank) goes into the cursor cell unless it is locked, then the words
     * through it are checked and the cursor moves on; '_' erases backwards.
     */
    public void onKey(char c) {
        if (selected == null || over) return;
        tick();
        if (c == CrossKeyboardView.KEY_ERASE) {
            erase();
            return;
        }
        Cell cell = selected;
        if (!cell.getLocked()) {
            // A blank stores null rather than a space; letters are stored upper case.
            cell.setLetter(c == ' ' ? null : Character.toUpperCase(c));
            check(cell);
        }
        // The cursor moves on even from a locked cell, so typing steps over locks. Once the game
        // is over, the cursor stays where it is.
        if (!over) advance();
    }

    private void erase() {
        Cell cell = selected;
        List<Cell> cells = selectedWord.getCells();
        int i = cells.indexOf(cell);
        // On an empty or locked cell the cursor first steps back one cell, and that cell is
        // cleared instead. Example: an empty cursor in cell 3 moves to cell 2 and clears it if it
        // is filled and unlocked. In the first cell there is no step back.
        if ((cell.isEmpty() || cell.getLocked()) && i > 0) {
            cell = cells.get(i - 1);
            moveCursor(cell);
        }
        if (!cell.getLocked() && !cell.isEmpty()) {
            cell.setLetter(null);
            // The words are checked again, since clearing a letter can unsolve a word.
            check(cell);
        }
    }

    private void advance() {
        List<Cell> cells = selectedWord.getCells();
        boolean skipFilled = settings != null && settings.isSkipFilledSquaresOnKeyEnter();
        // Scans only forward from the cursor, skipping locked cells and, when skipFilled is set,
        // filled ones.
        for (int i = cells.indexOf(selected) + 1; i < cells.size(); i++) {
            Cell next = cells.get(i);
            if (!next.getLocked() && (!skipFilled || next.isEmpty())) {
                moveCursor(next);
                return;
            }
        }
        // end of the word
        Cell empty = firstEmpty(selectedWord);
        // At the word's end the cursor jumps back to the first free cell when that option is on.
        // Otherwise, if the word is full or solved and that option is on, it goes to the next
        // unsolved word. With neither, the cursor stays.
        if (empty != null && settings != null && settings.isJumpToFirstEmptyInWordEnd()) {
            moveCursor(empty);
        } else if ((empty == null || selectedWord.isSolved()) && settings != null && settings.isJumpToNextWordAtTheEnd()) {
            selectNext(true);
        }
    }

    /**
     * Moves the cursor one cell on (tutorial), to the next word at the word's end.
     */
    public void moveCurrentTutorCellForward() {
        if (selected == null) return;
        List<Cell> cells = selectedWord.getCells();
        int i = cells.indexOf(selected);
        // Unlike advance, this ignores locks and settings.
        if (i + 1 < cells.size()) {
            moveCursor(cells.get(i + 1));
        } else {
            selectNext(true);
        }
    }

    /**
     * Checks the words through the cell: newly solved ones are reported (and locked when set),
     * full but wrong ones cleared when set; the last solved word ends the game.
     */
    private void check(Cell cell) {
        checkWord(cell.getWord());
        checkWord(cell.getSecondWord());
        // Both crossing words are checked before the level, so a last letter that solves two words
        // reports both before gameOver.
        if (!over && level.isSolved()) {
            over = true;
            stopTime();
            if (listener != null) listener.gameOver(level);
        }
    }

    private void checkWord(Word w) {
        if (w == null) return;
        if (w.isSolved()) {
            // add is false for a word already reported, so wordSolved fires once each time a word
            // becomes solved; a word that stops being solved is removed below and can be reported
            // again.
            if (solvedWords.add(w)) {
                boolean allClean = true;
                for (Cell c : w.getCells()) {
                    // A single hinted cell makes the whole word not clean.
                    if (hinted.contains(c)) allClean = false;
                    if (settings != null && settings.isLockSolvedWords()) c.setLocked(true);
                }
                if (listener != null) listener.wordSolved(w, allClean);
            }
        } else {
            solvedWords.remove(w);
            // Only a full but wrong word is cleared. Locked cells and cells that also belong to a
            // solved crossing word keep their letters.
            if (w.isComplete() && settings != null && settings.isClearBadWord()) {
                for (Cell c : w.getCells()) {
                    Word other = c.getWord() == w ? c.getSecondWord() : c.getWord();
                    if (!c.getLocked() && (other == null || !other.isSolved())) c.setLetter(null);
                }
            }
        }
    }

    /**
     * Reveals the cursor letter (letterOnly; the first wrong letter of the word when the cursor
     * one is right) or the whole selected word, locks it and charges the penalty to the level.
     * False when nothing was left to reveal.
     */
    public boolean hint(boolean letterOnly, int penalty) {
        if (selected == null || over) return false;
        tick();
        List<Cell> revealed = new ArrayList<>();
        // Collects every cell not holding its answer, empty ones included.
        for (Cell c : selectedWord.getCells()) {
            if (!c.isCorrect()) revealed.add(c);
        }
        if (letterOnly && !revealed.isEmpty()) {
            // A letter hint prefers the cursor cell when it is wrong, and otherwise takes the
            // first wrong cell in word order.
            Cell target = revealed.contains(selected) ? selected : revealed.get(0);
            revealed.clear();
            revealed.add(target);
        }
        if (revealed.isEmpty()) return false;
        for (Cell c : revealed) {
            c.setLetter(c.getAnswer());
            c.setLocked(true);
            hinted.add(c);
        }
        // The penalty is charged once per call, whether one cell or many are revealed.
        level.onHint(penalty);
        // Each revealed cell is checked so that solved words and the end of the game are reported.
        for (Cell c : revealed) check(c);
        // Only a letter hint on the cursor cell moves the cursor on, as typing that letter would.
        if (!over && letterOnly && revealed.get(0) == selected) advance();
        return true;
    }

    /**
     * Clears the letters entered (hinted and locked ones stay) after a reset, and shows the
     * selection again.
     */
    public void refreshGrid() {
        for (Word w : level.getWords()) {
            for (Cell c : w.getCells()) {
                // Locked cells keep their letters, both hinted ones and those of locked solved
                // words, so solved words are counted again from the grid below.
                if (!c.getLocked()) c.setLetter(null);
                c.setState(CellState.Normal);
                c.setSelected(false);
            }
        }
        solvedWords.clear();
        for (Word w : level.getWords()) {
            if (w.isSolved()) solvedWords.add(w);
        }
        over = level.isSolved();
        // The selection is dropped before select, so select has no old word to unhighlight and
        // places the cursor as it would for a new selection.
        Word w = selectedWord;
        selected = null;
        selectedWord = null;
        if (w != null) select(w, null);
    }

    public void startTime() {
        // Calling this while the clock runs keeps the earlier mark.
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime();
    }

    public void stopTime() {
        tick();
        // After this, tick does nothing until startTime is called again.
        startedAt = -1;
    }

    /**
     * Adds the whole seconds played since the last tick to the level.
     */
    private void tick() {
        if (startedAt < 0) return;
        // Only whole seconds are banked, and the mark moves by exactly that much, so the rest
        // carries over: 2500 ms adds 2 s and moves the mark 2000 ms, leaving 500 ms for the next
        // tick.
        long elapsed = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        if (elapsed > 0) {
            level.setSeconds(level.getSeconds() + (int) elapsed);
            startedAt += elapsed * 1000;
        }
    }
}
