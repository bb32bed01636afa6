/*
 * Applies the language saved in default shared preferences to the activity, or the device locale
 * when none is saved. The constructor does this through an override configuration, and
 * attachBaseContext does it through a wrapped context that also sets the default locale and layout
 * direction. The activity also offers back presses to fragments before the default handling, swaps
 * fragments in a single container, and keeps at most one progress dialog in a field.
 */
package app.permission.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.permission.callback.BackPressHandler;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.List;
import java.util.Locale;

/**
 * Base Activity for work with localization.
 */
public abstract class LocalizedActivity extends AppCompatActivity {

    /**
     * Null while no dialog exists. showProgress creates the dialog only when this is null, and
     * dismissProgress resets it, so repeated showProgress calls never stack dialogs.
     */
    public ProgressDialog progressDialog;

    /**
     * Constructor for activity. <br/>
     * Set the new {@link Configuration}
     */
    public LocalizedActivity() {
        super();

        Context context = ExtApplication.getAppContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing value gives null, and the locale then comes from the current configuration.
        final String language = prefs.getString("Shared Preference Language", null);

        Locale locale;
        if (language == null) {
            locale = context.getResources().getConfiguration().locale;
        }
        else {
            locale = new Locale(language);
        }

        final Configuration configuration = new Configuration();
        configuration.setLocale(locale);

        // Set in the constructor because the override configuration has to be in place before the
        // activity's resources are first used.
        this.applyOverrideConfiguration(configuration);
    }


    @Override
    public void attachBaseContext(Context base) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        final String language = prefs.getString("Shared Preference Language", null);


        Locale locale;
        if (language == null) {
            locale = base.getResources().getConfiguration().locale;
        }
        else {
            locale = new Locale(language);
        }

        // Sets the process-wide default so that Locale-dependent formatting follows the chosen
        // language.
        Locale.setDefault(locale);

        Resources resources = base.getResources();
        Configuration configuration = resources.getConfiguration();

        configuration.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language mirrors the layout.
        configuration.setLayoutDirection(locale);

        // Resources loaded through the activity come from this wrapped context and so use the
        // chosen locale.
        base = base.createConfigurationContext(configuration);

        super.attachBaseContext(base);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        // The first fragment whose handleBackPress() returns true consumes the back press. If none does,
        // or there are no such fragments, the default runs.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BackPressHandler) {
                handled = ((BackPressHandler) fragment).handleBackPress();
                if (handled) break;
            }
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Show selected {@link Fragment}
     *
     * @param fragment {@code Fragment}
     * @param addToBackStack if {@code true} - add {@code fragment} to back stack
     */
    public void showFragment(final @NonNull Fragment fragment, final boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Whatever fragment is in R.id.container_fragment is replaced, so the activity layout must
        // contain that view.
        ft.replace(R.id.container_fragment, fragment, null);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // The commit runs asynchronously. After the activity state is saved it throws
        // IllegalStateException.
        ft.commit();
    }

    /**
     * Dismiss progress dialog.
     */
    public void dismissProgress() {
        // Only a showing dialog is dismissed and cleared. A dialog that exists but is not showing
        // keeps the field set, so showProgress will not create another.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Show progress dialog.
     */
    public void showProgress() {
        if (progressDialog == null) {
            // Indeterminate dialog with no title or message. Its content is replaced right after
            // by the custom layout.
            progressDialog = ProgressDialog.show(LocalizedActivity.this, null, null, true);
            progressDialog.setContentView(R.layout.progress_dialog);
            if (progressDialog.getWindow() != null) {
                // A transparent window background leaves only the custom layout visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

}
