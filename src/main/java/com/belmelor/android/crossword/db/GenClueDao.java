/*
 * Declares the queries on gen_clue. word, clue and lang together identify a clue for lookups,
 * while id is the row key for replace, delete and time updates.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GenClueDao {
    @Query("SELECT count(*) FROM gen_clue WHERE lang = :lang")
    int count(String lang);

    @Query("SELECT * FROM gen_clue WHERE word = :word AND clue = :clue AND lang = :lang LIMIT 1")
    DbGenClue find(String word, String clue, String lang);

    @Query("SELECT * FROM gen_clue")
    List<DbGenClue> getAll();

    /** Clues the generator may use, least recently used first. */
    @Query("SELECT * FROM gen_clue WHERE lang = :lang AND disabled = 0 ORDER BY time")
    List<DbGenClue> getForGenerator(String lang);

    @Query("SELECT * FROM gen_clue WHERE category = :category")
    List<DbGenClue> getByCategory(String category);

    /**
     * With REPLACE, a clue whose id already exists overwrites that row; a clue with a null id adds
     * a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbGenClue clue);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbGenClue> clues);

    @Delete
    int delete(DbGenClue clue);

    @Query("DELETE FROM gen_clue")
    void deleteAll();

    /**
     * Changes only time and leaves every other column of the row as it is.
     */
    @Query("UPDATE gen_clue SET time = :time WHERE id = :id")
    void updateTime(long id, long time);
}
