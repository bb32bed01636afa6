/*
 * Draws a row of 28 noise-level segments from vector icons and moves a smoothed level toward the
 * loudness of each block of 16-bit samples passed to setData. init loads the four icons once and
 * takes the segment size from the empty icon, and both onMeasure and onDraw use that size. setData
 * changes level by a fixed step per call and invalidates. onDraw then fills each segment whose
 * index is below level, choosing the icon by which third of the row the segment falls in.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evnovio.belraro.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Индикатор уровня шума
 */

public final class NoiseLevelView extends View {
/*----------------------------------------------------------------------------*/
    public final int segmentCount;
    public float segmentSpacing;
    public int iconWidth;
    public int iconHeight;
    public float level;
    public VectorDrawableCompat emptyIcon;
    public VectorDrawableCompat normalIcon;
    public VectorDrawableCompat mediumIcon;
    public VectorDrawableCompat highIcon;
/*============================================================================*/
    public NoiseLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 28 here. segmentSpacing starts at 1 and becomes 1 dp once init multiplies it by
        // density, so calling init again would scale it a second time.
        segmentCount = 28;
        segmentSpacing = 1f;
        init();
    }
/*----------------------------------------------------------------------------*/
    public NoiseLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        segmentCount = 28;
        segmentSpacing = 1f;
        init();
    }
/*----------------------------------------------------------------------------*/
    public final void init() {
        float density = getResources().getDisplayMetrics().density;

        segmentSpacing *= density;
        emptyIcon = VectorDrawableCompat.create(getResources(), R.drawable.svg_noise_level_empty, null);
        normalIcon = VectorDrawableCompat.create(getResources(), R.drawable.svg_noise_level_fill_normal, null);
        mediumIcon = VectorDrawableCompat.create(getResources(), R.drawable.svg_noise_level_fill_medium, null);
        highIcon = VectorDrawableCompat.create(getResources(), R.drawable.svg_noise_level_fill_high, null);
        // All four icons are drawn at the empty icon's intrinsic size, so the fill drawables are
        // scaled to match it.
        iconHeight = (int)(1.0f * emptyIcon.getIntrinsicHeight());
        iconWidth = (int)(1.0f * emptyIcon.getIntrinsicWidth());
    }
/*============================================================================*/
    @Override
    public void onDraw(Canvas canvas) {
        VectorDrawableCompat itemIcon;
        int third;
        float itemLevel;

        emptyIcon.setBounds(0, 0, iconWidth, iconHeight);
        normalIcon.setBounds(0, 0, iconWidth, iconHeight);
        mediumIcon.setBounds(0, 0, iconWidth, iconHeight);
        highIcon.setBounds(0, 0, iconWidth, iconHeight);
        // With 28 segments, third is 9. Indices 0 to 9 get the normal icon, 10 to 18 get the
        // medium one (9 has already gone to normal), and 19 to 27 get the high one.
        third = (int)( (double)segmentCount/3 );

        for (int i = 0; i < segmentCount; i++) {
            itemLevel = i;
            // A segment is filled when its index is below level, so a level of 5.6 fills segments
            // 0 to 5.
            if (itemLevel < level) {
                if (i >= 0 && third >= i) {
                    itemIcon = normalIcon;
                } else if (third <= i && third*2 >= i) {
                    itemIcon = mediumIcon;
                } else {
                    itemIcon = highIcon;
                }
            } else {
                itemIcon = emptyIcon;
            }
            itemIcon.draw(canvas);
            // Each draw shifts the canvas right by one icon plus the spacing, so the next segment
            // lands beside the previous one without its x being computed.
            canvas.translate(iconWidth + segmentSpacing, 0);
        }
    }
/*----------------------------------------------------------------------------*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width;
        width = (float) ( segmentCount*iconWidth );
        // The measure specs are ignored. For example, 28 icons 20 px wide with 2 px spacing give
        // 560 + 27 * 2 = 614 px wide, one icon high.
        setMeasuredDimension((int)(width + (segmentCount - 1)*segmentSpacing), iconHeight);
    }
/*============================================================================*/
    public void setData(short[] data) {
        float sum;
        int len = data.length;

        sum = 0;
        for (short sData : data) {
            sum += Math.abs((int) sData);
        }
        // The target is the mean absolute sample relative to full scale, converted to decibels,
        // truncated to int and shifted by 33. A mean of 3277 gives 20 * log10(0.1) = -20, so the
        // target is 13. All-zero input gives a huge negative value, so level can only fall.
        final float db_value = (int)(20*Math.log10((sum /= len)/32767))+33;
        if (db_value == this.level)
            return;
        // Level moves only 0.7 toward the target per call, so rising from 0 to a target of 13
        // takes 19 calls.
        if (db_value > this.level)
            this.level += 0.7f;
        else
            this.level -= 0.7f;

        // Level is clamped at 0 from below but has no upper bound; any value past 28 simply fills
        // every segment.
        if (this.level < 0)
            this.level = 0;

        invalidate();
    }
/*----------------------------------------------------------------------------*/
}
/*----------------------------------------------------------------------------*/
