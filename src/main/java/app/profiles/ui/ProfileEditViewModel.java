package app.profiles.ui;

import com.evnovio.belraro.models.profile.Profile;

import j.p.f0;

public final class ProfileEditViewModel extends f0
{
	public Profile profile;

	public final void setProfile(Profile profile)
	{
		// Keeps a clone rather than the caller's object. A null argument clears the held profile.
		this.profile = profile != null ? profile.clone() : null;
	}
}
