/*
 * Rebuilds the ProfilesFragment pager whenever the observed Integer changes, ignoring the value
 * itself. It reloads the profile list from ProfileStore and tells the fragment's listener when
 * none are left. Otherwise it makes one page per profile and starts on the one whose uuid matches
 * the profile in the activity-scoped ProfileEditViewModel.
 */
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

public final class ProfilesObserver implements Observer<Integer> {
    public final ProfilesFragment fragment;

    public ProfilesObserver(ProfilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Integer value) {
        FragmentActivity activity = fragment.requireActivity();
        Profile editedProfile = new ViewModelProvider(activity).get(ProfileEditViewModel.class).profile;

        // Reset on every change, so a profile missing from the new list, or no profile in the view
        // model, falls back to page 0.
        fragment.pendingPage = 0;
        ArrayList<ProfileFragment> pages = new ArrayList<>();
        fragment.profiles = ProfileStore.instance.getProfiles();
        // With no profiles, the pager and its adapter are left as they were and only
        // onNoProfilesLeft is called.
        if (fragment.profiles.size() == 0) {
            fragment.listener.onNoProfilesLeft();
        } else {
            for (int i = 0; i < fragment.profiles.size(); i++) {
                pages.add(ProfileFragment.newInstance(i, 0, fragment.profiles.get(i), fragment));
                // Reopen the pager on the profile that was being edited
                if (editedProfile != null && editedProfile.getUuid().equals(fragment.profiles.get(i).getUuid())) {
                    fragment.pendingPage = i;
                }
            }

            // The new adapter and pendingPage are stored on the fragment even when the pager view
            // doesn't exist yet.
            fragment.pagerAdapter = new CarouselPagerAdapter<ProfileFragment>(fragment.getChildFragmentManager(), pages);
            ViewPager pager = fragment.pager;
            if (pager != null) {
                pager.setAdapter(fragment.pagerAdapter);
                fragment.pager.setCurrentItem(fragment.pendingPage);
                // After setAdapter the pager already sits on page 0 and doesn't report reselecting
                // it, so page 0 is shown directly; other pages get only setCurrentItem here.
                if (fragment.pendingPage == 0) {
                    fragment.showProfile(fragment.pendingPage);
                }
            }
        }
    }
}
