/*
 * Keeps a clone of the profile chosen for editing, or null when given null.
 */
package app.profiles.ui;

import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.ViewModel;

public final class ProfileEditViewModel extends ViewModel
{
	public Profile profile;

	public final void setProfile(Profile profile)
	{
		this.profile = profile != null ? profile.clone() : null;
	}
}
