/*
 * Holds twenty views of the sound settings layout for a screen to read and wire up. The
 * constructor takes forty-five views in a fixed positional order, keeps twenty and drops the other
 * twenty-five. inflate builds it from a LayoutInflater, so each argument position there must line
 * up with the parameter at the same position here. Several fields are filled from layout ids whose
 * names differ from the field names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.LinearSeekBar;

/**
 * Exposes the sound settings screen: two rows, five sliders, nine switches and the three formula
 * tabs, picked from a much longer argument list.
 */
public final class ProfileSettingsBinding {

    /**
     * In inflate, rootLayout is the inflated view itself, and every other view is looked up
     * beneath it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Both rows are ConstraintLayouts rather than buttons, so any click handling has to be set on
     * them by the user of this binding.
     */
    @NonNull
    public final ConstraintLayout myProfilesRow;

    @NonNull
    public final ConstraintLayout newProfileRow;

    @NonNull
    public final LinearSeekBar balanceSlider;

    @NonNull
    public final LinearSeekBar bassSlider;

    @NonNull
    public final LinearSeekBar compressionSlider;

    @NonNull
    public final LinearSeekBar noiseReductionSlider;

    @NonNull
    public final LinearSeekBar trebleSlider;

    /**
     * Nine of the ten switch parameters get a field; switchFrequencyBand2, between
     * autoCompressionSwitch and lorranorSwitch, is dropped.
     */
    @NonNull
    public final SwitchCompat afsSwitch;

    @NonNull
    public final SwitchCompat autoCompressionSwitch;

    @NonNull
    public final SwitchCompat lorranorSwitch;

    @NonNull
    public final SwitchCompat noiseReductionSwitch;

    @NonNull
    public final SwitchCompat ownVoiceSwitch;

    @NonNull
    public final SwitchCompat rsSwitch;

    /**
     * In inflate this switch comes from switch_settings_adaptation, frequencyCompressionSwitch
     * from switch_settings_freq_comp and autoCompressionSwitch from switch_auto, so a field name
     * does not tell you its layout id.
     */
    @NonNull
    public final SwitchCompat dynamicThresholdsSwitch;

    @NonNull
    public final SwitchCompat frequencyCompressionSwitch;

    @NonNull
    public final SwitchCompat advancedTestSwitch;

    /**
     * The three formula tabs are plain TextViews found at positions 29, 34 and 38 of the
     * constructor's 45 parameters, among title and label texts that are not stored.
     */
    @NonNull
    public final TextView bergerTab;

    @NonNull
    public final TextView nalTab;

    @NonNull
    public final TextView pogoTab;

    /**
     * Positions decide everything: parameters 2 to 4, 12 to 15, 18, 26 to 28, 30 to 33, 35 to 37
     * and 39 to 45 are never stored. Inserting a parameter anywhere therefore shifts every later
     * argument in inflate.
     */
    public ProfileSettingsBinding(@NonNull ConstraintLayout rootLayout,
                                  @NonNull ConstraintLayout sectionContent,
                                  @NonNull View stubFragmentContainer,
                                  @NonNull View stubFragmentToolbar,
                                  @NonNull ConstraintLayout myProfilesRow,
                                  @NonNull ConstraintLayout newProfileRow,
                                  @NonNull LinearSeekBar balanceSlider,
                                  @NonNull LinearSeekBar bassSlider,
                                  @NonNull LinearSeekBar compressionSlider,
                                  @NonNull LinearSeekBar noiseReductionSlider,
                                  @NonNull LinearSeekBar trebleSlider,
                                  @NonNull ConstraintLayout seekBarCompressor,
                                  @NonNull ConstraintLayout seekBarGain,
                                  @NonNull ConstraintLayout seekBarLimiter,
                                  @NonNull ConstraintLayout seekBarNoise,
                                  @NonNull SwitchCompat afsSwitch,
                                  @NonNull SwitchCompat autoCompressionSwitch,
                                  @NonNull SwitchCompat switchFrequencyBand2,
                                  @NonNull SwitchCompat lorranorSwitch,
                                  @NonNull SwitchCompat noiseReductionSwitch,
                                  @NonNull SwitchCompat ownVoiceSwitch,
                                  @NonNull SwitchCompat rsSwitch,
                                  @NonNull SwitchCompat dynamicThresholdsSwitch,
                                  @NonNull SwitchCompat frequencyCompressionSwitch,
                                  @NonNull SwitchCompat advancedTestSwitch,
                                  @NonNull TextView textBandLabel,
                                  @NonNull TextView textBandTitle,
                                  @NonNull TextView textCompressorLabel,
                                  @NonNull TextView bergerTab,
                                  @NonNull TextView textFilterTitle,
                                  @NonNull TextView textGainLabel,
                                  @NonNull TextView textGainTitle,
                                  @NonNull TextView textGainTypeTitle,
                                  @NonNull TextView nalTab,
                                  @NonNull TextView textListenMicTitle,
                                  @NonNull TextView textLimiterLabel,
                                  @NonNull TextView textLimiterTitle,
                                  @NonNull TextView pogoTab,
                                  @NonNull TextView textNoiseTitle,
                                  @NonNull TextView textNoiseAmbientLabel,
                                  @NonNull TextView textNoiseAmbientTitle,
                                  @NonNull TextView textNoiseVoicesLabel,
                                  @NonNull TextView textNoiseVoicesTitle,
                                  @NonNull TextView textSectionTitle,
                                  @NonNull TextView textSettingsTitle) {
        this.rootLayout = rootLayout;
        this.myProfilesRow = myProfilesRow;
        this.newProfileRow = newProfileRow;
        this.balanceSlider = balanceSlider;
        this.bassSlider = bassSlider;
        this.compressionSlider = compressionSlider;
        this.noiseReductionSlider = noiseReductionSlider;
        // trebleSlider is filled in inflate from lsb_treb, the only slider id shorter than its
        // field name.
        this.trebleSlider = trebleSlider;
        this.afsSwitch = afsSwitch;
        this.autoCompressionSwitch = autoCompressionSwitch;
        this.lorranorSwitch = lorranorSwitch;
        this.noiseReductionSwitch = noiseReductionSwitch;
        this.ownVoiceSwitch = ownVoiceSwitch;
        this.rsSwitch = rsSwitch;
        this.dynamicThresholdsSwitch = dynamicThresholdsSwitch;
        this.frequencyCompressionSwitch = frequencyCompressionSwitch;
        this.advancedTestSwitch = advancedTestSwitch;
        this.bergerTab = bergerTab;
        this.nalTab = nalTab;
        this.pogoTab = pogoTab;
    }

    /**
     * Inflates fragment_settings_belraro. Its views go in by id name in alphabetical order: the two
     * rows (layout_my_profiles, layout_new_profile), the sliders (lsb_balance, lsb_bass,
     * lsb_compression, lsb_noise_reduction, lsb_treb), the switches (switch_afs ...
     * switch_test_advanced) and the formula tabs (tv_berger, tv_nal, tv_pogo). The arguments no
     * field keeps are passed as null.
     */
    @NonNull
    public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent with attachToRoot false leaves the root's layout_ attributes unapplied
        // until the caller attaches rootLayout to a container.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_settings_belraro, null, false);
        // Each findViewById result takes its type from the matching parameter. An id whose view is
        // another class throws ClassCastException here, and an id absent from the layout yields
        // null.
        return new ProfileSettingsBinding(root, null, null, null,
                root.findViewById(R.id.layout_my_profiles), root.findViewById(R.id.layout_new_profile),
                root.findViewById(R.id.lsb_balance), root.findViewById(R.id.lsb_bass),
                root.findViewById(R.id.lsb_compression), root.findViewById(R.id.lsb_noise_reduction),
                root.findViewById(R.id.lsb_treb), null, null, null, null,
                root.findViewById(R.id.switch_afs), root.findViewById(R.id.switch_auto), null,
                root.findViewById(R.id.switch_lorranor_mask), root.findViewById(R.id.switch_noise_reduction),
                root.findViewById(R.id.switch_own_voice), root.findViewById(R.id.switch_rs),
                root.findViewById(R.id.switch_settings_adaptation), root.findViewById(R.id.switch_settings_freq_comp),
                root.findViewById(R.id.switch_test_advanced),
                null, null, null, root.findViewById(R.id.tv_berger), null, null, null, null,
                root.findViewById(R.id.tv_nal), null, null, null, root.findViewById(R.id.tv_pogo),
                null, null, null, null, null, null, null);
    }

}
