/*
 * Drives a screen that shows the front camera preview and records video with microphone audio into
 * a temporary lesson file, which is later moved into the next day's slot or deleted. Once the
 * preview surface is available it requests audio permission, and an audio grant leads on to camera
 * permission. A camera grant picks sizes, starts a background handler thread and opens the device,
 * and CameraStateCallback then builds the preview session. The single-permit cameraLock is held
 * from openCamera until a state callback fires and again while onPause frees the recorder, session
 * and device, which keeps an open and a close from overlapping. Helper callback classes read and
 * write this fragment's public fields directly.
 */
package app.lessons.details;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.method.ScrollingMovementMethod;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.lesson2.LessonStorage;
import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.player.PlayerViewModel;
import app.player.Refreshable;
import app.player.RepeatingTask;
import app.util.text.format.StringHelper;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.AutoFitTextureView;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.ndk.MediaManager;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RecordVideoFragment extends ScreenFragment
{

    public static final String TAG = RecordVideoFragment.class.getName();

    /**
     * HandlerThread used to run camera operations.
     */
    public HandlerThread backgroundThread;

    /**
     * Handler that runs work on the @backgroundThread.
     */
    public Handler backgroundHandler;

    /**
     * A reference to the opened {@link android.hardware.camera2.CameraDevice}.
     */
    public CameraDevice cameraDevice;

    /**
     * A {@link Semaphore} to prevent the application from exiting before closing the camera.
     */
    public Semaphore cameraLock = new Semaphore(1);

    /**
     * Size of displaying from camera stream.
     */
    public Size previewSize;

    /**
     * Size of recorded video stream.
     */
    public Size videoSize;

    /**
     * TextureView to display the camera preview.
     */
    public AutoFitTextureView textureView;

    /**
     * A {@link CameraCaptureSession } for camera preview and video recording.
     */
    public CameraCaptureSession captureSession;

    /**
     * {@link CaptureRequest.Builder} for the camera preview.
     */
    public CaptureRequest.Builder previewRequestBuilder;

    /**
     * MediaRecorder for save recorded video to a file.
     */
    public MediaRecorder mediaRecorder;

    /**
     * Path to the video file, where it save while record.
     */
    public String videoPath;

    /**
     * Simple {@link PlayerViewModel} that store current lesson information.
     */
    public PlayerViewModel viewModel;

    /**
     * {@link Refreshable} interface to call actions to parent activity.
     */
    public Refreshable listener;

    /**
     * (re)Executor timer during video recording
     */
    public RepeatingTask timerUpdater;
    /**
     * Repeats AutoScrollTask to move the hint text while recording; created in onCreateView and
     * stopped by onPause when a recording was running.
     */
    public RepeatingTask hintScroller;

    /**
     * Timer display on the screen
     */
    public TextView hintText;                       //  scrollable hint text
    /**
     * Timer overlay; kept invisible until recording starts and hidden again when onPause stops a
     * recording.
     */
    public ConstraintLayout timerContainer;
    public TextView timerText;                      //  text timer text
    public ToggleButton recordToggle;               //  start/stop record button

    /**
     * Record time, used to show hints
     */
    public long recordStartTime = 0;

    public int hintScrollLimit = 0;


    /**
     * Puts the preview builder in automatic control mode and installs it as a repeating request,
     * so frames keep flowing to the preview surface until the session closes or another repeating
     * request replaces it. It returns early when no device is open, and expects
     * previewRequestBuilder and captureSession to be set already, as both callers do right after a
     * session is configured. Access errors are only printed.
     */
    public static void updatePreview(RecordVideoFragment fragment)
    {
        if (fragment.cameraDevice == null) return;

        try
        {
            // automatic control mode for the preview
            fragment.previewRequestBuilder.set(
                    CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO
            );
            HandlerThread thread = new HandlerThread("CameraPreview");
            thread.start();

            fragment.captureSession.setRepeatingRequest(
                    fragment.previewRequestBuilder.build(),
                    null,
                    fragment.backgroundHandler
            );
        } catch (CameraAccessException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A camera grant does the whole setup: handler thread, lock, camera choice, size choice, view
     * fitting, a new MediaRecorder and openCamera. An audio grant either goes straight on to that
     * setup when camera access is already granted, or asks for it.
     */
    @Override
    public void onPermissionGranted(String permission)
    {
        switch (permission)
        {
            case Manifest.permission.CAMERA:
                // init base params
                backgroundThread = new HandlerThread("CameraBackground");
                backgroundThread.start();
                // The handler is bound to the thread's looper, so it can only be made after
                // start(); it receives capture session events and repeating request results.
                backgroundHandler = new Handler(backgroundThread.getLooper());

                // These view dimensions bound the preview size and feed the first
                // configureTransform call.
                int width = textureView.getWidth();
                int height = textureView.getHeight();
                CameraManager cameraManager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
                try
                {
                    // The permit stays held across openCamera and is given back by
                    // CameraStateCallback. Waiting up to 2.5 s for it keeps a new open from
                    // overlapping a close that is still running in onPause.
                    if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                    {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }

                    // With no cameras the host is refreshed here, and since the loop then finds
                    // nothing, the empty-id branch below also runs, showing its toast and giving
                    // back the permit.
                    if (cameraManager.getCameraIdList().length == 0)
                    {
                        listener.refresh();
                    }
                    // choose front-facing camera
                    String cameraId = "";
                    // The first camera whose LENS_FACING is front wins; cameras reporting no
                    // facing are skipped, and an id that stays empty means none was found.
                    for (String id : cameraManager.getCameraIdList())
                    {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                        {
                            cameraId = id;
                            break;
                        }
                    }

                    // This path never reaches openCamera, so the permit is given back here by
                    // hand.
                    if (cameraId.isEmpty())
                    {
                        Toast.makeText(requireActivity(), R.string.toast_no_frontfacing_camera, Toast.LENGTH_SHORT).show();
                        listener.refresh();
                        cameraLock.release();
                        return;
                    }
                    StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // This RuntimeException is not one of the caught types below, so it leaves the
                    // method.
                    if (map == null)
                    {
                        throw new RuntimeException("Cannot get available preview/video sizes");
                    }

                    // choose video size/ratio
                    videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
                    // The preview must match the video's ratio and fit inside the view; for
                    // example, with a 1440x1080 video and a 1080x2200 view, the bounds become
                    // 2200x1080 and the largest listed 4:3 size within them, such as 1440x1080, is
                    // picked.
                    previewSize = chooseOptimalSize(
                            map.getOutputSizes(SurfaceTexture.class),
                            width, height,
                            videoSize
                    );
                    // fit the view to the preview for the current orientation
                    int orientation = getResources().getConfiguration().orientation;
                    // Camera sizes are landscape, so in portrait the ratio is given with height
                    // and width swapped; a 1440x1080 preview gives a 1080:1440 view.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                    } else
                    {
                        textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                    }
                    // Sets the initial transform before the camera opens; CameraStateCallback runs
                    // it again once the device is open.
                    configureTransform(width, height);
                    // A fresh recorder is made for each open; setUpMediaRecorder configures it and
                    // onPause releases it.
                    mediaRecorder = new MediaRecorder();
                    // A null handler delivers the state callbacks on the calling thread's looper,
                    // and the permit stays held until one of them fires.
                    cameraManager.openCamera(cameraId, new CameraStateCallback(RecordVideoFragment.this), null);
                } catch (CameraAccessException e)
                {
                    // The camera was not opened, so no callback gives the permit back.
                    cameraLock.release();
                    Toast.makeText(requireActivity(), R.string.toast_no_access_to_camera, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e)
                {
                    // A NullPointerException here is reported as missing Camera2 support; as with
                    // the access error, no callback will run, so the permit is returned here.
                    cameraLock.release();
                    Toast.makeText(requireActivity(), R.string.toast_camera2_api_not_supported, Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e)
                {
                    // Only tryAcquire throws this, before any permit is taken, so there is nothing
                    // to release.
                    Toast.makeText(requireActivity(), R.string.toast_interrupted_while_lock_camera, Toast.LENGTH_SHORT).show();
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                // audio granted, continue with the camera permission
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    onPermissionGranted(Manifest.permission.CAMERA);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    // Below Android M permissions are granted at install time, so a missing camera
                    // grant can only be changed in the system settings.
                    showCameraSettingsDialog();
                } else
                {
                    FragmentActivity host = getActivity();
                    // Whether the system would show a rationale is recorded before asking; with no
                    // host activity it is false.
                    rationaleShown = host != null ? host.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) : false;
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 3752);
                }
                break;
        }
    }

    /**
     * Refusing either the camera or the audio permission asks the host to refresh; other
     * permissions are ignored.
     */
    @Override
    public void onPermissionDenied(String permission)
    {
        switch (permission)
        {
            case Manifest.permission.CAMERA:
            case Manifest.permission.RECORD_AUDIO:
                listener.refresh();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // MediaManager resources are released as soon as the fragment is created, before any
        // camera setup.
        MediaManager.INSTANCE.releaseResources();
        FragmentActivity activity = requireActivity();
        // The view model is scoped to the activity, so this is the same instance other fragments
        // of that activity get, carrying dayIndex and history.
        viewModel = new ViewModelProvider(activity).get(PlayerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.fragment_record_video,
                container,
                false
        );

        textureView = view.findViewById(R.id.viewfinder);
        // scrollable hint text
        hintText = view.findViewById(R.id.text_hint);
        hintText.setMovementMethod(new ScrollingMovementMethod());

        // number of the current video hint
        int hintNumber = viewModel.dayIndex - viewModel.history.getValue().size() + 1;
        // Numbers below 10 take the prefix ending in 0, so 3 is joined as vl01_s03 while 12 gives
        // vl01_s12.
        String hintName = StringHelper.concat((hintNumber<10?"vl01_s0":"vl01_s"), hintNumber);
        // The string resource is looked up by name at runtime; getIdentifier returns 0 when no
        // resource has that name.
        int lessonTextId = ExtApplication.getAppContext().getResources().getIdentifier( hintName, "string", ExtApplication.getAppContext().getPackageName() );
        hintText.setText(lessonTextId);

        // displaying timer overlay
        timerContainer = view.findViewById(R.id.timer_container);        //  container
        timerText = view.findViewById(R.id.text_timer);
        recordToggle = view.findViewById(R.id.tbtn_play_pause);        //  used to start/stop records
        // The toggle starts unchecked; its checked state is what onPause and confirmStopRecording
        // read to tell whether a recording is running.
        recordToggle.setChecked(false);
        recordToggle.setOnCheckedChangeListener(new RecordToggleListener(this));
        // disable display until recording is not started
        timerContainer.setVisibility(View.INVISIBLE);

        // repeating tasks used while recording
        timerUpdater = new RepeatingTask(new ElapsedTimeUpdater(this), 100);
        hintScroller = new RepeatingTask(new AutoScrollTask(this), 50);

        return view;
    }

    /**
     * The host is cast to ToolbarActivity, so this screen requires such an activity to be
     * attached.
     */
    @Override
    public void initScreen()
    {
        ToolbarActivity context = (ToolbarActivity) getActivity();
        context.configureToolbar(true, false, false);
    }

    /**
     * The host must implement Refreshable because the error and exit paths all end in
     * listener.refresh(); any other host fails as soon as it attaches.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Refreshable)
        {
            listener = (Refreshable) context;
        } else
        {
            throw new RuntimeException(context.toString() + " must implement IRecordVideoListener");
        }
    }


    /**
     * Camera setup waits for the preview surface: if it already exists, permissions are requested
     * now; otherwise a listener does so when the surface becomes available and keeps the transform
     * in step with size changes.
     */
    @Override
    public void onStart()
    {
        // marks the lifecycle call as handled
        super.onStart();

        if (textureView.isAvailable())
        {
            //ask for audio record permission
            requestRecordAudio();
        } else
        {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
            {
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
                {
                    configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
                {
                    // Returning true lets the TextureView release the SurfaceTexture once it is
                    // destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
                {
                    //ask for audio record permission
                    requestRecordAudio();
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface)
                {

                }
            });
        }
    }

    /**
     * Teardown order: the background thread stops first. Then, under the camera lock, a running
     * recording is stopped, or the preview session is closed when idle, and the device and
     * recorder are freed. Last, the temporary file is deleted and the toggle reset.
     */
    @Override
    public void onPause()
    {

        if (backgroundThread != null)
        {
            // quitSafely lets messages already due run before the looper stops; join waits for the
            // thread to end before the references are cleared.
            backgroundThread.quitSafely();
            try
            {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // Closing the camera object
        try
        {
            // Waits with no time limit while an open is in progress, since an open holds the
            // permit until its state callback fires.
            cameraLock.acquire();
            if (recordToggle.isChecked())
            {
                if (mediaRecorder != null)
                {
                    // stop() finishes the file, and reset() returns the recorder to its initial
                    // state before it is released below.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                }

                timerContainer.setVisibility(View.INVISIBLE);
                timerUpdater.stop();
                hintScroller.stop();
                // scroll the hint text back to the top
                hintText.scrollTo(0, 0);

            } else
            {
                // The session is closed explicitly only when no recording was running.
                closeCaptureSession();
            }

            if (cameraDevice != null)
            {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (mediaRecorder != null)
            {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e)
        {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally
        {
            // The permit is returned in finally, so the next camera grant can take it.
            cameraLock.release();
        }
        // delete the unfinished recording
        deleteRecordingFile();
        recordToggle.setChecked(false);
        super.onPause();
    }

    /**
     * Back is always consumed; whether the screen closes is left to confirmStopRecording.
     */
    @Override
    public boolean handleBackPress()
    {
        confirmStopRecording();
        return true;
    }

    @Override
    public void onCloseClick() { confirmStopRecording(); }

    /**
     * Closes and clears the session; a second call does nothing because the field is already null.
     */
    public final void closeCaptureSession()
    {
        if (captureSession != null)
        {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * While recording, a non-cancelable dialog asks whether to abort: OK is wired to
     * KeepRecordingListener and Cancel to DiscardRecordingListener. When no recording is running,
     * the host is refreshed at once.
     */
    public final void confirmStopRecording()
    {
        if (recordToggle.isChecked())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.ad_title_warning_bold);
            // not cancelable
            builder.setCancelable(false);
            builder.setMessage(R.string.ad_message_abort_video_record);
            builder.setPositiveButton(
                    R.string.ad_button_ok,
                    new KeepRecordingListener(this)
            );
            builder.setNegativeButton(
                    R.string.ad_button_cancel,
                    new DiscardRecordingListener(this)
            );
            builder.create().show();
        } else
        {
            listener.refresh();
        }
    }

    /**
     * Keeps a finished recording by renaming the temporary file onto the path LessonStorage gives
     * for the next day. An empty path shows the file system toast and refreshes the host.
     */
    public final void renameRecordingFile()
    {
        String oldVideoPath = LessonStorage.instance.getTempVideoPath();
        // The temporary file is moved into the slot for dayIndex + 1.
        String newVideoPath = LessonStorage.instance.getVideoPath(viewModel.dayIndex + 1);

        if (oldVideoPath.isEmpty() || newVideoPath.isEmpty())
        {
            Toast.makeText(requireActivity(), R.string.toast_loading_filed_file_system, Toast.LENGTH_SHORT).show();
            listener.refresh();
        }

        File oldFile = new File(oldVideoPath);
        File newFile = new File(newVideoPath);
        // A missing temporary file leaves nothing to move.
        if (oldFile.exists()) oldFile.renameTo(newFile);
    }

    /**
     * Deletes whatever sits at the temporary video path. An empty path shows the file system toast
     * and refreshes the host, and a missing file is left alone.
     */
    public final void deleteRecordingFile()
    {
        String lastSavedVideoPath = LessonStorage.instance.getTempVideoPath();
        if (lastSavedVideoPath.isEmpty())
        {
            Toast.makeText(requireActivity(), R.string.toast_loading_filed_file_system, Toast.LENGTH_SHORT).show();
            listener.refresh();
        }

        File file = new File(lastSavedVideoPath);
        if (file.exists()) file.delete();
    }

    /**
     * Builds the TextureView matrix for the current display rotation, returning early while the
     * view or previewSize is unset. Only at 90 or 270 degrees does it change anything: the buffer
     * rectangle (preview height by width) is centred on the view, mapped to fill it, scaled, then
     * rotated by 90*(rotation-2) degrees, which is -90 for ROTATION_90 and 90 for ROTATION_270. At
     * 0 and 180 the identity matrix is set.
     */
    public final void configureTransform(int viewWidth, int viewHeight)
    {
        Activity activity = requireActivity();
        if (( null == textureView ) || ( null == previewSize ))
        {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();

        RectF viewRect = new RectF( 0, 0, viewWidth, viewHeight );
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)
        {

            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger ratio makes the preview cover the view; a 1920x1080 view with a 1440x1080
            // preview gives max(1080/1080, 1920/1440) = 1.333, and the overflow is cropped.
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth()
            );
            matrix.postScale( scale, scale, centerX, centerY );
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }

        textureView.setTransform(matrix);
    }

    /**
     * The calls follow MediaRecorder's required order: sources, then output format, then output
     * file, encoders and their parameters, then prepare(). Moving a call across these steps makes
     * the recorder throw IllegalStateException.
     */
    public final void setUpMediaRecorder() throws IOException
    {

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // videoPath is filled from the temporary path only once and then reused for later
        // recordings.
        if (videoPath == null || videoPath.isEmpty())
        {
            videoPath = LessonStorage.instance.getTempVideoPath();
            if (videoPath.isEmpty())
            {
                Toast.makeText(requireActivity(), R.string.toast_loading_filed_file_system, Toast.LENGTH_SHORT).show();
                listener.refresh();
            }
        }
        //  set video files path for save
        mediaRecorder.setOutputFile(videoPath);
        // H.264 at 10 Mbit/s and 30 fps, with the frame size chosen by chooseVideoSize.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Players rotate the clip by this fixed 270 degrees; it does not follow the display
        // rotation.
        mediaRecorder.setOrientationHint(270);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono AAC sampled at 44.1 kHz, encoded at 64 kbit/s.
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioEncodingBitRate(64000);
        mediaRecorder.prepare();

    }

    /**
     * Builds a preview-only session with the TextureView's surface as its single output, replacing
     * any existing session. It returns quietly until the device, the surface and previewSize all
     * exist. Configuration results arrive on backgroundHandler: success stores the session and
     * starts the repeating request through updatePreview, and failure shows a toast and refreshes
     * the host.
     */
    public final void createCameraPreviewSession()
    {
        if (( null == cameraDevice ) || !textureView.isAvailable() || ( null == previewSize ))
        {
            return;
        }
        try
        {
            closeCaptureSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer is sized to the chosen preview so the camera streams at that size;
            // configureTransform then maps it onto the view.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            Surface previewSurface = new Surface(texture);
            previewRequestBuilder.addTarget(previewSurface);

            cameraDevice.createCaptureSession(
                    Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback()
                    {
                        @Override
                        public void onConfigured(CameraCaptureSession session)
                        {
                            captureSession = session;
                            updatePreview(RecordVideoFragment.this);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session)
                        {
                            Toast.makeText(requireActivity(),
                                    R.string.toast_no_access_to_camera,
                                    Toast.LENGTH_SHORT
                            ).show();
                            listener.refresh();
                        }
                    },
                    backgroundHandler
            );
        } catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first listed size whose width equals height*4/3 in integer math and whose height
     * is at most 1080, for example 1440x1080 since 1080*4/3 = 1440. When none matches, the last
     * listed size is used.
     */
    public static Size chooseVideoSize(Size[] choices)
    {
        for (Size size : choices)
        {
            if (size.getWidth() == size.getHeight() * 4/3 && size.getHeight() <= 1080)
            {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    /**
     * The bounds are swapped so that width is the longer side, as the camera lists its sizes
     * landscape. The largest size that matches the ratio and fits is returned. When nothing
     * matches, the result is 0x0.
     */
    public static Size chooseOptimalSize(Size[] sizes, int width, int height, Size aspectRatio)
    {
        Size result = new Size(0, 0);
        if (width < height)
        {
            int tmp = width;
            width = height;
            height = tmp;
        }

        int optimalWidth = aspectRatio.getWidth();
        int optimalHeight = aspectRatio.getHeight();
        for (Size size : sizes)
        {
            // The ratio test uses integers, height == width*optH/optW; with a 1440x1080 target,
            // 1280x960 passes because 1280*1080/1440 = 960.
            if (size.getHeight() == size.getWidth() * optimalHeight / optimalWidth &&
                    width >= size.getWidth() && height >= size.getHeight())
            {
                // With >=, a later size of equal area replaces an earlier one.
                if (size.getWidth() * size.getHeight() >= result.getWidth() * result.getHeight())
                {
                    result = size;
                }
            }
        }
        return result;
    }

}
