/*
 * Holds the ProfileData that SaveProfileFragment fills with a name and an image number, scoped to
 * the activity.
 */
package app.hearing;

import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.ViewModel;

public final class ProfileViewModel extends ViewModel {
    public final Profile.ProfileData profileHolder = new Profile.ProfileData();
}
