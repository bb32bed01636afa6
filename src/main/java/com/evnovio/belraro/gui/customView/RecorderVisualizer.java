/*
 * Scrolls a waveform of byte samples across a boxed strip, one pixel column per sample, with a
 * playhead after the last sample. addSample and setInitialData fill the shared samples list.
 * onSizeChanged derives the box, centre line, amplitude scale and the cap maxSamples from the view
 * size, then trims any excess. Once the cap is known, each sample added at the cap drops the
 * oldest, so the waveform scrolls left. Negative samples also get a marker at their column.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evnovio.belraro.R;

import java.util.ArrayList;
import java.util.List;

public class RecorderVisualizer extends View {


    /**
     * Attributes
     */
    public Paint amplitudePaint;
    public Paint centerPaint;
    public Paint boxPaint;
    public Paint markerPaint;
    public Paint arrowPaint;
    public Path path;

    public float density;

    public float width;
    public float topY;
    public float bottomY;
    public float centerY;
    public float amplitudeScale;
    public float markerRadius;
    /**
     * Sample cap, half the width in pixels; it stays 0 until onSizeChanged, and 0 turns off both
     * isFull and trimming.
     */
    public int maxSamples;
    public List<Byte> samples = new ArrayList<>();

    public RecorderVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;

        /**
         * Sample paint
         */
        amplitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        amplitudePaint.setColor(resources.getColor(R.color.recorder_view_amplitude_line));
        amplitudePaint.setStrokeWidth(1.f * density);

        /**
         * Center line paint
         */
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(resources.getColor(R.color.recorder_view_central_line));
        centerPaint.setStrokeWidth(1.f * density);
        centerPaint.setStyle(Paint.Style.FILL);

        //Box paint
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(resources.getColor(R.color.recorder_view_box));
        boxPaint.setStrokeWidth(1.f * density);

        //Marker paint
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(resources.getColor(R.color.recorder_view_marker));
        markerPaint.setStrokeWidth(1.f * density);
        markerPaint.setStyle(Paint.Style.FILL);

        // Arrow
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(resources.getColor(R.color.recorder_thumb_arrow));
        arrowPaint.setStrokeWidth(1f * density);
        arrowPaint.setStyle(Paint.Style.FILL);

        /*
         * Path for markers
         */
        path = new Path();
    }

    public void addSample(byte sample) {
        // Before the first size change, isFull is false, so the list grows without limit until
        // onSizeChanged trims it.
        if (isFull()) {
            samples.remove(0);
        }
        samples.add(sample);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // x moves one pixel per sample, so after the loop it equals the sample count and gives the
        // playhead column.
        float x = 0f;
        float top;
        float bottom;


        /*
         * Box.
         */
        canvas.drawLine(0f, topY, width, topY, boxPaint);
        canvas.drawLine(0f, bottomY, width, bottomY, boxPaint);
        canvas.drawLine(0f, topY, 0f, bottomY, boxPaint);

        /*
         * Amplitude.
         */
        int amplitude = 0;
        for (int i = 0; i < samples.size(); i++) {
            /*
             * Calculate the height of the line from the max and min
             * amplitude.
             */
            amplitude = samples.get(i);
            // amplitudeScale is half the box height over 100, so a sample of 100 reaches exactly
            // from centerY to the box edge, and byte values up to 127 extend past it. A negative
            // sample gives a negative y, which swaps top and bottom but draws a line of the same
            // length.
            float y = amplitude == 0 ? 0f : (amplitudeScale * amplitude);

            top = centerY - y;
            bottom = centerY + y;
            canvas.drawLine(x, bottom, x, top, amplitudePaint);
            x++;

            /*
             * This is to draw all the markers with the same height, independently of the
             * amplitude under the marker
             */
            float markerSize = 5.0f * density;

            /*
             * Markers.
             */
            if (amplitude < 0) {
                float startMarkerX = x - markerSize;
                float endMarkerX = x + markerSize;
                float markerTop = topY + bottomY;
                float markerBottom = bottomY;


                // path is shared with the playhead code below, so it is reset before each use.
                path.reset();

                path.moveTo(startMarkerX, markerBottom);
                path.lineTo(endMarkerX, markerBottom);
                path.lineTo(endMarkerX, markerTop);
                path.lineTo(x, markerTop - markerSize);
                path.lineTo(startMarkerX, markerTop);
                path.close();

                canvas.drawLine(x, topY, x, bottomY, markerPaint);
                canvas.drawPath(path, markerPaint);

            }
        }
        /*
         * Draw small head
         */

        canvas.drawLine(x, topY, x, bottomY, centerPaint);
        // halfWidth is markerRadius × √3 / 4. Each triangle runs from markerRadius / 2 beyond the
        // box edge to markerRadius / 4 inside it, a height of 3/4 markerRadius, which makes it
        // equilateral. At markerRadius 20 pixels, that is a half-width of about 8.66 and a height
        // of 15.
        float halfWidth = (float) (markerRadius / 4f * 1.7320507764816284);
        float centralMarkerTopTop = topY;
        float centralMarkerTopTopPoint = centralMarkerTopTop - markerRadius / 2;
        float centralMarkerTopBottom = centralMarkerTopTop + (markerRadius / 2 / 2);
        float centralMarkerToRight = x + halfWidth;
        float centralMarkerToLeft = x - halfWidth;
        float centralMarkerBottomBottom = bottomY;
        float centralMarkerBottomBottomPoint = bottomY + markerRadius / 2;
        float centralMarkerBottomTop = centralMarkerBottomBottom - (markerRadius / 2 / 2);

        canvas.drawCircle(x, centralMarkerTopTop, markerRadius, centerPaint);
        path.reset();
        path.moveTo(x, centralMarkerTopTopPoint);
        path.lineTo(centralMarkerToRight, centralMarkerTopBottom);
        path.lineTo(centralMarkerToLeft, centralMarkerTopBottom);
        path.lineTo(x, centralMarkerTopTopPoint);
        path.close();
        canvas.drawPath(path, arrowPaint);

        canvas.drawCircle(x, bottomY, markerRadius, centerPaint);
        path.reset();
        path.moveTo(x, centralMarkerBottomBottomPoint);
        path.lineTo(centralMarkerToRight, centralMarkerBottomTop);
        path.lineTo(centralMarkerToLeft, centralMarkerBottomTop);
        path.lineTo(x, centralMarkerBottomBottomPoint);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }


    public final boolean isFull() {
        // A maxSamples of 0 means the size is not known yet, so nothing counts as full.
        return samples != null && samples.size() >= maxSamples && maxSamples != 0;
    }

    public final void trimSamples() {
        if (samples != null && maxSamples != 0) {
            // When the list is full, the newest maxSamples are kept: 400 samples with a cap of 360
            // keep indices 40 to 399. Otherwise the size is below the cap, (size + max) % max
            // equals size, and from is 0, so nothing is removed.
            int from = isFull() ? (samples.size() - maxSamples) : samples.size() - (samples.size() + maxSamples) % maxSamples;
            // subList returns a view backed by the previous list, and later adds and removes go
            // through that view.
            samples = samples.subList(from, samples.size());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize takes the offered size for EXACTLY and AT_MOST specs, so the view fills
        // the space it is given.
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        this.width = w;

        // A 13dp margin above and below the box; the centre line stays at half the full height.
        float padding = 13f * density;
        this.topY = padding;
        this.bottomY = h - padding;
        this.centerY = h / 2f;

        this.amplitudeScale = (h - (padding * 2)) / 200f;

        this.markerRadius = 10f * density;


        // w is an int, so w / 2 is integer division: a width of 721 gives 360 samples, and the
        // waveform fills at most the left half of the view.
        this.maxSamples = (int) (w / 2);
        trimSamples();

    }


    public void setInitialData(byte[] initialData) {
        // The array is copied element by element into a new list; a null array throws
        // NullPointerException at its length.
        this.samples = new ArrayList<Byte>();
        for (int i = 0; i < initialData.length; i++) {
            this.samples.add(initialData[i]);
        }
        // Before the first size change the cap is 0, so trimming waits for onSizeChanged.
        if (maxSamples > 0) {
            trimSamples();
        }


    }
}
