/*
 * Draws a circular progress ring: an arc from the top running clockwise, shaded by a sweep
 * gradient between two colours, with the rest of the circle in a flat track colour. readAttributes
 * takes colours and stroke width from resources or from styled layout attributes, builds both
 * paints and starts the ring full. onMeasure rebuilds the gradient shader for the offered size,
 * and setProgress turns progress into the sweep angle that onDraw uses for both arcs.
 */
package com.evnovio.belraro.gui.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResourceIds;

import com.evnovio.belraro.R;

public class ProgressCircular extends View {

    public Paint progressPaint;
    public Paint trackPaint;
    /**
     * In px after readAttributes: the 6 is treated as dp and multiplied by density.
     */
    public float strokeWidth = 6;
    public int progress = 0;
    public float sweepAngle;
    public int progressMax = 100;
    /**
     * The arcs are inset by half the stroke, so the stroke, which is centred on the arc, stays
     * inside the view.
     */
    public float halfStroke;
    public int startColor;
    public int endColor;
/*----------------------------------------------------------------------------*/
    public ProgressCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
/*----------------------------------------------------------------------------*/
    public ProgressCircular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
/*----------------------------------------------------------------------------*/
    public final void readAttributes(Context context, AttributeSet attrs) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;

        this.startColor = this.getResources().getColor(R.color.item_orange);
        this.endColor = this.getResources().getColor(R.color.item_blue_dark);
        int backColor = this.getResources().getColor(R.color.item_white);
        this.strokeWidth *= density;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.layoutIds);
            // Indices follow the order of ResourceIds.layoutIds: 0 is the track colour, 1 the end
            // colour, 2 the start colour and 3 the stroke width. Each colour is read with getInt
            // and falls back to its resource colour; the stroke falls back to 6 dp.
            this.startColor = a.getInt(2, this.getResources().getColor(R.color.item_orange));
            this.endColor = a.getInt(1, this.getResources().getColor(R.color.item_blue_dark));
            backColor = a.getInt(0, this.getResources().getColor(R.color.item_white));
            this.strokeWidth = a.getDimension(3, 6f*density);
            // recycle returns the TypedArray to the framework and must come after the last read.
            a.recycle();
        }

        this.halfStroke = this.strokeWidth / 2.0f;

        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setStyle(Paint.Style.STROKE);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(this.strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(backColor);

        // Starts full: with the default maximum of 100 this sets a 360 degree sweep, leaving no
        // track visible.
        this.setProgress(100);
    }
/*============================================================================*/
    /**
     * Прогресс
     *
     * @return int progress
     */
    public int getProgress() {
        return this.progress;
    }
/*----------------------------------------------------------------------------*/
    @Override
    public void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int width = this.getWidth();

        canvas.save();
        // Rotating the canvas by -90 degrees puts angle 0 at the top, so progress grows clockwise
        // from 12 o'clock. The pivot is (height / 2, width / 2), which is the centre of a square
        // view.
        canvas.rotate(-90.0f, height /2, width /2);
        // The first arc is the progress in the gradient. The second covers the remaining 360 -
        // sweep degrees in the track colour, so for sweeps from 0 to 360 the two arcs close the
        // circle.
        canvas.drawArc(this.halfStroke, this.halfStroke, (float)width - this.halfStroke, (float)height - this.halfStroke, 0, this.sweepAngle, false, this.progressPaint);
        canvas.drawArc(this.halfStroke, this.halfStroke, (float)width - this.halfStroke, (float)height - this.halfStroke, this.sweepAngle, 360 - this.sweepAngle, false, this.trackPaint);
        canvas.restore();
    }
/*============================================================================*/
    /**
     * Измерение и установка градиента по размерам
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Built from the spec sizes, so the gradient centre follows the size the parent offers.
        // The gradient runs from the start colour to the end colour once around and turns with the
        // canvas, so it also begins at the top.
        final Shader shader = new SweepGradient(height / 2, width / 2, this.startColor, this.endColor);

        this.progressPaint.setShader(shader);
    }
/*============================================================================*/
    /**
     * Установка прогресса
     *
     * @param progress int
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // The sweep is in degrees: progress 25 of 100 gives 90, a quarter ring. Values outside 0
        // to progressMax are not clamped.
        this.sweepAngle = ((float)progress * 360.0f) / (float)this.progressMax;

        this.invalidate();
    }
/*----------------------------------------------------------------------------*/
    /**
     * Максимальное значение прогресса
     *
     * @param max int
     */
    public void setProgressMax(int max) {
        // Only stores the maximum; the sweep angle changes at the next setProgress call.
        this.progressMax = max;
    }
/*----------------------------------------------------------------------------*/
}
/*----------------------------------------------------------------------------*/
