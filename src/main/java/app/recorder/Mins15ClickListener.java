/*
 * Routes every click on its view to toggleDuration of the RecordFragment it was built with,
 * whichever view was clicked.
 */
package app.recorder;

import android.view.View;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

public final class Mins15ClickListener implements View.OnClickListener {
    /**
     * Kept for the listener's whole life, so the fragment stays reachable as long as a view holds
     * this listener.
     */
    public final RecordFragment recordFragment;

    public Mins15ClickListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(View view) {
        // Same action as Mins90ClickListener, so both views toggle identically.
        this.recordFragment.toggleDuration();
    }
}
