/*
 * Room row of the gen_clue table. word, clue and lang default to empty strings because their
 * columns are NOT NULL, while category may stay null.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A word and its clue for the generator. meta 1 marks a favourite; a disabled clue is left out
 * of generated crosswords; time is when the clue was last used in one.
 */
@Entity(tableName = "gen_clue")
public class DbGenClue {
    /**
     * Long rather than long: it is null until the row is stored, which lets the insert bind NULL
     * and have SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public Long id;

    public String word = "";

    public String clue = "";

    public String lang = "";

    public String category;

    public long time;

    public boolean disabled;

    public long meta;

    public DbGenClue() {
    }

    public DbGenClue(String word, String clue, String lang) {
        this.word = word;
        this.clue = clue;
        this.lang = lang;
    }

    public boolean isFavorite() {
        return meta == 1;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
