package app.reminder;

import androidx.lifecycle.Observer;

public final class EnabledObserver<T> implements Observer<Boolean> {

    public static final EnabledObserver INSTANCE = new EnabledObserver();

    @Override
    public final void onChanged(Boolean enabled) {
        // Null is ignored. True asks for state 0 and false for state 1, though lesson progress can
        // override either.
        if (enabled != null) {
            ReminderScheduler.updateState(ReminderScheduler.INSTANCE, enabled ? 0 : 1);
        }
    }
}
