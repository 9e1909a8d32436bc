/*
 * Room data access for the wordle table, which holds one row per played word with its time, win
 * value and try count. insert and the two shared statements each run inside their own transaction.
 * The queries build a one-off RoomSQLiteQuery, read it through a cursor and free both in a finally
 * block. resetStats marks every row with try = -1, which hides those rows from getStats while
 * getUsedWords and getUsedCount still return them. deleteAll removes the rows for all three.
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
import java.util.Collections;
import java.util.List;

public final class WordleDao_Impl implements WordleDao {
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds each DbWordle into it; the column order in the query string
   * must match bind indexes 1 to 5.
   */
  private final EntityInsertionAdapter<DbWordle> __insertionAdapterOfDbWordle;

  private final SharedSQLiteStatement __preparedStmtOfResetStats;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WordleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbWordle = new EntityInsertionAdapter<DbWordle>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing unique key overwrite the old row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `wordle` (`id`,`word`,`time`,`win`,`try`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DbWordle value) {
        // id and word are checked and bound as SQL NULL when null; time, win and tries are passed
        // to bindLong with no null check.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.word == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.word);
        }
        stmt.bindLong(3, value.time);
        stmt.bindLong(4, value.win);
        stmt.bindLong(5, value.tries);
      }
    };
    // A shared statement is compiled once and reused, so every acquire must be paired with a
    // release, which the finally blocks below do.
    this.__preparedStmtOfResetStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the try column of every row to the -1 marker that getStats filters out; words and
        // times stay, so getUsedWords still sees these rows.
        final String _query = "UPDATE wordle SET try = -1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wordle";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbWordle wordle) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbWordle.insert(wordle);
      // If the adapter throws before this line, endTransaction rolls the insert back and the table
      // is unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetStats() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetStats.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Runs even when the update throws, so the compiled statement goes back for reuse.
      __preparedStmtOfResetStats.release(_stmt);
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
  public List<DbWordle> getUsedWords(final int count) {
    // Newest rows first. SQLite treats a negative LIMIT as no limit, so a negative count returns
    // every row, and a count of 0 returns an empty list.
    final String _sql = "SELECT * FROM wordle ORDER by time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the result into memory, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a missing column throws instead of
      // reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWin = CursorUtil.getColumnIndexOrThrow(_cursor, "win");
      final int _cursorIndexOfTries = CursorUtil.getColumnIndexOrThrow(_cursor, "try");
      final List<DbWordle> _result = new ArrayList<DbWordle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbWordle _item;
        _item = new DbWordle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _item.word = null;
        } else {
          _item.word = _cursor.getString(_cursorIndexOfWord);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.win = _cursor.getLong(_cursorIndexOfWin);
        _item.tries = _cursor.getLong(_cursorIndexOfTries);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed here even when a column lookup or a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUsedCount() {
    final String _sql = "SELECT count(*) FROM wordle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row; the else branch returns 0 if the cursor is still empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbWordle> getStats() {
    // Only rows marked -1 by resetStats are excluded; any other try value, including other
    // negatives, is returned.
    final String _sql = "SELECT * FROM wordle WHERE try != -1 ORDER by time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWin = CursorUtil.getColumnIndexOrThrow(_cursor, "win");
      final int _cursorIndexOfTries = CursorUtil.getColumnIndexOrThrow(_cursor, "try");
      final List<DbWordle> _result = new ArrayList<DbWordle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbWordle _item;
        _item = new DbWordle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _item.word = null;
        } else {
          _item.word = _cursor.getString(_cursorIndexOfWord);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.win = _cursor.getLong(_cursorIndexOfWin);
        _item.tries = _cursor.getLong(_cursorIndexOfTries);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
