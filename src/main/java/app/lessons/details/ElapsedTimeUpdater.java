/*
 * Shows the time since recordStartTime as minutes and seconds in the timer text, and skips the
 * update while that view is null.
 */
package app.lessons.details;

import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

public final class ElapsedTimeUpdater implements Runnable {
    public final RecordVideoFragment fragment;

    public ElapsedTimeUpdater(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        long milliSeconds = SystemClock.uptimeMillis() - fragment.recordStartTime;
        long elapsedSeconds =  milliSeconds / 1000;
        TextView textView = fragment.timerText;
        if (textView != null) {
            // Example: 125000 ms gives 125 s, shown as 02:05; minutes are not capped at 59, so
            // 3600 s shows as 60:00.
            textView.setText( String.format( Locale.getDefault(), "%02d:%02d", ( (int) elapsedSeconds /60), ( (int) elapsedSeconds %60) ) );
        }
    }
}
