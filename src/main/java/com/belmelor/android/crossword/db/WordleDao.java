/*
 * Room access to the wordle table of played words: insert with replace, newest-first listing by
 * time, a count, full deletion, and statistics.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface WordleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbWordle wordle);

    /**
     * -1 is the value getStats leaves out, so the stats clear while getUsedWords still sees every
     * row.
     */
    @Query("UPDATE wordle SET try = -1")
    void resetStats();

    @Query("DELETE FROM wordle")
    void deleteAll();

    @Query("SELECT * FROM wordle ORDER by time DESC LIMIT :count")
    List<DbWordle> getUsedWords(int count);

    @Query("SELECT count(*) FROM wordle")
    int getUsedCount();

    @Query("SELECT * FROM wordle WHERE try != -1 ORDER by time DESC")
    List<DbWordle> getStats();
}
