/*
 * Room row of the level table; scores are kept as text and read back as numbers through
 * getRealScore.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Stored result of one level, keyed by its full name ("category_file"). A null score means the
 * level is not solved; oldScore keeps the score a reset level had.
 */
@Entity(tableName = "level")
public class DbLevel {
    @PrimaryKey
    public String levelName = "";

    public String score;

    public String oldScore;

    public int hints;

    public long time;

    public boolean unlocked;

    public DbLevel() {
    }

    public DbLevel(String levelName, Long score, int hints, long time) {
        this.levelName = levelName;
        // A null score stays null rather than becoming the text "null", which keeps the level
        // unsolved.
        this.score = score == null ? null : String.valueOf(score);
        this.hints = hints;
        this.time = time;
    }

    public void setScore(long score) {
        this.score = String.valueOf(score);
    }

    public void setOldScore(long oldScore) {
        this.oldScore = String.valueOf(oldScore);
    }

    /**
     * The score as a number, null when the level has none.
     */
    public Integer getRealScore() {
        // Empty text, non-numeric text or a value beyond int range all give null, so callers treat
        // it as no score. Example: "120" gives 120, while "abc" gives null.
        if (score == null || score.isEmpty()) return null;
        try {
            return Integer.valueOf(score);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
