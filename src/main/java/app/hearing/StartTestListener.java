/*
 * Click listener that forwards each click on its view to the owning hearing test fragment's
 * startTest method.
 */
package app.hearing;

import android.view.View;

public final class StartTestListener implements View.OnClickListener {
    public final HearingTestFragment2 fragment;

    public StartTestListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onClick(View it) {
        this.fragment.startTest();
    }
}
