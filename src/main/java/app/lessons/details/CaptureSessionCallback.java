/*
 * Reacts to a capture session being configured, or failing, for a RecordVideoFragment. On success
 * it stores the session in the fragment, starts the repeating preview request, then posts a
 * RecordingStarter to the UI thread. On failure it only shows a toast.
 */
package app.lessons.details;

import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evnovio.belraro.R;

public class CaptureSessionCallback extends CameraCaptureSession.StateCallback
{

    public final RecordVideoFragment fragment;

    public CaptureSessionCallback(RecordVideoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onConfigured(CameraCaptureSession session)
    {
        fragment.captureSession = session;
        RecordVideoFragment.updatePreview(fragment);
        // updatePreview runs first, so the repeating request is already set before the starter is
        // queued.
        fragment
                .requireActivity()
                .runOnUiThread(new RecordingStarter(this));
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session)
    {
        FragmentActivity activity = fragment.getActivity();
        // When getActivity() returns null, the toast is skipped.
        if (null != activity)
        {
            Toast.makeText(activity, R.string.toast_no_access_to_camera, Toast.LENGTH_SHORT).show();
        }

    }

}
