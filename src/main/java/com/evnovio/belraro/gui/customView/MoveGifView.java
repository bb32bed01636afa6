/*
 * Plays an animated image decoded with android.graphics.Movie from a raw resource. Each draw picks
 * the frame for the time elapsed since the first draw, then invalidates itself so drawing
 * continues while the view is shown; init puts the view on a software layer.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MoveGifView extends View {
    public Movie movie;
    public long startTime;

    public MoveGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoveGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public final void setResourceId(int resId) {
        // startTime is not reset here, so a newly set movie continues on the clock started by the
        // first drawn frame.
        movie = Movie.decodeStream(getContext().getResources().openRawResource(resId));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }

        float relScale = Math.min(getHeight(), getWidth()) * 1.0f;

        float relScaleX = relScale / movie.height();
        float relScaleY = relScale / movie.height();
        // The offsets are divided by the scale because the canvas is scaled before drawing, which
        // centres the image in view pixels.
        float offX = (getWidth() - movie.width() * relScaleX) / (2 * relScaleX);
        float offY = (getHeight() - movie.height() * relScaleY) / (2 * relScaleY);

        long now = SystemClock.uptimeMillis();


        // The first drawn frame starts the clock, and playback loops over the movie's duration.
        // A single-frame movie reports a duration of 0 and stays at time 0.
        if (this.startTime == 0L) {
            this.startTime = now;
        }

        int relTime = movie.duration() == 0 ? 0 : (int) ((now - this.startTime) % movie.duration());
        movie.setTime(relTime);
        canvas.scale(relScaleX, relScaleY);
        movie.draw(canvas, offX, offY);
        // Invalidating from inside onDraw schedules the next frame, so the view redraws
        // continuously.
        invalidate();
    }
}
