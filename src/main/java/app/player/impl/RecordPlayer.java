/*
 * Plays a MicRecord through a DecoderPlayer. isPlaying reads a PlaybackStateMask that
 * RecorderCallbacks overwrite on each decoder state change, and setProfile refills the
 * AudioOptionsBuilder the engine uses. Record calls go straight to the engine: setting a record
 * loads its path, and play and pause are forwarded. seekTo holds the engine's lock while it either
 * queues a seek on the decoder thread or reloads the engine.
 */
package app.player.impl;

import android.os.Handler;

import app.player.api.PlayerApi;
import app.audio.options.AudioOptionsBuilder;
import app.player.decoder.DecoderPlayer;

import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.models.profile.Profile;

public class RecordPlayer implements PlayerApi {

    public static final int STATE_NONE = 0;

    public AudioOptionsBuilder optionsBuilder;

    public PlaybackStateMask mask;

    public PlayerListener listener;

    public MicRecord record;

    public DecoderPlayer engine;

    /**
     * Builds optionsBuilder and mask first, because the engine is handed optionsBuilder and its
     * callbacks update mask.
     */
    public RecordPlayer() {
        optionsBuilder = new AudioOptionsBuilder();
        mask = new PlaybackStateMask();
        engine = new DecoderPlayer(new RecorderCallbacks(this), optionsBuilder);
    }

    @Override
    public void setProfile(Profile profile) {
        optionsBuilder.enabled = profile != null;
        if (profile != null) {
            optionsBuilder.profile = profile;
            optionsBuilder.buildOptions();
        }
    }

    @Override
    public boolean isPlaying() {
        // 8 is the bit RecorderCallbacks write for decoder state 3, so every other state,
        // including the initial mask of 1, reads as not playing.
        return mask.mask == 8;
    }

    @Override
    public void setRecord(MicRecord currentRecord) {
        this.record = currentRecord;
        // A null record is stored without calling the engine, so nothing new is loaded.
        if (this.record != null) {
            engine.load(this.record.getPath());
        }
    }

    @Override
    public Profile getCurrentProfile() {
        return optionsBuilder.profile;
    }

    @Override
    public void seekTo(long value) {
        DecoderPlayer player = engine;
        synchronized (player) {
            int state = player.getState();
            // Only states 2, 3, 4 and 7 take the seek path; in any other state the engine is
            // reloaded and the requested position is not used.
            if (state != 2 && state != 3 && state != 4 && state != 7) {
                player.reload();
            } else {
                player.holdProgress();
                Handler handler = player.decoderThread.handler;
                // Message 4 asks the worker to seek to the given position.
                handler.sendMessage(handler.obtainMessage(4, Long.valueOf(value)));
            }
        }
    }

    @Override
    public MicRecord getRecord() {
        return record;
    }

    @Override
    public MicRecord getCurrentRecord() {
        return record;
    }

    @Override
    public boolean isBelraroBusy() {
        return isPlaying();
    }

    @Override
    public void playRecord(MicRecord record) {
        // setRecord runs first, so the new path is loaded before play; with a null record the load
        // is skipped but play is still called.
        setRecord(record);
        play();
    }

    @Override
    public void setListener(PlayerListener playerListener) {
        this.listener = playerListener;
    }

    @Override
    public void pause() {
        engine.pause();
    }

    @Override
    public void play() {
        engine.play();
    }
}
