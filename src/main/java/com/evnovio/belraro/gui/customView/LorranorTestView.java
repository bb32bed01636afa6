/*
 * Shows a square touch pad on which a draggable slider sets a balance along the horizontal axis
 * and a volume along the vertical one, over a grid with axis labels. onLayout takes the smaller
 * side as viewSize and places the slider from leftVolume and rightVolume. onTouch moves the slider
 * inside the padded square and reports fractions to the listener, and onDraw paints the grid,
 * bitmap and labels from the shared sliderX and sliderY. In one-ear mode, touches move the slider
 * only vertically.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evnovio.belraro.R;

public class LorranorTestView extends View implements View.OnTouchListener{
    public float density;
    public float padding;
    /**
     * The inner side of the square: viewSize minus the padding on both sides.
     */
    public float trackLength;

    public float viewSize;
    public float sliderSize;
    public float sliderX;
    public float sliderY;

    /**
     * Levels as negative numbers, read in onLayout: -60 maps to the bottom of the track and 0 to
     * the top.
     */
    public float leftVolume;
    public float rightVolume;

    /**
     * Used only in the Hz labels at the bottom corners; the defaults 0 and 1 show until the
     * setters run.
     */
    public int minFrequency;
    public int maxFrequency;

    public int lineCount;
    public boolean showGrid;
    /**
     * The constructors never set showSlider, so it starts false and the slider bitmap stays hidden
     * until a caller turns it on.
     */
    public boolean showSlider;

    public boolean oneEar;


    public interface LorranorListener {
        void onBalanceChanged(double balance, double volume);
    }

    public LorranorListener listener;
    public Paint gridPaint;
    public Paint textPaint;
    public Paint sliderPaint;
    public Bitmap sliderBitmap;

    public Rect textBounds;

    /**
     * Both constructors set the same defaults; init must follow them because it scales padding and
     * sliderSize in place.
     */
    public LorranorTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        padding = 20.0f;
        viewSize = 300.0f;
        sliderSize = 30.0f;
        lineCount = 10;
        showGrid = true;
        maxFrequency = 1;
        minFrequency = 0;
        textBounds = new Rect();

        oneEar = false;

        listener = null;

        leftVolume = -53.0f;
        rightVolume = -53.0f;


        init(context);
    }

    public LorranorTestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        padding = 20.0f;
        viewSize = 300.0f;
        sliderSize = 30.0f;
        lineCount = 10;
        showGrid = true;
        maxFrequency = 1;
        minFrequency = 0;

        textBounds = new Rect();

        oneEar = false;

        listener = null;

        leftVolume = -53.0f;
        rightVolume = -53.0f;


        init(context);
    }

    public final void init(Context context) {
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;

        padding *= density;
        sliderSize *= density;
        // sliderX and sliderY are still zero at this point; onLayout gives them their first real
        // positions.
        sliderX *= density;
        sliderY *= density;

        Bitmap tmpSlider = BitmapFactory.decodeResource(getResources(), R.drawable.png_slider_balance);
        // The bitmap is scaled once to sliderSize pixels, so 30dp at density 2 gives 60 × 60, and
        // onDraw centres it on the slider point.
        sliderBitmap = Bitmap.createScaledBitmap(tmpSlider, (int) sliderSize, (int) sliderSize, false);

        //init paints
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.0f * density);
        gridPaint.setColor(getResources().getColor(R.color.item_white));

        sliderPaint = new Paint();
        sliderPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.item_white));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        // The view listens to its own touches, so onTouch receives every event delivered to it.
        this.setOnTouchListener(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pad is square and uses the smaller side, so a 600 × 800 view gets a 600 × 600 grid
        // at its top left.
        viewSize = Math.min(right - left, bottom - top);
        //additional relative padding for track
        trackLength = viewSize - 2 * padding;

        float leftVol = leftVolume;
        float rightVol = rightVolume;
        // With no size yet, the slider is not placed and no redraw is requested.
        if (viewSize <= 0) {
            return;
        }
        // The louder side sets the height: with both levels at the default -53, 53 / 60 ≈ 0.88
        // puts the slider 88% of the way down the track.
        float volumeMax = Math.max(leftVol, rightVol) / -60f;
        sliderY = padding + (viewSize - 2 * padding) * volumeMax;
        // The level difference sets the horizontal offset, with a difference of 30 moving the
        // slider a full half-track. For left -40 and right -50, 10 / -30 ≈ -0.33 moves it a third
        // of a half-track left of centre.
        sliderX = viewSize / 2f + (leftVol - rightVol) / -30f * (viewSize - 2 * padding) / 2;
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Get the current x,y position of the touch inside the view from the event
        float newX = motionEvent.getX();
        float newY = motionEvent.getY();
        if (!oneEar) {
            // The horizontal clamp to the padded square runs only when oneEar is false.
            if (newX < padding) newX = padding;
            else if (newX > viewSize - padding) newX = viewSize - padding;
            sliderX = newX;
        }

        //more constraints
        if (newY < padding) newY = padding;
        else if (newY > viewSize - padding) newY = viewSize - padding;

        // Update the positions
        sliderY = newY;
        invalidate();

        // The balance is the horizontal fraction from the left (0…1), the volume the vertical
        // fraction with top = 1.
        if (listener != null) {
            listener.onBalanceChanged((sliderX - padding) / (viewSize - 2 * padding),
                    (viewSize - padding - sliderY) / (viewSize - 2 * padding));
        }
        // Returning true consumes the event, so the later move events of the same drag keep
        // arriving.
        return true;
    }

    public PointF getBalance() {
        // Unlike the listener, this maps balance to -1 at the left edge, 0 at the centre and +1 at
        // the right, while volume keeps the 0-at-bottom, 1-at-top scale. When viewSize equals
        // twice the padding, both divisions are by zero and give NaN or infinity.
        float volume = (viewSize - padding - sliderY) / (viewSize - 2 * padding);
        float balance = ((sliderX - padding) * 2 / (viewSize - 2 * padding)) - 1;
        return new PointF(balance, volume);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Top-left corner for the bitmap, so the slider image is centred on sliderX and sliderY.
        float top = sliderY - sliderSize / 2f;
        float left = sliderX - sliderSize / 2f;

        if (showGrid) {
            canvas.drawRect(padding, padding, viewSize - padding, viewSize - padding, gridPaint);
        }
        // Spacing of the lineCount - 1 inner lines in each direction; a 560-pixel track with 10
        // lines gives 56.
        float rectScale = (viewSize - 2 * padding) / lineCount;
        for (int i = 1; i < lineCount; i++) {
            if (i == lineCount / 2) {
                gridPaint.setStrokeWidth(1.0f * density);
            }

            if (i == lineCount / 2 + 1) {
                gridPaint.setStrokeWidth(1.0f * density);
            }
            canvas.drawLine(padding, padding + rectScale * i, viewSize - padding, padding + rectScale * i, gridPaint);
            canvas.drawLine(padding + rectScale * i, padding, padding + rectScale * i, viewSize - padding, gridPaint);
        }

        //draw slider
        if (showSlider) {
            sliderPaint.setAlpha(255);
            canvas.drawBitmap(sliderBitmap, left, top, sliderPaint);
        }

        textPaint.setTextSize(14.0f * density);
        // + goes above the top centre and _ below the bottom centre, each shifted left by half its
        // width to centre it.
        canvas.drawText("+", viewSize / 2.0f - textPaint.measureText("+") / 2, padding - 5 * density, textPaint);
        canvas.drawText("_", viewSize / 2.0f - textPaint.measureText("_") / 2, viewSize - padding + 10 * density, textPaint);

        //set side marks
        textPaint.setTextSize(12.0f * density);
        String text = getResources().getString(R.string.lorranor_vol);
        canvas.drawText(text, padding - textPaint.measureText(text) / 2, padding - 10 * density, textPaint);

        text = minFrequency + "Hz";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(text, padding - textPaint.measureText(text) / 2, viewSize - padding + 10 * density + textHeight, textPaint);

        text = maxFrequency + "Hz";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textHeight = textBounds.height();
        canvas.drawText(text, viewSize - padding - textPaint.measureText(text) / 2, viewSize - padding + 10 * density + textHeight, textPaint);

        // Rotating 90 degrees about the centre turns the top-centre position into the right-centre
        // one, so this + marks the right edge. The rotation is undone before the dash at the left
        // edge.
        canvas.rotate(90.0f, viewSize / 2f, viewSize / 2f);
        canvas.drawText("+", viewSize / 2.0f - textPaint.measureText("+") / 2, padding - 5 * density, textPaint);
        canvas.rotate(-90.0f, viewSize / 2f, viewSize / 2f);
        canvas.drawText("—", textPaint.measureText("—") / 2, viewSize / 2f + textPaint.measureText("—") / 2, textPaint);
    }

    public void setCountOfLines(int count) {
        // The new count shows on the next redraw, since this setter does not call invalidate.
        lineCount = count;
    }

    public void setMaxFrequency(int mxFrequency) {
        maxFrequency = mxFrequency;
        invalidate();
    }

    public void setMaxVolume(int mxVolume) {
        invalidate();
    }

    public void setMinFrequency(int mnFrequency) {
        minFrequency = mnFrequency;
        invalidate();
    }


    public void setOneEar(boolean oneEar) {
        this.oneEar = oneEar;
    }


    public void setOnLorranorListener(LorranorListener iListener) {
        listener = iListener;
    }
}
