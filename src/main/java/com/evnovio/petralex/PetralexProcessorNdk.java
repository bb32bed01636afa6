/*
 * Java wrapper over natives in library PETRALEX that checks arguments before delegating: configure
 * accepts only one input channel and process accepts only 256-sample buffers, throwing
 * IllegalStateException otherwise.
 */
package com.evnovio.petralex;

public class PetralexProcessorNdk implements IPetralexProcessor {

    /*
     * Library for native callbacks and implementation
     */
    static {
        System.loadLibrary("PETRALEX");
    }

    private static PetralexProcessorNdk INSTANCE;

    /**
     * Creates the instance on a call that finds the field null and returns the stored one
     * afterwards.
     */
    public static PetralexProcessorNdk getInstance() {
        if (INSTANCE == null) {
            synchronized (PetralexProcessorNdk.class) {
                INSTANCE = new PetralexProcessorNdk();
            }
        }
        return INSTANCE;
    }

    private native boolean nativeConfigureProcessor(int sampleRate, int inputChannels);

    private native short[] nativeProcess(short[] input, PetralexOptions options);

    @Override
    public boolean configure(int sampleRate, int inputChannels) {
        if (inputChannels != 1) {
            throw new IllegalStateException("SampleRate " + sampleRate + ", channels " + inputChannels);
        }
        return nativeConfigureProcessor(sampleRate, inputChannels);
    }

    @Override
    public short[] process(short[] buf, PetralexOptions options) {
        // A 512-sample buffer, for example, throws here and never reaches nativeProcess.
        if (buf.length != 256) {
            throw new IllegalStateException("Buffer must be 256");
        }
        return nativeProcess(buf, options);
    }

    public native void nativeProfileUpdated();
}
