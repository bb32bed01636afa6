/*
 * Decodes one audio track on its own looper thread and writes PCM to the player's AudioTrack.
 * Commands arrive as handler messages 1 to 6, and each goes through transitionTo. transitionTo
 * checks a bit-flag state machine and reports states and formats to the player through the
 * listener, which must be a DecoderErrorRelay. play opens a MediaExtractor on track 0, checks the
 * format and starts an asynchronous MediaCodec. The codec's callbacks run on this same thread,
 * feed compressed samples in and cut decoded output into 256-sample chunks. Each chunk is
 * processed or duplicated to stereo, written to the track, and its time is posted to the player.
 */
package app.player.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.audio.options.AudioOptionsBuilder;
import app.player.decoder.chunk.ChunkProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Thread for handling decoding config and state.
 * <p>
 * Use {@link Handler} for execute appropriate commands/events
 * Use {@link DecoderListener} to reach the components that receive output data,
 * events and so on
 */
public final class DecoderThread extends HandlerThread {

    /**
     * Declared with an empty interface, but every use casts it to DecoderErrorRelay, so any other
     * listener type fails with a ClassCastException.
     */
    public DecoderListener listener;
    /**
     * Handler for associated thread. Receives the decoder commands.
     */
    public Handler handler;
    /**
     * Current state as a single bit flag, checked in {@link #transitionTo(int)}.
     */
    public int state = 1;

    public MediaExtractor extractor;
    public MediaFormat format;
    public MediaCodec codec;
    /**
     * Bytes of the current compressed sample still left in the callback's extractor buffer and not
     * yet queued; 0 means the next input callback reads a new sample.
     */
    public int pendingBytes = 0;
    /**
     * releaseOutput returns an output buffer to the codec only while this is true.
     */
    public boolean playing = false;

    /**
     * Index of the last decoded output buffer that was not returned to the codec; resumePlayback
     * returns it.
     */
    public int outputIndex;
    /**
     * True while the buffer at outputIndex is held; releaseOutput clears it first, so a buffer is
     * returned at most once.
     */
    public volatile boolean outputPending = false;
    public boolean paused = false;

    public DecoderThread(DecoderListener listener) {
        super("DecoderThread");
        this.listener = listener;
        // Starts the thread at once; handler is only assigned in onLooperPrepared on the new
        // thread, so it can still be null right after the constructor returns.
        start();
    }

    @Override
    public void onLooperPrepared() {
        // Messages run one at a time on this looper, so commands never overlap each other or the
        // codec callbacks.
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // play by path
                        DecoderThread.this.play((String) msg.obj);
                        break;
                    case 2: // resume
                        DecoderThread.this.resumePlayback();
                        break;
                    case 3: // pause
                        DecoderThread.this.pause();
                        break;
                    case 4: // seek
                        DecoderThread.this.seek((Long) msg.obj);
                        break;
                    case 5: // stop
                        DecoderThread.this.stopPlayback();
                        break;
                    case 6: // play by file descriptor
                        DecoderThread.this.play((FileDescriptorTrack) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // Moves from the initial state 1 to the idle state 2, which is reported to the player as
        // state 1.
        transitionTo(2);
    }

    @Override
    public synchronized boolean quit() {
        transitionTo(1);
        // Released on this thread, where the codec callbacks run, so none of them meets a released
        // codec or extractor; quitSafely still runs the release before the looper ends.
        handler.post(this::releaseResources);
        return super.quitSafely();
    }

    /**
     * Allows target only when the current state bit is in target's mask. For example, pausing (16)
     * from 8 passes because 8 is in 4|8|16, but from 2 it fails. A failed move leaves state
     * unchanged, reports a DecoderStateException and returns false. A successful move, even to the
     * same state, sends the matching report to the player again.
     */
    public final boolean transitionTo(int target) {
        int availableForTransition = 0;
        switch (target) {
            case 1:
                // 1, set by quit(), is reachable from every later state.
                availableForTransition = 2 | 4 | 8 | 16 | 32;
                break;
            case 2:
                availableForTransition = 1 | 4 | 8;
                break;
            case 4:
                availableForTransition = 2 | 4 | 8 | 16;
                break;
            case 8:
            case 16:
                availableForTransition = 4 | 8 | 16;
                break;
            case 32:
                availableForTransition = 4 | 8 | 16 | 32;
                break;
        }
        boolean transitionAvailable = (availableForTransition & state) > 0;
        if (!transitionAvailable)
            ((DecoderErrorRelay) listener).reportError(new DecoderStateException("Wrong DecoderThread state : " + state));

        if (transitionAvailable)
            state = target;
        else
            return false;

        // Notify the player about the new state.
        DecoderPlayer player = ((DecoderErrorRelay) listener).player;
        // The player receives these codes: 2 gives 1; 4 gives the format and then 2; 8 gives 3; 16
        // gives 4. States 1 and 32 send nothing.
        switch (target) {
            case 2:
                DecoderPlayer.reportState(player, 1);
                break;
            case 4:
                // Needs format already set by play, with both keys present, which
                // isSupportedFormat has checked.
                DecoderPlayer.reportFormat(player, new AudioFormatInfo(player.decoderThread.format));
                DecoderPlayer.reportState(player, 2);
                break;
            case 8:
                DecoderPlayer.reportState(player, 3);
                break;
            case 16:
                DecoderPlayer.reportState(player, 4);
                break;
            default:
                break;
        }
        return true;
    }

    private void play(String path) {
        try {
            // Any previous codec and extractor are released first.
            releaseResources();

            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Only the first track is used; a file whose first track is not audio is dropped with
            // no error and no state change.
            extractor.selectTrack(0);

            format = extractor.getTrackFormat(0);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean isAudio = mime.startsWith("audio");

            if (!isAudio) {
                releaseResources();
            }

            // When isSupportedFormat refuses a format it has already released the extractor, and
            // no error is reported in that case either.
            if (isAudio && isSupportedFormat(format)) {
                createDecoder(mime);
                // No output surface and no crypto; starting the codec begins the input callbacks.
                codec.configure(format, null, null, 0);
                codec.start();

                // From 2 this moves to 4, which reports the format and state 2; playing stays
                // false until resume.
                transitionTo(4);
            }
        } catch (IOException e) {
            // A missing or unreadable file is reported to the player as an error and leaves the
            // state unchanged; this thread goes on taking commands.
            releaseResources();
            ((DecoderErrorRelay) listener).reportError(new DecoderException(e.getMessage(), e));
        }
    }

    /**
     * Same steps as play(String), but reads length bytes of the descriptor from offset 0.
     */
    private void play(FileDescriptorTrack track) {
        try {
            releaseResources();

            extractor = new MediaExtractor();
            extractor.setDataSource(track.fileDescriptor, 0L, track.length);
            extractor.selectTrack(0);

            format = extractor.getTrackFormat(0);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean isAudio = mime.startsWith("audio");

            if (!isAudio) {
                releaseResources();
            }

            if (isAudio && isSupportedFormat(format)) {
                createDecoder(mime);
                codec.configure(format, null, null, 0);
                codec.start();

                transitionTo(4);
            }
        } catch (IOException e) {
            releaseResources();
            ((DecoderErrorRelay) listener).reportError(new DecoderException(e.getMessage(), e));
        }
    }

    private void pause() {
        // Allowed only from 4, 8 or 16; once playing is false, the next partly used output buffer
        // is held, so the codec gets no buffer back until resume.
        if (transitionTo(16)) {
            playing = false;
            paused = true;
        }
    }

    private void stopPlayback() {
        releaseResources();
        // Back to idle 2, which is allowed only from 1, 4 or 8.
        transitionTo(2);
    }

    private void resumePlayback() {
        // Allowed from 4, 8 or 16, so it also starts output after play.
        if (transitionTo(8)) {
            playing = true;
            paused = false;
            // Release the last held output buffer.
            releaseOutput(outputIndex);
        }
    }

    private void seek(long time) {
        // A move to the current state works only where that state's mask contains itself. Seeking
        // is therefore refused in 1 and 2, where there is no codec. It is accepted in 4, 8, 16 and
        // 32, and sends that state's report again.
        if (transitionTo(state)) {
            // time is in milliseconds and the extractor takes microseconds, e.g. 1500 ms becomes
            // 1,500,000 µs; reading restarts at the first sync sample at or after that time.
            extractor.seekTo(time * 1000L, MediaExtractor.SEEK_TO_NEXT_SYNC);
            // Drops the rest of the old sample and the codec's queued input and output (and a
            // reached end of stream); in asynchronous mode the codec takes input again after
            // start(). A held output buffer is gone with the flush.
            pendingBytes = 0;
            outputPending = false;
            codec.flush();
            codec.start();
        }
    }

    /*
     * Only mono/stereo media files with a known sample rate are supported.
     */
    public final boolean isSupportedFormat(MediaFormat format) {
        boolean res = true;
        // A rejected format releases the extractor here, so callers must not use the extractor
        // after a false result.
        if (!(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) && format.containsKey(MediaFormat.KEY_SAMPLE_RATE))) {
            res = false;
            extractor.release();
            extractor = null;
        }
        // More than two channels is rejected; the count is read only when it is present.
        if (res && format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 2) {
            res = false;
            extractor.release();
            extractor = null;
        }
        return res;
    }

    /**
     * Create instance of the decoder with appropriated callback functionality.
     *
     * @param type String media type for MediaFormat.
     */
    public final void createDecoder(String type) {
        try {
            codec = MediaCodec.createDecoderByType(type);

            // Holds one compressed sample read from the extractor; its position advances as parts
            // of it are copied into codec input buffers.
            final ByteBuffer extractorBuffer = ByteBuffer.allocate(65536);
            // Carries decoded samples that did not fill a whole 256-sample chunk over from one
            // output buffer to the next.
            final SampleQueue queue = new SampleQueue(256);
            // Reused for every 256-sample chunk handed to the processor or the track.
            final short[] output = new short[256];

            codec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {
                    // Buffer for data that will be decoded.
                    ByteBuffer decoderBuffer = codec.getInputBuffer(index);

                    if (decoderBuffer != null) {

                        decoderBuffer.clear();
                        int decoderBufferSize = decoderBuffer.capacity();
                        // Converts microseconds to milliseconds; this millisecond value is passed
                        // as the codec's presentation time and later posted to the player as the
                        // position.
                        long sampleTime = extractor.getSampleTime() / 1000;

                        if (pendingBytes <= 0) {
                            // A result of zero or less marks the end of the track, which is
                            // answered with an empty end-of-stream input buffer.
                            pendingBytes = extractor.readSampleData(extractorBuffer, 0);

                            if (pendingBytes > 0) {
                                extractor.advance();
                            } else {
                                codec.queueInputBuffer(index, 0, 0, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                return;
                            }
                        }

                        // A sample larger than the codec buffer is split over several callbacks,
                        // e.g. 10000 bytes into 4096-byte buffers go as 4096, 4096 and 1808. A
                        // sample exactly the buffer's size takes the else branch and leaves 0.
                        if (pendingBytes < decoderBufferSize) {
                            byte[] data = new byte[pendingBytes];
                            extractorBuffer.get(data);
                            decoderBuffer.put(data, 0, pendingBytes);
                            codec.queueInputBuffer(index, 0, pendingBytes, sampleTime, 0);
                            pendingBytes = 0;
                        } else {
                            byte[] dataReplica = new byte[decoderBufferSize];
                            extractorBuffer.get(dataReplica);

                            decoderBuffer.put(dataReplica, 0, decoderBufferSize);
                            codec.queueInputBuffer(index, 0, decoderBufferSize, sampleTime, 0);
                            pendingBytes -= decoderBufferSize;
                        }

                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
                    // Only flags exactly equal to end-of-stream count here; the player gets code 7
                    // and this buffer is not returned.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        outputPending = false;
                        DecoderPlayer.reportState(((DecoderErrorRelay) listener).player, 7);
                        return;
                    }

                    // Recorded before processing so that resumePlayback can return this buffer if
                    // it ends up held.
                    outputIndex = index;
                    outputPending = true;

                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    if (buffer != null) {

                        ShortBuffer bufferAsShort = buffer.asShortBuffer();
                        int newBufferLength = bufferAsShort.limit();
                        short[] copy = new short[newBufferLength];
                        bufferAsShort.get(copy, 0, newBufferLength);

                        boolean shouldConsumeData;
                        queue.source = copy;
                        queue.sourceLength = copy.length;
                        queue.sourceOffset = 0;

                        do {
                            // For example, 100 kept samples and a 1024-short buffer give chunks of
                            // 100+156, 256, 256 and 256, with 100 left over. A total of exactly
                            // 256 is kept and sent with the next buffer.
                            if (queue.sourceLength + queue.filled > 256) {
                                shouldConsumeData = true;
                                if (queue.filled > 0) {
                                    System.arraycopy(queue.buffer, 0, output, 0, queue.filled);
                                    System.arraycopy(queue.source, queue.sourceOffset, output, queue.filled, 256 - queue.filled);
                                    int sourceConsumedLength = 256 - queue.filled;
                                    queue.sourceLength -= sourceConsumedLength;
                                    queue.sourceOffset += sourceConsumedLength;
                                    queue.filled = 0;
                                } else {
                                    System.arraycopy(queue.source, queue.sourceOffset, output, 0, 256);
                                    queue.sourceLength -= 256;
                                    queue.sourceOffset += 256;
                                }
                            } else {
                                // Append the rest after the samples already kept.
                                System.arraycopy(queue.source, queue.sourceOffset, queue.buffer, queue.filled, queue.sourceLength);
                                queue.sourceOffset += queue.sourceLength;
                                queue.filled += queue.sourceLength;
                                queue.sourceLength -= queue.sourceLength;
                                queue.source = null;
                                shouldConsumeData = false;
                            }

                            if (!shouldConsumeData) {
                                // If we have not enough samples, just release buffer and wait till next onOutputBufferAvailable.
                                releaseOutput(index);
                                return;
                            } else {
                                short[] chunk = output;
                                // Every chunk cut from one output buffer carries that buffer's
                                // timestamp.
                                long timestamp = bufferInfo.presentationTimeUs;
                                MediaFormat outputFormat = codec.getOutputFormat();
                                DecoderErrorRelay relay = (DecoderErrorRelay) listener;
                                if (chunk != null && chunk.length > 0) {
                                    DecoderPlayer player = relay.player;
                                    AudioOutput audioOutput = player.audioOutput;
                                    ChunkProcessor chunkProcessor = player.chunkProcessor;
                                    if (chunkProcessor != null) {
                                        outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                                        // The output format's channel count decides whether
                                        // unprocessed mono chunks are duplicated.
                                        int channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                        AudioOptionsBuilder playbackProcessor = (AudioOptionsBuilder) chunkProcessor;
                                        if (chunk.length != 256) {
                                            throw new IllegalStateException("Buffer must be 256, but equal " + chunk.length);
                                        }
                                        // With the processor enabled, each 256-short chunk must
                                        // come back as 512 shorts. With it disabled, stereo chunks
                                        // are written unchanged, and with no chunkProcessor
                                        // nothing is converted.
                                        if (playbackProcessor.enabled) {
                                            chunk = playbackProcessor.belraroProcessor.process(chunk, playbackProcessor.buildOptions());
                                            if (chunk.length != 512) {
                                                throw new IllegalStateException("Assume stereo with 512 samples but passed " + chunk.length);
                                            }
                                        } else if (channelCount == 1) {
                                            // Duplicate the mono samples into both stereo channels.
                                            // Stereo input is already interleaved and is written
                                            // as it is.
                                            short[] stereoChunk = new short[512];
                                            for (int i = 0; i < 256; i++) {
                                                stereoChunk[i * 2] = chunk[i];
                                                stereoChunk[i * 2 + 1] = chunk[i];
                                            }
                                            chunk = stereoChunk;
                                        }
                                    }
                                    // In streaming mode write(short[], int, int) blocks until the
                                    // data is queued, so this callback, and with it every command
                                    // on this thread, waits on playback.
                                    audioOutput.track.write(chunk, 0, chunk.length);
                                    Handler playerHandler = player.handler;
                                    // Message 1 carries the chunk's timestamp, in milliseconds, to
                                    // the player.
                                    playerHandler.sendMessage(playerHandler.obtainMessage(1, Long.valueOf(timestamp)));
                                }
                            }
                        }
                        while (true);

                    }
                }

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    ((DecoderErrorRelay) listener).reportError(new DecoderException(e.getMessage(), e.getCause()));
                    e.printStackTrace();
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    // Keeps the decoder's actual output format and passes it to the player.
                    DecoderThread.this.format = format;
                    DecoderPlayer.reportFormat(((DecoderErrorRelay) listener).player, new AudioFormatInfo(format));
                }
            });
        } catch (IOException e) {
            releaseResources();
            // An Error is not caught by play's IOException handler, so it leaves the message
            // handler.
            throw new Error(e);
        }
    }

    /**
     * Runs on this thread only: commands call it here, and quit() posts it here, so it never
     * overlaps the codec callbacks.
     */
    public final synchronized void releaseResources() {
        // playing and pendingBytes are reset, outputPending is cleared only when paused, and
        // paused itself is kept as it is.
        playing = false;
        pendingBytes = 0;
        outputIndex = 0;

        if (paused)
            outputPending = false;

        if (codec != null) {
            // The codec is stopped before it is released; afterwards callbacks and releaseOutput
            // see a null codec.
            codec.stop();
            codec.release();
            codec = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Method for notify {@link MediaCodec} that we are done with data that
     * we got. {@link MediaCodec} can reuse returned data for next operations.
     *
     * @param index    integer index of the output buffer to return.
     */
    public final void releaseOutput(int index) {
        // Returns nothing unless there is a codec, output is playing and a buffer is held.
        if (codec == null || !playing || !outputPending) return;
        outputPending = false;
        codec.releaseOutputBuffer(index, false);
    }

    public interface DecoderListener {
    }

    /**
     * An inner class, so every instance belongs to a DecoderThread.
     */
    public class DecoderException extends Exception {
        public DecoderException(String message) {
            super(message);
        }

        public DecoderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public class DecoderStateException extends DecoderException {
        public DecoderStateException(String message) {
            super(message);
        }
    }
}
