/*
 * Calls ReminderScheduler.updateState with the current state whenever the observed lesson-day list
 * changes and holds at least one entry.
 */
package app.reminder;

import app.lesson.LessonDay;

import androidx.lifecycle.Observer;

import java.util.List;

public final class LessonsObserver<T> implements Observer<List<LessonDay>> {

    public static final LessonsObserver INSTANCE = new LessonsObserver();

    @Override
    public final void onChanged(List<LessonDay> lessonDays) {
        if (lessonDays != null && !lessonDays.isEmpty()) {
            ReminderScheduler.updateState(ReminderScheduler.INSTANCE, ReminderScheduler.state);
        }
    }
}
