package app.recorder;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media extractor and AAC decoder for the tests, as far as the records need them: the
 * extractor reads a file's ADTS frames (up to the record's trailer) one sample at a time, with its
 * time and seeking as on a device; the decoder turns each frame into 1024 samples of silence, which
 * is what the native stand-in records.
 */
@Implements(MediaExtractor.class)
public class DeviceDecoder {
    static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private final List<byte[]> frames = new ArrayList<>();
    private MediaFormat format;
    private int index;
    /** Frames the decoder has decoded. */
    public static volatile int decoded;

    public static void install() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 2048,
                (in, out) -> {
                    if (in.hasRemaining()) {
                        decoded++;
                        out.put(new byte[2048]);
                    }
                }));
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(path));
        int at = 0;
        while (at + 7 <= file.length && (file[at] & 0xFF) == 0xFF && (file[at + 1] & 0xF6) == 0xF0) {
            int length = ((file[at + 3] & 3) << 11) | ((file[at + 4] & 0xFF) << 3) | ((file[at + 5] & 0xFF) >> 5);
            if (format == null) {
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        RATES[(file[at + 2] >> 2) & 15], ((file[at + 2] & 1) << 2) | ((file[at + 3] & 0xFF) >> 6));
            }
            frames.add(Arrays.copyOfRange(file, at + 7, at + length));
            at += length;
        }
    }

    @Implementation
    protected int getTrackCount() {
        return format == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        return format;
    }

    @Implementation
    protected void selectTrack(int track) {
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (index >= frames.size()) return -1;
        byte[] frame = frames.get(index);
        buffer.clear();
        buffer.position(offset);
        buffer.put(frame);
        buffer.limit(offset + frame.length);
        buffer.position(offset);
        return frame.length;
    }

    @Implementation
    protected boolean advance() {
        return ++index < frames.size();
    }

    @Implementation
    protected long getSampleTime() {
        return index < frames.size() ? index * 1024L * 1_000_000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : -1;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        index = (int) Math.min(frames.size(), timeUs * format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 1024L / 1_000_000L);
    }
}
