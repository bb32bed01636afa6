/*
 * Singleton facade over the native Petralex2 engine that prepares its audio streams, switches the
 * hearing effect on and off, and controls recording. Preparation reads the device's sample rate
 * and buffer size, picks stream type and input/output devices from the router, and needs setPath
 * called first. startProfile fills the shared options from the profile and settings, turns the
 * effect on, routes devices, starts the service and raises the active flag; stopProfile reverses
 * this. The options must be set through updatePetralexOpts before the first start, since
 * resetPetralex writes into that object. Recording, amplitude and tick calls mostly reach native
 * code only while prepared; otherwise they return empty or false results.
 */
package com.evnovio.belraro.ndk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import app.profile.Settings;
import app.profile.ProfileStore;
import app.audio.route.AudioRouter;
import app.audio.volume.VolumeController;
import app.player.api.AudioProcessor;
import app.player.api.ProfileController;
import app.recording.CoroutineUtils;
import app.brararen.AppUtils;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.service.BelraroService;
import com.evnovio.petralex.Petralex2Bridge;
import com.evnovio.petralex.PetralexOptions;
import com.evnovio.petralex.Tick;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * This class should be responsible to call the native functions for changing and apply DSP Petralex2.
 */
public class BelraroNdk implements ProfileController, INdkRecorder, AudioProcessor {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only access.
     */
    private static BelraroNdk sBelraroNdk = new BelraroNdk();

    /**
     * Set only when null, so while a profile stays active, later starts keep its ear data;
     * stopProfile clears it.
     */
    private Profile mCurrentProfile;

    /**
     * Queries the native on-state directly, with no prepared check and independent of
     * mFlagActiveProfile.
     */
    public boolean isEffectApplied() {
        return mPetralexImpl.nativePetralexIsOn();
    }

    private MutableLiveData<Boolean> mFlagActiveProfile = new MutableLiveData<>();

    /**
     * True only after native configuration and stream start both succeeded; release clears it.
     */
    private boolean mIsPrepared = false;

    public boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * One instance that native code refills in place, so callers of getCurrentTick share it.
     */
    private final Tick mLastTick = new Tick();

    private Petralex2Bridge mPetralexImpl = Petralex2Bridge.INSTANCE;

    private int mSampleRate;

    private static final int DEFAULT_SAMPLE_RATE = 44100;

    private int mFramesPerBuffer;

    private String mTempRecordPath;

    private PetralexOptions mPetralexOpts;

    public PetralexOptions getPetralexOpts() {
        return mPetralexOpts;
    }

    /**
     * @see BelraroNdk#isPrepared()
     */
    public boolean release() {
        if (isPrepared()) {
            // nativeRelease reports success as true, so success leaves the engine unprepared.
            // Default routing runs even when the release fails.
            mIsPrepared = !mPetralexImpl.nativeRelease();
            routeIoDevicesToDefault();
        }

        // False means the engine is now, or already was, unprepared.
        return isPrepared();
    }

    public void updatePetralexOpts(PetralexOptions petralexOpts) {
        mPetralexOpts = petralexOpts;
        // When not prepared, the options reach native code only at the next startProfile.
        if (isPrepared())
            mPetralexImpl.nativeSetPetralexOptions(mPetralexOpts);
    }

    /**
     * @see BelraroNdk#isPrepared()
     */
    public boolean init() {
        return prepareIfNeeded();
    }

    /**
     * @param profileKey  key of the stored profile to start.
     */
    public boolean startProfile(String profileKey) {
        return startProfile(ProfileStore.instance.profiles.get(profileKey).clone());
    }

    /******************************************** Private ****************************************/

    private BelraroNdk() {}

    public static BelraroNdk getInstance() {
        return sBelraroNdk;
    }

    private boolean prepareIfNeeded() {
        // Idempotent: a second call while prepared does no native work.
        if (!isPrepared()) mIsPrepared = configureNativeAndStart();
        return isPrepared();
    }

    private boolean restartEngine() {
        // release returns false on success, so init runs only after a successful release.
        return !release() && init();
    }

    private boolean configureNativeAndStart() {
        // Runs before the path check, so stream values are refreshed even if that check throws.
        updateStreamDefaults();

        AudioRouter routing = AudioRouter.instance;
        int streamType = VolumeController.instance.focusState.getValue();
        // Route 4 overrides the focus-derived stream type.
        if (routing.getRoute() == 4) streamType = AudioManager.STREAM_SYSTEM;

        Settings settings = Settings.instance;
        // The same loaded flag drives the mic type in resetPetralex and routing in routeIoDevices.
        int inputId = (settings.loaded) ? routing.getInputId() : routing.getScoInputId();
        int outputId = routing.getOutputId();

        if (mTempRecordPath == null) throw new IllegalStateException("Temporary path for record not provided!");

        boolean res = mPetralexImpl.nativeConfigureWith(streamType, mSampleRate, mFramesPerBuffer, inputId, outputId, mTempRecordPath);
        // Streams start only if configuration succeeded.
        return res && mPetralexImpl.nativeStartStreams();
    }

    private void updateStreamDefaults() {
        Context appCtx = ExtApplication.getAppContext();
        AudioManager audioManager = (AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            String nativeParam = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            try {
                // A null or non-numeric property makes parseInt throw; for example "48000" gives
                // 48000, null falls back to 44100.
                mSampleRate = Integer.parseInt(nativeParam);
            } catch (NumberFormatException e) {
                mSampleRate = DEFAULT_SAMPLE_RATE;
            }

            nativeParam = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            try {
                mFramesPerBuffer = Integer.parseInt(nativeParam);
                // Early return keeps the parsed size; every other path ends at the 512 default
                // below.
                return;
            } catch (NumberFormatException e) {
            }
        } else {
            // Without an AudioManager both values take defaults.
            mSampleRate = DEFAULT_SAMPLE_RATE;
        }

        mFramesPerBuffer = DEFAULT_OUT_FRAMES_PER_BUFFER;
    }

    private static final int DEFAULT_OUT_FRAMES_PER_BUFFER = 512;

    private boolean resetPetralex(Profile profile) {
        if (mCurrentProfile == null) {
            mCurrentProfile = profile.clone();
        }

        Settings settings = Settings.instance;

        // Always built from mCurrentProfile, which may differ from the profile argument while a
        // profile is active.
        mPetralexOpts.setProfile(mCurrentProfile.getLeft(), mCurrentProfile.getRight(), mCurrentProfile.getLeftBelraro(), mCurrentProfile.getRightBelraro());

        mPetralexOpts.setBass(settings.getBass());
        mPetralexOpts.setTreb(settings.getTreble());
        mPetralexOpts.setCompression(settings.getCompressionType());
        mPetralexOpts.setFormula(settings.getFormulaType());
        // Scales the level by a quarter, so level 2 becomes 0.5 and level 4 becomes 1.0.
        mPetralexOpts.setNoiseReduction(settings.getDenoiserLevel() * 0.25);
        mPetralexOpts.setAfc(settings.isAfsEnabled());
        mPetralexOpts.setOutputGain(settings.getOutputGain());
        mPetralexOpts.setBalance(settings.getBalance());

        mPetralexOpts.setTestedEars(AppUtils.getEarsIndex(mCurrentProfile.getTestEar()));

        mPetralexOpts.setOvs(settings.ownVoice.getValue().booleanValue());
        mPetralexOpts.setRs(settings.rsEnabled.getValue().booleanValue());
        mPetralexOpts.setMicType(!settings.loaded);

        double currentVolume = VolumeController.instance.getVolume();
        double maxVolume = VolumeController.instance.maxVolume;
        // Ratio of current to maximum volume, e.g. 7 of 15 gives about 0.47; a zero maximum gives
        // NaN or infinity, not an exception.
        mPetralexOpts.setSysVolume(currentVolume / maxVolume); // 0 mute, 1 max

        return mPetralexImpl.nativeSetPetralexOptions(mPetralexOpts);
    }

    /******************************************** User Media *************************************/
    /**
     * Prepares the native dependencies( including streams ), retrieves the options ( Shared setting ),
     * enables the {@link BelraroNdk#mFlagActiveProfile} and eventually starts {@link BelraroService}.
     *
     * @param profile current {@link Profile}
     * @return false if something went wrong.
     */
    @Override
    public boolean startProfile(final Profile profile) {
        prepareIfNeeded();
        resetPetralex(profile);

        // Routing, service start and flag only follow a successful switch-on.
        boolean res = mPetralexImpl.nativeSetPetralexOn(true);
        if (res) {
            routeIoDevices();

            final Context ctx = ExtApplication.getAppContext();
            Intent intent = new Intent(ctx, BelraroService.class);
            // Command 1 is the start code here; stopProfile sends 3.
            intent.putExtra("Commands", 1);
            if (profile != null)
                intent.putExtra("key_intent_profile", profile);

            // From API 26, startForegroundService is needed to start a service in the foreground.
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }

            // setValue must run on the main thread, unlike postValue used in stopProfile.
            mFlagActiveProfile.setValue(true);
        }
        return res;
    }

    /**
     * Switches the effect off, routes devices to default, clears the ownVoice setting flag,
     * unselects the {@link BelraroNdk#mFlagActiveProfile} and asks {@link BelraroService} to stop.
     */
    @Override
    public boolean stopProfile() {
        // Cleared before the native call, whatever its result.
        mCurrentProfile = null;

        boolean res = mPetralexImpl.nativeSetPetralexOn(false);
        // Cleanup runs only when the native switch-off returns false, and the method then returns
        // true.
        if (!res) {
            // @todo : to check, should we release requests & potentually native context in Service ?
            final Context ctx = ExtApplication.getAppContext();
            // Reaches the service through a broadcast action instead of an explicit service
            // intent.
            Intent intent = new Intent("Action.Stop.Belraro.Service");
            intent.putExtra("Commands", 3);
            ctx.sendBroadcast(intent);

            routeIoDevicesToDefault();

            Settings.instance.ownVoice.postValue(false);
            mFlagActiveProfile.postValue(false);
        }

        return !res;
    }

    @Override
    public float[] getAllAmplitudes() {
        float[] vumeters = null;
        // Never returns null: not prepared, or a null native result, gives an empty array.
        if (isPrepared()) vumeters = mPetralexImpl.nativeAllAmplitudes();
        if (vumeters == null)
            vumeters = new float[]{};

        return vumeters;
    }

    @Override
    public float[] getLastAmplitudes(int numOfAmplitudes) {
        float[] vumeters = null;
        // Same empty-array fallback, with the count passed straight to native code.
        if (isPrepared()) vumeters = mPetralexImpl.nativeLastAmplitudes(numOfAmplitudes);
        if (vumeters == null)
            vumeters = new float[]{};

        return vumeters;
    }

    @Override
    public void setObserverActiveProfile(LifecycleOwner owner, Observer<Boolean> observer) {
        // With a null owner the observer stays registered until removeObserverActiveProfile
        // removes it.
        if (owner == null) mFlagActiveProfile.observeForever(observer);
        else mFlagActiveProfile.observe(owner, observer);
    }

    public void removeObserverActiveProfile(Observer<Boolean> observer) {
        mFlagActiveProfile.removeObserver(observer);
    }

    @Override
    public Profile getCurrentProfile() {
        return mCurrentProfile;
    }

    @Override
    public Tick getCurrentTick() {
        // When not prepared, the last filled values are returned unchanged.
        if (isPrepared()) mPetralexImpl.nativeUpdateTick(mLastTick);
        return mLastTick;
    }

    private void routeIoDevicesToDefault() {
        // wired headset input is enabled only for route 2
        int route = AudioRouter.instance.getRoute();
        // Route 2 routes the wired-headset input with 1; any other route uses 0.
        if (route == 2)
            CoroutineUtils.routeDevice("DEVICE_IN_WIRED_HEADSET", 1);
        else
            CoroutineUtils.routeDevice("DEVICE_IN_WIRED_HEADSET", 0);
    }

    private boolean routeIoDevices() {
        // Manual routing is used only when native code cannot choose devices itself; the return
        // value tells changeMic which case applied.
        boolean needIORouting = !mPetralexImpl.nativeCanChooseIODevices();
        if (needIORouting) {
            boolean onMic = !Settings.instance.loaded;
            // On the built-in mic (settings not loaded) the headset input gets 0, otherwise 1.
            CoroutineUtils.routeDevice("DEVICE_IN_WIRED_HEADSET", (onMic) ? 0 : 1);
        }
        return needIORouting;
    }

    @Override
    public boolean routeRecordToFile() {
        // Recording calls may prepare the engine on demand; pause, resume and stop below do not.
        if (prepareIfNeeded()) return mPetralexImpl.nativeRouteRecordToFile();
        else return false;
    }

    @Override
    public boolean startRecordToBuffer() {
        if (prepareIfNeeded()) return mPetralexImpl.nativeRecordToCircularBuffer();
        else return false;
    }

    @Override
    public boolean pauseRecorder() {
        if (isPrepared()) return mPetralexImpl.nativePauseRecord();
        else return false;
    }

    @Override
    public boolean resumeRecorder() {
        if (isPrepared()) return mPetralexImpl.nativeResumeRecord();
        else return false;
    }

    @Override
    public boolean stopRecorder() {
        if (isPrepared()) return mPetralexImpl.nativeStopRecord();
        else return false;
    }

    @Override
    public String saveRecord() {
        if (isPrepared()) {
            String savedAt = mPetralexImpl.nativeSaveRecord();
            Log.d("recording", "saveRecord: " +this.getClass().getSimpleName()+ " Path: "+savedAt);
            // The path is returned only if it matches the temporary path and recording then stops;
            // otherwise "".
            if (savedAt.equals(mTempRecordPath) && mPetralexImpl.nativeStopRecord())
                return savedAt;
        }

        return "";
    }

    @Override
    public void setPath(String path) {
        // Must be set before first preparation, or configureNativeAndStart throws.
        mTempRecordPath = path;
    }

    @Override
    public boolean changeMic(boolean isUsingEarset) {
        boolean isAdapting = false;
        // Streams are restarted only when prepared and native code chooses devices itself.
        if (isPrepared() && !routeIoDevices()) {
            AudioRouter routing = AudioRouter.instance;
            // true selects the regular input, false the SCO input, as in configureNativeAndStart.
            int inputId = (isUsingEarset) ? routing.getInputId() : routing.getScoInputId();
            int outputId = routing.getOutputId();
            isAdapting = mPetralexImpl.nativeRestartStreams(inputId, outputId);
        }
        return isAdapting;
    }

    @Override
    public short[] process(short[] buffer, PetralexOptions options) {
        // Takes exactly 256 samples and uses the options passed in, not mPetralexOpts.
        if (buffer.length != 256) throw new IllegalStateException("Buffer must be 256");
        return mPetralexImpl.nativePetralexProcess(buffer, options);
    }

    @Override
    public double addMark() {
        // Delegates without any prepared check.
        return mPetralexImpl.nativeAddMark();
    }

    @Override
    public void configure(int sampleRate, int channels) {
        // Only mono input is accepted; the message reports both values.
        if (channels != 1) throw new IllegalStateException("SampleRate " +sampleRate+ ", channels " +channels);
        mPetralexImpl.nativeConfigureStandalonePetralex(sampleRate, channels);
    }
}
