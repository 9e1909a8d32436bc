/*
 * Wraps the three DAOs behind one set of helpers: level results keyed by "category_file",
 * generator clues per language, and Wordle games. Score totals, category grouping and the change
 * stream all read the whole level table and filter by name prefix in Java. Read-then-write steps
 * such as saveScore and makeUnlocked run in a transaction, so no other write can land between the
 * read and the insert.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Database;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import ads.LevelCategories;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The app's Room database (file app_data.db, built in AppModule): level results, generator clues
 * and Wordle games. The methods below are what the screens call on it directly.
 */
@Database(entities = {DbLevel.class, DbGenClue.class, DbWordle.class}, version = 3)
public abstract class CrossDatabase extends RoomDatabase {

    public abstract LevelDao levelDao();

    public abstract GenClueDao genClueDao();

    public abstract WordleDao wordleDao();

    // ---- levels

    public DbLevel getLevelInfo(String fullName) {
        return levelDao().getByLevel(fullName);
    }

    public List<DbLevel> getAllLevels() {
        return levelDao().getAll();
    }

    /**
     * Levels grouped by the category before the first "_" of their name; each level category
     * has a key, with an empty list where nothing is stored.
     */
    public Map<String, List<DbLevel>> getResultsByCategory() {
        // LinkedHashMap keeps the default categories first, in their given order. Any category
        // found only in stored names is appended after them.
        Map<String, List<DbLevel>> result = new LinkedHashMap<>();
        for (DbCategory category : LevelCategories.getDefaultCategories()) {
            result.put(category.id, new ArrayList<>());
        }
        for (DbLevel level : getAllLevels()) {
            // Names without an underscore have no category and are skipped. For "animals_12" the
            // key is "animals", cut at the first underscore.
            int i = level.levelName.indexOf('_');
            if (i < 0) continue;
            String category = level.levelName.substring(0, i);
            List<DbLevel> list = result.get(category);
            if (list == null) {
                list = new ArrayList<>();
                result.put(category, list);
            }
            list.add(level);
        }
        return result;
    }

    public long getTotalScore() {
        return sumScores(getAllLevels(), null);
    }

    public long getCategoryScore(String categoryId) {
        // The trailing underscore keeps a category from matching longer ones: prefix "ab_" counts
        // "ab_3" but not "abc_3".
        return sumScores(getAllLevels(), categoryId + "_");
    }

    private static long sumScores(List<DbLevel> levels, String prefix) {
        long sum = 0;
        for (DbLevel level : levels) {
            // Unsolved levels (null score) and scores that fail to parse add nothing. A null
            // prefix sums every level.
            Integer score = level.getRealScore();
            if (score != null && (prefix == null || level.levelName.startsWith(prefix))) {
                sum += score;
            }
        }
        return sum;
    }

    /**
     * Stores a solved level's score, hints and time; unlocked and oldScore stay.
     */
    public void saveScore(String fullName, long score, int hints, int seconds) {
        runInTransaction(() -> {
            // The new row starts from the given values, then takes unlocked and oldScore from the
            // stored row. Solving again therefore never relocks a level or drops its kept old
            // score.
            DbLevel stored = levelDao().getByLevel(fullName);
            DbLevel level = new DbLevel(fullName, score, hints, seconds);
            if (stored != null) {
                level.unlocked = stored.unlocked;
                level.oldScore = stored.oldScore;
            }
            levelDao().insert(level);
        });
    }

    public void updateScores(List<DbLevel> levels) {
        levelDao().insertAll(levels);
    }

    public void makeUnlocked(String fullName) {
        runInTransaction(() -> {
            DbLevel level = levelDao().getByLevel(fullName);
            if (level == null) {
                // A level with no row yet gets one with a null score, so it becomes unlocked
                // without counting as solved or adding to any total.
                level = new DbLevel(fullName, null, 0, 0L);
            }
            level.unlocked = true;
            levelDao().insert(level);
        });
    }

    public void renameScore(String from, String to) {
        levelDao().rename(from, to);
    }

    public void clearAllSolved() {
        levelDao().deleteAll();
    }

    /**
     * All stored levels now and again after each change of the level table.
     */
    public Observable<List<DbLevel>> observeScores() {
        return Observable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer("level") {
                @Override
                public void onInvalidated(Set<String> tables) {
                    if (!emitter.isDisposed()) emitter.onNext(getAllLevels());
                }
            };
            // The observer is added before the first emission, so a change made while the first
            // list is read still triggers another one. Disposing the stream removes the observer.
            getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> getInvalidationTracker().removeObserver(observer));
            emitter.onNext(getAllLevels());
        });
    }

    // ---- generator clues

    public int getCluesCount(String lang) {
        return genClueDao().count(lang);
    }

    public DbGenClue getGeneratorClue(String word, String clue, String lang) {
        return genClueDao().find(word, clue, lang);
    }

    public boolean deleteGenClue(DbGenClue clue) {
        return genClueDao().delete(clue) > 0;
    }

    public void saveClueForGenerator(DbGenClue clue) {
        genClueDao().insert(clue);
    }

    public void saveCluesForGenerator(List<DbGenClue> clues) {
        genClueDao().insertAll(clues);
    }

    public List<DbGenClue> getAllGenClues() {
        return genClueDao().getAll();
    }

    public List<DbGenClue> loadCluesForGenerator(String lang) {
        return genClueDao().getForGenerator(lang);
    }

    public void deleteAllGenClues() {
        genClueDao().deleteAll();
    }

    /**
     * Inserts the clue, or replaces the stored row with the same id.
     */
    public void updateGenClue(DbGenClue clue) {
        genClueDao().insert(clue);
    }

    /**
     * Marks the clues of a generated crossword as used now.
     */
    public void updateGeneratorCluesTime(List<DbGenClue> clues) {
        // One timestamp is taken before the transaction, so every clue of the crossword gets the
        // same time.
        long now = System.currentTimeMillis();
        runInTransaction(() -> {
            for (DbGenClue clue : clues) {
                // Clues never stored have a null id and are skipped, since there is no row to
                // update.
                if (clue.id != null) genClueDao().updateTime(clue.id, now);
            }
        });
    }

    /**
     * Clues the user changed in one level, stored under the level's full name as category.
     */
    public List<DbGenClue> getEditedCluesByLevel(String category, String file) {
        // Builds the same "category_file" key that DbLevel uses for its level name.
        return genClueDao().getByCategory(category + "_" + file);
    }

    // ---- Wordle

    public List<DbWordle> loadUsedWords(int count) {
        return wordleDao().getUsedWords(count);
    }

    public void insertWordleResult(String word, int tries, boolean win) {
        // Stores the end time as now and the outcome as 1 for a win or 0 for a loss.
        wordleDao().insert(new DbWordle(word, System.currentTimeMillis(), win ? 1 : 0, tries));
    }
}
