/*
 * Handles camera open, disconnect and error events for a RecordVideoFragment and writes the result
 * into that fragment's fields. Each event gives back the cameraLock permit held since openCamera.
 * Open stores the device and starts the preview session, while disconnect and error close the
 * device and clear the reference.
 */
package app.lessons.details;

import android.hardware.camera2.CameraDevice;
import android.view.TextureView;

public class CameraStateCallback extends CameraDevice.StateCallback
{

    public final RecordVideoFragment fragment;

    public CameraStateCallback(RecordVideoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onOpened(CameraDevice camera)
    {
        fragment.cameraDevice = camera;
        fragment.createCameraPreviewSession();

        // Released only after cameraDevice is set and the session is requested, so onPause sees an open
        // device.
        fragment.cameraLock.release();
        TextureView textureView = fragment.textureView;
        if (null != textureView)
        {
            fragment.configureTransform(textureView.getWidth(), fragment.textureView.getHeight());
        }

    }

    @Override
    public void onDisconnected(CameraDevice camera)
    {
        fragment.cameraLock.release();
        camera.close();
        fragment.cameraDevice = null;

    }

    @Override
    public void onError(CameraDevice camera, int error)
    {
        fragment.cameraLock.release();
        camera.close();
        fragment.cameraDevice = null;
        // Only an error, not a plain disconnect, asks the host to refresh.
        fragment.listener.refresh();
    }

}
