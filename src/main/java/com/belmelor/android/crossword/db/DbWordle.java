/*
 * Room row of the wordle table; insertWordleResult writes one per game.
 */
package com.belmelor.android.crossword.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One finished Wordle game: the word, when it ended, 1 for a win, and the row it ended on
 * (-1 once the stats were reset).
 */
@Entity(tableName = "wordle")
public class DbWordle {
    @PrimaryKey(autoGenerate = true)
    public Long id;

    public String word = "";

    public long time;

    public long win;

    /**
     * The column is named try, while the Java field is tries.
     */
    @ColumnInfo(name = "try")
    public long tries;

    public DbWordle() {
    }

    public DbWordle(String word, long time, long win, long tries) {
        this.word = word;
        this.time = time;
        this.win = win;
        this.tries = tries;
    }
}
