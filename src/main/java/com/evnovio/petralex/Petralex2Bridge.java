/*
 * Enum singleton declaring the Java entry points of the native library BELRARO2, reached through
 * INSTANCE. Every method is implemented in native code, and the class holds no Java state of its
 * own. JNI binds each declaration by its package, class, method name and parameter types, so
 * renaming any of them or changing a signature breaks the link to the library.
 */
package com.evnovio.petralex;

public enum Petralex2Bridge {
    INSTANCE;

    static {
        // Runs once, when the enum is first initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and no method can be used.
        System.loadLibrary("BELRARO2");
    }


    public native boolean nativeCanChooseIODevices();

    public native boolean nativeConfigureWith(int sampleRate,
                                              int channels,
                                              int sampleRateOutput,
                                              int containerFrameSize,
                                              int exportContainerType,
                                              String profileXmlPath);

    public native boolean nativeStartStreams();

    public native boolean nativeRestartStreams(int direction, int deviceId);

    public native boolean nativeRouteRecordToFile();

    public native boolean nativePetralexIsOn();

    public native boolean nativeSetPetralexOn(boolean turnOn);

    public native boolean nativeSetPetralexOptions(PetralexOptions options);

    public native short[] nativePetralexProcess(short[] buf, PetralexOptions options);

    public native boolean nativePauseRecord();

    public native boolean nativeResumeRecord();

    public native boolean nativeStopRecord();

    public native String nativeSaveRecord();

    public native boolean nativeConfigureStandalonePetralex(int sampleRate, int frameSize);

    public native boolean nativeRelease();

    public native float[] nativeLastAmplitudes(int howMany);

    public native float[] nativeAllAmplitudes();

    public native double nativeAddMark();

    public native boolean nativeRecordToCircularBuffer();

    public native boolean nativeIsFCon();

    public native boolean nativeIsLorranor();

    public native int nativeGetLorranorFrequency();

    public native boolean nativeIsDynamicThreshold();

    public native boolean nativeUpdateTick(Tick tick);
}
