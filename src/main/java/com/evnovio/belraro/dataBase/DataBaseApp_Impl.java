package com.evnovio.belraro.dataBase;

import android.content.Context;
import android.database.Cursor;

import app.lesson.LessonDao;
import app.lesson.LessonDayDaoImpl;

import j.w.e;
import j.w.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataBaseApp_Impl extends DataBaseApp {
  /**
   * Volatile so the unlocked null check in lessonDao() sees a fully built instance published by
   * another thread.
   */
  public volatile LessonDao lessonDao;

  @Override
  public j.y.a.c_2 e(final j.w.a configuration) {
    // The 2 passed here and the two strings after this callback are fixed for this schema; the
    // first string is the same literal written into room_master_table below.
    final g openHelper = new g(configuration, new g.a(2) {
      @Override
      public void a(final j.y.a.b _db) {
        ((j.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `lessonDay` (`progress` INTEGER NOT NULL, `numberOfDay` INTEGER NOT NULL, `dataSource` TEXT, PRIMARY KEY(`numberOfDay`))");
        final j.y.a.f.a database = (j.y.a.f.a) _db;
        database.a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        database.a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8bbf47dac949c30735a4e17af3fe2e4')");
      }

      @Override
      public g.b b(final j.y.a.b _db) {
        // Expected schema, mirroring the CREATE TABLE above: only numberOfDay is in the primary
        // key (position 1), and dataSource is the only nullable column.
        final HashMap<String, j.w.n.c_2.a> _columnsLessonDay = new HashMap<String, j.w.n.c_2.a>(3);
        _columnsLessonDay.put("progress", new j.w.n.c_2.a("progress", "INTEGER", true, 0, null, 1));
        _columnsLessonDay.put("numberOfDay", new j.w.n.c_2.a("numberOfDay", "INTEGER", true, 1, null, 1));
        _columnsLessonDay.put("dataSource", new j.w.n.c_2.a("dataSource", "TEXT", false, 0, null, 1));
        final HashSet<j.w.n.c_2.b> _foreignKeysLessonDay = new HashSet<j.w.n.c_2.b>(0);
        final HashSet<j.w.n.c_2.d> _indicesLessonDay = new HashSet<j.w.n.c_2.d>(0);
        final j.w.n.c_2 _infoLessonDay = new j.w.n.c_2("lessonDay", _columnsLessonDay, _foreignKeysLessonDay, _indicesLessonDay);
        final j.y.a.f.a database = (j.y.a.f.a) _db;

        // Read the columns the table actually has
        final Cursor columnCursor = database.b(new j.y.a.a("PRAGMA table_info(`lessonDay`)"));
        final HashMap<String, j.w.n.c_2.a> existingColumns = new HashMap<>();
        try {
          // With no result columns, as for a table that does not exist, the map stays empty and
          // cannot match the expected columns.
          if (columnCursor.getColumnCount() > 0) {
            int nameIndex = columnCursor.getColumnIndex("name");
            int typeIndex = columnCursor.getColumnIndex("type");
            int notNullIndex = columnCursor.getColumnIndex("notnull");
            int primaryKeyIndex = columnCursor.getColumnIndex("pk");
            int defaultValueIndex = columnCursor.getColumnIndex("dflt_value");
            while (columnCursor.moveToNext()) {
              String name = columnCursor.getString(nameIndex);
              String type = columnCursor.getString(typeIndex);
              boolean notNull = columnCursor.getInt(notNullIndex) != 0;
              // SQLite gives 0 for columns outside the primary key, else the column's 1-based
              // position within it.
              int primaryKeyPosition = columnCursor.getInt(primaryKeyIndex);
              String defaultValue = columnCursor.getString(defaultValueIndex);
              existingColumns.put(name, new j.w.n.c_2.a(name, type, notNull, primaryKeyPosition, defaultValue, 2));
            }
          }
        } finally {
          columnCursor.close();
        }

        // Read the foreign keys, grouping the columns of each key by its id
        final HashSet<j.w.n.c_2.b> existingForeignKeys = new HashSet<>();
        final Cursor foreignKeyCursor = database.b(new j.y.a.a("PRAGMA foreign_key_list(`lessonDay`)"));
        try {
          int idIndex = foreignKeyCursor.getColumnIndex("id");
          int seqIndex = foreignKeyCursor.getColumnIndex("seq");
          int tableIndex = foreignKeyCursor.getColumnIndex("table");
          int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
          int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
          // A key over several columns yields one row per column, sharing an id with seq 0, 1, …
          List<j.w.n.c_2.c_3> orderedKeys = j.w.n.c_2.a(foreignKeyCursor);
          int count = foreignKeyCursor.getCount();
          for (int position = 0; position < count; position++) {
            foreignKeyCursor.moveToPosition(position);
            // Only the seq 0 row creates an entry, so each key is added once. For example, a
            // two-column key with rows (id 0, seq 0) and (id 0, seq 1) becomes one entry holding
            // both rows' columns.
            if (foreignKeyCursor.getInt(seqIndex) == 0) {
              int id = foreignKeyCursor.getInt(idIndex);
              ArrayList<String> fromColumns = new ArrayList<>();
              ArrayList<String> toColumns = new ArrayList<>();
              for (j.w.n.c_2.c_3 key : orderedKeys) {
                if (key.a == id) {
                  fromColumns.add(key.c);
                  toColumns.add(key.d);
                }
              }
              existingForeignKeys.add(new j.w.n.c_2.b(foreignKeyCursor.getString(tableIndex), foreignKeyCursor.getString(onDeleteIndex),
                      foreignKeyCursor.getString(onUpdateIndex), fromColumns, toColumns));
            }
          }
        } finally {
          foreignKeyCursor.close();
        }

        // Read the indices created by statements; stays null when they cannot all be read
        final Cursor indexCursor = database.b(new j.y.a.a("PRAGMA index_list(`lessonDay`)"));
        HashSet<j.w.n.c_2.d> existingIndices = null;
        try {
          int nameIndex = indexCursor.getColumnIndex("name");
          int originIndex = indexCursor.getColumnIndex("origin");
          int uniqueIndex = indexCursor.getColumnIndex("unique");
          if (nameIndex != -1 && originIndex != -1 && uniqueIndex != -1) {
            existingIndices = new HashSet<>();
            while (indexCursor.moveToNext()) {
              // Skips indices that SQLite creates itself for UNIQUE ("u") and PRIMARY KEY ("pk")
              // constraints.
              if (!"c".equals(indexCursor.getString(originIndex))) {
                continue;
              }
              j.w.n.c_2.d index = j.w.n.c_2.b(database, indexCursor.getString(nameIndex),
                      indexCursor.getInt(uniqueIndex) == 1);
              // One index that cannot be read nulls the whole set and stops the scan.
              if (index == null) {
                existingIndices = null;
                break;
              }
              existingIndices.add(index);
            }
          }
        } finally {
          indexCursor.close();
        }

        final j.w.n.c_2 _existingLessonDay = new j.w.n.c_2("lessonDay", existingColumns, existingForeignKeys, existingIndices);
        if (!_infoLessonDay.equals(_existingLessonDay)) {
          // The message lists both schemas so a mismatch can be diagnosed.
          return new g.b(false, "lessonDay(com.evnovio.belraro.dataBase.LessonDay).\n"
                  + " Expected:\n" + _infoLessonDay + "\n"
                  + " Found:\n" + _existingLessonDay);
        }
        return new g.b(true, null);
      }
    }, "e8bbf47dac949c30735a4e17af3fe2e4", "7282de94ac9dcc0e74145313d9f0e9ae");
    final Context context = configuration.b;
    final String name = configuration.c;
    // Checked before the open helper is built, so a missing context fails here.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final j.y.a.c_2.b _sqliteConfig = new j.y.a.c_2.b(context, name, openHelper);
    final j.y.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public e d() {
    // No shadow tables or views; lessonDay is the only table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new e(this, _shadowTablesMap, _viewTables, "lessonDay");
  }

  @Override
  public LessonDao lessonDao() {
    if (lessonDao != null) {
      return lessonDao;
    } else {
      // Double-checked locking: only one LessonDayDaoImpl is ever created per database object.
      synchronized(this) {
        if(lessonDao == null) {
          lessonDao = new LessonDayDaoImpl(this);
        }
        return lessonDao;
      }
    }
  }
}
