/*
 * Draws a grid of filled dots with one column per entry of AppUtils.FREQUENCIES_HZ and 16 rows,
 * colouring each dot by comparing its row's value with that column's entries in limits and levels.
 * init scales the dp sizes by screen density and reads the three colours once. onMeasure sizes the
 * view to fit the grid exactly, and onDraw walks the columns left to right and the rows bottom to
 * top. Both arrays are read on every draw and need at least columnCount entries, or onDraw indexes
 * past their end.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.brararen.AppUtils;

import com.evnovio.belraro.R;

public class GraphProfile extends View {
    public Paint paint;

    public int emptyColor;
    public int lowLimitColor;
    public int belraroColor;
    /**
     * Fixed when the instance is created, and used both for the measured width and for the number
     * of columns drawn.
     */
    public final int columnCount = AppUtils.FREQUENCIES_HZ.length;

    /**
     * These are dp values until init multiplies them by the density, so init must run exactly once
     * per instance.
     */
    public float spacing = 2;
    public float radius = 4;
    public float padding = 2;

    /**
     * The initial values are shown until the arrays are replaced; index x is the value for column
     * x.
     */
    public double[] levels = new double[]{20, 90, 44, 0, 50, 77, 39, 81};
    public double[] limits = new double[]{20, 80, 55, 0, 49, 30, 20, 70};

    public GraphProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphProfile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;

        spacing *= scale;
        radius *= scale;
        padding *= scale;

        emptyColor = getResources().getColor(R.color.graph_empty);
        lowLimitColor = getResources().getColor(R.color.graph_low_limits);
        belraroColor = getResources().getColor(R.color.graph_belraro);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the grid size is reported. For example, at density 2
        // (spacing 4, radius 8, padding 4) with 8 columns, the width is 8 + 8*16 + 7*4 = 164 px
        // and the height is 8 + 16*16 + 15*4 = 324 px.
        float measuredWidth = padding * 2 + columnCount * radius * 2 + (columnCount - 1) * spacing;
        float measuredHeight = padding * 2 + 16 * radius * 2 + 15 * spacing;
        setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The distance between the centres of neighbouring dots, both across and up.
        float step = spacing + 2 * radius;

        for (int x = 0; x < columnCount; x++) {
            float posX = padding + radius + x * step;
            for (int i = 0; i < 16; i++) {
                // Row 0 sits at the bottom edge, so higher rows stand for higher values.
                float posY = getHeight() - padding - radius - step * i;

                // each row of circles stands for 5.625 units
                double value = i * 5.625f;
                // With no limits, -1 keeps every row out of the belraro colour, since row values
                // start at 0.
                double limit = limits == null ? -1 : limits[x];
                // The limit is checked first and wins over the level. For example, column 1 with
                // limit 80 and level 90 colours rows 0 to 14 (up to 78.75) in belraroColor, and
                // row 15 (84.375) in lowLimitColor.
                paint.setColor(value < limit ? belraroColor : value < levels[x] ? lowLimitColor : emptyColor);
                canvas.drawCircle(posX, posY, radius, paint);
            }
        }
    }
}
