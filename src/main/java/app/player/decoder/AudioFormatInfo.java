/*
 * Copies a MediaFormat's sample rate and channel count once, in the constructor; getInteger fails
 * when either key is missing.
 */
package app.player.decoder;

import android.media.MediaFormat;

public class AudioFormatInfo {
    public int sampleRate;
    public int channelCount;

    public AudioFormatInfo(MediaFormat mediaFormat) {
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    public String toString() {
        return "Audio Format{" +
                "Sample Rate=" + sampleRate +
                ", Channel Count=" + channelCount +
                '}';
    }
}
