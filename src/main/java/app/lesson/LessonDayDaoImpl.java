package app.lesson;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import j.t.s;
import j.w.e;
import j.w.f;
import j.w.h_2;
import j.w.i_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class LessonDayDaoImpl implements LessonDao {
    public final f database;
    public final j.w.b<LessonDay> updateAdapter;
    public final j.w.c_2<LessonDay> insertionAdapter;

    /**
     * Each row goes through the LessonDay constructor, so a stored numberOfDay outside 1 to 9 or
     * without resources fails the whole query. progress is assigned afterwards because the
     * constructor resets it to -1.
     */
    public LiveData<List<LessonDay>> getAllLessonDays() {
        final  h_2 query = h_2.c("SELECT * FROM lessonDay", 0);

        e invalidationTracker = this.database.e;
        String[] tableNames = {"lessonDay"};
        Callable<List<LessonDay>> computeFunction = new Callable<List<LessonDay>>() {
            @Override
            public List<LessonDay> call() throws Exception {
                Cursor cursor = j.w.n.b.a(LessonDayDaoImpl.this.database, query, false, null);
                try {
                    int progressIdx = s.f(cursor, "progress");
                    int numberOfDayIdx = s.f(cursor, "numberOfDay");
                    int dataSourceIdx = s.f(cursor, "dataSource");
                    ArrayList result = new ArrayList(cursor.getCount());

                    while(cursor.moveToNext()) {
                        int numberOfDay = cursor.getInt(numberOfDayIdx);
                        String dataSource = cursor.getString(dataSourceIdx);
                        LessonDay day = new LessonDay(numberOfDay, dataSource);
                        day.progress = cursor.getInt(progressIdx);
                        result.add(day);
                    }
                    return result;
                } finally {
                    // Closed in finally so a row that throws does not leave the cursor open.
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                query.e();
            }
        };

        j.w.d liveDataContainer = invalidationTracker.i;
        String[] resolvedTables = invalidationTracker.d(tableNames);
        // every observed table has to be known to the database
        for (String table : resolvedTables) {
            // Lower-casing with Locale.US keeps the lookup independent of the device locale, such
            // as a Turkish dotless i. The check runs while the LiveData is built, before any
            // query.
            if (!invalidationTracker.a_4.containsKey(table.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException("There is no table with name " + table);
            }
        }
        return new i_2<>(liveDataContainer.b, liveDataContainer, false, computeFunction, resolvedTables);
    }

    public LessonDayDaoImpl(f database) {
        this.database = database;
        this.insertionAdapter = new j.w.c_2<LessonDay>(database) {
            @Override
            public String c() {
                // A constraint conflict aborts the statement; no existing row is replaced.
                return "INSERT OR ABORT INTO `lessonDay` (`progress`,`numberOfDay`,`dataSource`) VALUES (?,?,?)";
            }
        };
        this.updateAdapter = new j.w.b(database) {
            @Override
            public String c() {
                // numberOfDay is both set and matched with the same value, so an update never
                // moves a row to another day.
                return "UPDATE OR ABORT `lessonDay` SET `progress` = ?,`numberOfDay` = ?,`dataSource` = ? WHERE `numberOfDay` = ?";
            }

            @Override
            public void e(j.y.a.f.f statement, Object value) {
                LessonDay day = (LessonDay)value;
                long progress = (long) day.progress;
                statement.a.bindLong(1, progress);
                long numberOfDay = (long) day.numberOfDay;
                statement.a.bindLong(2, numberOfDay);
                String dataSource = day.dataSource;
                if (dataSource == null) {
                    statement.a.bindNull(3);
                } else {
                    statement.a.bindString(3, dataSource);
                }

                long keyNumberOfDay = (long) day.numberOfDay;
                statement.a.bindLong(4, keyNumberOfDay);
            }
        };
    }
}
