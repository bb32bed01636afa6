/*
 * A horizontal seek bar whose drawing and dragging are all custom; its progress lives in
 * progressValue rather than the superclass's progress. Touches map the x position onto 0..max,
 * truncate it, and cap it at lockPosition. onDraw paints a filled part up to the thumb, a track
 * part, and, when lockPosition is below max, a locked part from the lock to the end. A halo is
 * drawn around the thumb while it is being touched. The listener is kept in changeListener so that
 * onTouch and setProgress can call it directly.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.res.ResourceIds;

import com.evnovio.belraro.R;

public class LinearSeekBar extends AppCompatSeekBar implements View.OnTouchListener {

    public Paint progressPaint, tickPaint, haloPaint, thumbPaint;
    /**
     * These sizes are in dp until init scales them by the density; horizontalPadding also sets the
     * halo radius and the minimum height.
     */
    public float density, horizontalPadding = 15, thumbRadius = 7,
            strokeWidth = 3, haloStroke = 1.5f;
    public OnSeekBarChangeListener changeListener;
    public boolean touching = false;
    /**
     * Touch input never moves progress past lockPosition; when it equals max, no locked segment is
     * drawn.
     */
    public int progressValue, trackColor, progressColor, lockedColor, tickColor,
            lockPosition;
    public boolean showTicks = false, showCenterTick = false;

    public LinearSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // The bar starts unlocked: the lock sits at whatever max the superclass holds after
        // construction.
        lockPosition = getMax();
    }

    public LinearSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        lockPosition = getMax();
    }

    public int getLockPosition() {
        return lockPosition;
    }

    @Override
    public synchronized int getProgress() {
        return progressValue;
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attribute indices 0 to 5 refer to positions in ResourceIds.attrIds; without attrs,
            // the colours stay 0 and no ticks are shown.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrIds);
            progressColor = a.getInt(1, getResources().getColor(R.color.item_white));
            trackColor = a.getInt(0, getResources().getColor(R.color.item_blue_dark));
            lockedColor = a.getInt(2, getResources().getColor(R.color.item_orange));

            tickColor = a.getInt(3, getResources().getColor(R.color.item_gray));
            showTicks = a.getBoolean(5, false);
            showCenterTick = a.getBoolean(4, false);

            a.recycle();
        }

        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        haloStroke *= density;
        strokeWidth *= density;
        horizontalPadding *= density;
        thumbRadius *= density;

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(density);
        tickPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(progressColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);

        haloPaint = new Paint();
        haloPaint.setColor(progressColor);
        haloPaint.setAntiAlias(true);
        haloPaint.setStrokeWidth(haloStroke);

        // onTouch always returns true, so SeekBar's own touch handling never runs and all dragging
        // goes through onTouch.
        setOnTouchListener(this);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (showTicks)
            for (int i = 0; i <= getMax(); i++) {
                // Tick i sits i/max of the way along the track. For example, with width 300,
                // padding 30 and max 4, the track is 240 and the ticks fall at 30, 90, 150, 210
                // and 270.
                float progressPos = (getWidth() - 2 * horizontalPadding) * i / getMax() + horizontalPadding;
                // The ticks grow in from the top and bottom edges and stop short of the middle,
                // leaving a gap around the thumb.
                float tickLength = (getHeight() - thumbRadius) / 2 - 5 * density;
                canvas.drawLine(progressPos, 0, progressPos, tickLength, tickPaint);
                canvas.drawLine(progressPos, getHeight(), progressPos, getHeight() - tickLength, tickPaint);
            }

        if (showCenterTick) {
            float progressPos = getWidth() / 2;
            float tickLength = (getHeight() - thumbRadius) / 2 - 5 * density;
            canvas.drawLine(progressPos, 0, progressPos, tickLength, tickPaint);
            canvas.drawLine(progressPos, getHeight(), progressPos, getHeight() - tickLength, tickPaint);
        }

        float cY = getHeight() / 2;

        float progressPos = getProgress();
        // Progress is mapped onto the track the same way the ticks are, so the thumb lands on a
        // tick at whole values.
        progressPos = (getWidth() - 2 * horizontalPadding) * progressPos / getMax();
        float cX = progressPos + horizontalPadding;

        // Both ends of the line reach past the padded track by thumbRadius minus one dp.
        float tracePadding = thumbRadius - density;

        float lockVal = lockPosition;
        lockVal = (getWidth() - 2 * horizontalPadding) * lockVal / getMax() + horizontalPadding;

        //draw progress before thumb
        if (lockPosition == getMax()) {
            progressPaint.setColor(isEnabled() ? progressColor : trackColor);
            canvas.drawLine(horizontalPadding - tracePadding, cY, cX, cY, progressPaint);
            progressPaint.setColor(trackColor);
            canvas.drawLine(cX, cY, getWidth() - horizontalPadding + tracePadding, cY, progressPaint);
        } else {
            progressPaint.setColor(isEnabled() ? progressColor : trackColor);
            canvas.drawLine(horizontalPadding - tracePadding, cY, cX, cY, progressPaint);
            progressPaint.setColor(trackColor);
            canvas.drawLine(cX, cY, lockVal, cY, progressPaint);
            progressPaint.setColor(lockedColor);
            canvas.drawLine(lockVal, cY, getWidth() - horizontalPadding + tracePadding, cY, progressPaint);
        }


        // When disabled, the thumb and the filled part are drawn in the track colour.
        thumbPaint.setColor(isEnabled() ? progressColor : trackColor);
        //draw thumb
        canvas.drawCircle(cX,
                cY,
                thumbRadius,
                thumbPaint);

        // The halo radius is reduced by half the stroke so that the stroke's outer edge lands
        // exactly at horizontalPadding, which matches the minimum view height.
        if (touching) {
            haloPaint.setAlpha(45);
            haloPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cX,
                    cY,
                    horizontalPadding - haloStroke / 2,
                    haloPaint);

            // The shared paint goes back to full alpha for the outline, after the translucent
            // fill.
            haloPaint.setAlpha(255);
            haloPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cX,
                    cY,
                    horizontalPadding - haloStroke / 2,
                    haloPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int viewMinHeight = (int) (horizontalPadding * 2);
        int viewMinWidth = (int) (200 * density);

        // Only the size of each spec is used and then raised to the minimum; the spec mode is not
        // checked.
        width = width < viewMinWidth ? viewMinWidth : width;
        height = height < viewMinHeight ? viewMinHeight : height;

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the gesture while the thumb is dragged.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                touching = true;
                //start tracking to calculate progress
                float offset = event.getX() - horizontalPadding;
                float trackWidth = getWidth() - 2 * horizontalPadding;
                if (offset < 0) offset = 0;
                else if (offset > trackWidth) offset = trackWidth;

                // The value is truncated, not rounded. For example, a track of 240, an offset of
                // 130 and max 10 give 5.41, so 5.
                int value = (int) (offset / trackWidth * getMax());

                if (value > lockPosition) value = lockPosition;

                // A touch always redraws (for the halo) and starts tracking; only a new progress
                // value notifies the observer of a change.
                boolean changed = value != progressValue;

                progressValue = value;
                invalidate();
                //check if there is listener or not
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                if (changeListener != null && changed) {
                    changeListener.onProgressChanged(this,
                            progressValue,
                            true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                //start tracking to calculate progress
                offset = event.getX() - horizontalPadding;
                trackWidth = getWidth() - 2 * horizontalPadding;
                if (offset < 0) offset = 0;
                else if (offset > trackWidth) offset = trackWidth;

                value = (int) (offset / trackWidth * getMax());

                if (value > lockPosition) value = lockPosition;

                //if new progress is different than current progress, we update the progress and invalidate
                // and notify observer
                if (value == progressValue) return true;

                progressValue = value;
                invalidate();
                //check if there is listener or not
                if (changeListener == null) return true;

                changeListener.onProgressChanged(this,
                        progressValue,
                        true);
                break;

            case MotionEvent.ACTION_UP:
                // Only ACTION_UP hands touch interception back to the parent; both UP and CANCEL
                // clear the halo and end tracking.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                touching = false;
                invalidate();
                if (changeListener == null) return true;
                changeListener.onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                if (changeListener == null) return true;
                changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    public void setLockPosition(int position) {
        // Nothing is redrawn here; the new lock appears on the next onDraw.
        this.lockPosition = position;
    }

    @Override
    public synchronized void setMax(int max) {
        // Changing max also moves the lock to the new max, which unlocks the bar.
        this.lockPosition = max;
        super.setMax(max);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
        super.setOnSeekBarChangeListener(changeListener);
        this.changeListener = changeListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The value is stored as given, without capping it at max or lockPosition, and the
        // listener is told fromUser false.
        if (progress == progressValue) return;

        progressValue = progress;

        invalidate();
        //check if there is listener or not
        if (changeListener == null) return;
        changeListener.onProgressChanged(this,
                progressValue,
                false);
    }
}
