package com.evnovio.belraro.ndk;

import com.evnovio.petralex.Tick;

/**
 * Native recorder operations used by BelraroRecorder; implemented by BelraroNdk.
 */
public interface INdkRecorder {

    float[] getAllAmplitudes();

    float[] getLastAmplitudes(int numOfAmplitudes);

    Tick getCurrentTick();

    boolean routeRecordToFile();

    boolean startRecordToBuffer();

    boolean pauseRecorder();

    boolean resumeRecorder();

    boolean stopRecorder();

    /** Returns the saved path, or "" when the save failed. */
    String saveRecord();

    void setPath(String path);

    /** Mark position in ms. */
    double addMark();
}
