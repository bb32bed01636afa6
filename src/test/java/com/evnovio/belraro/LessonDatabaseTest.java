/*
 * Checks the lesson database after a normal app start: the seeded days are read back through the
 * DAO's LiveData, and inserting a day that already exists must fail. The await helper is also used
 * by the download and migration tests, because rows reach the LiveData only after the main looper
 * has run.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;

import app.lesson.LessonDao;
import app.lesson.LessonDay;

import com.evnovio.belraro.dataBase.DataBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LessonDatabaseTest {

    /**
     * Adds a no-op observer first so the LiveData becomes active. It then polls up to 500 times,
     * sleeping 10 ms and idling the looper each round, which is about five seconds in all. It
     * returns whatever value is held at the end, even if the condition never held.
     */
    static <T> T await(LiveData<T> live, Callable<Boolean> until) throws Exception {
        live.observeForever(value -> { });
        for (int i = 0; i < 500 && !until.call(); i++) {
            Thread.sleep(10);
            Launcher.idle();
        }
        return live.getValue();
    }

    @Test
    public void startSeedsNineDaysAndTheDaoRefusesADayTwice() throws Exception {
        Launcher.startToMain();
        LessonDao dao = DataBaseApp.Companion.getInstance().lessonDao();
        LiveData<List<LessonDay>> days = dao.getAllLessonDays();
        // The null check comes first because the first value may not have been delivered yet.
        List<LessonDay> seeded = await(days, () -> days.getValue() != null && days.getValue().size() == 9);

        for (int i = 0; i < 9; i++) {
            // Days are numbered 1 to 9 in list order; each starts with progress -1 and no data
            // source.
            assertEquals(i + 1, seeded.get(i).numberOfDay);
            assertEquals(-1, seeded.get(i).progress);
            assertNull(seeded.get(i).dataSource);
        }
        // step titles follow DayStepOrders: day 1 plays lesson 01's steps 1..60 in order
        assertEquals(60, seeded.get(0).stepTitles.length);
        assertEquals("Lesson 1, step 60", seeded.get(0).stepTitles[59]);

        // the DAO runs off the main thread, as the app's seeder does
        Future<?> again = Executors.newSingleThreadExecutor().submit(() -> dao.insertLessonDays(new LessonDay[]{new LessonDay(4, "x/")}));
        // If get() returns normally, the duplicate was accepted and the test fails. The DAO's
        // exception arrives wrapped in an ExecutionException.
        try {
            again.get();
            throw new AssertionError("a second day 4 was inserted");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof SQLiteConstraintException);
        }
    }
}
