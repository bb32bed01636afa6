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
 * Exposes the profile settings screen: two sections, five band sliders, nine switches and three
 * labels, picked from a much longer argument list.
 */
public final class ProfileSettingsBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout sectionOne;

    @NonNull
    public final ConstraintLayout sectionTwo;

    @NonNull
    public final LinearSeekBar sliderOne;

    @NonNull
    public final LinearSeekBar sliderTwo;

    @NonNull
    public final LinearSeekBar sliderThree;

    @NonNull
    public final LinearSeekBar sliderFour;

    @NonNull
    public final LinearSeekBar sliderFive;

    @NonNull
    public final SwitchCompat switchOne;

    @NonNull
    public final SwitchCompat switchTwo;

    @NonNull
    public final SwitchCompat switchThree;

    @NonNull
    public final SwitchCompat switchFour;

    @NonNull
    public final SwitchCompat switchFive;

    @NonNull
    public final SwitchCompat switchSix;

    @NonNull
    public final SwitchCompat switchSeven;

    @NonNull
    public final SwitchCompat switchEight;

    @NonNull
    public final SwitchCompat switchNine;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    public ProfileSettingsBinding(@NonNull ConstraintLayout rootLayout,
                                  @NonNull ConstraintLayout sectionContent,
                                  @NonNull View stubFragmentContainer,
                                  @NonNull View stubFragmentToolbar,
                                  @NonNull ConstraintLayout viewMain,
                                  @NonNull ConstraintLayout viewSectionFrequency,
                                  @NonNull LinearSeekBar seekBarBand1,
                                  @NonNull LinearSeekBar seekBarBand2,
                                  @NonNull LinearSeekBar seekBarBand3,
                                  @NonNull LinearSeekBar seekBarBand4,
                                  @NonNull LinearSeekBar seekBarBand5,
                                  @NonNull ConstraintLayout seekBarCompressor,
                                  @NonNull ConstraintLayout seekBarGain,
                                  @NonNull ConstraintLayout seekBarLimiter,
                                  @NonNull ConstraintLayout seekBarNoise,
                                  @NonNull SwitchCompat switchFrequency,
                                  @NonNull SwitchCompat switchFrequencyBand1,
                                  @NonNull SwitchCompat switchFrequencyBand2,
                                  @NonNull SwitchCompat switchFrequencyBand3,
                                  @NonNull SwitchCompat switchFrequencyBand4,
                                  @NonNull SwitchCompat switchFrequencyBand5,
                                  @NonNull SwitchCompat switchListenMic,
                                  @NonNull SwitchCompat switchNoise,
                                  @NonNull SwitchCompat switchNoiseAmbient,
                                  @NonNull SwitchCompat switchNoiseVoices,
                                  @NonNull TextView textBandLabel,
                                  @NonNull TextView textBandTitle,
                                  @NonNull TextView textCompressorLabel,
                                  @NonNull TextView textFilterLabel,
                                  @NonNull TextView textFilterTitle,
                                  @NonNull TextView textGainLabel,
                                  @NonNull TextView textGainTitle,
                                  @NonNull TextView textGainTypeTitle,
                                  @NonNull TextView textListenMicLabel,
                                  @NonNull TextView textListenMicTitle,
                                  @NonNull TextView textLimiterLabel,
                                  @NonNull TextView textLimiterTitle,
                                  @NonNull TextView textNoiseLabel,
                                  @NonNull TextView textNoiseTitle,
                                  @NonNull TextView textNoiseAmbientLabel,
                                  @NonNull TextView textNoiseAmbientTitle,
                                  @NonNull TextView textNoiseVoicesLabel,
                                  @NonNull TextView textNoiseVoicesTitle,
                                  @NonNull TextView textSectionTitle,
                                  @NonNull TextView textSettingsTitle) {
        this.rootLayout = rootLayout;
        // sectionOne is viewMain and sectionTwo is viewSectionFrequency; sectionContent is not
        // exposed.
        this.sectionOne = viewMain;
        this.sectionTwo = viewSectionFrequency;
        // Sliders one to five are seekBarBand1 to seekBarBand5, in order. The seekBarCompressor,
        // seekBarGain, seekBarLimiter and seekBarNoise arguments are ConstraintLayouts, not
        // LinearSeekBars, and get no field.
        this.sliderOne = seekBarBand1;
        this.sliderTwo = seekBarBand2;
        this.sliderThree = seekBarBand3;
        this.sliderFour = seekBarBand4;
        this.sliderFive = seekBarBand5;
        // switchOne is switchFrequency; switchTwo to switchFive hold the band switches 1, 3, 4 and
        // 5.
        this.switchOne = switchFrequency;
        this.switchTwo = switchFrequencyBand1;
        this.switchThree = switchFrequencyBand3;
        this.switchFour = switchFrequencyBand4;
        this.switchFive = switchFrequencyBand5;
        // switchSix to switchNine are the listen-mic, noise, ambient-noise and voice-noise
        // switches, in that order.
        this.switchSix = switchListenMic;
        this.switchSeven = switchNoise;
        this.switchEight = switchNoiseAmbient;
        this.switchNine = switchNoiseVoices;
        // Only the filter, listen-mic and noise labels are exposed; the title texts and the other
        // labels are not.
        this.labelOne = textFilterLabel;
        this.labelTwo = textListenMicLabel;
        this.labelThree = textNoiseLabel;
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
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_settings_belraro, null, false);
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
