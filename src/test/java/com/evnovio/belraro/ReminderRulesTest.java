/*
 * Checks how the reminder alarm follows lesson progress. It checks the interval set at start, the
 * state and the two-day interval once the lessons are opened, and what happens when day 1 is
 * completed while the stored push count is already above three. Alarms come from
 * `ReminderTest.reminders()`, and an alarm's state is read from the "state" extra of its saved
 * intent.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import androidx.preference.PreferenceManager;

import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;
import app.lesson2.LessonStorage;

import com.evnovio.belraro.dataBase.DataBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Executors;

/** The reminder follows the lessons: its interval by state, and no new alarm past a state's third push. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    static int state(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Returns -1 when the intent has no "state" extra, so an alarm without one fails the
        // equality checks.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("state", -1);
    }

    @Test
    public void lessonsSeenGiveTwoDaysAndADayDoneIsCappedAtThreePushes() throws Exception {
        // A count of 4 is already past three pushes, so reaching the day-done state should not
        // schedule a new alarm.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("Shared Preference Push Amount One Day", 4).apply();
        Launcher.startToMain();
        // Before any lesson is seen, the reminder repeats every 12 hours.
        assertEquals(AlarmManager.INTERVAL_HOUR * 12, ReminderTest.reminders().get(0).getIntervalMs());

        // the lessons were opened: not tried yet
        LessonStorage.firstLessonsLive.setValue(false);
        // Observers of the live value run on the main looper; idling lets them reschedule the
        // alarm before it is read.
        Launcher.idle();
        assertEquals(1, state(ReminderTest.reminders().get(0)));
        assertEquals(AlarmManager.INTERVAL_DAY * 2, ReminderTest.reminders().get(0).getIntervalMs());

        // day 1 done: its reminder has had its three pushes, so the last alarm stays
        LessonDay day1 = new LessonDay(1, null);
        // Setting progress to the last step index marks the day as completed.
        day1.progress = day1.stepTitles.length - 1;
        LessonDayDaoImpl dao = (LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao();
        // The write runs on another thread inside a transaction, and `get()` blocks until it ends.
        // Writing the row directly through the DAO's update adapter is what notifies the
        // database's observers.
        Executors.newSingleThreadExecutor().submit(() -> DataBaseApp.Companion.getInstance()
                .runInTransaction(() -> dao.updateAdapter.handle(day1))).get();
        // The scheduler hears of the finished day asynchronously, so its state is polled instead
        // of read once.
        assertTrue(PurchaseOfferTest.await(() -> app.reminder.ReminderScheduler.state == 2));
        // The alarm from the lessons-opened state is left in place: still one alarm, still state
        // 1.
        assertEquals(1, ReminderTest.reminders().size());
        assertEquals(1, state(ReminderTest.reminders().get(0)));
    }
}
