/*
 * Supplies the concrete database. It creates the three tables on a fresh file, drops them for a
 * destructive rebuild, and hooks the invalidation tracker to the opened connection. It also hands
 * out one lazily built DAO instance per type. The CREATE statements must match the entity classes
 * column for column, because the DAO implementations look up row values by these column names.
 */
package com.belmelor.android.crossword.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room implementation of CrossDatabase (found by name at run time), in the form Room generates.
 */
public final class CrossDatabase_Impl extends CrossDatabase {
  /**
   * volatile, so the unsynchronized first check in levelDao sees a fully built instance written by
   * another thread.
   */
  private volatile LevelDao _levelDao;

  private volatile GenClueDao _genClueDao;

  private volatile WordleDao _wordleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 3 matches the @Database version. The two strings passed after the delegate
    // are the identity hashes RoomOpenHelper compares with the one stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // score and oldScore are TEXT, matching DbLevel's String fields. Booleans such as unlocked
        // are stored as INTEGER 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `level` (`levelName` TEXT NOT NULL, `score` TEXT, `oldScore` TEXT, `hints` INTEGER NOT NULL, `time` INTEGER NOT NULL, `unlocked` INTEGER NOT NULL, PRIMARY KEY(`levelName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gen_clue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT NOT NULL, `clue` TEXT NOT NULL, `lang` TEXT NOT NULL, `category` TEXT, `time` INTEGER NOT NULL, `disabled` INTEGER NOT NULL, `meta` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wordle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT NOT NULL, `time` INTEGER NOT NULL, `win` INTEGER NOT NULL DEFAULT 0, `try` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `level`");
        _db.execSQL("DROP TABLE IF EXISTS `gen_clue`");
        _db.execSQL("DROP TABLE IF EXISTS `wordle`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection and starts change tracking on it; observeScores in
        // CrossDatabase relies on this tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c7a1f0e2b9d84c3e8f6a5b4d3c2e1f03", "a3e9d1c5b7f2468e0d1c2b3a4f5e6d70");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables the tracker watches; a table left out here could not be observed by name.
    // The empty maps mean no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "level", "gen_clue", "wordle");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, then deletes every row of all three tables in one transaction, so
    // either all are cleared or none.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `level`");
      _db.execSQL("DELETE FROM `gen_clue`");
      _db.execSQL("DELETE FROM `wordle`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LevelDao levelDao() {
    if (_levelDao != null) {
      return _levelDao;
    }
    // The synchronized block checks again, so two threads racing past the first check still create
    // only one LevelDao.
    synchronized(this) {
      if (_levelDao == null) {
        _levelDao = new LevelDao_Impl(this);
      }
      return _levelDao;
    }
  }

  @Override
  public GenClueDao genClueDao() {
    if (_genClueDao != null) {
      return _genClueDao;
    }
    synchronized(this) {
      if (_genClueDao == null) {
        _genClueDao = new GenClueDao_Impl(this);
      }
      return _genClueDao;
    }
  }

  @Override
  public WordleDao wordleDao() {
    if (_wordleDao != null) {
      return _wordleDao;
    }
    synchronized(this) {
      if (_wordleDao == null) {
        _wordleDao = new WordleDao_Impl(this);
      }
      return _wordleDao;
    }
  }
}
