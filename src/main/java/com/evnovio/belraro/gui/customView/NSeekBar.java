/*
 * A discrete seek bar that draws stepCount = max + 1 dots evenly across its width, with each dot
 * larger than the one before. Dots up to the progress, and the line up to them, use the active
 * colour. Dragging snaps progress to the step whose zone contains the touch; progress is kept in
 * progressValue rather than in the superclass. stepCount is set only by setMax, and onDraw divides
 * by stepCount - 1.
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

public class NSeekBar extends AppCompatSeekBar implements View.OnTouchListener {

    public Paint linePaint, dotPaint;
    /**
     * thumbRadius is the radius of the first dot; sizes are in dp until init scales them.
     */
    public float density, horizontalPadding = 10, thumbRadius, maxRadius,
            strokeWidth = 3;
    public OnSeekBarChangeListener changeListener;
    public int progressValue, inactiveColor, activeColor, stepCount;

    public NSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    @Override
    public synchronized int getProgress() {
        return progressValue;
    }

    public final void init(Context context, AttributeSet attrs) {
        thumbRadius = 4;
        maxRadius = 9;

        activeColor = getResources().getColor(R.color.item_white);
        inactiveColor = getResources().getColor(R.color.item_blue_dark);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrIds);
            // Attribute colours replace the defaults set just above, when attrs are given.
            activeColor = a.getInt(1, getResources().getColor(R.color.item_white));
            inactiveColor = a.getInt(0, getResources().getColor(R.color.item_blue_dark));

            a.recycle();
        }

        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        strokeWidth *= density;
        horizontalPadding *= density;
        thumbRadius *= density;
        maxRadius *= density;

        linePaint = new Paint();
        linePaint.setColor(activeColor);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setColor(activeColor);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        setOnTouchListener(this);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        float cY = getHeight() / 2;
        float cX = horizontalPadding;

        // For example, width 220, padding 20 and 5 steps give a step of 45 px. At density 2 the
        // radiusStep is (18 - 8) / 5 = 2, so the radii are 8 to 16 and the last dot stays one step
        // short of maxRadius.
        float stepSize = (getWidth() - 2 * horizontalPadding) / (stepCount - 1);
        float radiusStep = (maxRadius - thumbRadius) / stepCount;

        // At progress 0 the whole line is inactive, but dot 0 is still drawn active because 0 >=
        // 0.
        if (getProgress() == 0) {
            linePaint.setColor(inactiveColor);
            canvas.drawLine(cX, cY, cX + (stepCount - 1) * stepSize, cY,
                    linePaint);

        } else {
            //draw progress before thumb
            linePaint.setColor(activeColor);
            canvas.drawLine(cX, cY, cX + getProgress() * stepSize, cY,
                    linePaint);

            linePaint.setColor(inactiveColor);
            canvas.drawLine(cX + getProgress() * stepSize, cY, cX + (stepCount - 1) * stepSize, cY,
                    linePaint);
        }


        for (int step = 0; step < stepCount; step++) {
            // Every dot up to and including the progress step is active.
            dotPaint.setColor(getProgress() >= step ? activeColor : inactiveColor);

            canvas.drawCircle(cX + (step) * stepSize,
                    cY,
                    thumbRadius + step * radiusStep,
                    dotPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int viewMinHeight = (int) (horizontalPadding * 2);
        int viewMinWidth = (int) (200 * density);

        width = width < viewMinWidth ? viewMinWidth : width;
        height = height < viewMinHeight ? viewMinHeight : height;

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press only starts tracking; progress changes only on movement.
                if (changeListener != null) changeListener.onStartTrackingTouch(this);

                break;

            case MotionEvent.ACTION_MOVE:
                //start tracking to calculate progress
                float offsetX = event.getX();
                float stepSize = (getWidth() - 2 * horizontalPadding) / (stepCount - 1);
                float halfStep = stepSize / 2;

                // The zone for step k is [padding + k*stepSize - halfStep, padding + k*stepSize +
                // halfStep). For example, with padding 20 and step 45, step 2 covers 87.5 to
                // 132.5.
                float zoneEnd = horizontalPadding + halfStep;
                float zoneStart = horizontalPadding - halfStep;

                // pick the step whose zone contains the touch, unless it is already the current one
                for (int step = 0; step < stepCount; step++) {
                    float checkPoint = step * stepSize;
                    // The current step is skipped as a match, so a touch inside its own zone, or
                    // past either end, leaves the progress unchanged; the code below still redraws
                    // and reports that value.
                    if (offsetX < (zoneEnd + checkPoint) && offsetX >= (checkPoint + zoneStart)
                            && getProgress() != step) {
                        if (progressValue == step) return true;

                        progressValue = step;
                        break;
                    }
                }

                invalidate();
                //check if there is listener or not
                if (changeListener != null) changeListener.onProgressChanged(this,
                        progressValue,
                        true);
                break;

            // Release and cancel both end tracking in the same way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (changeListener == null) return true;
                changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // stepCount follows every change of max, so the number of dots is always one more than
        // max.
        stepCount = max + 1;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
        super.setOnSeekBarChangeListener(changeListener);
        this.changeListener = changeListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Same values return with no redraw or callback; the value is not checked against max.
        if (progressValue == progress) return;

        progressValue = progress;

        invalidate();
        //check if there is listener or not
        if (changeListener == null) return;
        changeListener.onProgressChanged(this,
                progressValue,
                false);
    }
}
