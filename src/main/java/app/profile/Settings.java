/*
 * Holds settings as LiveData fields filled from the default SharedPreferences when the singleton
 * is built, so callers can observe them. Each setter updates the LiveData and then saves the value
 * with apply(), which writes asynchronously. Two live values are derived: compressionTypeLive
 * shows 4 while auto is on and the stored type otherwise, and denoiserLevel shows the stored value
 * only while the flag is on and 0 otherwise. The plain int and boolean fields keep those inputs so
 * either related setter can recompute the live value.
 */
package app.profile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnovio.belraro.gui.extended.ExtApplication;

import androidx.lifecycle.MutableLiveData;

public class Settings {

    /**
     * Created on first use; the constructor calls setValue, so the first access must happen on the
     * main thread.
     */
    public static Settings instance = new Settings();

    public MutableLiveData<Integer> formulaType = new MutableLiveData<>();
    public MutableLiveData<Integer> compressionTypeLive = new MutableLiveData<>();
    public MutableLiveData<Double> bass = new MutableLiveData<>();
    public MutableLiveData<Double> treble = new MutableLiveData<>();
    public MutableLiveData<Double> balance = new MutableLiveData<>();
    public MutableLiveData<Boolean> afsEnabled = new MutableLiveData<>();
    public MutableLiveData<Integer> denoiserLevel = new MutableLiveData<>();
    public MutableLiveData<Double> outputGain = new MutableLiveData<>();
    public MutableLiveData<Boolean> ownVoice = new MutableLiveData<>();
    public MutableLiveData<Boolean> rsEnabled = new MutableLiveData<>();
    public MutableLiveData<Boolean> advancedTest = new MutableLiveData<>();

    /**
     * Manual compression choice, kept while auto mode hides it from compressionTypeLive.
     */
    public int compressionType;
    public boolean compressionAuto;
    /**
     * Stored denoiser strength, kept while the flag is off so switching the flag back on restores
     * it.
     */
    public int denoiserValue;
    public boolean denoiserFlag;

    public MutableLiveData<Boolean> frequencyCompression = new MutableLiveData<>();
    public MutableLiveData<Boolean> dynamicThresholds = new MutableLiveData<>();
    public MutableLiveData<Boolean> lorranor = new MutableLiveData<>();
    public MutableLiveData<String> lorranorFreq = new MutableLiveData<>();

    public SharedPreferences prefs;

    public boolean loaded = false;

    public Settings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext());

        String uuidLast = prefs.getString("Shared Preference Uuid Last Profile", "");
        formulaType.setValue(prefs.getInt("Shared Preference Formula Type", 1));
        compressionType = prefs.getInt("Shared Preference Compression Type", 2);
        compressionAuto = prefs.getBoolean("Shared Preference Compression Auto", false);
        // Stored type 2 with auto on puts 4 in compressionTypeLive; turning auto off later brings
        // back 2.
        compressionTypeLive.setValue(compressionAuto ? 4 : compressionType);

        afsEnabled.setValue(prefs.getBoolean("Shared Preference AFS", true));
        ownVoice.setValue(prefs.getBoolean("Shared Preference Own Voice", false));
        rsEnabled.setValue(prefs.getBoolean("Shared Preference RS", false));

        // Preferences hold floats, widened here to double; setters narrow back to float, so these
        // values round-trip at float precision.
        bass.setValue((double) prefs.getFloat("Shared Preference Bass", 0.f));
        treble.setValue((double) prefs.getFloat("Shared Preference Treb", 0.f));
        balance.setValue((double) prefs.getFloat("Shared Preference Balance", 0.f));

        denoiserValue = prefs.getInt("Shared Preference Denoiser Value", 3);
        denoiserFlag = prefs.getBoolean("Shared Preference Denoiser Flag", false);
        denoiserLevel.setValue(denoiserFlag ? denoiserValue : 0);
        outputGain.setValue((double) prefs.getFloat("Shared Preference Output Gain", 0.5f));

        advancedTest.setValue(prefs.getBoolean("Shared Preference Advanced Test", true));

        frequencyCompression.setValue(prefs.getBoolean("Shared Preference Frequency Compression",false));
        dynamicThresholds.setValue(prefs.getBoolean("Shared Preference Dynamic Tresholds",false));
        lorranor.setValue(prefs.getBoolean("Shared Preference Lorranor",false));
        lorranorFreq.setValue(prefs.getString("Shared Preference Lorranor Freq", ""));
    }

    /**
     * Getters unbox the current LiveData value, which the constructor or a setter has set.
     */
    public boolean isAfsEnabled() {
        return afsEnabled.getValue();
    }

    public double getBalance() {
        return balance.getValue();
    }

    public double getBass() {
        return bass.getValue();
    }

    public int getCompressionType() {
        return compressionTypeLive.getValue();
    }

    public int getDenoiserLevel() {
        return denoiserLevel.getValue();
    }

    public int getFormulaType() {
        return formulaType.getValue();
    }

    public double getOutputGain() {
        return outputGain.getValue();
    }

    public double getTreble() {
        return treble.getValue();
    }

    public void setBalance(double balance) {
        // Accepts -1 to 1 inclusive; an out-of-range value throws before the LiveData or the
        // preference changes.
        if (balance > 1.f || balance < -1.f) throw new IllegalArgumentException();
        this.balance.setValue(balance);
        prefs.edit().putFloat("Shared Preference Balance", (float) balance).apply();
    }

    public void setBass(double bass) {
        if (bass > 1.f || bass < -1.f) throw new IllegalArgumentException();

        this.bass.setValue(bass);
        prefs.edit().putFloat("Shared Preference Bass", (float) bass).apply();
    }

    /**
     * Flipping auto recomputes the live type from the kept manual type: auto off with
     * compressionType 3 gives 3.
     */
    public void setCompressionAuto(boolean compressionAuto) {
        this.compressionAuto = compressionAuto;
        compressionTypeLive.setValue(compressionAuto ? 4 : compressionType);
        prefs.edit().putBoolean("Shared Preference Compression Auto", compressionAuto).apply();
    }

    public void setCompressionType(int type) {
        this.compressionType = type;
        // While auto is on the live type stays 4; the manual choice waits in compressionType.
        compressionTypeLive.setValue(compressionAuto ? 4 : type);
        prefs.edit().putInt("Shared Preference Compression Type", type).apply();
    }

    public void setDenoiserValue(int value) {
        // Same rule as at startup: while the denoiser is off the level stays 0.
        denoiserLevel.setValue(denoiserFlag ? value : 0);
        this.denoiserValue = value;
        prefs.edit().putInt("Shared Preference Denoiser Value", value).apply();
    }

    /**
     * With denoiserValue 5, turning the flag on makes the level 5 and turning it off makes it 0,
     * while denoiserValue stays 5.
     */
    public void setDenoiserFlag(boolean flag) {
        this.denoiserFlag = flag;
        denoiserLevel.setValue(flag ? denoiserValue : 0);
        prefs.edit().putBoolean("Shared Preference Denoiser Flag", flag).apply();
    }

    public void setFormulaType(int type) {
        formulaType.setValue(type);
        prefs.edit().putInt("Shared Preference Formula Type", type).apply();
    }

    /**
     * Unlike bass, treble and balance, gain has no range check; the value passed in is returned as
     * given.
     */
    public double setOutputGain(double gain) {
        outputGain.setValue(gain);
        prefs.edit().putFloat("Shared Preference Output Gain", (float)gain).apply();
        return gain;

    }

    public void setLorranor(boolean value) {
        lorranor.setValue(value);
        prefs.edit().putBoolean("Shared Preference Lorranor",value).apply();
    }

    public void setTreble(double treble) {
        if (treble > 1.f || treble < -1.f) throw new IllegalArgumentException();

        this.treble.setValue(treble);
        prefs.edit().putFloat("Shared Preference Treb", (float) treble).apply();
    }
}
