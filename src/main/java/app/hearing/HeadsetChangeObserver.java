/*
 * Observes audio route changes and aborts a running hearing test when one arrives. Until a first
 * route is stored, or while no test runs, it only records the new route. Otherwise it stops the
 * test and shows a warning whose OK button is handled by HeadsetInterruptListener.
 */
package app.hearing;

import com.evnovio.belraro.R;

public final class HeadsetChangeObserver implements androidx.lifecycle.Observer {
    public final HearingTestFragment2 fragment;

    public HeadsetChangeObserver(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onChanged(Object o) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        Integer route = (Integer) o;
        // A lastRoute of -1 means no route has been seen yet, so that first value is only stored.
        // During a test, any delivered value triggers the abort; it is not compared with
        // lastRoute.
        if (hearingTestFragment2.lastRoute == -1 || !hearingTestFragment2.testing) {
            hearingTestFragment2.lastRoute = route;
            return;
        }
        hearingTestFragment2.stopTest();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hearingTestFragment2.requireActivity());
        builder.setTitle(R.string.ad_title_warning_bold);
        // The dialog cannot be cancelled, so the user can only leave through OK, which runs the
        // abort path.
        builder.setCancelable(false);
        builder.setMessage(R.string.ad_message_abort_hearing_test_device);
        builder.setPositiveButton(R.string.ad_button_ok, new HeadsetInterruptListener(hearingTestFragment2));
        builder.create().show();
    }
}
