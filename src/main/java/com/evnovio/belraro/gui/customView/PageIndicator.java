/*
 * Draws a rounded track across the whole view and, over it, a rounded thumb one division wide
 * whose left edge sits at (position + offset) divisions. Each shape is built from two end circles
 * joined by a rectangle, with the radius set to half the view height. onMeasure takes the size the
 * parent gives, and init sets the two colours and antialiasing once, from the constructors.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

/**
 * Индикатор перелистывания страниц.
 * Отображается в виде закругленной полосы, внутри которой находится закругленный
 * индикатор. Индикатор содержит в себе ряд делений. Можно указать текущую его позицию.
 */
public final class PageIndicator extends View {
    public final Paint paint;
    public int numberOfDivisions;
    public int position;
    public float offset;
    public int fillColor;
    public int trackColor;
    public int getNumberOfDivisions() {
        return this.numberOfDivisions;
    }
/*----------------------------------------------------------------------------*/
    @Override
    public void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        float radius = (float)height / 2;
        // This is the width of one division and of the thumb: a 400 px view with 4 divisions gives
        // 100 px.
        float scale = (float)width / (float)this.numberOfDivisions;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.trackColor);
        // The track's ends are circles centred one radius in from each edge, and the rectangle
        // between them completes the pill shape.
        canvas.drawCircle(radius, radius, radius, this.paint);
        canvas.drawCircle((float)width - radius, radius, radius, this.paint);
        canvas.drawRect(radius, 0, (float)width - radius, (float)height, this.paint);
        // A fractional offset lets the thumb sit between pages. With position 1 and offset 0.5, in
        // the 400 px example it spans 150 to 250 px.
        float indicatorStart = (this.position + this.offset) * scale;
        this.paint.setColor(this.fillColor);
        canvas.drawCircle(indicatorStart + radius, radius, radius, this.paint);
        canvas.drawCircle(indicatorStart + scale - radius, radius, radius, this.paint);
        canvas.drawRect(indicatorStart + radius, 0, indicatorStart + scale - radius, (float)height, this.paint);
    }
/*============================================================================*/
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.numberOfDivisions = 4;

        init();
    }
/*----------------------------------------------------------------------------*/
    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.numberOfDivisions = 4;

        init();
    }
/*----------------------------------------------------------------------------*/
    public final void init() {
        float density = this.getResources().getDisplayMetrics().density;

        this.trackColor = ExtApplication.getColor2(R.color.promo_indicator_right);
        this.fillColor = ExtApplication.getColor2(R.color.promo_indicator_left);

        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(density);
    }
/*============================================================================*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are used whatever the mode, so the layout must give this view a definite
        // width and height.
        this.setMeasuredDimension(width, height);
    }
/*----------------------------------------------------------------------------*/
    public void setNumberOfDivisions(int numberOfDivisions) {
        // Counts below 2 are ignored and the previous value stays, which is 4 by default. This
        // setter does not invalidate the view.
        if (numberOfDivisions >= 2) {
            this.numberOfDivisions = numberOfDivisions;
        }
    }
/*============================================================================*/
}
/*----------------------------------------------------------------------------*/
