/*
 * Implements the Room DAO that stores LessonDay objects in the lessonDay table, with columns
 * progress, numberOfDay and dataSource. getAllLessonDays returns LiveData that reruns its query
 * whenever lessonDay changes. Each rerun rebuilds every row through the LessonDay constructor,
 * which repeats its resource lookups, and then copies the stored progress. insertLessonDays writes
 * an array of days in one transaction through the insertion adapter. The constructor builds that
 * adapter and an update adapter keyed on numberOfDay, so both exist before any call.
 */
package app.lesson;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LessonDayDaoImpl implements LessonDao {
    public final RoomDatabase database;
    public final EntityDeletionOrUpdateAdapter<LessonDay> updateAdapter;
    public final EntityInsertionAdapter<LessonDay> insertionAdapter;

    public LiveData<List<LessonDay>> getAllLessonDays() {
        // The query takes no arguments and is acquired from Room's pool; it is released only in
        // finalize below.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lessonDay", 0);

        // Changes to the tables named here trigger the LiveData to recompute.
        String[] tableNames = {"lessonDay"};
        Callable<List<LessonDay>> computeFunction = new Callable<List<LessonDay>>() {
            @Override
            public List<LessonDay> call() throws Exception {
                // Passing false and null means the cursor is not copied into memory and no
                // cancellation signal is used.
                Cursor cursor = DBUtil.query(LessonDayDaoImpl.this.database, query, false, null);
                try {
                    // Indices are looked up by name on each run, so column order in the table does
                    // not matter; a missing column throws IllegalArgumentException.
                    int progressIdx = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                    int numberOfDayIdx = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfDay");
                    int dataSourceIdx = CursorUtil.getColumnIndexOrThrow(cursor, "dataSource");
                    ArrayList result = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        int numberOfDay = cursor.getInt(numberOfDayIdx);
                        // A NULL column comes back as null here, giving a day whose path methods
                        // return null.
                        String dataSource = cursor.getString(dataSourceIdx);
                        LessonDay day = new LessonDay(numberOfDay, dataSource);
                        // This has to follow construction because the constructor always resets
                        // progress to -1.
                        day.progress = cursor.getInt(progressIdx);
                        result.add(day);
                    }
                    return result;
                } finally {
                    // Closing in finally frees the cursor even when a constructor lookup throws.
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                // call may run many times while the LiveData is observed, so the pooled query is
                // given back only when this callable is garbage-collected.
                query.release();
            }
        };

        // every observed table has to be known to the database, or this throws
        return this.database.getInvalidationTracker().createLiveData(tableNames, false, computeFunction);
    }

    public void insertLessonDays(LessonDay[] days) {
        // Room's check rejects a blocking call made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        // Every row is inserted atomically. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back all rows.
        try {
            insertionAdapter.insert(days);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public LessonDayDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LessonDay>(database) {
            @Override
            public String createQuery() {
                // The placeholder order progress, numberOfDay, dataSource matches bind indices 1
                // to 3. OR ABORT makes a constraint conflict throw.
                return "INSERT OR ABORT INTO `lessonDay` (`progress`,`numberOfDay`,`dataSource`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LessonDay day) {
                statement.bindLong(1, day.progress);
                statement.bindLong(2, day.numberOfDay);
                // A null dataSource is stored as SQL NULL, which the read side turns back into
                // null.
                if (day.dataSource == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, day.dataSource);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LessonDay>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by numberOfDay, which is also written back, so the key is set
                // to its own value.
                return "UPDATE OR ABORT `lessonDay` SET `progress` = ?,`numberOfDay` = ?,`dataSource` = ? WHERE `numberOfDay` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LessonDay day) {
                statement.bindLong(1, day.progress);
                statement.bindLong(2, day.numberOfDay);
                if (day.dataSource == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, day.dataSource);
                }

                // The fourth placeholder is the WHERE key, bound from the same numberOfDay as
                // index 2.
                statement.bindLong(4, day.numberOfDay);
            }
        };
    }
}
