/*
 * Runs 16-bit PCM from ExoPlayer through the Belraro processor in fixed frames of 256 samples per
 * channel. configure sizes the frame for the channel count and fetches the shared processor from
 * MediaManager. queueInput appends new bytes to any partial frame left over and cuts whole frames
 * from them. For stereo it keeps only the first channel, then passes each frame with freshly built
 * options to the processor. It collects 512 output shorts per frame into one buffer, which
 * getOutput hands back. The options are rebuilt from the global Settings, the profile and the
 * system volume for every frame.
 */
package app.audio.belraro;

import app.brararen.AppUtils;
import app.player.api.AudioProcessor;
import app.profile.Settings;
import app.audio.volume.VolumeController;
import com.google.android.exoplayer2.C;

import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.MediaManager;
import com.evnovio.petralex.PetralexOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An ExoPlayer audio processor that passes the audio through the Belraro {@link AudioProcessor}.
 */
public class BelraroAudioProcessor implements com.google.android.exoplayer2.audio.AudioProcessor {
    /**
     * Belraro module audio settings
     */
    public Settings settings;
    /**
     * Belraro module profile
     */
    public Profile profile;
    /**
     * Belraro module processor
     */
    public AudioProcessor belraroProcessor;
    /**
     * Belraro module processing options
     */
    public PetralexOptions petralexOptions;

    /**
     * Set by the first configure and never cleared, not even by reset, so isActive stays true
     * afterwards and later configure calls return false.
     */
    public boolean configured;
    public int sampleRate;
    public int channelCount;
    /**
     * Buffers
     */
    public ByteBuffer inputBuffer;
    /**
     * Holds the processed frames that getOutput returns; it is allocated at twice the input
     * buffer's capacity because a 512-byte mono frame comes back as 1024 bytes.
     */
    public ByteBuffer resampledBuffer;
    public ByteBuffer output;

    public boolean inputEnded;
    /**
     * Belraro internal data buffers
     */
    public short[] frame = new short[256];
    /**
     * One frame of interleaved input, 256 shorts per channel; it is allocated in configure, so
     * queueInput must not run before configure.
     */
    public short[] samples;
    public boolean stereo = false;
    /**
     * Bytes per input frame: 256 samples times channels times 2 bytes, e.g. 1024 for stereo and
     * 512 for mono.
     */
    public int frameSize;

    public BelraroAudioProcessor(Profile profile) {
        this.settings = Settings.instance;
        this.profile = profile;

        this.inputBuffer = EMPTY_BUFFER;
        this.output = EMPTY_BUFFER;
        // -1 until configure() is called; reset() sets it back.
        this.sampleRate = -1;

        this.petralexOptions = PetralexOptions.createWithDefaults();
    }

    /**
     * ExoPlayer's configure: the processor takes 16-bit PCM and puts out stereo, two output shorts
     * per input sample of the first channel.
     */
    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) {
        configure(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, inputAudioFormat.encoding);
        // The output is always two channels of 16-bit PCM at the input rate; the int overload
        // ignores the encoding it is given.
        return new AudioFormat(getSampleRate(), 2, C.ENCODING_PCM_16BIT);
    }

    public boolean configure(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        boolean wasConfigured = configured;
        configured = true;

        stereo = channelCount == 2;
        frameSize = 256 * channelCount * 2;
        samples = new short[256 * channelCount];

        belraroProcessor = MediaManager.INSTANCE.getBelraroProcessor();
        // Only one channel per frame reaches the processor, so it is configured for one channel
        // whatever the input count.
        belraroProcessor.configure(this.sampleRate, 1);

        // Reports a configuration change only on the first configuration.
        return !wasConfigured;
    }

    @Override
    public boolean isActive() {
        return configured;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getOutputEncoding() {
        // 16-bit PCM
        return C.ENCODING_PCM_16BIT;
    }

    @Override
    public void queueInput(ByteBuffer buffer) {
        if (buffer.remaining() == 0) return;

        // The buffer must hold the kept partial frame, which is always under frameSize bytes, plus
        // the new bytes. When it cannot, both buffers are reallocated. This also covers the first
        // call, while inputBuffer is still the zero-capacity EMPTY_BUFFER.
        if (inputBuffer.capacity() < buffer.remaining() + frameSize) {
            // The bytes of an incomplete frame kept by compact() move to the new buffer.
            ByteBuffer rest = inputBuffer.flip();
            inputBuffer = ByteBuffer.allocateDirect(buffer.remaining() + frameSize)
                    .order(ByteOrder.nativeOrder());
            inputBuffer.put(rest);
            resampledBuffer = ByteBuffer.allocateDirect(2 * (buffer.remaining() + frameSize))
                    .order(ByteOrder.nativeOrder());
        } else {
            resampledBuffer.clear();
        }

        inputBuffer.put(buffer);
        // Flip so the kept bytes and the new bytes are read from the start.
        inputBuffer.flip();

        // Each pass reads one whole frame through a short view at the current position, then moves
        // the byte position past it by hand, because reading the view does not move it.
        while (inputBuffer.remaining() >= frameSize) {
            inputBuffer.asShortBuffer().get(samples);
            inputBuffer.position(inputBuffer.position() + frameSize);
            handleSamples(resampledBuffer.asShortBuffer(), samples);
            // Each frame yields 512 output shorts, which is 1024 bytes; e.g. 3072 stereo input
            // bytes give three frames and 3072 output bytes.
            resampledBuffer.position(resampledBuffer.position() + 1024);
        }

        // Moves the unread bytes of an incomplete frame to the front so the next call can finish
        // that frame.
        inputBuffer.compact();
        resampledBuffer.flip();
        // output is the same buffer that the next queueInput clears and refills.
        output = resampledBuffer;
    }


    private void handleSamples(ShortBuffer out, short[] samples) {
        if (stereo) {
            // Even indices hold the first channel; the second channel of stereo input is not
            // processed.
            for (int i = 0; i < 256; i++)
                frame[i] = samples[2 * i];
            out.put(belraroProcessor.process(frame, buildOptions()));
        } else {
            out.put(belraroProcessor.process(samples, buildOptions()));
        }
    }

    /**
     * Rereads the profile, the settings and the system volume on each call, once per frame, so a
     * settings change applies from the next frame; the same options object is reused every time.
     */
    public final PetralexOptions buildOptions() {
        petralexOptions.setProfile(profile.getLeft(), profile.getRight(),
                profile.getLeftBelraro(), profile.getRightBelraro());
        petralexOptions.setBass(settings.getBass());
        petralexOptions.setTreb(settings.getTreble());
        // The denoiser level is scaled by a quarter, e.g. level 2 gives 0.5.
        petralexOptions.setNoiseReduction(settings.getDenoiserLevel() * 0.25);
        petralexOptions.setCompression(settings.getCompressionType());
        petralexOptions.setFormula(settings.getFormulaType());
        petralexOptions.setAfc(settings.isAfsEnabled());
        petralexOptions.setOutputGain(settings.getOutputGain());
        petralexOptions.setBalance(settings.getBalance());
        petralexOptions.setTestedEars(AppUtils.getEarsIndex(profile.getTestEar()));

        VolumeController volumeController = VolumeController.instance;
        double maxVolume = volumeController.maxVolume;
        // Volume as a fraction of the maximum, e.g. 7 of 15 gives about 0.47; because the divisor
        // is a double, a zero maximum gives Infinity or NaN rather than an exception.
        petralexOptions.setSysVolume(volumeController.getVolume() / maxVolume);
        return petralexOptions;
    }

    @Override
    public void queueEndOfStream() {
        inputEnded = true;
    }

    @Override
    public ByteBuffer getOutput() {
        return output;
    }

    @Override
    public boolean isEnded() {
        // Ended once the end of stream is queued and the last output has been taken; a partial
        // frame still kept in inputBuffer is not played.
        return inputEnded && !output.hasRemaining();
    }

    @Override
    public void flush() {
        output = EMPTY_BUFFER;
        // The bytes of a partial frame stay in inputBuffer; only reset discards them.
        inputEnded = false;
    }

    @Override
    public void reset() {
        flush();
        inputBuffer = EMPTY_BUFFER;
        sampleRate = -1;
        // frameSize, samples and the Belraro processor are kept; the next configure replaces them.
        channelCount = -1;
    }

}
