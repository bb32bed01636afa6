/*
 * Builds a version 1 database file by hand with plain SQLite, then opens it through DataBaseApp so
 * the app's migration runs on it. The result is checked through the DAO.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import app.lesson.LessonDay;

import com.evnovio.belraro.dataBase.DataBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A database kept from version 1 (days 1-6) goes through the app's migration. */
@RunWith(RobolectricTestRunner.class)
public class LessonMigrationTest {

    @Test
    public void aVersionOneDatabaseGainsDaysSevenToNine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // In a fresh test app the databases folder may not exist, and openOrCreateDatabase does
        // not create parent folders.
        app.getDatabasePath("database").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database"), null);
        v1.execSQL("CREATE TABLE `lessonDay` (`progress` INTEGER NOT NULL, `numberOfDay` INTEGER NOT NULL, `dataSource` TEXT, PRIMARY KEY(`numberOfDay`))");
        for (int day = 1; day <= 6; day++) {
            // Day 2 gets progress 5 so the test can show that old rows keep their values through
            // the migration.
            v1.execSQL("INSERT INTO lessonDay VALUES (?, ?, ?)", new Object[]{day == 2 ? 5 : -1, day, null});
        }
        // Version 1 is what makes the app migrate this file rather than treat it as current.
        v1.setVersion(1);
        v1.close();

        LiveData<List<LessonDay>> days = DataBaseApp.Companion.getInstance().lessonDao().getAllLessonDays();
        List<LessonDay> migrated = LessonDatabaseTest.await(days, () -> days.getValue() != null);

        assertEquals(9, migrated.size());
        assertEquals(5, migrated.get(1).progress);
        assertEquals(9, migrated.get(8).numberOfDay);
        // The added days 7 to 9 start as unplayed: progress -1 and no data source.
        assertTrue(migrated.get(8).progress == -1 && migrated.get(8).dataSource == null);
    }
}
