/*
 * Draws a set of Graphic objects over a camera preview and scales preview coordinates to the
 * view's size. setCameraInfo stores the preview size and camera facing and schedules a redraw.
 * onDraw recomputes the scale factors from the canvas and preview sizes, then draws each graphic.
 * Both hold the same lock, so other threads can change camera info and graphics. Graphic
 * subclasses map x coordinates with translateX, which mirrors them for the front camera.
 */
package com.evnovio.belraro.gui.activities.barcodeReader.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.client.common.gui.activities.barcode.camera.CameraSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    public abstract static class Graphic {

        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        // Scales an x coordinate to the view, mirrored for the front camera
        public float translateX(float x) {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                // With a view 1000 wide and a preview 500 wide the factor is 2, so x = 100 maps to
                // 200 on the back camera and to 1000 - 200 = 800 on the front camera.
                return ((float) overlay.getWidth()) - (overlay.widthScaleFactor * x);
            }
            return overlay.widthScaleFactor * x;
        }

    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Guards the preview size, facing and graphics set, which are shared between the thread that
     * supplies them and onDraw.
     */
    public final Object lock = new Object();
    public int previewWidth;
    public float widthScaleFactor = 1.0f;
    public int previewHeight;
    public float heightScaleFactor = 1.0f;
    public int facing = CameraSource.CAMERA_FACING_BACK;
    public Set<T> graphics = new HashSet();

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (this.lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        // postInvalidate rather than invalidate, so this can be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    public List<T> getGraphics() {
        List<T> copy;
        synchronized (this.lock) {
            // The snapshot is taken under the lock, so callers can iterate over it without holding
            // the lock while the set changes.
            copy = new Vector(this.graphics);
        }
        return copy;
    }

    public float getWidthScaleFactor() {
        return this.widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return this.heightScaleFactor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this.lock) {
            // A zero preview size skips the division and keeps the previous factors, which start
            // at 1.0. For example, a canvas 1080 high over a preview 480 high gives a height
            // factor of 2.25.
            if ((this.previewWidth != 0) && (this.previewHeight != 0)) {
                this.widthScaleFactor = ((float) canvas.getWidth()) / ((float) this.previewWidth);
                this.heightScaleFactor = ((float) canvas.getHeight()) / ((float) this.previewHeight);
            }
            for (Graphic graphic : this.graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
