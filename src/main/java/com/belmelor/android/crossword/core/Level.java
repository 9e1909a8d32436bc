/*
 * Turns LevelData into a playable grid and back. buildLevel copies the fields and makes a Word
 * from each across and down entry, keeping that entry alongside it in the same order. It lays the
 * words into a grid that shares one Cell wherever two words cross, numbers any unnumbered words,
 * then restores each word's letters and locks. toLevelData reverses this, taking each word's
 * entered value and lock string and adding solved counts and a percentage. Game reads the words
 * and grid and writes time and hints through the setters.
 */
package com.belmelor.android.crossword.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A playable crossword: words, the grid built from them (grid[row][column], null where no letter
 * goes) and the progress (letters, locks, time, hints).
 */
public class Level {
    private String name;
    private String file;
    private final String category;
    private String info;
    private String keyboard;
    private boolean arrow;
    /**
     * -1 stands for no difficulty, which LevelData holds as null.
     */
    private int difficulty = -1;
    private final List<Word> words = new ArrayList<>();
    private final List<Word> wordsAcross = new ArrayList<>();
    private final List<Word> wordsDown = new ArrayList<>();
    private Cell[][] grid;
    private int rows;
    private int cols;
    private int hintUsed;
    private int seconds;
    private int oldScore = -1;
    private LevelInfo nextLevel;
    /**
     * The hint sets are copied in from LevelData and copied out again, so they are never shared
     * with it.
     */
    private Set<String> hintWord = new HashSet<>();
    private Set<String> hintLetter = new HashSet<>();

    private Level(String category) {
        this.category = category;
    }

    public static String getFullName(String category, String file) {
        return category + "_" + file;
    }

    /**
     * Builds the grid from the words and puts back the saved letters, locks, time and hints.
     */
    public static Level buildLevel(LevelData data, String category) {
        Level level = new Level(category);
        level.name = data.name;
        level.file = data.file;
        level.info = data.info;
        level.keyboard = data.keyboard;
        level.arrow = data.arrow;
        level.difficulty = data.difficulty == null ? -1 : data.difficulty;
        level.seconds = data.seconds;
        level.hintUsed = data.hintUsed;
        level.nextLevel = data.nextLevel;
        if (data.hintWord != null) level.hintWord.addAll(data.hintWord);
        if (data.hintLetter != null) level.hintLetter.addAll(data.hintLetter);

        // saved holds each WordData at the same index as its Word in words, because addWords adds
        // to both lists together. restore pairs them by that index.
        List<WordData> saved = new ArrayList<>();
        addWords(level, data.across, Word.ACROSS, level.wordsAcross, saved);
        addWords(level, data.down, Word.DOWN, level.wordsDown, saved);
        // The grid has to exist before restore, which works through each word's cells.
        level.buildGrid();
        for (int i = 0; i < level.words.size(); i++) {
            restore(level.words.get(i), saved.get(i));
        }
        return level;
    }

    private static void addWords(Level level, WordData[] list, int direction, List<Word> target,
                                 List<WordData> saved) {
        if (list == null) return;
        for (WordData wd : list) {
            // Entries that are null or have no answer are dropped from every list and never reach
            // the grid.
            if (wd == null || wd.word == null || wd.word.isEmpty()) continue;
            Word w = new Word(wd.x, wd.y, direction, wd.word, wd.clue);
            w.setId(wd.id);
            w.setKeys(wd.keys);
            target.add(w);
            level.words.add(w);
            saved.add(wd);
        }
    }

    private void buildGrid() {
        // In arrow levels the clue square sits one cell before the word: left of an across word,
        // above a down word.
        int offset = arrow ? 1 : 0;
        for (Word w : words) {
            int len = w.getAnswer().length();
            // The size is the furthest reach of any word. Example: an across word of length 4 at x
            // = 2 needs 6 columns, while a down word at x = 2 needs 3.
            cols = Math.max(cols, w.isAcross() ? w.getX() + len : w.getX() + 1);
            rows = Math.max(rows, w.isAcross() ? w.getY() + 1 : w.getY() + len);
        }
        // Squares that no word covers stay null.
        grid = new Cell[rows][cols];
        for (Word w : words) {
            String answer = w.getAnswer();
            for (int i = 0; i < answer.length(); i++) {
                int x = w.isAcross() ? w.getX() + i : w.getX();
                int y = w.isAcross() ? w.getY() : w.getY() + i;
                Cell cell = grid[y][x];
                // A square held only by a clue square is replaced by a letter cell. A square that
                // already has a letter cell gains the word as secondWord, and a third word through
                // it is not linked, though that word still lists the cell.
                if (cell == null || cell instanceof ClueCell) {
                    cell = new Cell(w, x, y, answer.charAt(i));
                    grid[y][x] = cell;
                } else if (cell.getSecondWord() == null) {
                    cell.setSecondWord(w);
                }
                // The same Cell object goes into each crossing word's list, so a letter typed in
                // one word shows in the other.
                w.getCells().add(cell);
            }
            if (arrow) {
                int cx = w.isAcross() ? w.getX() - offset : w.getX();
                int cy = w.isAcross() ? w.getY() : w.getY() - offset;
                // A word on the top or left edge gets no clue square. A clue square is placed only
                // on a still-empty square; one that already holds a letter cell is left alone.
                if (cx >= 0 && cy >= 0) {
                    Cell clue = grid[cy][cx];
                    if (clue == null) grid[cy][cx] = new ClueCell(w, cx, cy);
                    else if (clue instanceof ClueCell && clue.getSecondWord() == null) clue.setSecondWord(w);
                }
            }
        }
        numberWords();
    }

    /**
     * Words without a number get the usual one: cells that start a word are counted row by row.
     */
    private void numberWords() {
        // For each word without an id, n counts, row by row, the squares where any word starts, up
        // to and including this word's own start; that count becomes its number. Example: with
        // starts at (0,0), (3,0) and (0,2), the word at (0,2) gets 3. Two words starting on one
        // square count it once and share the number.
        for (Word w : words) {
            if (w.getId() > 0) continue;
            int n = 0;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    boolean starts = false;
                    for (Word o : words) {
                        if (o.getX() == x && o.getY() == y) starts = true;
                    }
                    if (starts) n++;
                    if (w.getX() == x && w.getY() == y) w.setId(n);
                }
            }
        }
    }

    private static void restore(Word w, WordData wd) {
        List<Cell> cells = w.getCells();
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            // A space in savedValue, or a value shorter than the word, leaves the cell empty;
            // letters are upper-cased. Because crossing words share cells, the word restored later
            // writes the shared square last.
            if (wd.savedValue != null && i < wd.savedValue.length() && wd.savedValue.charAt(i) != ' ') {
                cell.setLetter(Character.toUpperCase(wd.savedValue.charAt(i)));
            }
            // meta holds '1' for each locked cell; any other character leaves the cell unlocked.
            if (wd.meta != null && i < wd.meta.length() && wd.meta.charAt(i) == '1') {
                cell.setLocked(true);
            }
        }
    }

    /**
     * A copy of the level and its progress, safe to write on another thread.
     */
    public synchronized LevelData toLevelData() {
        LevelData data = new LevelData();
        data.name = name;
        data.file = file;
        data.info = info;
        data.keyboard = keyboard;
        data.arrow = arrow;
        data.difficulty = difficulty < 0 ? null : difficulty;
        data.seconds = seconds;
        data.hintUsed = hintUsed;
        // The hint sets are copied, so later changes to the level do not reach the snapshot.
        data.hintWord = new HashSet<>(hintWord);
        data.hintLetter = new HashSet<>(hintLetter);
        data.across = toWordData(wordsAcross);
        data.down = toWordData(wordsDown);
        int solvedCount = getSolvedCount();
        data.solvedCount = solvedCount;
        // Integer division rounds down: 2 of 3 words solved gives 66.
        data.percentage = words.isEmpty() ? 0 : solvedCount * 100 / words.size();
        data.solved = isSolved();
        return data;
    }

    private static WordData[] toWordData(List<Word> list) {
        WordData[] result = new WordData[list.size()];
        for (int i = 0; i < result.length; i++) {
            Word w = list.get(i);
            WordData wd = WordData.fromWord(w);
            wd.savedValue = w.getEnteredValue();
            wd.meta = w.getMeta();
            result[i] = wd;
        }
        return result;
    }

    public int getSolvedCount() {
        int n = 0;
        for (Word w : words) {
            if (w.isSolved()) n++;
        }
        return n;
    }

    /**
     * Every word solved.
     */
    public boolean isSolved() {
        // A level with no words never counts as solved.
        return !words.isEmpty() && getSolvedCount() == words.size();
    }

    /**
     * Puts every answer in the grid (a level solved on another device).
     */
    public synchronized void makeSolved() {
        // Only letters are set; locks, time and hint counts stay as they were.
        for (Word w : words) {
            for (Cell cell : w.getCells()) {
                cell.setLetter(cell.getAnswer());
            }
        }
    }

    /**
     * Adds a hint's price to the hints used.
     */
    public void onHint(int penalty) {
        // hintUsed adds up penalties, not the number of hints.
        hintUsed += penalty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCategory() {
        return category;
    }

    public String getFullName() {
        return getFullName(category, file);
    }

    public String getFullName(String category) {
        return getFullName(category, file);
    }

    public String getInfo() {
        return info;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public boolean isArrow() {
        return arrow;
    }

    public boolean isDaily() {
        // The category "daily" marks daily puzzles, and "generator" below marks generated ones.
        return "daily".equals(category);
    }

    public boolean isGenerated() {
        return "generator".equals(category);
    }

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * The live list is returned, with across words first and then down words.
     */
    public List<Word> getWords() {
        return words;
    }

    public List<Word> getWordsAcross() {
        // The across and down lists are returned as read-only views, unlike getWords.
        return Collections.unmodifiableList(wordsAcross);
    }

    public List<Word> getWordsDown() {
        return Collections.unmodifiableList(wordsDown);
    }

    public Cell[][] getGrid() {
        return grid;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public int getHintUsed() {
        return hintUsed;
    }

    public void setHintUsed(int hintUsed) {
        this.hintUsed = hintUsed;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getOldScore() {
        return oldScore;
    }

    public void setOldScore(int oldScore) {
        this.oldScore = oldScore;
    }

    public LevelInfo getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(LevelInfo nextLevel) {
        this.nextLevel = nextLevel;
    }

    /**
     * The live sets are returned, so callers change the level's own sets.
     */
    public Set<String> getHintWord() {
        return hintWord;
    }

    public Set<String> getHintLetter() {
        return hintLetter;
    }
}
