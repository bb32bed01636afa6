package com.evnovio.petralex;

/**
 * The stand-alone processor of libPETRALEX (PetralexProcessorNdk): configure once, then process
 * 256-sample mono buffers with the options of each call.
 */
public interface IPetralexProcessor {

    boolean configure(int sampleRate, int inputChannels);

    short[] process(short[] buf, PetralexOptions options);
}
