package app.profile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnovio.belraro.gui.extended.ExtApplication;

import j.p.u;

/**
 * Audio settings are read once from default SharedPreferences at startup. Every setter writes back
 * with apply(), which saves without blocking the caller.
 */
public class Settings {

    public static Settings instance = new Settings();

    public u<Integer> formulaType = new u<>();
    public u<Integer> compressionTypeLive = new u<>();
    public u<Double> bass = new u<>();
    public u<Double> treble = new u<>();
    public u<Double> balance = new u<>();
    public u<Boolean> afsEnabled = new u<>();
    public u<Integer> denoiserLevel = new u<>();
    public u<Double> outputGain = new u<>();
    public u<Boolean> ownVoice = new u<>();
    public u<Boolean> rsEnabled = new u<>();
    public u<Boolean> advancedTest = new u<>();

    public int compressionType;
    public boolean compressionAuto;
    public int denoiserValue;
    public boolean denoiserFlag;

    public u<Boolean> frequencyCompression = new u<>();
    public u<Boolean> dynamicThresholds = new u<>();
    public u<Boolean> lorranor = new u<>();
    public u<String> lorranorFreq = new u<>();

    public SharedPreferences prefs;

    public boolean loaded = false;

    public Settings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext());

        // Key strings must keep their exact spelling, including "Treb" and "Dynamic Tresholds", or
        // saved values stop loading.
        String uuidLast = prefs.getString("Shared Preference Uuid Last Profile", "");
        formulaType.l(prefs.getInt("Shared Preference Formula Type", 1));
        compressionType = prefs.getInt("Shared Preference Compression Type", 2);
        compressionAuto = prefs.getBoolean("Shared Preference Compression Auto", false);
        // Type 4 stands for automatic compression. The manual choice stays in compressionType so
        // switching auto off brings it back.
        compressionTypeLive.l(compressionAuto ? 4 : compressionType);

        afsEnabled.l(prefs.getBoolean("Shared Preference AFS", true));
        ownVoice.l(prefs.getBoolean("Shared Preference Own Voice", false));
        rsEnabled.l(prefs.getBoolean("Shared Preference RS", false));

        // Values are stored as floats and widened to double, so a saved 0.1 comes back as about
        // 0.10000000149.
        bass.l((double) prefs.getFloat("Shared Preference Bass", 0.f));
        treble.l((double) prefs.getFloat("Shared Preference Treb", 0.f));
        balance.l((double) prefs.getFloat("Shared Preference Balance", 0.f));

        denoiserValue = prefs.getInt("Shared Preference Denoiser Value", 3);
        denoiserFlag = prefs.getBoolean("Shared Preference Denoiser Flag", false);
        // The level is 0 while the denoiser is off. denoiserValue keeps the chosen strength for
        // when it is switched on again.
        denoiserLevel.l(denoiserFlag ? denoiserValue : 0);
        outputGain.l((double) prefs.getFloat("Shared Preference Output Gain", 0.5f));

        advancedTest.l(prefs.getBoolean("Shared Preference Advanced Test", true));

        frequencyCompression.l(prefs.getBoolean("Shared Preference Frequency Compression",false));
        dynamicThresholds.l(prefs.getBoolean("Shared Preference Dynamic Tresholds",false));
        lorranor.l(prefs.getBoolean("Shared Preference Lorranor",false));
        lorranorFreq.l(prefs.getString("Shared Preference Lorranor Freq", ""));
    }

    public boolean isAfsEnabled() {
        return afsEnabled.d();
    }

    public double getBalance() {
        return balance.d();
    }

    public double getBass() {
        return bass.d();
    }

    public int getCompressionType() {
        return compressionTypeLive.d();
    }

    public int getDenoiserLevel() {
        return denoiserLevel.d();
    }

    public int getFormulaType() {
        return formulaType.d();
    }

    public double getOutputGain() {
        return outputGain.d();
    }

    public double getTreble() {
        return treble.d();
    }

    public void setBalance(double balance) {
        // Accepted range is -1 to 1 inclusive, and anything outside throws before the stored value
        // changes.
        if (balance > 1.f || balance < -1.f) throw new IllegalArgumentException();
        this.balance.l(balance);
        prefs.edit().putFloat("Shared Preference Balance", (float) balance).apply();
    }

    public void setBass(double bass) {
        if (bass > 1.f || bass < -1.f) throw new IllegalArgumentException();

        this.bass.l(bass);
        prefs.edit().putFloat("Shared Preference Bass", (float) bass).apply();
    }

    public void setCompressionAuto(boolean compressionAuto) {
        this.compressionAuto = compressionAuto;
        compressionTypeLive.l(compressionAuto ? 4 : compressionType);
        prefs.edit().putBoolean("Shared Preference Compression Auto", compressionAuto).apply();
    }

    public void setCompressionType(int type) {
        this.compressionType = type;
        compressionTypeLive.l(type);
        prefs.edit().putInt("Shared Preference Compression Type", type).apply();
    }

    public void setDenoiserValue(int value) {
        denoiserLevel.l(value);
        this.denoiserValue = value;
        prefs.edit().putInt("Shared Preference Denoiser Value", value).apply();
    }

    public void setDenoiserFlag(boolean flag) {
        this.denoiserFlag = flag;
        // Same rule as at startup: off gives level 0, and on restores denoiserValue.
        denoiserLevel.l(flag ? denoiserValue : 0);
        prefs.edit().putBoolean("Shared Preference Denoiser Flag", flag).apply();
    }

    public void setFormulaType(int type) {
        formulaType.l(type);
        prefs.edit().putInt("Shared Preference Formula Type", type).apply();
    }

    public double setOutputGain(double gain) {
        outputGain.l(gain);
        prefs.edit().putFloat("Shared Preference Output Gain", (float)gain).apply();
        return gain;

    }

    public void setLorranor(boolean value) {
        lorranor.l(value);
        prefs.edit().putBoolean("Shared Preference Lorranor",value).apply();
    }

    public void setTreble(double treble) {
        if (treble > 1.f || treble < -1.f) throw new IllegalArgumentException();

        this.treble.l(treble);
        prefs.edit().putFloat("Shared Preference Treb", (float) treble).apply();
    }
}
