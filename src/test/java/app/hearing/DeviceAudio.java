package app.hearing;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * The device's audio hardware for the tests: a 48 kHz output whose writes take as long as the
 * samples last (so tones run in real time) and keep the last block, and a silent microphone read
 * at the same pace.
 */
@Implements(AudioTrack.class)
public class DeviceAudio extends ShadowAudioTrack {
    public static final int RATE = 48000;
    public static volatile short[] lastBlock;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return RATE;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        lastBlock = Arrays.copyOfRange(data, offset, offset + size);
        pause(size / 2);
        return size;
    }

    public static void silentMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                pause(size);
                return size;
            }
        });
    }

    static void pause(int frames) {
        try {
            Thread.sleep(frames * 1000L / RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
