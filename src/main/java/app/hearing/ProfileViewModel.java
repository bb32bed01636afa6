package app.hearing;

import com.evnovio.belraro.models.profile.Profile;

import j.p.f0;

/**
 * Holds the name and icon that SaveProfileFragment fills in before building the Profile.
 */
public final class ProfileViewModel extends f0 {
    public final Profile.ProfileData profileHolder = new Profile.ProfileData();
}
