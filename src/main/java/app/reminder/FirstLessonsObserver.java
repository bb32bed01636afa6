/*
 * Observes a Boolean and hands it to ReminderScheduler: true sets STATE_NOT_SAW_LESSONS, false
 * sets STATE_NOT_TRY_LESSONS, and null leaves the reminder state unchanged.
 */
package app.reminder;

import androidx.lifecycle.Observer;

public final class FirstLessonsObserver<T> implements Observer<Boolean> {

    public static final FirstLessonsObserver INSTANCE = new FirstLessonsObserver();

    @Override
    public final void onChanged(Boolean firstLessons) {
        if (firstLessons != null) {
            ReminderScheduler.updateState(ReminderScheduler.INSTANCE, firstLessons ? ReminderScheduler.STATE_NOT_SAW_LESSONS : ReminderScheduler.STATE_NOT_TRY_LESSONS);
        }
    }
}
