/*
 * Room access to the level table: rows are read by level name or all at once, written with replace
 * on conflict, renamed in place, or all deleted.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LevelDao {
    @Query("SELECT * FROM level WHERE levelName = :levelName")
    DbLevel getByLevel(String levelName);

    @Query("SELECT * FROM level")
    List<DbLevel> getAll();

    /**
     * With REPLACE, a row that clashes on a unique key is deleted before the new one is written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbLevel level);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbLevel> levels);

    @Query("UPDATE OR REPLACE level SET levelName = :to WHERE levelName = :from")
    void rename(String from, String to);

    @Query("DELETE FROM level")
    void deleteAll();
}
