/*
 * Insert and update each run the matching adapter inside a write transaction on Room's coroutine
 * executor and return the new row id or the changed-row count. getById binds its two arguments
 * into a pooled statement, maps the first matching row by column name and releases the statement
 * afterwards. Every method needs the database passed to the constructor, which all of them share.
 */
package com.norvono.dmvapp.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvono.dmvapp.model.TrafficSignState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room access to the TrafficSignState table, in the shape of QuestionsStateDao_Impl; the insert and
 * update adapters bind the four columns in the same order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrafficSignsStateDao_Impl implements TrafficSignsStateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrafficSignState> __insertionAdapterOfTrafficSignState;

  private final EntityDeletionOrUpdateAdapter<TrafficSignState> __updateAdapterOfTrafficSignState;

  public TrafficSignsStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrafficSignState = new EntityInsertionAdapter<TrafficSignState>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TrafficSignState` (`id`,`questionId`,`isFavorite`,`locale`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrafficSignState value) {
        // A null id binds NULL so AUTOINCREMENT assigns a new id; a set id with REPLACE overwrites
        // that row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getQuestionId());
        // Booleans are stored as 1 or 0.
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getLocale() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocale());
        }
      }
    };
    this.__updateAdapterOfTrafficSignState = new EntityDeletionOrUpdateAdapter<TrafficSignState>(__db) {
      @Override
      public String createQuery() {
        // The WHERE id is bound again as parameter 5; with a null id, id = NULL matches nothing
        // and the update changes zero rows.
        return "UPDATE OR REPLACE `TrafficSignState` SET `id` = ?,`questionId` = ?,`isFavorite` = ?,`locale` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrafficSignState value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getQuestionId());
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getLocale() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocale());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
  }

  @Override
  public Object insert(final TrafficSignState obj, final Continuation<? super Long> $completion) {
    // true runs the call on Room's transaction executor; the explicit transaction inside still
    // commits only when setTransactionSuccessful is reached.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the inserted or replacing row.
          Long _result = __insertionAdapterOfTrafficSignState.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final TrafficSignState obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle returns the rows changed, 0 when no row has that id.
          _total += __updateAdapterOfTrafficSignState.handle(obj);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final int id, final String locale,
      final Continuation<? super TrafficSignState> $completion) {
    final String _sql = "SELECT * FROM TrafficSignState WHERE questionId = ? AND locale = ?";
    // The statement comes from a shared pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null locale would compare with NULL and match no row, giving a null result.
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read; the cancellation signal lets a cancelled
    // coroutine abort the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrafficSignState>() {
      @Override
      public TrafficSignState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so column order in the table does not matter; a missing
          // column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final TrafficSignState _result;
          // The table has no unique index on questionId and locale, so only the first matching row
          // is read.
          if (_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final int _tmpQuestionId;
            _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            // Any nonzero value reads as favourite.
            _tmpIsFavorite = _tmp != 0;
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _result = new TrafficSignState(_tmpId,_tmpQuestionId,_tmpIsFavorite,_tmpLocale);
          } else {
            // No row gives null, which LocalQuestionsDataSource turns into not favourite.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed for these column types.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
