/*
 * Deletes the profile on the ProfilesFragment pager's current page when the dialog button is
 * pressed. If that profile is the controller's current one, playback is stopped first. The profile
 * is then dropped from the shared ProfileStore, the store's version is written, and the profile's
 * cached file is removed.
 */
package app.profiles.ui;

import android.content.DialogInterface;

import com.evnovio.belraro.models.profile.Profile;

import java.io.File;

import app.brararen.AppUtils;
import app.player.api.ProfileController;
import app.profile.ProfileStore;

public final class DeleteProfileListener implements DialogInterface.OnClickListener {

    public final ProfilesFragment fragment;
    public final ProfileController profileController;

    public DeleteProfileListener(ProfilesFragment fragment, ProfileController profileController) {
        this.fragment = fragment;
        this.profileController = profileController;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pager position is used directly as an index into fragment.profiles, so the pager
        // pages and that list must be in the same order.
        String uuid = fragment.profiles.get(fragment.pager.getCurrentItem()).getUuid();
        Profile current = profileController.getCurrentProfile();

        // Only the profile the controller is currently running causes a stop; deleting any other
        // profile leaves playback untouched.
        if (current != null && current.getUuid().equals(uuid)) {
            profileController.stopProfile();
        }

        ProfileStore store = ProfileStore.instance;
        store.profiles.remove(uuid);
        // Written after the removal, so anything reading version sees a profile map that no longer
        // holds this uuid.
        store.version.setValue(0);
        String cachePath = AppUtils.getCacheDirPath();
        // The file is named by the uuid inside the cache directory: cache dir /c and uuid abc give
        // /c/abc.ag.txt. A missing file is simply skipped.
        File recordFile = new File(cachePath + '/' + uuid + ".ag.txt");

        if (recordFile.exists()) {
            recordFile.delete();
        }
    }
}
