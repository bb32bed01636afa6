/*
 * Drives the lesson video screens inside Host. open() prepares a device with a front camera, a
 * profile and a lessons folder, waits for the shared history and sets the day and profile.
 * viewfinder() shows the recorder and hands its TextureView a surface, and record() waits for the
 * camera session before starting a take and writing three bytes to the temporary path. The tests
 * then stop the take, leave through the back dialog, or swap in DisabledCamera or FullStorage
 * through @Config to make opening or preparing fail.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.TextureView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.lesson2.LessonStorage;
import app.lessons.details.PlayVideoFragment;
import app.lessons.details.RecordVideoFragment;
import app.permission.ui.ToolbarActivity;
import app.player.PlayerViewModel;
import app.player.Refreshable;
import app.player.SurfaceListener;
import app.profile.ProfileStore;

import com.evnovio.belraro.models.profile.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Video practice: a take recorded with the front camera is kept as video_N.mp4 and played back. */
@RunWith(RobolectricTestRunner.class)
public class VideoPracticeTest {

    /** Hosts the lesson screens as LessonsActivity does: its layout, showFragment, the shared view model. */
    public static class Host extends ToolbarActivity implements Refreshable, SurfaceListener {
        PlayerViewModel model;
        /**
         * These counters count calls to refresh and onCloseVideo, so tests can assert how often
         * the screens asked for each.
         */
        int refreshed, closed;

        @Override public void onCreate(Bundle state) {
            setContentView(R.layout.activity_lessons);
            super.onCreate(state);
            model = new ViewModelProvider(this).get(PlayerViewModel.class);
            // An empty observer keeps the history live data active; open() waits until its value
            // is set.
            model.history.observe(this, days -> { });
        }
        @Override public void refresh() { refreshed++; }
        @Override public void onCloseVideo() { closed++; }
        @Override public void onPlaybackTick() { }
    }

    Host host;

    /** A front camera on the device, both permissions given, the host on the first video day. */
    Host open() throws Exception {
        device();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Blocks until the shared model's history has loaded, since the day index is derived from
        // it.
        PurchaseOfferTest.await(() -> host.model.history.getValue() != null);
        // The day index is the history's size, the next day after those recorded; for example, a
        // history of one day gives index 1.
        host.model.dayIndex = host.model.history.getValue().size();
        host.model.profileIndex = 0;
        return host;
    }

    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(front);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // The front camera offers exactly two output sizes, 1440x1080 and 320x240.
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1440, 1080)).addOutputSize(new Size(320, 240)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        Profile mine = Profile.getDefaultProfile55();
        mine.setName("Mine");
        mine.setIconNumber(1);
        // ProfileStore.instance is static, so a "Mine" profile left by an earlier open() is
        // removed first, keeping a single one.
        ProfileStore.instance.profiles.values().removeIf(p -> p.getName().equals("Mine"));
        ProfileStore.instance.saveProfile(mine);
        // the course's lessons are downloaded
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The folder is made on external storage when it is mounted, otherwise in internal files,
        // matching where the lessons would be.
        new File(mounted ? app.getExternalFilesDir(null) : app.getFilesDir(), "lessons").mkdir();
    }

    /** The recorder screen, the device's compositor handing the viewfinder its surface. */
    RecordVideoFragment viewfinder() throws Exception {
        host.showFragment(new RecordVideoFragment(), false);
        // Runs the pending main-thread work so the fragment transaction completes and the fragment
        // can be found in its container.
        Launcher.idle();
        RecordVideoFragment screen = (RecordVideoFragment) host.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        TextureView view = screen.textureView;
        SurfaceTexture surface = new SurfaceTexture(false);
        // The private mSurface field is set so the view reports an available surface; the listener
        // is then called by hand with the view's size.
        ReflectionHelpers.setField(TextureView.class, view, "mSurface", surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        return screen;
    }

    RecordVideoFragment record() throws Exception {
        RecordVideoFragment screen = viewfinder();
        // The capture session is set from the camera thread, so its appearance is polled for.
        PurchaseOfferTest.await(() -> screen.captureSession != null);
        // the preview request is running (the camera thread is done with the new session)
        shadowOf(screen.backgroundHandler.getLooper()).idle();
        // The first click on the toggle starts a take.
        screen.recordToggle.performClick();
        // Waits until the shadow recorder reports that it is recording, which happens off the main
        // thread.
        PurchaseOfferTest.await(() -> ((ShadowMediaRecorder) Shadow.extract(screen.mediaRecorder)).getState() == ShadowMediaRecorder.STATE_RECORDING);
        // the device's encoder writes the take where the recorder was told to
        String out = ((ShadowMediaRecorder) Shadow.extract(screen.mediaRecorder)).getOutputPath();
        // The recorder must write to the temporary path, which is the file later kept or dropped.
        assertEquals(LessonStorage.instance.getTempVideoPath(), out);
        // Three bytes stand in for the encoded take, which is enough for the file to exist and be
        // moved.
        Files.write(new File(out).toPath(), new byte[]{1, 2, 3});
        return screen;
    }

    @Test
    public void aStoppedRecordingIsKeptAsTheDaysVideoAndThePlayerOpensIt() throws Exception {
        open();
        RecordVideoFragment screen = record();
        // The second click stops the take, which is then stored as the day's video.
        screen.recordToggle.performClick();
        Launcher.idle();
        // The day's video is numbered dayIndex + 1; for example, index 1 gives getVideoPath(2).
        File video = new File(LessonStorage.instance.getVideoPath(host.model.dayIndex + 1));
        assertTrue(video.exists());
        // Keeping the take leaves no temporary file behind.
        assertFalse(new File(LessonStorage.instance.getTempVideoPath()).exists());

        host.showFragment(new PlayVideoFragment(), false);
        Launcher.idle();
        PlayVideoFragment player = (PlayVideoFragment) host.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        // The player view shows the same player the shared model holds.
        assertSame(host.model.player, player.playerView.getPlayer());
        assertEquals(video.getPath(), host.model.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        // the first video day follows the sound days: it is stored as video day 2
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host).getInt("LAST_VIDEO_DAY", 0));
        // the take (three bytes) is no video the player can read: its error closes the player
        assertTrue(LessonPlayTest.await(() -> host.closed == 1));
        // Closing the player also clears it from the model.
        assertNull(host.model.player);
        // a video screen that was left answers no more errors
        host.showFragment(new Fragment(), false);
        Launcher.idle();
        // The error is raised after the video screen is gone; closed staying at 1 shows no further
        // close.
        host.model.errorFlag.setValue(true);
        assertEquals(1, host.closed);
    }

    /** Back while recording asks first: OK keeps the take as the day's video, Cancel drops it. */
    boolean leaveWhileRecording(int button) throws Exception {
        open();
        record();
        // Back during a take shows an abort dialog, and the button chosen decides the take's fate.
        host.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Launcher.idle();
        // In both cases the temporary file is gone, and the host is refreshed exactly once.
        assertFalse(new File(LessonStorage.instance.getTempVideoPath()).exists());
        assertEquals(1, host.refreshed);
        // Returns whether the day's video file exists, which is true for OK and false for Cancel.
        return new File(LessonStorage.instance.getVideoPath(host.model.dayIndex + 1)).exists();
    }

    @Test
    public void okOnTheAbortDialogKeepsTheTake() throws Exception {
        assertTrue(leaveWhileRecording(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cancelOnTheAbortDialogDropsTheTake() throws Exception {
        assertFalse(leaveWhileRecording(DialogInterface.BUTTON_NEGATIVE));
    }

    /** A camera the device refuses to open (disabled by policy). */
    @Implements(CameraManager.class)
    public static class DisabledCamera extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
            // Every openCamera call fails with the CAMERA_DISABLED reason, without any callback
            // being made.
            throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
        }
    }

    /** A recorder that cannot prepare its file (storage full). */
    @Implements(MediaRecorder.class)
    public static class FullStorage extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // raise lets the checked IOException escape prepare(), which declares none, by
            // inferring T as RuntimeException.
            VideoPracticeTest.<RuntimeException>raise(new IOException("No space left on device"));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> void raise(Throwable e) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown unchanged while the
        // compiler sees only T.
        throw (T) e;
    }

    @Test
    @Config(shadows = DisabledCamera.class)
    public void aCameraThatCannotBeOpenedLeavesTheScreenFreeToGo() throws Exception {
        open();
        RecordVideoFragment screen = viewfinder();
        Launcher.idle();
        // The camera lock's single permit is back, so a failed open releases the lock instead of
        // holding it.
        assertEquals(1, screen.cameraLock.availablePermits());
    }

    @Test
    @Config(shadows = FullStorage.class)
    public void aRecorderThatCannotPrepareLeavesTheToggleOff() throws Exception {
        open();
        RecordVideoFragment screen = viewfinder();
        PurchaseOfferTest.await(() -> screen.captureSession != null);
        shadowOf(screen.backgroundHandler.getLooper()).idle();
        screen.recordToggle.performClick();
        Launcher.idle();
        // After prepare() fails, the toggle is unchecked again and the timer stays hidden.
        assertFalse(screen.recordToggle.isChecked());
        assertEquals(View.INVISIBLE, screen.timerContainer.getVisibility());
    }

    @Test
    public void anUprightViewfinderGetsTheLargestPreviewThatFits() {
        // the camera lists its sizes landscape
        Size[] sizes = {new Size(320, 240), new Size(640, 480), new Size(1440, 1080), new Size(1920, 1440)};
        // Given an upright 1080x1920 view and a 1440x1080 aspect size, the expected choice is
        // 1440x1080 rather than the larger 1920x1440.
        assertEquals(new Size(1440, 1080), RecordVideoFragment.chooseOptimalSize(sizes, 1080, 1920, new Size(1440, 1080)));
    }
}
