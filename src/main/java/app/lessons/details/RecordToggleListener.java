package app.lessons.details;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecordToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordVideoFragment fragment;

    public RecordToggleListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recording needs an open camera, an available texture and a known preview size; otherwise
        // the toggle does nothing.
        if ( isChecked ) {
            if ( fragment.cameraDevice == null
                 || !fragment.textureView.isAvailable()
                 || fragment.previewSize == null ) {
                return;
            }
            try {
                // The preview-only session is closed so a new session can be built with the
                // recorder surface added.
                fragment.closeCaptureSession();
                // This must run before mediaRecorder.getSurface() below, which MediaRecorder only
                // allows after prepare().
                fragment.setUpMediaRecorder();
                SurfaceTexture texture = fragment.textureView.getSurfaceTexture();
                // The preview buffer matches previewSize so camera frames fit the texture.
                texture.setDefaultBufferSize(fragment.previewSize.getWidth(), fragment.previewSize.getHeight());

                fragment.previewRequestBuilder = fragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                List<Surface> surfaces = new ArrayList<>();

                // Set up Surface for the camera preview
                Surface previewSurface = new Surface(texture);
                // Each surface goes both into the session list and into the request targets. A
                // request may only target surfaces its session was created with.
                surfaces.add(previewSurface);
                fragment.previewRequestBuilder.addTarget(previewSurface);

                // Set up Surface for the MediaRecorder
                Surface recorderSurface = fragment.mediaRecorder.getSurface();
                surfaces.add(recorderSurface);
                fragment.previewRequestBuilder.addTarget(recorderSurface);

                // Start a capture session
                fragment.cameraDevice.createCaptureSession(surfaces, new CaptureSessionCallback( fragment ), fragment.backgroundHandler);

            } catch ( CameraAccessException | IOException e ) {
                e.printStackTrace();
                // Nothing records: the recorder goes back to idle, the preview comes back, and the
                // toggle is unchecked without passing through the stop branch; no timer starts.
                fragment.mediaRecorder.reset();
                fragment.createCameraPreviewSession();
                buttonView.setOnCheckedChangeListener( null );
                buttonView.setChecked( false );
                buttonView.setOnCheckedChangeListener( this );
                return;
            }
            // Perform any initial actions when recording starts
            fragment.recordStartTime = SystemClock.uptimeMillis();
            fragment.timerContainer.setVisibility( View.VISIBLE );

            fragment.timerUpdater.start();
            // A hint shorter than the box does not scroll: the limit stays at the first line.
            fragment.hintScrollLimit = fragment.hintText.getLayout().getLineTop( Math.max( 0, fragment.hintText.getLineCount() - fragment.hintText.getMaxLines() ) );
            fragment.hintScroller.runNow();

        } else {
            if ( fragment.mediaRecorder != null ) {
                // Perform any actions when recording stops
                fragment.mediaRecorder.stop();
                // reset() returns the recorder to its idle state so setUpMediaRecorder can
                // configure it again on the next start.
                fragment.mediaRecorder.reset();
                fragment.videoPath = null;
                fragment.timerContainer.setVisibility( View.INVISIBLE );

                fragment.timerUpdater.stop();
                fragment.hintScroller.stop();
                // The hint goes back to the top for the next take.
                fragment.hintText.scrollTo(0, 0);

                // Camera preview resumes without the recorder surface.
                fragment.createCameraPreviewSession();
                fragment.renameRecordingFile();
            }
        }
    }
}
