/*
 * Draws a fixed chart of frequency against level: a bordered 4 × 10 grid with level labels 10 to
 * 90 down the left and 0k to 8k along the bottom, plus a vertical stem topped by three nested
 * circles that mark one point. Sizes are set in dp in the constructors and converted to pixels in
 * init. onLayout replaces the default 200 × 300 size with the real bounds before drawing. onDraw
 * places the point through unitToPixelWidth and unitToPixelHeight, so its position depends only on
 * the ratios centerFrequency / maxFrequency and volumeUnit / maxAmplitude. The shared paints are
 * reconfigured between draw calls, so each call sets the width and colour it needs first.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evnovio.belraro.R;

public class LorranorProfileView extends View {
    /**
     * Display density read in init, which multiplies each length, offset and frequency value set
     * by the constructors by it exactly once.
     */
    public float density;
    public float padding;
    public float offsetX;
    public float offsetY;

    //global settings
    public float viewWidth;
    /**
     * Width and height in pixels; the 200 and 300 defaults are not density-scaled and hold only
     * until onLayout stores the laid-out size.
     */
    public float viewHeight;
    public float maxAmplitude;
    /**
     * maxFrequency and centerFrequency are multiplied by density like the lengths, but only their
     * ratio is used, so the factor cancels; 4000 over 8000 puts the point at half the plot width.
     */
    public float maxFrequency;
    /**
     * volumeUnit over maxAmplitude works the same way: 50 over 100 puts the point half the plot
     * height above the bottom border.
     */
    public float volumeUnit;
    public float centerFrequency;
    /**
     * Radii of the outer and middle circles; dotOffset is both the inner dot's radius and the
     * downward shift that centres the larger circles on that dot.
     */
    public float largeRadius;
    public float mediumRadius;
    public float dotOffset;

    //paints
    public Paint strokePaint;
    public Paint linePaint;
    public Paint textPaint;
    public Paint fillPaint;
    public Paint outlinePaint;

    public Rect textBounds;

    /**
     * Both constructors set identical dp defaults before init, which must come after them because
     * it scales these fields in place; calling it again would scale them a second time.
     */
    public LorranorProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        padding = 36.0f;
        offsetX = 00.0f;
        offsetY = 00.0f;
        viewWidth = 200.0f;
        viewHeight = 300.0f;
        maxAmplitude = 100.0f;
        maxFrequency = 8000.0f;
        volumeUnit = 50.f;
        centerFrequency = 4000.0f;
        largeRadius = 24.0f;
        mediumRadius = 16.0f;
        dotOffset = 08.0f;

        textBounds = new Rect();

        init(context);
    }

    /**
     * Two-argument constructor used for XML inflation; its defaults must match the three-argument
     * one.
     */
    public LorranorProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);


        padding = 36.0f;
        offsetX = 00.0f;
        offsetY = 00.0f;
        viewWidth = 200.0f;
        viewHeight = 300.0f;
        maxAmplitude = 100.0f;
        maxFrequency = 8000.0f;
        volumeUnit = 50.f;
        centerFrequency = 4000.0f;
        largeRadius = 24.0f;
        mediumRadius = 16.0f;
        dotOffset = 08.0f;

        textBounds = new Rect();

        init(context);
    }

    public final void init(Context context) {
        // Density comes from the application's display metrics; at density 2.0, a padding of 36
        // becomes 72 pixels.
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;

        padding *= density;
        offsetX *= density;
        offsetY *= density;
        maxAmplitude *= density;
        maxFrequency *= density;
        volumeUnit *= density;
        centerFrequency *= density;
        largeRadius *= density;
        mediumRadius *= density;
        dotOffset *= density;

        //init paints

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0f * density);
        strokePaint.setColor(getResources().getColor(R.color.item_white));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.item_white));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        // Round-capped stroke used to outline each circle after it has been filled.
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the laid-out size so that onDraw fits the grid and the point to the real bounds
        // rather than the defaults.
        viewWidth = right - left;
        viewHeight = bottom - top;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Rows are a tenth of the height and columns a quarter of the width. For example,
        // viewHeight 1000 and padding 36 give rows of 92.8.
        float rowHeight = (viewHeight - padding * 2) / 10;
        float columnWidth = (viewWidth - padding * 2) / 4;
        String textValue;

        // Outer border, inset by padding on every side; the labels are drawn in that margin.
        canvas.drawRect(padding, padding, viewWidth - padding, viewHeight - padding, strokePaint);
        //rows
        for (int i = 1; i < 10; i++) {
            strokePaint.setStrokeWidth(0.5f * density);
            // Nine inner lines at i = 1 to 9 split the height into ten rows, with the border
            // providing the outer edges.
            canvas.drawLine(padding, padding + rowHeight * i, viewWidth - padding, padding + rowHeight * i, strokePaint);
        }

        //cols
        for (int i = 1; i < 4; i++) {
            strokePaint.setStrokeWidth(0.5f * density);
            // Three inner vertical lines give four columns whose five edges carry the 0k to 8k
            // labels.
            canvas.drawLine(padding + columnWidth * i, padding, padding + columnWidth * i, viewHeight - padding, strokePaint);
        }

        textPaint.setTextSize(14.0f * density);
        // i counts labels down from 90 while j counts grid lines from the top, so 90 sits on the
        // first inner line. Half the label's height drops the baseline so the label centres on
        // its line.
        for (int i = 9, j = 1; i >= 1; i--, j++) {
            textValue = 10 * i + "";
            textPaint.getTextBounds(textValue, 0, textValue.length(), textBounds);
            int labelHeight = textBounds.height();
            float halfLabel = labelHeight / 2;
            canvas.drawText(textValue, 00.0f + padding * 0.4f, padding + rowHeight * j + halfLabel, textPaint);
        }
        // The unit label sits 5dp above the top border, in the same left margin as the numbers.
        canvas.drawText("дБ", 00.0f + padding * 0.40f, padding - 5.0f * density, textPaint);

        for (int i = 0; i < 5; i++) {
            strokePaint.setStrokeWidth(1.0f * density);
            textValue = i * 2 + "k";
            // halfLabel is half the text width here, centring each label on its column line.
            // There are 5 labels for 4 columns, including both edges.
            float halfLabel = textPaint.measureText(textValue) / 2;
            canvas.drawText(textValue, padding + columnWidth * i - halfLabel, viewHeight - padding * 0.4f, textPaint);
        }

        // Pixels per unit on each axis. With viewWidth 1000 and padding 72, the 856-pixel track
        // times 4000 over 8000 puts the stem at x = 72 + 428 = 500, the centre of the plot.
        float unitToPixelWidth = (viewWidth - 2 * padding) / maxFrequency;
        float unitToPixelHeight = (viewHeight - 2 * padding) / maxAmplitude;

        strokePaint.setStrokeWidth(4.0f * density);
        // A 4dp stem runs from the bottom border up to the point's height; its top is the base y
        // used by all three circles.
        canvas.drawLine(padding + centerFrequency * unitToPixelWidth, viewHeight - padding, padding + centerFrequency * unitToPixelWidth, viewHeight - padding - volumeUnit * unitToPixelHeight, strokePaint);

        //big ellipsis
        fillPaint.setColor(getResources().getColor(R.color.lorranor_white_transparent));
        outlinePaint.setColor(getResources().getColor(R.color.lorranor_white_transparent_stroke));
        outlinePaint.setStrokeWidth(6.0f * density);
        // The outer circle is filled and then outlined with a 6dp stroke, shifted down by
        // dotOffset so its centre lines up with the inner dot's centre rather than the stem's top.
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - largeRadius, viewHeight - padding - volumeUnit * unitToPixelHeight - largeRadius + dotOffset, padding + centerFrequency * unitToPixelWidth + largeRadius, viewHeight - padding - volumeUnit * unitToPixelHeight + largeRadius + dotOffset, fillPaint);
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - largeRadius, viewHeight - padding - volumeUnit * unitToPixelHeight - largeRadius + dotOffset, padding + centerFrequency * unitToPixelWidth + largeRadius, viewHeight - padding - volumeUnit * unitToPixelHeight + largeRadius + dotOffset, outlinePaint);

        //middle ellipsis
        fillPaint.setColor(getResources().getColor(R.color.lorranor_white_transparent));
        outlinePaint.setStrokeWidth(2.0f * density);
        outlinePaint.setColor(0xFFFFFFFF);
        // The middle circle is drawn over the outer one, with a 2dp outline in a fixed colour
        // constant rather than a colour resource.
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - mediumRadius, viewHeight - padding - volumeUnit * unitToPixelHeight - mediumRadius + dotOffset, padding + centerFrequency * unitToPixelWidth + mediumRadius, viewHeight - padding - volumeUnit * unitToPixelHeight + mediumRadius + dotOffset, fillPaint);
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - mediumRadius, viewHeight - padding - volumeUnit * unitToPixelHeight - mediumRadius + dotOffset, padding + centerFrequency * unitToPixelWidth + mediumRadius, viewHeight - padding - volumeUnit * unitToPixelHeight + mediumRadius + dotOffset, outlinePaint);

        //small ellipsis
        fillPaint.setColor(0xFF00FF00);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStrokeWidth(2.0f * density);
        // The inner dot spans from the stem top down by 2 × dotOffset, so its centre is dotOffset
        // below that top. It is drawn last so it stays above both larger circles.
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - dotOffset, viewHeight - padding - volumeUnit * unitToPixelHeight, padding + centerFrequency * unitToPixelWidth + dotOffset, viewHeight - padding - volumeUnit * unitToPixelHeight + dotOffset * 2, fillPaint);
        canvas.drawOval(padding + centerFrequency * unitToPixelWidth - dotOffset, viewHeight - padding - volumeUnit * unitToPixelHeight, padding + centerFrequency * unitToPixelWidth + dotOffset, viewHeight - padding - volumeUnit * unitToPixelHeight + dotOffset * 2, outlinePaint);
    }
}
