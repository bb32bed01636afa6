/*
 * Base fragment for runtime record-audio and camera permission requests. Subclasses are told the
 * outcome through the onPermissionGranted and onPermissionDenied hooks. requestRecordAudio reports
 * an existing grant at once, goes straight to a settings dialog below API 23, and otherwise
 * records the rationale flag before asking. onRequestPermissionsResult compares that flag with the
 * rationale after the answer, to choose between reporting a denial and offering the settings
 * dialog. The dialog's listeners either report the denial or open system settings, and
 * onActivityResult checks the permission again when the user returns.
 */
package app.permission.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.permission.callback.BackPressHandler;

import com.evnovio.belraro.R;

public class PermissionFragment extends Fragment implements BackPressHandler {

    /**
     * One request code serves both permissions; the first permission name in the result tells them
     * apart.
     */
    static final int PERMISSION_REQUEST_CODE = 3752;
    static final int SETTINGS_AUDIO_REQUEST_CODE = 1785;
    static final int SETTINGS_CAMERA_REQUEST_CODE = 4785;

    // Whether a rationale could be shown right before the permission request was made
    public boolean rationaleShown;

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        // A cancelled request arrives with empty arrays, and no hook is called then.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == PERMISSION_REQUEST_CODE
                && Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
            // Only index 0 is read, because requests here ask for a single permission.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Cases: false before and false after opens the settings dialog. True before
                // reports a denial whatever the value after. False before and true after also
                // reports a denial.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                        && !rationaleShown) {
                    showAudioSettingsDialog();
                }
                else {
                    onPermissionDenied(permissions[0]);
                }
            }
            else {
                onPermissionGranted(permissions[0]);
            }
        }

        if (requestCode == PERMISSION_REQUEST_CODE
                && Manifest.permission.CAMERA.equals(permissions[0])) {
            // Camera follows the same rules as audio with the branches in reverse order.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissions[0]);
            }
            else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        && !rationaleShown) {
                    showCameraSettingsDialog();
                }
                else {
                    onPermissionDenied(permissions[0]);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public final void requestRecordAudio() {
        // When the permission is already granted, the hook fires with no prompt and no dialog.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(Manifest.permission.RECORD_AUDIO);
            return;
        }
        // Below API 23, runtime requests are unavailable, so settings is the only route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showAudioSettingsDialog();
            return;
        }

        // Captured before the request so onRequestPermissionsResult can compare it with the
        // rationale state after the answer.
        this.rationaleShown = this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
        this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION_REQUEST_CODE);
    }

    public final void showAudioSettingsDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this.requireActivity());
        builderSingle.setTitle(R.string.ad_title_permissions_bold);
        // Not cancelable, so the dialog closes only through its buttons, and each button runs its
        // listener.
        builderSingle.setCancelable(false);
        builderSingle.setMessage(R.string.ad_message_permission_audio_record_settings);
        builderSingle.setPositiveButton(R.string.ad_button_settings
                , new AudioDialogListener(0, this));
        builderSingle.setNegativeButton(R.string.ad_button_cancel
                , new AudioDialogListener(1, this));
        builderSingle.show();
    }

    public final void showCameraSettingsDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this.requireActivity());
        builderSingle.setTitle(R.string.ad_title_permissions_bold);
        builderSingle.setCancelable(false);
        builderSingle.setMessage(R.string.ad_message_permission_video_record_settings);
        builderSingle.setPositiveButton(R.string.ad_button_settings
                , new CameraDialogListener(0, this));
        builderSingle.setNegativeButton(R.string.ad_button_cancel
                , new CameraDialogListener(1, this));
        builderSingle.show();
    }

    /**
     * Empty hooks; subclasses override them to react to the result.
     */
    public void onPermissionGranted(@NonNull String permission) {}

    public void onPermissionDenied(@NonNull String permission) {}

    @Override
    public boolean handleBackPress() {
        // Returning false lets LocalizedActivity fall through to the default back handling unless
        // a subclass overrides this.
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hook runs after the framework has finished destroying the view.
        onViewDestroyed();
    }

    public void onViewDestroyed() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SETTINGS_CAMERA_REQUEST_CODE:
                // checkSelfPermission returns only granted or denied. On denied the hook fires and
                // the next check returns, so exactly one hook runs per result.
                if (ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED) {
                    onPermissionDenied(Manifest.permission.CAMERA);
                }

                if (ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                onPermissionGranted(Manifest.permission.CAMERA);
                break;

            case SETTINGS_AUDIO_REQUEST_CODE:
                // Same single-hook logic as the camera case, for record audio.
                if (ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_DENIED) {
                    onPermissionDenied(Manifest.permission.RECORD_AUDIO);
                }

                if (ContextCompat.checkSelfPermission(this.requireActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                onPermissionGranted(Manifest.permission.RECORD_AUDIO);
                break;

            default: break;
        }
    }

}
