package app.player.api;

import com.evnovio.belraro.models.profile.Profile;

import j.p.o_2;
import j.p.v;

/**
 * Controls which profile is active and whether the microphone is on.
 */
public interface ProfileController {

    boolean startProfile(Profile profile);

    boolean stopProfile();

    Profile getCurrentProfile();

    boolean changeMic(boolean turnOnMic);

    void setObserverActiveProfile(o_2 owner, v<Boolean> observer);

}
