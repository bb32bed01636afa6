/*
 * Draws a row of rounded-rectangle cells that show how far a test has progressed, with filled
 * cells in one colour and the rest in another, both taken from ProgressTestStyle. The width is
 * split into 17 slots. In single mode, 16 cells fill from the left with the middle slot left as a
 * gap; in pair mode, progress is split between two groups of 8 cells on either side of that gap.
 * setProgress and setModePair change the state that onDraw reads.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.metrics.ProgressTestStyle;

import kotlin.ranges.IntRange;

/**
 * Индикатор вопроса в тесте
 */
public final class ProgressTestView extends View {
    /**
     * The cell count. 16 cells give 17 slots across the width, the extra slot being the gap.
     */
    private final int max = 16;
    public boolean pairMode;
    public final float density;
    public final float cornerRadius;
    public final Paint dotPaint;
    public final Paint accentPaint;
    public int progress;
/*============================================================================*/
    @Override
    public void onDraw(Canvas canvas) {
        // Each slot is width / 17, and each cell is 2 dp narrower to leave a gap. The right pair
        // group starts 9 slots in, just past the middle gap slot. For example, a 340 px view at
        // density 2 gives 20 px slots with 16 px cells and a pair offset of 180 px.
        float cellWidth = ((float)getWidth()) / (max+1);
        float rectWidth = cellWidth - 2*density;
        float pairOffset = max*cellWidth/2 + cellWidth;

        dotPaint.setStyle(Paint.Style.FILL);

        if (!pairMode) {
            dotPaint.setColor(ProgressTestStyle.fillColor);
            int curProgress = progress;

            // Kotlin's IntRange includes both ends, so i runs over all 17 slots, 0 to 16.
            for(int i : new IntRange(0,max)) {
                dotPaint.setColor( (i < curProgress ?
                        ProgressTestStyle.fillColor : ProgressTestStyle.emptyColor)
                    );
                // Slot 8 is skipped and curProgress is raised by one, so the fill counts cells
                // rather than slots: progress 10 fills slots 0 to 7 and 9 to 10.
                if (i != (double) max/2) {
                    canvas.drawRoundRect(i * cellWidth, 0, i * cellWidth + rectWidth, getHeight(), cornerRadius, cornerRadius, dotPaint);
                } else {
                    curProgress++;
                }
            }
        } else {
            // Odd progress puts the extra step in the left group: progress 5 gives 3 filled cells
            // on the left and 2 on the right.
            int front = progress / 2, back = progress / 2 + progress % 2;
            dotPaint.setColor(ProgressTestStyle.fillColor);

            for(int i : new IntRange(0,max/2 - 1)) {
                dotPaint.setColor(i < back ? ProgressTestStyle.fillColor : ProgressTestStyle.emptyColor);
                canvas.drawRoundRect(i*cellWidth, 0, i*cellWidth + rectWidth, getHeight(), cornerRadius, cornerRadius, dotPaint);
            }
                for(int i : new IntRange(0,max/2 - 1)) {
                dotPaint.setColor(i < front ? ProgressTestStyle.fillColor : ProgressTestStyle.emptyColor);
                canvas.drawRoundRect(pairOffset + i*cellWidth, 0, pairOffset + i*cellWidth + rectWidth, getHeight(), cornerRadius, cornerRadius, dotPaint);
            }
        }
    }
/*============================================================================*/
    public ProgressTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
        cornerRadius = 3f * density;
        dotPaint = new Paint();
        accentPaint = new Paint();
        initPaints();
    }
/*----------------------------------------------------------------------------*/
    public ProgressTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
        cornerRadius = 3f * density;
        dotPaint = new Paint();
        accentPaint = new Paint();
        initPaints();
    }
/*============================================================================*/
    public final void initPaints() {
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(ProgressTestStyle.indicatorSpacing);
        accentPaint.setAntiAlias(true);
        accentPaint.setStrokeWidth(ProgressTestStyle.indicatorSpacing);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(0xFFFF0000);
    }
/*----------------------------------------------------------------------------*/
    public final boolean getModePair() {
        return pairMode;
    }

    public final void setModePair(boolean modePair) {
        // Does not invalidate, so the mode change shows at the next redraw.
        pairMode = modePair;
    }
/*----------------------------------------------------------------------------*/
    public final int getMax() {
        return max;
    }
/*----------------------------------------------------------------------------*/
    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int progress) {
        // Values above 16 are ignored and the old progress is kept. Negative values are accepted
        // and leave every cell empty.
        if (progress > max) return;
        this.progress = progress;
        invalidate();
    }
/*----------------------------------------------------------------------------*/
}
/*----------------------------------------------------------------------------*/
