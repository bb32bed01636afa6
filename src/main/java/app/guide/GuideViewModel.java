package app.guide;

import android.os.Handler;
import android.os.Looper;

import j.p.f0;
import j.p.u;

public final class GuideViewModel extends f0 {
    public final u<Integer> guideChanges;
    public final u<Boolean> timeoutFired;
    /**
     * Matches the four entries of helpNames in GuideFragment.
     */
    public final int helpCount = 4;

    public final Handler handler;
    public final Runnable hideRunnable;

    public GuideViewModel() {
        guideChanges = new u<>();
        timeoutFired = new u<>();

        handler = new Handler(Looper.getMainLooper());
        hideRunnable = new Runnable() {
            @Override
            public final void run() {
                timeoutFired.j(Boolean.TRUE);
            }
        };

        // Starts at 0, so the page whose videoType is 0 plays its entry as soon as it begins
        // observing.
        guideChanges.l(0);
    }
}
