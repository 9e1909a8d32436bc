/*
 * Runs GenClueDao's statements on the database. Writes go through an insertion adapter, a deletion
 * adapter or shared prepared statements, each inside its own transaction. Reads bind their string
 * arguments, open a cursor and map every row to a new DbGenClue through one shared query helper.
 * Every acquired statement and cursor is released or closed in a finally block, so a failing query
 * does not leak them.
 */
package com.belmelor.android.crossword.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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
 * Room implementation of GenClueDao for the `gen_clue` table, in the form of WordleDao_Impl.
 */
public final class GenClueDao_Impl implements GenClueDao {
  private final RoomDatabase __db;

  /**
   * The adapters and shared statements are built once here and reused by every call, so each call
   * only binds values.
   */
  private final EntityInsertionAdapter<DbGenClue> __insertionAdapterOfDbGenClue;

  private final EntityDeletionOrUpdateAdapter<DbGenClue> __deletionAdapterOfDbGenClue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  public GenClueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbGenClue = new EntityInsertionAdapter<DbGenClue>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `gen_clue` (`id`,`word`,`clue`,`lang`,`category`,`time`,`disabled`,`meta`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DbGenClue value) {
        // A null id binds NULL, so SQLite assigns the next autoincrement id; a set id makes INSERT
        // OR REPLACE overwrite that row.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        stmt.bindString(2, value.word);
        stmt.bindString(3, value.clue);
        stmt.bindString(4, value.lang);
        // category is the only nullable text column, so only it needs a null branch. word, clue
        // and lang must be non-null, or bindString throws.
        if (value.category == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.category);
        }
        stmt.bindLong(6, value.time);
        // Booleans are written as 1 or 0; the query helper reads any non-zero value back as true.
        stmt.bindLong(7, value.disabled ? 1 : 0);
        stmt.bindLong(8, value.meta);
      }
    };
    this.__deletionAdapterOfDbGenClue = new EntityDeletionOrUpdateAdapter<DbGenClue>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `gen_clue` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DbGenClue value) {
        // Deletes by id only. A clue with a null id matches no row, because "= NULL" is never true
        // in SQL, so delete returns 0.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM gen_clue";
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE gen_clue SET time = ? WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(final DbGenClue clue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The new row id goes back into the clue, so a later update replaces this row.
      clue.id = __insertionAdapterOfDbGenClue.insertAndReturnId(clue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DbGenClue> clues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insert, this does not write the ids SQLite assigns back into the clues of the list.
      __insertionAdapterOfDbGenClue.insert(clues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final DbGenClue clue) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 or 1 for a primary-key match;
      // CrossDatabase.deleteGenClue turns it into a boolean.
      _total += __deletionAdapterOfDbGenClue.handle(clue);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released in the outer finally,
    // so it goes back for reuse even when the transaction throws.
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
  public void updateTime(final long id, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    // Values are bound in placeholder order: time first, then id.
    _stmt.bindLong(1, time);
    _stmt.bindLong(2, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  @Override
  public int count(final String lang) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM gen_clue WHERE lang = ?", 1);
    bind(_statement, 1, lang);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row; the 0 fallback covers a cursor with none.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // The cursor is closed before the statement is released, so the statement goes back to
      // RoomSQLiteQuery's shared pool free of open cursors.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DbGenClue find(final String word, final String clue, final String lang) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gen_clue WHERE word = ? AND clue = ? AND lang = ? LIMIT 1", 3);
    bind(_statement, 1, word);
    bind(_statement, 2, clue);
    bind(_statement, 3, lang);
    final List<DbGenClue> _result = query(_statement);
    // LIMIT 1 gives at most one row, and an empty list means no match, so null is returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<DbGenClue> getAll() {
    // The query takes no arguments, so the statement is acquired with 0 bind slots.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM gen_clue", 0));
  }

  @Override
  public List<DbGenClue> getForGenerator(final String lang) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gen_clue WHERE lang = ? AND disabled = 0 ORDER BY time", 1);
    bind(_statement, 1, lang);
    return query(_statement);
  }

  @Override
  public List<DbGenClue> getByCategory(final String category) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gen_clue WHERE category = ?", 1);
    bind(_statement, 1, category);
    return query(_statement);
  }

  /**
   * A null argument has to go through bindNull. Since "= NULL" matches nothing, a null lang counts
   * 0 and the finders return nothing.
   */
  private static void bind(final RoomSQLiteQuery _statement, final int _argIndex, final String value) {
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
  }

  private List<DbGenClue> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once per query by name, and a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfClue = CursorUtil.getColumnIndexOrThrow(_cursor, "clue");
      final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
      // Sized from the cursor's row count, so the list never has to grow.
      final List<DbGenClue> _result = new ArrayList<DbGenClue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbGenClue _item = new DbGenClue();
        // The id column is never NULL for a stored row, because SQLite fills an INTEGER PRIMARY
        // KEY on insert.
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.word = _cursor.getString(_cursorIndexOfWord);
        _item.clue = _cursor.getString(_cursorIndexOfClue);
        _item.lang = _cursor.getString(_cursorIndexOfLang);
        _item.category = _cursor.isNull(_cursorIndexOfCategory) ? null : _cursor.getString(_cursorIndexOfCategory);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        // Any non-zero integer reads back as disabled, matching the 1 that bind writes.
        _item.disabled = _cursor.getInt(_cursorIndexOfDisabled) != 0;
        _item.meta = _cursor.getLong(_cursorIndexOfMeta);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
