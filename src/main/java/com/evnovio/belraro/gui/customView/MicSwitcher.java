/*
 * A vertical two-position switch built from an inflated background image and a thumb image. The
 * user drags the thumb within the track, and on release it snaps with a 100 ms animation to the
 * top (state true) or the bottom (state false). When the animation ends, the thumb's drawable is
 * swapped and the listener is notified. onLayout recomputes the travel range and reapplies the
 * current state, so the thumb is placed correctly after every layout. setState moves the thumb at
 * once without notifying anyone.
 */
package com.evnovio.belraro.gui.customView;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnovio.belraro.R;

public class MicSwitcher extends RelativeLayout implements View.OnTouchListener {
    public ImageView thumb, background;
    public boolean state = false;
    public boolean enabled = true;

    /**
     * trackHeight is how far the thumb can travel; touchOffset is the y of the previous touch
     * event.
     */
    public float trackHeight, touchOffset;
    public OnStateChangeListener stateListener;
    /**
     * This one listener is attached to the thumb's animator in init, so it runs after every
     * release animation and notifies even when the state did not change.
     */
    public Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (state)
                thumb.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_circle_headphone));
            else
                thumb.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_circle_telephone));

            if (stateListener != null) stateListener.onStateChanged(state);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public MicSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MicSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final float clampThumbY(float y) {
        // Adds the movement since the last event to the thumb's current y and clamps the result to
        // 0..trackHeight. For example, thumb y 40, touchOffset 100 and y 110 give 50, which
        // becomes 45 if trackHeight is 45.
        float res = y - touchOffset + thumb.getY();
        if (res < 0) res = 0;
        if (res > trackHeight) res = trackHeight;

        return res;
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mic_switcher, this);
        background = findViewById(R.id.iv_background);
        thumb = findViewById(R.id.iv_thumb);
        thumb.animate().setListener(animationListener);
        setClickable(true);
        setOnTouchListener(this);
    }

    public boolean getState() {
        return state;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The travel range depends on the laid-out sizes, so it is only known here.
        trackHeight = getHeight() - thumb.getHeight();
        setState(state);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled, touches are consumed but do nothing.
        if (!enabled) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffset = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                thumb.setY(clampThumbY(event.getY()));
                // Updating the offset after each move keeps clampThumbY working in deltas rather
                // than from the start of the drag.
                touchOffset = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Measures the thumb's distance from the bottom. For example, with trackHeight 100
                // and the thumb at y 30 the distance is 70, which is more than 50, so the switch
                // goes to true.
                float currentTrackHeight = trackHeight - clampThumbY(event.getY());
                if (currentTrackHeight > trackHeight / 2) {
                    // thumb released in the upper half: move it to the top
                    state = true;
                    thumb.animate().translationY(0).setDuration(100).start();
                } else {
                    state = false;
                    thumb.animate().translationY(trackHeight).setDuration(100).start();
                }
                break;

        }
        return true;
    }

    /**
     * Affects only touch handling and appearance; setState still works while disabled.
     */
    public void setEnable(boolean state) {
        this.enabled = state;

        if (!state) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_background_disable));
            thumb.setAlpha(.5f);
        } else {
            background.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_background));
            thumb.setAlpha(1f);
        }
    }

    public void setOnChangeStateListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    // true puts the thumb at the top
    public void setState(boolean state) {
        this.state = state;
        if (state) {
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_circle_headphone));
        } else {
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.svg_switch_mic_circle_telephone));
        }

        // Places the thumb at once, with no animation, so the stored state listener is not called.
        thumb.setTranslationY(this.state ? 0 : trackHeight);
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean state);
    }
}
