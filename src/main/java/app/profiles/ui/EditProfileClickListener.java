/*
 * Opens the profile editor for the page shown in ProfilesFragment. After the subscription check
 * with code 6 passes, it logs the event and stores that page's profile in the activity-scoped
 * ProfileEditViewModel, where ProfileEditFragment picks it up in onCreate. It then passes the
 * profile's uuid to the fragment's listener.
 */
package app.profiles.ui;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class EditProfileClickListener implements View.OnClickListener {
    public final ProfilesFragment fragment;

    public EditProfileClickListener(ProfilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A failed check returns without logging anything or touching the view model.
        if (fragment.subscriptionState.checkAccess(6, fragment.requireActivity())) {
            YandexMetrica.reportEvent("MY_PROFILE_EDIT_BELRARO");
            FirebaseAnalytics.getInstance(ExtApplication.getAppContext()).logEvent("MY_PROFILE_EDIT_BELRARO", null);
            FragmentActivity activity = fragment.requireActivity();
            ViewModelProvider provider = new ViewModelProvider(activity);
            ProfileEditViewModel viewModel = provider.get(ProfileEditViewModel.class);
            // The editor works on the view model's profile, so it is set before openBelraroEditor.
            // ProfilesObserver later reads it to return to this page.
            viewModel.setProfile(fragment.profiles.get(fragment.pager.getCurrentItem()));
            // The current page is read a second time here. Both reads index fragment.profiles by
            // pager position, so they name the same profile only while the page stays put.
            fragment.listener.onFineTuneRequested(fragment.profiles.get(fragment.pager.getCurrentItem()).getUuid());
        }

    }
}
