package com.evnovio.belraro;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output for tests that play tones: a 48 kHz output that takes 16-bit stereo
 * samples at their real pace and keeps the loudest sample of each channel that was written.
 */
@Implements(AudioTrack.class)
public class AudioOutputShadow extends ShadowAudioTrack {

    static volatile int leftPeak;
    static volatile int rightPeak;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 48000;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        for (int i = offset; i + 1 < offset + size; i += 2) {
            leftPeak = Math.max(leftPeak, Math.abs(data[i]));
            rightPeak = Math.max(rightPeak, Math.abs(data[i + 1]));
        }
        try {
            Thread.sleep(size * 1000L / 2 / 48000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
