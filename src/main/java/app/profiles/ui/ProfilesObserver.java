package app.profiles.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evnovio.belraro.models.profile.Profile;

import app.profile.ProfileStore;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.ProfileFragment;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * Rebuilds the profile carousel from ProfileStore each time the observed value changes.
 */
public final class ProfilesObserver implements Observer<Integer> {
    public final ProfilesFragment fragment;

    public ProfilesObserver(ProfilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Integer value) {
        final ProfilesFragment f = this.fragment;

        FragmentActivity activity = f.requireActivity();
        Profile editedProfile = new ViewModelProvider(activity).get(ProfileEditViewModel.class).profile;

        // The first page is the default when no edited profile matches.
        f.pendingPage = 0;
        ArrayList<ProfileFragment> pages = new ArrayList<>();
        f.profiles = ProfileStore.instance.getProfiles();
        if (f.profiles.size() == 0) {
            // With no profiles, the adapter and pager are left as they were.
            f.listener.onNoProfilesLeft();
        } else {
            for (int i = 0; i < f.profiles.size(); i++) {
                pages.add(ProfileFragment.newInstance(i, 0, f.profiles.get(i), f));
                // Reopen the pager on the profile that was being edited
                if (editedProfile != null && editedProfile.getUuid().equals(f.profiles.get(i).getUuid())) {
                    f.pendingPage = i;
                }
            }

            f.pagerAdapter = new CarouselPagerAdapter<ProfileFragment>(f.getChildFragmentManager(), pages);
            ViewPager pager = f.pager;
            if (pager != null) {
                pager.setAdapter(f.pagerAdapter);
                f.pager.setCurrentItem(f.pendingPage);
                // Page 0 is shown directly, because selecting the page that is already current may
                // not report a change.
                if (f.pendingPage == 0) {
                    f.showProfile(f.pendingPage);
                }
            }
        }
    }
}
