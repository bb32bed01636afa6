package app.hearing;

import com.evnovio.belraro.R;

/**
 * Watches the headset value during a test.
 */
public final class HeadsetChangeObserver implements j.p.v {
    public final HearingTestFragment2 fragment;

    public HeadsetChangeObserver(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onChanged(Object o) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        Integer volume = (Integer) o;
        // The first value, or any value while not testing, is only stored. A change during a test
        // stops it and shows a warning whose OK ends the test.
        if (hearingTestFragment2.lastIndex == -1 || !hearingTestFragment2.testing) {
            hearingTestFragment2.lastIndex = volume;
            return;
        }
        hearingTestFragment2.stopTest();
        j.b.c.f.a builder = new j.b.c.f.a(hearingTestFragment2.C0());
        builder.e(R.string.ad_title_warning_bold);
        builder.a.l = false;
        builder.b(R.string.ad_message_abort_hearing_test_device);
        builder.d(R.string.ad_button_ok, new HeadsetInterruptListener(hearingTestFragment2));
        builder.a().show();
    }
}
