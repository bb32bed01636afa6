package app.player.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.audio.options.AudioOptionsBuilder;
import app.player.decoder.chunk.ChunkProcessor;
import app.player.decoder.event.DecoderErrorEvent;

/**
 * MediaCodec player: {@link DecoderThread} decodes, the chunk processor processes and
 * {@link AudioOutput} plays. Events reach the listener on the main thread through {@link #handler}
 * (message 1 position in milliseconds, as DecoderThread stamps the samples it queues, 2 error,
 * 3 state). The output track plays while the state is 3 (playing).
 */
public class DecoderPlayer {

    public final DecoderEventListener listener;
    public final ChunkProcessor chunkProcessor;
    public final AudioOutput audioOutput = new AudioOutput();
    public final DecoderThread decoderThread;
    public final Handler handler;

    // Last reported state, 0 before the first report.
    private int state = 0;
    private String path;

    public DecoderPlayer(DecoderEventListener listener, ChunkProcessor chunkProcessor) {
        this.listener = listener;
        this.chunkProcessor = chunkProcessor;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        DecoderPlayer.this.listener.onPosition((Long) msg.obj);
                        break;
                    case 2:
                        DecoderPlayer.this.listener.onError((DecoderErrorEvent) msg.obj);
                        break;
                    case 3:
                        DecoderPlayer.this.listener.onStateChanged(new PlaybackState(msg.arg1));
                        break;
                    default:
                        break;
                }
            }
        };
        decoderThread = new DecoderThread(new DecoderErrorRelay(this));
    }

    public static void reportState(DecoderPlayer player, int state) {
        synchronized (player) {
            player.state = state;
            AudioTrack track = player.audioOutput.track;
            if (track != null && state == 3) track.play();
            if (track != null && state == 4) track.pause();
        }
        player.handler.sendMessage(player.handler.obtainMessage(3, state, 0));
    }

    /**
     * (Re)creates the output track for the format. With a chunk processor the output is always
     * stereo (DecoderThread writes 512 interleaved samples per chunk), and the processor is set up
     * for the mono input at the format's rate.
     */
    public static synchronized void reportFormat(DecoderPlayer player, AudioFormatInfo format) {
        if (player.chunkProcessor instanceof AudioOptionsBuilder) {
            AudioOptionsBuilder processor = (AudioOptionsBuilder) player.chunkProcessor;
            processor.format = format;
            processor.belraroProcessor.configure(format.sampleRate, 1);
        }
        int channelMask = (player.chunkProcessor != null || format.channelCount == 2)
                ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        AudioTrack track = player.audioOutput.track;
        if (track != null && track.getSampleRate() == format.sampleRate && track.getChannelCount()
                == (channelMask == AudioFormat.CHANNEL_OUT_STEREO ? 2 : 1)) return;
        if (track != null) track.release();
        int bufferSize = AudioTrack.getMinBufferSize(format.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        player.audioOutput.track = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        if (player.getState() == 3) player.audioOutput.track.play();
    }

    public synchronized int getState() {
        return state;
    }

    public void load(String path) {
        this.path = path;
        send(1, path);
    }

    public void reload() {
        load(path);
    }

    public void play() {
        send(2, null);
    }

    public void pause() {
        send(3, null);
    }

    public void stop() {
        if (audioOutput.track != null) audioOutput.track.stop();
        send(5, null);
    }

    /**
     * Drops the position updates still queued, so a seek is not followed by stale positions.
     */
    public void holdProgress() {
        handler.removeMessages(1);
    }

    // decoderThread.handler is set on the decoder thread once its looper runs, so commands are
    // passed through that looper.
    private void send(final int what, final Object obj) {
        new Handler(decoderThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                decoderThread.handler.sendMessage(decoderThread.handler.obtainMessage(what, obj));
            }
        });
    }
}
