/*
 * Reruns a task on the main looper every interval milliseconds. After each run, the wrapper
 * reposts itself, so the chain continues until stop removes the pending post.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

public class RepeatingTask {
    /////////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////////
    public Handler handler;
    public Runnable task;
    public long interval = 1000;

    /////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////
    public RepeatingTask(Runnable task, long delay) {
        this.handler = new Handler(Looper.getMainLooper());
        this.interval = delay;
        // The wrapper, not the given task, is what gets posted and removed, so stop targets this
        // field.
        this.task = new Runnable() {
            public void run() {
                task.run();
                RepeatingTask.this.handler.postDelayed(this, RepeatingTask.this.interval);
            }
        };
    }

    synchronized public void start() {
        // Calling stop first keeps a repeated start from running two chains.
        stop();
        synchronized (this) {
            handler.postDelayed(task, interval);
        }
    }

    synchronized public void stop() {
        handler.removeCallbacks(task);
    }

    /**
     * This runs on the caller's thread and reposts the wrapper, so calling it while started adds a
     * second chain.
     */
    synchronized public void runNow() {
        task.run();
    }
}
