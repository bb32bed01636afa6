package app.player.api;

import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.models.profile.Profile;

public interface PlayerApi {

    interface PlayerListener {

    }

    /**
     * RecordPlayer treats null as turning processing off while keeping the previous profile.
     */
    void setProfile(Profile profile);

    boolean isPlaying();

    MicRecord getRecord();

    MicRecord getCurrentRecord();

    /**
     * True while a record plays (it cannot be deleted then).
     */
    boolean isBelraroBusy();

    /**
     * Loads the record and starts playing it.
     */
    void playRecord(MicRecord record);

    void setRecord(MicRecord currentRecord);

    void setListener(PlayerListener playerListener);

    Profile getCurrentProfile();

    void pause();

    void play();

    void seekTo(long position);

}
