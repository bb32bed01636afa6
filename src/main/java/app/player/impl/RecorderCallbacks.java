/*
 * Receives DecoderPlayer events for a RecordPlayer and applies them to the RecordViewModel behind
 * the player's listener. Position updates become elapsed time unless a seek is under way. Each
 * state change is written into the player's PlaybackStateMask, and four states also post command
 * codes. On state 7 the current record is loaded again through the player.
 */
package app.player.impl;

import app.recorder.RecordViewModel;
import app.player.decoder.DecoderEventListener;
import app.player.decoder.PlaybackState;
import app.player.decoder.event.DecoderErrorEvent;

import com.evnovio.belraro.models.MicRecord;

/**
 * Turns decoder events into RecordViewModel updates. The player's listener must be a
 * RecordViewModel.ListenerImpl, or the casts fail.
 */
public class RecorderCallbacks implements DecoderEventListener {

    public final RecordPlayer player;

    public RecorderCallbacks(RecordPlayer player) {
        this.player = player;
    }

    @Override
    public void onPosition(long position) {
        RecordViewModel viewModel = ((RecordViewModel.ListenerImpl) player.listener).viewModel;
        // Swallow a burst of position updates (up to 50) before reporting again.
        if (viewModel.seeking) {
            // The test reads the count before it is incremented, so from a count of 0 the 52nd
            // update in a row (old count 51) ends seeking and resets the count, and that update is
            // not posted either.
            if (viewModel.ignoredUpdates++ > 50) {
                viewModel.seeking = false;
                viewModel.ignoredUpdates = 0;
            }
        } else {
            // postValue can be called off the main thread; LiveData hands the latest value to
            // observers on the main thread.
            viewModel.elapsedTime.postValue(position);
        }
    }

    @Override
    public void onStateChanged(PlaybackState playbackState) {

        // Decoder state n in 1..7 becomes the bit 1 << n; for example, state 3 becomes 8, which
        // isPlaying tests. Any other state becomes 1.
        int next = switch (playbackState.state) {
            case 1 -> 2;
            case 2 -> 4;
            case 3 -> 8;
            case 4 -> 16;
            case 5 -> 32;
            case 6 -> 64;
            case 7 -> 128;
            default -> 1;
        };

        if (player.mask != null) {
            player.mask.mask = next;
        }

        if (player.listener != null) {
            RecordViewModel.ListenerImpl viewModelListener = (RecordViewModel.ListenerImpl) player.listener;

            // Only bits 4, 8 and 16 and bit 128 post commands (2, 5, 7, and then 8 and 1); bits 2,
            // 32 and 64 and the default 1 change the mask but post nothing.
            switch (next) {
                case 4 ->
                        viewModelListener.viewModel.commandEvents.postValue(2);
                case 8 ->
                        viewModelListener.viewModel.commandEvents.postValue(5);
                case 16 ->
                        viewModelListener.viewModel.commandEvents.postValue(7);
                case 128 -> {
                    // The 8 and the 1 are set synchronously with setValue, one after the other.
                    // The same record is then passed back to setRecord, which loads its path into
                    // the engine again.
                    viewModelListener.viewModel.commandEvents.setValue(8);
                    RecordViewModel viewModel = viewModelListener.viewModel;
                    MicRecord record = viewModel.player.getRecord();
                    viewModel.commandEvents.setValue(1);
                    viewModel.player.setRecord(record);
                }
                default -> {
                }
            }
        }
    }

    @Override
    public void onError(DecoderErrorEvent errorEvent) {
        errorEvent.getMessage();
    }

}
