/*
 * Derives a reminder state from lesson-day records and keeps a repeating broadcast alarm to
 * AlarmBroadcastReceiver that fits that state. Loading the class fetches the lesson LiveData and
 * the AlarmManager, then the static block registers forever-observers, so the class must be loaded
 * on the main thread. When lesson data changes, LessonsObserver calls updateState, which picks a
 * completion state from the first and last lesson day and calls scheduleAlarm only when the state
 * changes. scheduleAlarm reads a per-state push count, stops when disabled or when the count
 * exceeds 3, and otherwise replaces the pending alarm.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;
import app.lesson2.LessonStorage;

import com.evnovio.belraro.dataBase.DataBaseApp;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.service.AlarmBroadcastReceiver;

import java.util.Calendar;
import java.util.List;

public final class ReminderScheduler {

    public static final int STATE_NOT_SAW_LESSONS = 0;
    public static final int STATE_NOT_TRY_LESSONS = 1;
    public static final int STATE_ONE_DAY_COMPLETED = 2;
    public static final int STATE_LESSONS_COMPLETED = 3;
    private static final int STATE_INDETERMINATE = -1;

    /**
     * Starts at STATE_INDETERMINATE, so updateState schedules the first time it arrives at any
     * other value.
     */
    public static int state = STATE_INDETERMINATE;

    /**
     * Checked only after the state switch in scheduleAlarm; while false no alarm is set or
     * cancelled.
     */
    public static boolean enabled;

    public static final ReminderScheduler INSTANCE = new ReminderScheduler();

    /**
     * Static fields initialize in textual order, so this is set before the static block below
     * registers LessonsObserver on it.
     */
    public static final LiveData<List<LessonDay>> lessonsLiveData =
            ((LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao()).getAllLessonDays();

    public static final AlarmManager alarmManager = (AlarmManager) ExtApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

    /**
     * Null and any unknown number both map to STATE_INDETERMINATE.
     */
    public final String stateName(Integer state) {
        if (state == null) {
            return "STATE_INDETERMINATE";
        }
        switch (state) {
            case STATE_NOT_SAW_LESSONS:
                return "STATE_NOT_SAW_LESSONS";
            case STATE_NOT_TRY_LESSONS:
                return "STATE_NOT_TRY_LESSONS";
            case STATE_ONE_DAY_COMPLETED:
                return "STATE_ONE_DAY_COMPLETED";
            case STATE_LESSONS_COMPLETED:
                return "STATE_LESSONS_COMPLETED";
            default:
                return "STATE_INDETERMINATE";
        }
    }

    static {
        LessonStorage.firstLessonsLive.observeForever(FirstLessonsObserver.INSTANCE);
        lessonsLiveData.observeForever(LessonsObserver.INSTANCE);
    }


    /**
     * The passed state is only a starting point: with lessons loaded, a last day marked last step
     * gives STATE_LESSONS_COMPLETED, else a first day marked so gives STATE_ONE_DAY_COMPLETED;
     * state 1 with days [done, pending] becomes 2.
     */
    public static final void updateState(ReminderScheduler scheduler, int state) {
        if (lessonsLiveData.getValue() != null && !lessonsLiveData.getValue().isEmpty()) {
            //noinspection ConstantConditions
            if (lessonsLiveData.getValue().get(lessonsLiveData.getValue().size() - 1).isLastStep()) {
                state = STATE_LESSONS_COMPLETED;
            } else {
                //noinspection ConstantConditions
                if (lessonsLiveData.getValue().get(0).isLastStep()) {
                    state = STATE_ONE_DAY_COMPLETED;
                }
            }
        }

        // Rescheduling only on change keeps repeated LiveData updates from resetting the alarm's
        // start time.
        if (state != ReminderScheduler.state) {
            ReminderScheduler.state = state;
            scheduler.scheduleAlarm();
        }
    }

    /**
     * Matches the PendingIntent scheduleAlarm registers, with the same receiver and request code
     * 0; extras don't take part in the match.
     */
    public final void cancelAlarm() {
        Intent intent = new Intent(ExtApplication.getAppContext(), AlarmBroadcastReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ExtApplication.getAppContext(), 0, intent, 0);
        alarmManager.cancel(alarmIntent);
    }

    public final void scheduleAlarm() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext());
        int currentState = ReminderScheduler.state;

        int pushAmount;
        // STATE_LESSONS_COMPLETED and the indeterminate state return here, before enabled is
        // checked and without cancelling an alarm.
        switch (currentState) {
            case STATE_NOT_SAW_LESSONS:
                pushAmount = prefs.getInt("Shared Preference Push Amount Not Saw", 1);
                break;
            case STATE_NOT_TRY_LESSONS:
                pushAmount = prefs.getInt("Shared Preference Push Amount Not Try", 1);
                break;
            case STATE_ONE_DAY_COMPLETED:
                pushAmount = prefs.getInt("Shared Preference Push Amount One Day", 1);
                break;
            default:
                return;
        }

        if (!enabled) return;

        // Each count defaults to 1 when never stored; a stored count of 4 or more stops new
        // alarms.
        if (pushAmount > 3) return;

        cancelAlarm();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The delays fit in an int: two days is 172,800,000 ms, below the int limit of about 2.1
        // billion.
        int delay = 0;
        switch (state) {
            case STATE_NOT_SAW_LESSONS:
                delay = (int) (AlarmManager.INTERVAL_HOUR * 12);
                break;

            case STATE_NOT_TRY_LESSONS:
                delay = (int) (AlarmManager.INTERVAL_DAY * 2);
                break;

            case STATE_ONE_DAY_COMPLETED:
                delay = (int) AlarmManager.INTERVAL_DAY;
                break;

            default:
                // The first switch returns for every other state, so this branch runs only if the
                // field changes between the two reads.
                throw rethrow(new IllegalAccessException("unknown state"));
        }

        calendar.add(Calendar.MILLISECOND, delay);

        Intent intent = new Intent(ExtApplication.getAppContext(), AlarmBroadcastReceiver.class);
        intent.putExtra("state", state);
        // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent so the new state extra is
        // delivered.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ExtApplication.getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first alarm fires after one delay and then repeats every delay milliseconds; RTC
        // does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), delay, alarmIntent);

    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
