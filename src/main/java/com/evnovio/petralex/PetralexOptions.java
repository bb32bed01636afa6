/*
 * A plain mutable bundle of processing parameters. Every field is public, so values can be set in
 * any order or read straight back. createWithDefaults sets nothing, so its fields keep Java's zero
 * values: null arrays, 0 and false. setProfile keeps the four arrays by reference, so later writes
 * into those arrays show through this object.
 */
package com.evnovio.petralex;

/**
 * DSP options handed to the native side (Petralex2Bridge.nativeSetPetralexOptions and
 * nativePetralexProcess). Setters only store the values; nothing is pushed from here.
 */
public class PetralexOptions {

    public double[] left;
    public double[] right;
    public double[] leftBelraro;
    public double[] rightBelraro;
    public double bass;
    public double treb;
    public int compression;
    public int formula;
    public double noiseReduction;
    public boolean afc;
    public double outputGain;
    public double balance;
    /**
     * Kept as a plain int, so a value outside the documented 0, 1 and 2 is stored unchanged.
     */
    public int testedEars;
    public boolean ovs;
    public boolean rs;
    public boolean micType;
    /**
     * Nothing clamps this to the 0 to 1 scale that setSysVolume documents.
     */
    public double sysVolume;
    public boolean compressionFreq;
    public boolean dynamicThreshold;
    public boolean lorranor;
    public int lorranorFrequency;

    /**
     * Returns a fresh instance each call, so callers never share one. The profile arrays stay null
     * until setProfile is called.
     */
    public static PetralexOptions createWithDefaults() {
        return new PetralexOptions();
    }

    /**
     * Stores the given arrays themselves, not copies, and does not check that their lengths match
     * or that they are non-null.
     */
    public void setProfile(double[] left, double[] right, double[] leftBelraro, double[] rightBelraro) {
        this.left = left;
        this.right = right;
        this.leftBelraro = leftBelraro;
        this.rightBelraro = rightBelraro;
    }

    public void setBass(double bass) { this.bass = bass; }

    public void setTreb(double treb) { this.treb = treb; }

    public void setCompression(int compression) { this.compression = compression; }

    public void setFormula(int formula) { this.formula = formula; }

    public void setNoiseReduction(double noiseReduction) { this.noiseReduction = noiseReduction; }

    public void setAfc(boolean afc) { this.afc = afc; }

    public void setOutputGain(double outputGain) { this.outputGain = outputGain; }

    public void setBalance(double balance) { this.balance = balance; }

    /** 0 left only, 1 right only, 2 both (AppUtils.getEarsIndex). */
    public void setTestedEars(int testedEars) { this.testedEars = testedEars; }

    public void setOvs(boolean ovs) { this.ovs = ovs; }

    public void setRs(boolean rs) { this.rs = rs; }

    public void setMicType(boolean micType) { this.micType = micType; }

    /** 0 mute, 1 max. */
    public void setSysVolume(double sysVolume) { this.sysVolume = sysVolume; }

    public void setCompressionFreq(boolean compressionFreq) { this.compressionFreq = compressionFreq; }

    public void setDynamicThreshold(boolean dynamicThreshold) { this.dynamicThreshold = dynamicThreshold; }

    public void setLorranor(boolean lorranor) { this.lorranor = lorranor; }

    public void setLorranorFrequency(int lorranorFrequency) { this.lorranorFrequency = lorranorFrequency; }
}
