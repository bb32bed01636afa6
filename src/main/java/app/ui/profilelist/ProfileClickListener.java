/*
 * Click handler for one profile row; it passes its profile to the owning adapter's onClickProfile
 * callback and keeps the row position alongside it.
 */
package app.ui.profilelist;

import android.view.View;

import com.evnovio.belraro.models.profile.Profile;

public final class ProfileClickListener implements View.OnClickListener {

    public final ProfileAdapter adapter;

    public final int position;

    public final Profile profile;


    @Override
    public final void onClick( View view) {
        adapter.onClickProfile.invoke(profile);

    }

    public ProfileClickListener(ProfileAdapter adapter, int position, Profile profile) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.profile = profile;
    }
}
