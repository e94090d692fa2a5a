/*
 * Stores and reads per-question state rows (row id, question id, favorite, quiz and practiced
 * flags, locale) in the QuestionState table through Room. Writes go through two adapters built
 * once in the constructor: an insert-or-replace adapter that yields the new row id, and an update
 * adapter keyed by `id`. Each write runs in its own transaction via CoroutinesRoom.execute. Reads
 * bind the locale into a pooled RoomSQLiteQuery and map each cursor row to a QuestionState, with
 * booleans kept as 0/1 integers. One-shot reads suspend and release their statement when the query
 * ends, while the Flow reads re-run the same statement whenever the QuestionState table changes
 * and release it only when their callable is finalized.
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

import com.norvono.dmvapp.model.QuestionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionsStateDao_Impl implements QuestionsStateDao {
  // Shared by both adapters and every query; all transactions, cursors and change tracking below
  // go through this one database.
  private final RoomDatabase __db;

  // Built once and reused for every insert call; it compiles and binds the INSERT statement for
  // each QuestionState passed in.
  private final EntityInsertionAdapter<QuestionState> __insertionAdapterOfQuestionState;

  // Reused by update; its statement matches on `id`, so it can only reach rows whose id is already
  // known.
  private final EntityDeletionOrUpdateAdapter<QuestionState> __updateAdapterOfQuestionState;

  public QuestionsStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionState = new EntityInsertionAdapter<QuestionState>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind positions 1 to 6 used in bind below, so a column added
        // here must be bound at the matching index. OR REPLACE means a row that clashes with an
        // existing key overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `QuestionState` (`id`,`questionId`,`isFavorite`,`isQuiz`,`isPracticed`,`locale`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionState value) {
        // A null id is bound as SQL NULL rather than a number, so the id of the new row is left to
        // the table's own definition.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getQuestionId());
        // Each flag is stored as 1 for true and 0 for false; the readers turn it back with `!= 0`,
        // so true written here reads back as true.
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1 = value.isQuiz() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.isPracticed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        // A null locale is stored as NULL. The read queries compare with `locale = ?`, and in SQL
        // NULL never equals anything, so such rows are never returned by them.
        if (value.getLocale() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocale());
        }
      }
    };
    this.__updateAdapterOfQuestionState = new EntityDeletionOrUpdateAdapter<QuestionState>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: 1 to 6 set every column, and the seventh, in the WHERE clause, picks
        // the row by its current id.
        return "UPDATE OR REPLACE `QuestionState` SET `id` = ?,`questionId` = ?,`isFavorite` = ?,`isQuiz` = ?,`isPracticed` = ?,`locale` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionState value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getQuestionId());
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1 = value.isQuiz() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2 = value.isPracticed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getLocale() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocale());
        }
        // Position 7 gets the same id as position 1, so the row keeps its key. With a null id the
        // WHERE becomes `id = NULL`, which matches nothing, and the update changes 0 rows.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
  }

  @Override
  public Object insert(final QuestionState obj, final Continuation<? super Long> $completion) {
    // The `true` flag asks Room to run this callable in a transaction context; the call suspends
    // the caller and completes with the new row id.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite assigned to the inserted or replacing row.
          Long _result = __insertionAdapterOfQuestionState.insertAndReturnId(obj);
          // Marking success before endTransaction commits the write; if the insert throws, this is
          // skipped and the finally block rolls it back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final QuestionState obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle returns the number of rows changed: 1 when a row with that id exists, 0 when
          // none does, or when the id is null.
          _total += __updateAdapterOfQuestionState.handle(obj);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final String locale, final Continuation<? super List<QuestionState>> $completion) {
    final String _sql = "SELECT * FROM QuestionState WHERE locale = ?";
    // Takes a statement with one argument slot from Room's pool; it must be released exactly once,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Passing null binds NULL, and `locale = NULL` matches no row, so a null locale yields an
    // empty list.
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    // Lets cancelling the calling coroutine cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<QuestionState>>() {
      @Override
      public List<QuestionState> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, not once per row; a missing
          // column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "isQuiz");
          final int _cursorIndexOfIsPracticed = CursorUtil.getColumnIndexOrThrow(_cursor, "isPracticed");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          // The list is sized to the row count up front; a query with no rows returns an empty
          // list, not null.
          final List<QuestionState> _result = new ArrayList<QuestionState>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuestionState _item;
            final Integer _tmpId;
            // id is nullable, so a NULL column becomes a null Integer rather than 0.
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
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsQuiz;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsQuiz);
            _tmpIsQuiz = _tmp_1 != 0;
            final boolean _tmpIsPracticed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPracticed);
            _tmpIsPracticed = _tmp_2 != 0;
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            // Arguments follow the QuestionState constructor order: id, questionId, favorite,
            // quiz, practiced, locale.
            _item = new QuestionState(_tmpId,_tmpQuestionId,_tmpIsFavorite,_tmpIsQuiz,_tmpIsPracticed,_tmpLocale);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled statement in finally frees both on
          // success, on error and on cancellation.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<QuestionState>> getAllFlow(final String locale) {
    final String _sql = "SELECT * FROM QuestionState WHERE locale = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    // The table name list makes the Flow re-run this callable each time QuestionState is written,
    // emitting a fresh list. The same bound statement is reused on every run.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"QuestionState"}, new Callable<List<QuestionState>>() {
      @Override
      public List<QuestionState> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "isQuiz");
          final int _cursorIndexOfIsPracticed = CursorUtil.getColumnIndexOrThrow(_cursor, "isPracticed");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final List<QuestionState> _result = new ArrayList<QuestionState>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuestionState _item;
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
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsQuiz;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsQuiz);
            _tmpIsQuiz = _tmp_1 != 0;
            final boolean _tmpIsPracticed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPracticed);
            _tmpIsPracticed = _tmp_2 != 0;
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _item = new QuestionState(_tmpId,_tmpQuestionId,_tmpIsFavorite,_tmpIsQuiz,_tmpIsPracticed,_tmpLocale);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement has to outlive each run because the Flow
          // queries again after later changes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<QuestionState>> getPracticedFlow(final String locale) {
    // Matches the 1 that the write adapters store for a true practiced flag, so only practiced
    // rows of the given locale are emitted.
    final String _sql = "SELECT * FROM QuestionState WHERE locale = ? AND isPracticed = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"QuestionState"}, new Callable<List<QuestionState>>() {
      @Override
      public List<QuestionState> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "isQuiz");
          final int _cursorIndexOfIsPracticed = CursorUtil.getColumnIndexOrThrow(_cursor, "isPracticed");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final List<QuestionState> _result = new ArrayList<QuestionState>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuestionState _item;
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
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsQuiz;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsQuiz);
            _tmpIsQuiz = _tmp_1 != 0;
            final boolean _tmpIsPracticed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPracticed);
            _tmpIsPracticed = _tmp_2 != 0;
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _item = new QuestionState(_tmpId,_tmpQuestionId,_tmpIsFavorite,_tmpIsQuiz,_tmpIsPracticed,_tmpLocale);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final int id, final String locale,
      final Continuation<? super QuestionState> $completion) {
    // Filters on questionId, not on the row's own `id`, together with the locale; two arguments
    // need two slots.
    final String _sql = "SELECT * FROM QuestionState WHERE questionId = ? AND locale = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The question id is bound as a long at position 1, and the locale at position 2 follows the
    // same null rule as the other reads.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<QuestionState>() {
      @Override
      public QuestionState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfIsQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "isQuiz");
          final int _cursorIndexOfIsPracticed = CursorUtil.getColumnIndexOrThrow(_cursor, "isPracticed");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final QuestionState _result;
          // Only the first matching row is read; if several rows share the question id and locale,
          // the rest are ignored.
          if(_cursor.moveToFirst()) {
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
            _tmpIsFavorite = _tmp != 0;
            final boolean _tmpIsQuiz;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsQuiz);
            _tmpIsQuiz = _tmp_1 != 0;
            final boolean _tmpIsPracticed;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPracticed);
            _tmpIsPracticed = _tmp_2 != 0;
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _result = new QuestionState(_tmpId,_tmpQuestionId,_tmpIsFavorite,_tmpIsQuiz,_tmpIsPracticed,_tmpLocale);
          } else {
            // No matching row completes the call with null, so callers must handle a missing
            // state.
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

  // The entity uses only types Room maps natively (integers, booleans as integers, strings), so no
  // type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
