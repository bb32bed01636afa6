/*
 * Builds the native audio processing options from a hearing profile, the app-wide Settings
 * singleton and the current system music volume. The constructor seeds the default profile, the
 * shared Settings instance and a default PetralexOptions. buildOptions then copies every value
 * onto that same options object. All fields are public, so callers can swap profile or settings
 * before calling buildOptions.
 */
package app.audio.options;

import app.brararen.AppUtils;
import app.audio.volume.VolumeController;
import app.player.api.AudioProcessor;
import app.profile.Settings;

import app.player.decoder.AudioFormatInfo;
import app.player.decoder.chunk.ChunkProcessor;

import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.MediaManager;
import com.evnovio.petralex.PetralexOptions;

public class AudioOptionsBuilder implements ChunkProcessor {

    public Profile profile;
    public boolean enabled;

    public AudioProcessor belraroProcessor;

    public AudioFormatInfo format;

    public Settings settings;

    public PetralexOptions options;

    public AudioOptionsBuilder() {
        // Starts from the default profile, so buildOptions works before any user profile is
        // assigned.
        profile = Profile.getDefaultProfile35();
        enabled = true;
        belraroProcessor = MediaManager.INSTANCE.getBelraroProcessor();
        settings = Settings.instance;
        options = PetralexOptions.createWithDefaults();
    }

    // Fills the options from the current profile, the settings and the system volume
    public final PetralexOptions buildOptions() {
        // Returns the options object held in the field, changed in place, rather than a fresh
        // copy.
        options.setProfile(profile.getLeft(), profile.getRight(), profile.getLeftBelraro(), profile.getRightBelraro());
        options.setBass(settings.getBass());
        options.setTreb(settings.getTreble());
        // Scales the integer denoiser level by a quarter; for example level 4 gives 1.0 and level
        // 2 gives 0.5.
        options.setNoiseReduction(settings.getDenoiserLevel()*0.25);
        options.setCompression(settings.getCompressionType());
        options.setFormula(settings.getFormulaType());
        options.setAfc(settings.isAfsEnabled());
        options.setOutputGain(settings.getOutputGain());
        options.setBalance(settings.getBalance());
        options.setTestedEars(AppUtils.getEarsIndex(profile.getTestEar()));
        // The cast to double avoids integer division, so volume 7 of max 15 gives about 0.467
        // instead of 0.
        options.setSysVolume(VolumeController.instance.getVolume() / (double) VolumeController.instance.maxVolume);
        return options;
    }

}
