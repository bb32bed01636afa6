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
        ImageView[] circles = hearingTestFragment2.circle;
        int index = hearingTestFragment2.current;
        circles[index].setImageDrawable(hearingTestFragment2.doneCircles[index]);
        hearingTestFragment2.doneCircles[hearingTestFragment2.current].start();
        // Requires current above 0; at 0 this would become -1 and the array access would
        // throw. The button is hidden at index 0 for that reason.
        int previous = hearingTestFragment2.current - 1;
        hearingTestFragment2.current = previous;
        hearingTestFragment2.circle[previous].setImageDrawable(hearingTestFragment2.waitingCircles[previous]);
        hearingTestFragment2.waitingCircles[hearingTestFragment2.current].start();
        if (hearingTestFragment2.current == 0) {
            hearingTestFragment2.back.setVisibility(View.INVISIBLE);
        }
        // At the first circle, skip shows again only if no ear was skipped yet.
        if (hearingTestFragment2.current == 0 && !hearingTestFragment2.skipUsed) {
            hearingTestFragment2.skip.setVisibility(View.VISIBLE);
        }
        hearingTestFragment2.playCurrentTone();
    }
}
