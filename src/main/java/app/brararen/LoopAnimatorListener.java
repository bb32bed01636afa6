/*
 * Starts the same AnimatorSet again from onAnimationEnd, so a set with this listener attached
 * replays each time it ends, looping until the listener is removed; the other callbacks do
 * nothing.
 */
package app.brararen;

import android.animation.Animator;
import android.animation.AnimatorSet;

public final class LoopAnimatorListener implements Animator.AnimatorListener
{
    public final AnimatorSet animatorSet;

    public LoopAnimatorListener(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        animatorSet.start();
    }

}
