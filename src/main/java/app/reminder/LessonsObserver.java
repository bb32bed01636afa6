package app.reminder;

import app.lesson.LessonDay;

import j.p.v;

import java.util.List;

public final class LessonsObserver<T> implements v<List<LessonDay>> {

    public static final LessonsObserver INSTANCE = new LessonsObserver();

    @Override
    public final void onChanged(List<LessonDay> lessonDays) {
        // Passing the current state means only lesson progress can change it. A null or empty list
        // changes nothing.
        if (lessonDays != null && !lessonDays.isEmpty()) {
            ReminderScheduler.updateState(ReminderScheduler.INSTANCE, ReminderScheduler.state);
        }
    }
}
