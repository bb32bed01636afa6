/*
 * Implements the Room database for one table, lessonDay. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, drops and checks that table, stores the open database and forwards
 * create and open events to the builder's callbacks. createInvalidationTracker watches only
 * lessonDay, and clearAllTables empties it inside a transaction. lessonDao lazily builds one DAO
 * that all callers share.
 */
package com.evnovio.belraro.dataBase;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.lesson.LessonDao;
import app.lesson.LessonDayDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DataBaseApp_Impl extends DataBaseApp {
  /**
   * Volatile so the unlocked read in lessonDao sees an instance that another thread has fully
   * constructed.
   */
  public volatile LessonDao lessonDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 2 is the schema version this code expects. The two hashes after the delegate are what
    // RoomOpenHelper compares with the identity hash stored in room_master_table when it opens the
    // database.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // numberOfDay is the primary key, so each day has at most one row. dataSource has no NOT
        // NULL and may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lessonDay` (`progress` INTEGER NOT NULL, `numberOfDay` INTEGER NOT NULL, `dataSource` TEXT, PRIMARY KEY(`numberOfDay`))");
        final SupportSQLiteDatabase database = _db;
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into the fixed row 42 so that later opens can detect a schema
        // that doesn't match this code.
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8bbf47dac949c30735a4e17af3fe2e4')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `lessonDay`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // the builder's callbacks, such as the seeding of the lesson days
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The database is recorded before the invalidation tracker is initialized and before the
        // callbacks run, so both can use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLessonDay = new HashMap<String, TableInfo.Column>(3);
        // The arguments are name, type, not-null, position in the primary key (0 means not part of
        // it), default value and origin. Only numberOfDay has key position 1.
        _columnsLessonDay.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsLessonDay.put("numberOfDay", new TableInfo.Column("numberOfDay", "INTEGER", true, 1, null, 1));
        _columnsLessonDay.put("dataSource", new TableInfo.Column("dataSource", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonDay = new TableInfo("lessonDay", _columnsLessonDay, _foreignKeysLessonDay, _indicesLessonDay);
        // Read the columns, foreign keys and indices the table actually has
        final TableInfo _existingLessonDay = TableInfo.read(_db, "lessonDay");
        // Any difference in columns, foreign keys or indices fails validation. The result's
        // message lists the expected description and the found one.
        if (!_infoLessonDay.equals(_existingLessonDay)) {
          return new RoomOpenHelper.ValidationResult(false, "lessonDay(com.evnovio.belraro.dataBase.LessonDay).\n"
                  + " Expected:\n" + _infoLessonDay + "\n"
                  + " Found:\n" + _existingLessonDay);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e8bbf47dac949c30735a4e17af3fe2e4", "7282de94ac9dcc0e74145313d9f0e9ae");
    final Context context = configuration.context;
    final String name = configuration.name;
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(name).callback(openHelper).build();
    // The configuration's factory creates the real SQLite helper with openHelper as its callback,
    // so SQLite lifecycle events reach the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only changes to lessonDay notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lessonDay");
  }

  @Override
  public void clearAllTables() {
    // The delete blocks, so calls from the main thread are rejected before any work is done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // If the delete throws, endTransaction runs without setTransactionSuccessful and the
      // transaction is rolled back.
      _db.execSQL("DELETE FROM `lessonDay`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LessonDao lessonDao() {
    // Fast path with no lock once the DAO exists.
    if (lessonDao != null) {
      return lessonDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check create only
        // one DAO.
        if(lessonDao == null) {
          lessonDao = new LessonDayDaoImpl(this);
        }
        return lessonDao;
      }
    }
  }
}
