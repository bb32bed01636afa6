/*
 * Delivers each set value only once, so that events are not replayed on lifecycle restarts.
 * setValue raises a pending flag. The wrapped observer forwards a change only if it can clear that
 * flag first.
 */
package app.events;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        // A single shared flag means only the first observer to run consumes each value.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Pass on only a value that was set since the last delivery
        super.observe(owner, new Observer() {
            @Override
            public final void onChanged(Object value) {
                // A redelivery after a restart finds the flag already cleared and is dropped.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged((T) value);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        // The flag is raised before super.setValue because the superclass may dispatch to active
        // observers synchronously.
        pending.set(true);
        super.setValue(t);
    }
}
