/*
 * Runs a tone hearing test over 8 frequency steps, first on the left ear and then on the right,
 * and stores each level in the profile shared through ProfileViewModel. onCreate creates a
 * MicRecorder for noise monitoring and a ToneGenerator whose callbacks write levels into
 * profile.left or profile.right, then asks for RECORD_AUDIO. When that permission is granted,
 * headset-route and volume observers are attached, volume is raised to maximum and noise
 * monitoring starts. startTest plays the tone at index current, and each confirmed level goes to
 * advanceCircle. advanceCircle moves through the steps, switches ears after step 8 and, after the
 * right ear, releases audio and calls host.onTestFinished. Back, close and onStop stop the tone
 * and keep the current position.
 */
package app.hearing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.NoiseLevelView;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.yandex.metrica.YandexMetrica;

import belraro.analytics.SubscriptionTracker;
import app.brararen.AppUtils;
import app.brararen.ProfileIcons;
import app.audio.route.AudioRouter;
import app.audio.volume.VolumeController;
import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import belraro.audio.MicRecorder;
import belraro.audio.ToneGenerator;
import app.support.DrawableLoader;

import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

public class HearingTestFragment2 extends ScreenFragment {

    public static final int INITIAL_INDEX = 0;

    public ToneGenerator.Ear ear;

    /**
     * Eight waiting animations indexed by current; their count must match circle and the literal 8
     * used in advanceCircle and onCreateView.
     */
    public AnimatedVectorDrawable[] waitingCircles = new AnimatedVectorDrawable[]{
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_1de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_2de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_3de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_4de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_5de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_6de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_7de),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_8de),
    };

    /**
     * The done animations use the same indexing; advanceCircle shows one of these when a step is
     * confirmed.
     */
    public AnimatedVectorDrawable[] doneCircles = new AnimatedVectorDrawable[]{
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_1ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_2ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_3ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_4ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_5ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_6ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_7ed),
            (AnimatedVectorDrawable) DrawableLoader.loadDrawable(R.drawable.anim_svg_cn_8ed),
    };

    public ImageView[] circle = new ImageView[8];
    public int lastRoute = -1;
    /**
     * Index of the frequency step in the current ear, 0 to 7 while testing; it is 8 only briefly
     * inside advanceCircle before an ear switch or the finish.
     */
    public int current = 0;

    public Profile.ProfileData profile;
    public ImageView headphoneImage;
    public AnimatedVectorDrawable animationWaveDrawable;

    public Button start;
    public Button next;
    public Button back;
    public Button skip;
    /**
     * Set to true by playCurrentTone and to false by stopTest.
     */
    public boolean testing = false;
    /**
     * startTest does nothing until this is true, which also guarantees that volumeController has
     * been assigned before playCurrentTone uses it.
     */
    public boolean permission = false;

    public ToneGenerator player;
    public MicRecorder noiseDetector;
    public HearingTestHost host;
    public VolumeController volumeController;

    public boolean stopped = false;
    public boolean skipUsed = false;
    public TextView noiseLevelText;
    public NoiseLevelView noiseLevelIndicator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails with ClassCastException if the host activity does not implement
        // HearingTestHost.
        host = (HearingTestHost) context;
    }

    @Override
    public void onPermissionGranted(String permissionName) {
        if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            AudioRouter router = AudioRouter.instance;
            HeadsetChangeObserver routeObserver = new HeadsetChangeObserver(this);
            // Both observers are registered with this fragment as lifecycle owner, so they are
            // tied to its lifecycle.
            router.routeLive.observe(this, routeObserver);

            VolumeController volumeController = VolumeController.instance;
            this.volumeController = volumeController;
            // Volume is raised to maximum on grant, and playCurrentTone raises it again before
            // every tone.
            volumeController.setVolume(volumeController.maxVolume);
            VolumeChangeObserver volumeObserver = new VolumeChangeObserver(this);
            volumeController.volumeLevel.observe(this, volumeObserver);

            // The null check covers the case where releaseTonePlayer has already cleared
            // noiseDetector.
            if (noiseDetector != null) {
                noiseDetector.start();
            }
            // The flag is set only after the controller and observers are in place, so startTest
            // cannot reach playCurrentTone while volumeController is still null.
            permission = true;
        }
    }

    @Override
    public void onPermissionDenied(String permissionName) {
        if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            // Without microphone access the test cannot go on, so the activity is closed.
            requireActivity().finish();
        }
    }

    @Override
    public void initScreen() {
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        activity.configureToolbar(true, false, false);
        activity.setTitleRes(R.string.toolbar_title_hearing_test);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // During the test the hardware volume keys control the music stream; releaseTonePlayer
        // sets this back to the default stream.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        noiseDetector = new MicRecorder();
        noiseDetector.listener = new NoiseDataListener(this);

        ear = ToneGenerator.Ear.LEFT;

        ProfileViewModel model = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
        profile = model.profileHolder;
        // The shared profile is marked as a two-ear test before any level is written to it.
        profile.testedEars = Profile.TestedEars.BOTH;

        player = new ToneGenerator(new ToneGenerator.ToneCallback() {
            @Override
            public void onLevelChanged(int frequencyIndex, double level, ToneGenerator.Ear ear) {
                if (ear == ToneGenerator.Ear.LEFT) {
                    profile.left[frequencyIndex] = level;
                } else {
                    profile.right[frequencyIndex] = level;
                }
            }

            @Override
            public void onLevelConfirmed(int frequencyIndex, double level, ToneGenerator.Ear ear) {
                if (ear == ToneGenerator.Ear.LEFT) {
                    profile.left[frequencyIndex] = level;
                } else {
                    profile.right[frequencyIndex] = level;
                }

                // Only a confirmed level moves the test forward; onLevelChanged just updates the
                // stored value.
                advanceCircle();
            }
        });

        // The answer arrives through onPermissionGranted or onPermissionDenied.
        requestRecordAudio();
    }



    public final void startTest() {
        if (!permission) return;

        // Noise monitoring stops before the headset check and stays stopped if that check returns
        // early.
        noiseDetector.stop();

        {
            // no headset connected
            if (AudioRouter.instance.getRoute() == 0) {
                YandexMetrica.reportEvent("HEARING_TEST_HEADSET_MISSING");
                FirebaseAnalytics
                        .getInstance(ExtApplication.getAppContext())
                        .logEvent("HEARING_TEST_HEADSET_MISSING", null);

                // Returns before any button or animation changes, so the screen stays in its
                // pre-start state.
                ProfileIcons.openHeadsetMissing(requireContext());
                return;
            }
        }

        SubscriptionTracker tracker = SubscriptionTracker.INSTANCE;

        {
            // For a device name of Pixel Buds this builds {"Device":"Pixel Buds"}.
            String eventValue = "{\"Device\":\"" + tracker.getAudioDeviceName() + "\"}";
            YandexMetrica.reportEvent("HEARING_TEST_START", eventValue);
        }

        {
            Bundle bundle = DrawableLoader.bundleOf("Device", tracker.getAudioDeviceName());
            tracker.getAnalytics().logEvent("HEARING_TEST_START", bundle);
        }

        // hide noise level features
        {
            noiseLevelIndicator.setVisibility(View.INVISIBLE);
            noiseLevelText.setVisibility(View.INVISIBLE);
        }

        // update play and pause buttons
        {
            start.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        }

        {
            // Back is offered only after the first step, because there is no earlier step to
            // return to.
            if (current != 0) back.setVisibility(View.VISIBLE);
            else back.setVisibility(View.INVISIBLE);
        }

        // skip button is shown only for the first frequency while not stopped
        {
            // With current at 0 and stopped false, the skip button appears, including when the
            // right ear starts through switchToRightEar.
            if (!stopped && current == 0) skip.setVisibility(View.VISIBLE);
            else skip.setVisibility(View.INVISIBLE);
        }

        // make waitingCircle be animated
        {
            // current is within 0 to 7 here because advanceCircle hands off at 8 and
            // switchToRightEar resets it to 0.
            circle[current].setImageDrawable(waitingCircles[current]);
            waitingCircles[current].start();
        }

        // start sound wave animation and run playing tone
        {
            animationWaveDrawable.start();
            playCurrentTone();
        }
    }

    /**
     * Marks the current step as done and moves to the next step, the next ear or the end. For
     * example, with current 6 on the left ear it becomes 7 and that tone plays; with 7 on the left
     * ear it becomes 8 and the right ear starts; with 7 on the right ear it becomes 8 and the test
     * finishes.
     */
    public final void advanceCircle() {
        // make done current waitingCircle with corresponding animation
        circle[current].setImageDrawable(doneCircles[current]);
        doneCircles[current].start();

        current++;

        // The right-ear check must come first, otherwise step 8 on the right ear would start
        // another right-ear pass.
        if (current == 8 && ear == ToneGenerator.Ear.RIGHT) {
            releaseTonePlayer();
            this.requireActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            host.onTestFinished();
        } else if (current == 8) {
            switchToRightEar();
        } else {
            circle[current].setImageDrawable(waitingCircles[current]);
            waitingCircles[current].start();

            playCurrentTone();
        }

        // Runs after the branch above, so it fires only on the first advance within an ear; after
        // an ear switch current is 0 and the buttons are set by startTest instead.
        if (current == 1) {
            back.setVisibility(View.VISIBLE);
            skip.setVisibility(View.INVISIBLE);
        }
    }


    public final void switchToRightEar() {
        ear = ToneGenerator.Ear.RIGHT;

        animationWaveDrawable = (AnimatedVectorDrawable) getActivity().getDrawable(R.drawable.anim_svg_headphone_wave_right);
        // mutate gives this drawable its own state, so its animation does not share state with
        // other users of the same resource.
        animationWaveDrawable.mutate();
        headphoneImage.setImageDrawable(animationWaveDrawable);
        animationWaveDrawable.start();

        // The index is reset before startTest, which reads current to pick the circle and the
        // tone; startTest also repeats the headset check and the start event for the right ear.
        current = INITIAL_INDEX;

        startTest();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ht_testing_ears, container, false);

        // headphoneImage must be set before loadWaveDrawable, which places the drawable in it.
        this.headphoneImage = view.findViewById(R.id.iv_headphone);

        loadWaveDrawable();

        for (int i = 0; i < 8; i++) {
            waitingCircles[i].mutate();
            doneCircles[i].mutate();
            // With i = 0 the id name is iv_circle_number_1, and Locale.ENGLISH keeps the digits
            // ASCII whatever the device locale.
            circle[i] = view.findViewById(AppUtils.getViewIdByName(String.format(Locale.ENGLISH, "iv_circle_number_%d", i + 1)));
            circle[i].setImageDrawable(waitingCircles[i]);
        }

        //region start tab
        start = view.findViewById(R.id.btn_start_frequency);
        start.setOnClickListener(new StartTestListener(this));
        //endregion

        //region forward tab
        next = view.findViewById(R.id.btn_next_frequency);
        next.setOnClickListener(new AdvanceCircleListener(this));
        //endregion

        //region backward tab
        back = view.findViewById(R.id.btn_back_frequency);
        back.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new StepBackListener(this));
        //endregion

        //region just skip ear
        skip = view.findViewById(R.id.btn_skip_ear);
        skip.setVisibility(View.INVISIBLE);
        skip.setOnClickListener(new SkipEarListener(this));
        //endregion

        this.noiseLevelIndicator = view.findViewById(R.id.noiseLevelView);
        this.noiseLevelText = view.findViewById(R.id.tv_noise_level);

        // Only the start button is visible until startTest runs.
        skip.setVisibility(View.INVISIBLE);
        back.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        {
            // Every onStop is logged as an automatic interruption, and stopTest needs the views
            // created in onCreateView.
            YandexMetrica.reportEvent("HEARING_TEST_INTERRUPTED_AUTO", "{\"Reason\":\"Background\"}");

            Bundle bundle = new Bundle();
            bundle.putString("Reason", "Background");

            FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
                    .logEvent("HEARING_TEST_INTERRUPTED_AUTO", bundle);

            //остановка тестирования если приложжение свернули
            stopTest();
        }

        // Monitoring resumes only through handleBackPress, onCloseClick or a new permission grant.
        if (noiseDetector != null) noiseDetector.stop();
    }

    /**
     * Stops the tone but keeps current and ear, so the next startTest resumes at the same step.
     */
    public final void stopTest() {
        testing = false;

        if (player != null) {
            Thread playThread = player.playThread;
            if (playThread != null) {
                playThread.interrupt();
            }
            // Clearing the reference means the next playCurrentTone finds no old thread to
            // interrupt.
            player.playThread = null;
        }

        next.setVisibility(View.INVISIBLE);
        start.setVisibility(View.VISIBLE);
        skip.setVisibility(View.INVISIBLE);
        back.setVisibility(View.INVISIBLE);

        animationWaveDrawable.stop();
        // A fresh drawable is loaded for the current ear, so the next start plays the wave from
        // its beginning.
        loadWaveDrawable();
    }

    public final void playCurrentTone() {
        testing = true;

        // Any volume change since the last tone is undone, so every tone plays at maximum device
        // volume.
        int requestedLevel = volumeController.maxVolume;
        if (volumeController.getVolume() != requestedLevel) {
            volumeController.setVolume(requestedLevel);
        }

        Thread playThread = player.playThread;
        if (playThread != null) {
            playThread.interrupt();
        }
        (player.playThread = player.new PlayThread(current, this.ear)).start();
    }

    @Override
    public boolean handleBackPress() {
        stopTest();

        // Stops the tone, resumes noise monitoring and asks for confirmation; onCloseClick does
        // the same.
        noiseDetector.start();
        noiseLevelIndicator.setVisibility(View.VISIBLE);
        noiseLevelText.setVisibility(View.VISIBLE);
        showAbortDialog();

        // Back never leaves the screen directly; the abort dialog decides what happens.
        return true;
    }

    @Override
    public void onCloseClick() {
        stopTest();

        noiseDetector.start();
        noiseLevelIndicator.setVisibility(View.VISIBLE);
        noiseLevelText.setVisibility(View.VISIBLE);
        showAbortDialog();
    }

    /**
     * Afterwards noiseDetector and player are null, and the null checks in onStop, stopTest and
     * onPermissionGranted skip them.
     */
    public final void releaseTonePlayer() {
        if (noiseDetector != null) {
            noiseDetector.stop();
            noiseDetector = null;
        }
        if (player != null) {
            Thread playThread = player.playThread;
            if (playThread != null) {
                playThread.interrupt();
            }
            player.playThread = null;
            player = null;
        }
        this.requireActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public final void loadWaveDrawable() {
        // The drawable is chosen by the ear field, so after switchToRightEar a stop reloads the
        // right-ear wave.
        int resId = ear == ToneGenerator.Ear.LEFT
                ? R.drawable.anim_svg_headphone_wave_left
                : R.drawable.anim_svg_headphone_wave_right;

        Drawable drawable = getActivity().getDrawable(resId);
        animationWaveDrawable = (AnimatedVectorDrawable) drawable;
        animationWaveDrawable.mutate();
        // The animation is only loaded and shown here; startTest and switchToRightEar start it.
        headphoneImage.setImageDrawable(animationWaveDrawable);
    }

    public final void showAbortDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.ad_title_warning_bold);
        // With setCancelable(false), a back press or an outside touch does not dismiss the dialog;
        // one of the two buttons must be pressed.
        builder.setCancelable(false);
        builder.setMessage(R.string.ad_message_abort_hearing_test);
        builder.setPositiveButton(R.string.ad_button_ok, new CancelReasonListener(this));
        builder.setNegativeButton(R.string.ad_button_cancel, StandReasonListener.INSTANCE);
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();
    }
}
