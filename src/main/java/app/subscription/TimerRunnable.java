/*
 * The handler receives each countdown value as Message.what through sendEmptyMessage, so whatever
 * thread owns its looper does the UI work. run blocks its calling thread for one second per value,
 * so it is started on its own Thread.
 */
package app.subscription;

import android.os.Handler;

import app.recording.CoroutineUtils;

import java.util.Iterator;

// Sends the countdown values 5..0 to the handler, one per second.
public final class TimerRunnable implements Runnable {
    public final Handler handler;

    public TimerRunnable(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            Iterator iterator = CoroutineUtils.range(5, 0).iterator();
            while (iterator.hasNext()) {
                // The range's iterator must be a Kotlin IntIterator, or this cast throws.
                int nextInt = ((kotlin.collections.IntIterator) iterator).nextInt();
                handler.sendEmptyMessage(nextInt);
                // The sleep also follows the last value, so run returns about a second after 0 is
                // sent.
                Thread.sleep(1000);
            }
        } catch (Throwable throwable) {
            // An interrupt during sleep or any other failure leaves run unwrapped through rethrow;
            // the throw here only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    // Rethrows the original exception unchanged, including checked ones.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
