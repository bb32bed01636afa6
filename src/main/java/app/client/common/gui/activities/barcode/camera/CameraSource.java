/*
 * Opens a camera chosen by facing, with the preview size, frame rate and focus mode set through
 * Builder, and feeds its NV21 preview frames to a Vision detector. start opens the camera and
 * launches one processing thread. The preview callback parks the newest frame in pendingFrame
 * under frameLock, and the thread takes it, wraps it in a Frame, passes it to the detector and
 * returns the buffer to the camera. stop clears active, wakes and joins that thread, then releases
 * the camera; release also frees the detector. Locks are taken cameraLock first, then frameLock.
 */
package app.client.common.gui.activities.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs a camera's preview and hands its frames, newest first (a frame that comes while the
 * detector is busy replaces the waiting one), to a detector on a thread of its own.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Guards opening and closing the camera and the processingThread field.
     */
    private final Object cameraLock = new Object();
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;

    /**
     * Volatile so the processing thread can read it without cameraLock, which stop holds while
     * joining that thread.
     */
    private volatile Camera camera;
    private Size previewSize;
    private Thread processingThread;
    /**
     * Guards pendingFrame and active; waiting on it is how the processing thread learns of a new
     * frame or of stop.
     */
    private final Object frameLock = new Object();
    private byte[] pendingFrame;
    private boolean active;
    private int frameId;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public int getCameraFacing() {
        return facing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** Opens the camera, shows its preview on holder and starts handing frames to the detector. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while running keeps the current camera and ignores the new holder.
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set before the thread starts, otherwise its first check would see false and it would
            // exit at once.
            synchronized (frameLock) {
                active = true;
            }
            processingThread = new Thread(this::processFrames, "CameraSource");
            processingThread.start();
            return this;
        }
    }

    /** Stops the preview and the frames and closes the camera; start opens it again. */
    public void stop() {
        synchronized (cameraLock) {
            synchronized (frameLock) {
                active = false;
                pendingFrame = null;
                frameLock.notifyAll();
            }
            // Joining its own thread would never return, so a stop made from the processing thread
            // skips the wait.
            if (processingThread != null && processingThread != Thread.currentThread()) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still goes on to close the camera.
                    Thread.currentThread().interrupt();
                }
            }
            processingThread = null;
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        }
    }

    /** Stops the camera and releases the detector for good. */
    public void release() {
        // cameraLock is reentrant, so stop can take it again inside this block.
        synchronized (cameraLock) {
            stop();
            detector.release();
        }
    }

    private Camera createCamera() throws IOException {
        // Uses the first camera whose facing matches; with none the open fails with IOException.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // With no supported sizes listed, previewSize falls back to the requested size without
        // setting it on the parameters.
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            previewSize = new Size(size.width, size.height);
        } else {
            previewSize = new Size(requestedWidth, requestedHeight);
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        camera.setParameters(parameters);
        // A frame still unread is dropped and its buffer handed back, so the detector always gets
        // the newest frame.
        camera.setPreviewCallbackWithBuffer((data, cam) -> {
            synchronized (frameLock) {
                if (pendingFrame != null) {
                    cam.addCallbackBuffer(pendingFrame);
                }
                pendingFrame = data;
                frameLock.notifyAll();
            }
        });
        // NV21: 12 bits a pixel
        int bufferSize = previewSize.getWidth() * previewSize.getHeight() * 3 / 2;
        // Four buffers circulate between the camera, pendingFrame and the detector; for a 1024x768
        // preview each is 1024*768*3/2 = 1179648 bytes. With none free, the camera skips frames.
        for (int i = 0; i < 4; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        return camera;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Sum of absolute differences; for 1024x768, 1280x720 scores 256+48=304 and
                // 800x600 scores 224+168=392, so 1280x720 wins. On a tie the earlier size stays.
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Ranges are in thousandths of a frame per second, so 30 fps becomes 30000; [30000,30000]
        // scores 0 and beats [15000,30000], which scores 15000.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private void processFrames() {
        while (true) {
            byte[] data;
            synchronized (frameLock) {
                // The loop absorbs spurious wakeups and ends on a new frame or on stop.
                while (active && pendingFrame == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // stop wins even over a frame that arrived with it; an interrupt also ends the
                // thread.
                if (!active) {
                    return;
                }
                data = pendingFrame;
                pendingFrame = null;
            }
            // frameId is touched only on this thread, so it needs no lock.
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                    .setId(frameId++)
                    .setTimestampMillis(System.currentTimeMillis())
                    .build();
            try {
                detector.receiveFrame(frame);
            } finally {
                // not under cameraLock: stop() holds it while it waits for this thread
                Camera current = camera;
                // Hands the buffer back so the preview can fill it again; the finally block does
                // this even when the detector throws.
                if (current != null) {
                    current.addCallbackBuffer(data);
                }
            }
        }
    }

    /**
     * Setters write straight into the one CameraSource made in the constructor, so build returns
     * that same instance every time.
     */
    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            source = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
