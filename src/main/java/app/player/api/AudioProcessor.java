/*
 * Declares setting a sample rate and channel count, and transforming short sample arrays.
 */
package app.player.api;

import com.evnovio.petralex.PetralexOptions;

public interface AudioProcessor {

    void configure(int sampleRate, int channelCount);

    short[] process(short[] samples, PetralexOptions options);
}
