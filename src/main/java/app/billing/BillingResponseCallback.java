package app.billing;

import c.b.a.a.b;
import c.b.a.a.g;

import kotlin.coroutines.Continuation;

/**
 * Turns a billing result into a Boolean for a suspended coroutine.
 */
public final class BillingResponseCallback implements b {

    public final Continuation<? super Boolean> continuation;

    @Override
    public final void a(g result) {
        int status = result.a;
        // Status 0 resumes with true. Any other status resumes with false.
        this.continuation.resumeWith(status == 0);
    }

    public BillingResponseCallback(Continuation<? super Boolean> continuation) {
        this.continuation = continuation;
    }
}
