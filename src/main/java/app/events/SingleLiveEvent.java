package app.events;

import android.util.Log;

import j.p.o_2;
import j.p.u;
import j.p.v;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers each value once. The pending flag marks a value not yet handed out, and the first
 * wrapper callback that claims it clears the flag.
 */
public final class SingleLiveEvent<T> extends u<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void f(o_2 owner, final v<? super T> observer) {
        if (e()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Pass on only a value that was set since the last delivery
        super.f(owner, new v() {
            @Override
            public final void onChanged(Object value) {
                // compareAndSet lets only one wrapper pass a given value on, even with several
                // observers.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged((T) value);
                }
            }
        });
    }

    @Override
    public void l(T t) {
        // Raise the flag before handing the value to the superclass, so the wrapper treats it as
        // new.
        pending.set(true);
        super.l(t);
    }
}
