/*
 * Draws a seek bar as an upper semicircle and maps touch position to progress through one shared
 * field, angle, in degrees from -180 at the left end (progress 0) to 0 at the right end (progress
 * getMax()). Touch moves turn the finger position into an angle, store it, redraw and report the
 * derived progress to the listener. setProgress goes the other way, from progress to angle.
 * onDraw, setProgress and getProgress all lock on this view, so they never read angle while
 * another of them is changing it.
 */
package com.evnovio.belraro.gui.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

public final class CircularSeekBar extends AppCompatSeekBar implements View.OnTouchListener {

    public SeekBar.OnSeekBarChangeListener changeListener;
    public float density;

    // farba pre vykreslenie oblukov seekbaru
    public final Paint arcPaint = new Paint();

    public final Paint thumbPaint = new Paint();
    /**
     * angle is negative because Android measures arc angles clockwise from three o'clock, so
     * negative values lie on the upper half of the circle.
     */
    public float strokeWidthPx, angle;
    public float strokeWidth = 18f;
    public float borderWidth = 1.5f;
    public int activeColor;
    public int inactiveColor;
    public final Paint borderPaint = new Paint();

    public CircularSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(final Context context) {
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        activeColor = ExtApplication.getColor2(R.color.white);
        inactiveColor = ExtApplication.getColor2(R.color.thunderstorm_light);
        // prepocet z dp na px
        strokeWidth = strokeWidth * density;
        // After conversion both stroke fields hold the same pixel value; strokeWidthPx is used to
        // inset the arc and its end caps from the view edges.
        strokeWidthPx = strokeWidth;
        borderWidth = borderWidth * density;
        arcPaint.setStrokeWidth(strokeWidthPx);
        // povoli vyhladzovanie
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        // nastavi farbu oblukov
        arcPaint.setColor(activeColor);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        setOnTouchListener(this);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(final Canvas canvas) {
        synchronized (this) {
            // Centre of the right end cap, at width minus the stroke; getWidth() / 2 is integer
            // division, so an odd width loses half a pixel.
            final float offsetToCenterX = getWidth() / 2 + getWidth() / 2 - strokeWidthPx;
            final float offsetToCenterY = getHeight() - strokeWidthPx;
            thumbPaint.setColor(inactiveColor);
            canvas.drawCircle(
                    offsetToCenterX,
                    offsetToCenterY,
                    strokeWidth / 2,
                    thumbPaint);
            // The left end cap is drawn in the active colour because progress grows from the left
            // end.
            final float offsetToCenterX1 = getWidth() / 2 - (getWidth() / 2 - strokeWidthPx);
            thumbPaint.setColor(activeColor);
            canvas.drawCircle(
                    offsetToCenterX1,
                    offsetToCenterY,
                    strokeWidth / 2,
                    thumbPaint);

            arcPaint.setColor(inactiveColor);
            // Inactive arc sweeps from 0 degrees (right end) to angle; the oval bounds give centre
            // (width/2, width/2), which sits at the bottom inset because height is width/2 plus
            // the stroke.
            canvas.drawArc(
                    strokeWidthPx,
                    strokeWidthPx,
                    getWidth() - strokeWidthPx,
                    getWidth() - strokeWidthPx,
                    0f,
                    angle,
                    false,
                    arcPaint);
            arcPaint.setColor(activeColor);
            // Active arc runs from the thumb to -180 degrees, so its sweep of -180 - angle is zero
            // when angle is -180.
            canvas.drawArc(
                    strokeWidthPx,
                    strokeWidthPx,
                    getWidth() - strokeWidthPx,
                    getWidth() - strokeWidthPx,
                    angle,
                    -180 - angle,
                    false,
                    arcPaint);

            // poloha bezca na oblúku podla aktualneho uhla
            final float offsetToCenterY1 = getHeight() - strokeWidthPx;
            // Thumb centre lies on the arc radius width/2 - stroke; at angle -90 sin is -1,
            // placing it at the top of the semicircle.
            final float offsetToCenterY2 = (getWidth() / 2 - strokeWidthPx)
                    * (float) Math.sin(angle * Math.PI / 180) + offsetToCenterY1;
            final float offsetToCenterX2 = (getWidth() / 2 - strokeWidthPx)
                    * (float) Math.cos(angle * Math.PI / 180) + getWidth() / 2;

            thumbPaint.setColor(inactiveColor);
            canvas.drawCircle(
                    offsetToCenterX2,
                    offsetToCenterY2,
                    strokeWidth / 2 + 7 * density, // vonkajsi okraj bezca
                    thumbPaint);
            thumbPaint.setColor(activeColor);
            canvas.drawCircle(
                    offsetToCenterX2,
                    offsetToCenterY2,
                    strokeWidth / 2 + 4 * density, // vnutro bezca
                    thumbPaint);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: height is half the width plus one stroke so the semicircle
        // and its bottom caps fit.
        final int height = (int) (width / 2 + strokeWidthPx);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                final float xOverMiddle = x - getWidth() / 2;

                // a is the distance from the bottom-centre of the view to the touch and b its
                // height above the bottom, so asin(b / a) is the elevation in degrees.
                final double a = Math.sqrt(xOverMiddle * xOverMiddle + ((getHeight() - y) * (getHeight() - y)));
                final double b = getHeight() - y;

                float localAngle = (float) (Math.asin(b / a) / Math.PI * 180);
                // A touch below the bottom edge gives a negative elevation, which is pinned to the
                // ends of the arc.
                if (localAngle < 0) {
                    localAngle = 0;
                }

                // Example: a touch right of centre at 30 degrees elevation gives -30; left of
                // centre it gives -150.
                final float newAngle = (x > getWidth() / 2) ? -localAngle : -180 + localAngle;
                // nothing to do
                if (angle == newAngle) {
                    return true;
                }
                angle = newAngle;
                // prepocet uhla na progres
                final int progress = Math.round((angle / 180 + 1) * getMax());
                invalidate();
                if (changeListener != null) {
                    changeListener.onProgressChanged(this, progress, true);
                }
                break;
            default:
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener l) {
        // The listener is kept only in this field and is not passed to the base class, so every
        // callback comes from this class.
        changeListener = l;
    }

    /**
     * Nastavi novy uhol podla hodnoty progresu.
     */
    @Override
    public synchronized void setProgress(int progress) {
        // Example with getMax() 100: progress 25 gives (0.25 - 1) * 180 = -135 degrees; an
        // unchanged angle returns early without notifying.
        float newAngle = (progress * 1f / getMax() - 1) * 180;
        if (angle == newAngle) {
            return;
        }
        angle = newAngle;
        invalidate();
        if (this.changeListener != null) {
            this.changeListener.onProgressChanged(CircularSeekBar.this, progress, false);
        }
    }

    @Override
    public synchronized int getProgress() {
        // Rounded, so the float round trip through angle gives back the progress that was set.
        int progress = Math.round((angle / 180 + 1) * getMax());
        return progress;
    }


}
