/*
 * Ties together two events that can arrive in either order, a start request and the creation of
 * the surface. Whichever comes last calls startIfReady, which starts the camera and clears the
 * request. stop only halts the source and keeps it. release frees it and drops the reference, so a
 * later start needs a new source.
 */
package com.evnovio.belraro.gui.activities.barcodeReader.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.client.common.gui.activities.barcode.camera.CameraSource;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a surface under its other children (the graphic overlay). The
 * camera starts once both a start was asked for and the surface exists, and the overlay is told
 * the preview's size and the camera's facing.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    /**
     * Set by start and cleared only after a successful camera start, so a surface created again
     * later does not restart the camera unless start is called again.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void setGraphicOverlay(GraphicOverlay<?> overlay) {
        this.overlay = overlay;
    }

    /**
     * A null source is stopped and its reference dropped without release. A non-null source
     * replaces the previous one without stopping it first.
     */
    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // If this throws, startRequested stays true and the overlay is not told the size. The
            // exception goes to start's caller, or is printed when the call comes from
            // surfaceCreated.
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // For a 1280x720 preview, min is 720 and max is 1280, so portrait reports 720 wide
                // by 1280 high and landscape reports 1280 by 720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // the preview turns with the screen: portrait swaps width and height
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
            }
            startRequested = false;
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag drops. The camera is not stopped here, and the next surfaceCreated
            // starts it only if start was requested in between.
            surfaceAvailable = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, the surface and any overlay alike, is forced to exactly this view's
            // measured size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child coordinates are relative to this view, so each child fills it from 0,0 to its
            // width and height.
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
