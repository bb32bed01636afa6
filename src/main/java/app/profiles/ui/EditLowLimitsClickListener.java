/*
 * Handles a click on the low-limits edit action of ProfilesFragment. When the subscription check
 * passes, it logs the event to two analytics services. It then places the current page's profile
 * in the activity-scoped ProfileEditViewModel and asks the fragment's listener to open the
 * low-limits screen.
 */
package app.profiles.ui;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class EditLowLimitsClickListener implements View.OnClickListener {
    public final ProfilesFragment fragment;

    public EditLowLimitsClickListener(ProfilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // checkAccess gets the activity as well as the code 5; when it returns false, nothing is
        // logged and no screen is requested.
        if (fragment.subscriptionState.checkAccess(5, fragment.requireActivity())) {
            YandexMetrica.reportEvent("MY_PROFILE_EDIT_LOW_LIMITS");
            FirebaseAnalytics.getInstance(ExtApplication.getAppContext()).logEvent("MY_PROFILE_EDIT_LOW_LIMITS", null);
            FragmentActivity activity = fragment.requireActivity();
            // Scoping the provider to the activity means fragments of the same activity, such as
            // ProfileEditFragment, get this same view model instance.
            ViewModelProvider provider = new ViewModelProvider(activity);
            ProfileEditViewModel viewModel = provider.get(ProfileEditViewModel.class);
            viewModel.setProfile(fragment.profiles.get(fragment.pager.getCurrentItem()));
            // The profile is placed in the view model before this call, so it is already there
            // when the requested screen starts.
            fragment.listener.onLowLimitsRequested();
        }

    }
}
