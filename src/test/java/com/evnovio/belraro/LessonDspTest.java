package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.audio.belraro.BelraroAudioProcessor;

import com.evnovio.belraro.models.profile.Profile;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/** The lesson player's DSP stage: 16-bit PCM in frames of 256 samples of the first channel, out as stereo. */
@RunWith(RobolectricTestRunner.class)
public class LessonDspTest {

    /** count interleaved frames of the given channel count, the first channel counting up from `from`. */
    static ByteBuffer pcm(int channels, int from, int count) {
        ByteBuffer in = ByteBuffer.allocateDirect(count * channels * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < count; i++) {
            in.putShort((short) (from + i));
            if (channels == 2) in.putShort((short) -1);
        }
        return in.flip();
    }

    static ShortBuffer feed(BelraroAudioProcessor dsp, ByteBuffer in) {
        dsp.queueInput(in);
        assertFalse(in.hasRemaining());
        return dsp.getOutput().asShortBuffer();
    }

    @Test
    public void framesOf256FirstChannelSamplesComeOutAsStereoAndARestWaitsForTheNextInput() {
        Profile profile = Profile.getDefaultProfile35();
        BelraroAudioProcessor dsp = new BelraroAudioProcessor(profile);
        AudioFormat stereo = new AudioFormat(44100, 2, C.ENCODING_PCM_16BIT);
        assertEquals(stereo, dsp.configure(stereo));
        dsp.flush();

        // 300 stereo frames: one frame of 256 goes through, 44 wait
        ShortBuffer out = feed(dsp, pcm(2, 0, 300));
        assertEquals(512, out.remaining());
        assertEquals(1, out.get(2));
        assertEquals(1, out.get(3));
        assertEquals(255, out.get(511));
        assertSame(profile.getLeft(), dsp.petralexOptions.left);
        // 100 more: still short of a frame
        assertEquals(0, feed(dsp, pcm(2, 300, 100)).remaining());
        // a longer input takes a bigger buffer, which keeps the waiting samples
        out = feed(dsp, pcm(2, 400, 1000));
        assertEquals(4 * 512, out.remaining());
        assertEquals(256, out.get(0));
        assertEquals(511, out.get(510));

        // mono in, stereo out
        dsp.reset();
        assertEquals(stereo, dsp.configure(new AudioFormat(44100, 1, C.ENCODING_PCM_16BIT)));
        out = feed(dsp, pcm(1, 0, 256 + 200));
        assertEquals(512, out.remaining());
        assertEquals(100, out.get(200));
    }

    @Test
    public void theStageEndsAfterTheEndOfStreamOnceItsLastOutputIsTaken() {
        BelraroAudioProcessor dsp = new BelraroAudioProcessor(Profile.getDefaultProfile35());
        dsp.configure(new AudioFormat(44100, 1, C.ENCODING_PCM_16BIT));
        dsp.flush();
        dsp.queueInput(pcm(1, 0, 256 + 100));
        dsp.queueEndOfStream();
        ByteBuffer out = dsp.getOutput();
        // the last frame is still waiting to be played
        assertFalse(dsp.isEnded());
        out.position(out.limit());
        assertTrue(dsp.isEnded());
    }
}
