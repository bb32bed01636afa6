package app.hearing;

import android.view.View;
import android.widget.ImageView;

/**
 * Back button. Marks the current circle done, makes the previous one waiting and replays its tone.
 */
public final class StepBackListener implements View.OnClickListener {
    public final HearingTestFragment2 fragment;

    public StepBackListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onClick(View it) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        ImageView[] imageViewArr = hearingTestFragment2.circle;
        int i = hearingTestFragment2.current;
        imageViewArr[i].setImageDrawable(hearingTestFragment2.doneCircles[i]);
        hearingTestFragment2.doneCircles[hearingTestFragment2.current].start();
        // Requires currentIndex above 0; at 0 this would become -1 and the array access would
        // throw. The button is hidden at index 0 for that reason.
        int i2 = hearingTestFragment2.current - 1;
        hearingTestFragment2.current = i2;
        hearingTestFragment2.circle[i2].setImageDrawable(hearingTestFragment2.waitingCircles[i2]);
        hearingTestFragment2.waitingCircles[hearingTestFragment2.current].start();
        if (hearingTestFragment2.current == 0) {
            // 4 is View.INVISIBLE.
            hearingTestFragment2.back.setVisibility(4);
        }
        // At the first circle, skip shows again (0 is View.VISIBLE) only if no ear was skipped
        // yet.
        if (hearingTestFragment2.current == 0 && !hearingTestFragment2.skipUsed) {
            hearingTestFragment2.skip.setVisibility(0);
        }
        hearingTestFragment2.playCurrentTone();
    }
}
