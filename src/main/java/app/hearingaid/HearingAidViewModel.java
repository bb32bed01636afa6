/*
 * Keeps the hearing aid screen's profile list and reads or writes the shared settings behind it.
 * The constructor loads the list once and hands profilesObserver to the store, and onCleared
 * removes that observer from profileStore.version. loadProfiles joins the stored profiles with one
 * age-based default and publishes the result through profiles. The other methods read flags from
 * Settings and SubscriptionState, or write a switch to its live value and to shared preferences.
 */
package app.hearingaid;

import app.billing.SubscriptionState;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.MediaManager;

import app.audio.route.AudioRouter;
import app.audio.volume.VolumeController;
import app.player.api.ProfileController;
import app.profile.ProfileStore;
import app.profile.Settings;
import app.server.validation.ValidationClient;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import java.util.List;

/**
 * View model of the hearing aid screen that exposes the profile list and the profile settings.
 */
public final class HearingAidViewModel extends ViewModel {
    public final MutableLiveData<List<Profile>> profiles = new MutableLiveData<>();
    public boolean initialized;

    public final ProfileStore profileStore = ProfileStore.instance;
    public final ProfileController belraroEffect = MediaManager.INSTANCE.getBelraroEffect();
    public final AudioRouter audioRouter = AudioRouter.instance;
    public final VolumeController volumeController = VolumeController.instance;
    public final Settings profileSettings = Settings.instance;
    public final SubscriptionState subscriptionState = SubscriptionState.INSTANCE;
    public final ValidationClient validationClient = ValidationClient.instance;
    /**
     * The delivered number is ignored and the whole list is rebuilt, so any change, whatever its
     * value, leads to one full reload.
     */
    public final Observer<Integer> profilesObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            loadProfiles();
        }
    };

    public HearingAidViewModel() {
        // Loading before registering gives profiles a value as soon as the view model exists.
        loadProfiles();
        // The same observer instance is removed in onCleared(), so it must stay this one final object.
        profileStore.observe(null, profilesObserver);
    }

    @Override
    public void onCleared() {
        profileStore.version.removeObserver(profilesObserver);
    }

    public final boolean isSuperBoostOn() {
        // Only formula type 6 counts as on; every other type reads as off.
        return profileSettings.getFormulaType() == 6;
    }

    public final boolean isDenoiserOn() {
        return profileSettings.denoiserFlag;
    }

    public final boolean isSubscribed() {
        Subscription subscription = SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue();
        // A missing subscription value counts as not subscribed, and so does any state other than
        // 1.
        return subscription != null && subscription.getState() == 1;
    }

    /** Loads the stored profiles and appends the default profile of the chosen age group. */
    public final void loadProfiles() {
        int ageIndex = PreferenceManager
                .getDefaultSharedPreferences(ExtApplication.getAppContext())
                .getInt("SP Chosen Age", 0);
        List<Profile> list = ProfileStore.instance.getProfilesForDevice(0);
        Profile defaultProfile;
        // Index 0, which is also the result when nothing was stored, picks the 35 profile; 1 picks
        // 35_54; any other value, such as 2, picks 55.
        if (ageIndex != 0) {
            defaultProfile = ageIndex != 1 ? Profile.getDefaultProfile55() : Profile.getDefaultProfile35_54();
        } else {
            defaultProfile = Profile.getDefaultProfile35();
        }
        // The default is added after the stored profiles, so it is always the last entry.
        list.add(defaultProfile);
        // setValue delivers synchronously and must be called on the main thread.
        profiles.setValue(list);
    }

    public final void setDynamicThresholds(boolean dynamicThresholds) {
        Settings settings = this.profileSettings;
        // The live value changes first so that observers react at once, and apply then writes the
        // preference in the background. The value can only be read back under this exact key.
        settings.dynamicThresholds.setValue(dynamicThresholds);
        settings.prefs.edit().putBoolean("Shared Preference Dynamic Tresholds", dynamicThresholds).apply();
    }

    public final void setFrequencyCompression(boolean frequencyCompression) {
        Settings settings = this.profileSettings;
        settings.frequencyCompression.setValue(frequencyCompression);
        settings.prefs.edit().putBoolean("Shared Preference Frequency Compression", frequencyCompression).apply();
    }

    public final void setBannerOptions(int bannerOptions) {
        // Only the preference is written; no live value changes here.
        this.profileSettings.prefs.edit().putInt("Shared Banner Options", bannerOptions).apply();
    }
}
