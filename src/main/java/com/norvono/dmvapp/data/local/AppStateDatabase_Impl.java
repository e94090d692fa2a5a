/*
 * Room asks createOpenHelper for its helper when the database is first opened. The delegate
 * creates both tables and the identity row on first use, checks the stored shape against the
 * expected columns on each open, and onOpen stores the database and starts invalidation tracking
 * before callbacks run. Each DAO getter builds its DAO once and shares it across threads.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.norvono.dmvapp.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norvono.dmvapp.data.local.dao.QuestionsStateDao;
import com.norvono.dmvapp.data.local.dao.QuestionsStateDao_Impl;
import com.norvono.dmvapp.data.local.dao.TrafficSignsStateDao;
import com.norvono.dmvapp.data.local.dao.TrafficSignsStateDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's generated database class for AppStateDatabase, checked in as Java like the DAOs: it
 * creates and validates the QuestionState and TrafficSignState tables and hands out the DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppStateDatabase_Impl extends AppStateDatabase {
  // Volatile so the unlocked first read in the getters sees a DAO fully built by another thread.
  private volatile QuestionsStateDao _questionsStateDao;

  private volatile TrafficSignsStateDao _trafficSignsStateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 1 passed here is the schema version, matching version 1 on AppStateDatabase; no
    // migrations are supplied for any other stored version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // id is nullable with AUTOINCREMENT, so inserting a null id gets a fresh row id; booleans
        // are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `QuestionState` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `questionId` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isQuiz` INTEGER NOT NULL, `isPracticed` INTEGER NOT NULL, `locale` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrafficSignState` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `questionId` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `locale` TEXT NOT NULL)");
        // Room keeps the schema's identity hash in this table and compares it on later opens to
        // detect a changed schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d3c5a1f6b2e4c0a9e7d1b3f5a7c9e21')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Runs on a destructive migration; the tables are gone before the callbacks hear of it.
        db.execSQL("DROP TABLE IF EXISTS `QuestionState`");
        db.execSQL("DROP TABLE IF EXISTS `TrafficSignState`");
        // The list is read into a local once so the null check and the loop see the same value.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set first because the invalidation tracker works on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Each table's expected columns are compared with what the open file reports; the first
      // mismatch returns a failure whose message holds both shapes, and Room then refuses to open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsQuestionState = new HashMap<String, TableInfo.Column>(6);
        // id is the only primary key column (position 1) and the only nullable one; the rest are
        // NOT NULL with position 0, as in the CREATE statements.
        _columnsQuestionState.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionState.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionState.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionState.put("isQuiz", new TableInfo.Column("isQuiz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionState.put("isPracticed", new TableInfo.Column("isPracticed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionState.put("locale", new TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign-key and index sets mean an index added to the file would also fail
        // validation.
        final TableInfo _infoQuestionState = new TableInfo("QuestionState", _columnsQuestionState, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingQuestionState = TableInfo.read(db, "QuestionState");
        if (!_infoQuestionState.equals(_existingQuestionState)) {
          return new RoomOpenHelper.ValidationResult(false, "QuestionState(com.norvono.dmvapp.model.QuestionState).\n"
                  + " Expected:\n" + _infoQuestionState + "\n"
                  + " Found:\n" + _existingQuestionState);
        }
        final HashMap<String, TableInfo.Column> _columnsTrafficSignState = new HashMap<String, TableInfo.Column>(4);
        _columnsTrafficSignState.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrafficSignState.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrafficSignState.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrafficSignState.put("locale", new TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoTrafficSignState = new TableInfo("TrafficSignState", _columnsTrafficSignState, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTrafficSignState = TableInfo.read(db, "TrafficSignState");
        if (!_infoTrafficSignState.equals(_existingTrafficSignState)) {
          return new RoomOpenHelper.ValidationResult(false, "TrafficSignState(com.norvono.dmvapp.model.TrafficSignState).\n"
                  + " Expected:\n" + _infoTrafficSignState + "\n"
                  + " Found:\n" + _existingTrafficSignState);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8d3c5a1f6b2e4c0a9e7d1b3f5a7c9e21", "2f4e6a8c0b1d3f5e7a9c1e3b5d7f9a0c");
    // config.name names the database file; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow or view tables, writes to either table alone mark queries on it stale, which
    // lets Flow queries on QuestionState re-emit.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QuestionState", "TrafficSignState");
  }

  @Override
  public void clearAllTables() {
    // Clearing on the main thread throws unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `QuestionState`");
      _db.execSQL("DELETE FROM `TrafficSignState`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends; VACUUM cannot run inside one,
      // hence the check for an outer transaction still held by the caller.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO lists the type converters it needs; TrafficSignsStateDao_Impl lists none.
    _typeConvertersMap.put(QuestionsStateDao.class, QuestionsStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrafficSignsStateDao.class, TrafficSignsStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations exist, matching the empty list returned below.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public QuestionsStateDao questionsStateDao() {
    // Fast path without the lock; the second check inside synchronized keeps two racing threads
    // from building two DAOs.
    if (_questionsStateDao != null) {
      return _questionsStateDao;
    } else {
      synchronized (this) {
        if (_questionsStateDao == null) {
          _questionsStateDao = new QuestionsStateDao_Impl(this);
        }
        return _questionsStateDao;
      }
    }
  }

  @Override
  public TrafficSignsStateDao trafficSignsStateDao() {
    if (_trafficSignsStateDao != null) {
      return _trafficSignsStateDao;
    } else {
      synchronized (this) {
        if (_trafficSignsStateDao == null) {
          _trafficSignsStateDao = new TrafficSignsStateDao_Impl(this);
        }
        return _trafficSignsStateDao;
      }
    }
  }
}
