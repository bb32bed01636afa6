/*
 * A TextureView that, once setAspectRatio is given a nonzero width and height, measures itself to
 * the largest size of that ratio that fits the parent's measure spec. A ratio with a zero side
 * leaves it at the spec size.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off in onMeasure.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Example: a 1080x1920 spec with ratio 3:4 gives 1920*3/4 = 1440, wider than 1080, so
            // the view takes 1080 x 1080*4/3 = 1440; integer division rounds down.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width *  ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height *  ratioWidth / ratioHeight, height);
            }
        }
    }
}
