/*
 * Declares starting and stopping a profile, reading the current one, switching the microphone, and
 * watching an active-profile flag through a lifecycle-bound observer.
 */
package app.player.api;

import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public interface ProfileController {

    boolean startProfile(Profile profile);

    boolean stopProfile();

    Profile getCurrentProfile();

    boolean changeMic(boolean turnOnMic);

    void setObserverActiveProfile(LifecycleOwner owner, Observer<Boolean> observer);

}
