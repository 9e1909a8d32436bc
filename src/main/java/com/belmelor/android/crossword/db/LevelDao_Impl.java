/*
 * Implements LevelDao against a RoomDatabase. Writes go through one insertion adapter or two
 * shared prepared statements, each in its own transaction. Both reads go through a private query
 * helper that maps cursor rows to DbLevel objects. Statements are built once in the constructor
 * and reused, and every acquire is paired with a release in a finally block. Every public method
 * first asserts that it is not running inside a suspending transaction.
 */
package com.belmelor.android.crossword.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of LevelDao for the `level` table, in the form of WordleDao_Impl.
 */
public final class LevelDao_Impl implements LevelDao {
  private final RoomDatabase __db;

  /**
   * Fills the six placeholders of its INSERT OR REPLACE from a DbLevel, in the order of the
   * query's column list.
   */
  private final EntityInsertionAdapter<DbLevel> __insertionAdapterOfDbLevel;

  private final SharedSQLiteStatement __preparedStmtOfRename;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LevelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbLevel = new EntityInsertionAdapter<DbLevel>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `level` (`levelName`,`score`,`oldScore`,`hints`,`time`,`unlocked`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DbLevel value) {
        // Placeholders are 1-based and follow the column list: 1 levelName, 2 score, 3 oldScore, 4
        // hints, 5 time, 6 unlocked.
        stmt.bindString(1, value.levelName);
        // score and oldScore may be null, so they bind SQL NULL instead of a string.
        if (value.score == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.score);
        }
        if (value.oldScore == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.oldScore);
        }
        stmt.bindLong(4, value.hints);
        stmt.bindLong(5, value.time);
        // SQLite has no boolean type, so unlocked is stored as 1 or 0; query reads any non-zero
        // value back as true.
        stmt.bindLong(6, value.unlocked ? 1 : 0);
      }
    };
    this.__preparedStmtOfRename = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row already stored under the new name gives way.
        return "UPDATE OR REPLACE level SET levelName = ? WHERE levelName = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM level";
      }
    };
  }

  @Override
  public void insert(final DbLevel level) {
    __db.assertNotSuspendingTransaction();
    // The insert is committed only if setTransactionSuccessful is reached; if insert throws,
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbLevel.insert(level);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DbLevel> levels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure part way through leaves none of
      // the rows stored.
      __insertionAdapterOfDbLevel.insert(levels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void rename(final String from, final String to) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRename.acquire();
    // The SQL names the new value first, so the binds run opposite to the parameters: to fills
    // slot 1 and from fills slot 2.
    _stmt.bindString(1, to);
    _stmt.bindString(2, from);
    try {
      __db.beginTransaction();
      try {
        // If from matches no row, nothing changes and no error is raised.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release hands the shared statement back for reuse; it sits in the outer finally so it runs
      // even when the transaction throws.
      __preparedStmtOfRename.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DbLevel getByLevel(final String levelName) {
    final String _sql = "SELECT * FROM level WHERE levelName = ?";
    // Takes a pooled query with one argument slot; query releases it when it is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (levelName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, levelName);
    }
    final List<DbLevel> _result = query(_statement);
    // No match gives null, and when several rows match only the first in cursor order is returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<DbLevel> getAll() {
    // This query has no bind arguments; an empty table gives an empty list, never null.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM level", 0));
  }

  private List<DbLevel> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfLevelName = CursorUtil.getColumnIndexOrThrow(_cursor, "levelName");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfOldScore = CursorUtil.getColumnIndexOrThrow(_cursor, "oldScore");
      final int _cursorIndexOfHints = CursorUtil.getColumnIndexOrThrow(_cursor, "hints");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "unlocked");
      // The list is sized from getCount, so it never has to grow while the rows are added.
      final List<DbLevel> _result = new ArrayList<DbLevel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbLevel _item = new DbLevel();
        _item.levelName = _cursor.getString(_cursorIndexOfLevelName);
        // Nullable text columns are checked with isNull first, so a stored NULL stays null instead
        // of being read as text.
        _item.score = _cursor.isNull(_cursorIndexOfScore) ? null : _cursor.getString(_cursorIndexOfScore);
        _item.oldScore = _cursor.isNull(_cursorIndexOfOldScore) ? null : _cursor.getString(_cursorIndexOfOldScore);
        _item.hints = _cursor.getInt(_cursorIndexOfHints);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.unlocked = _cursor.getInt(_cursorIndexOfUnlocked) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
