package app.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends ScreenFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initScreen() {
        // getActivity() is cast to ToolbarActivity, so the fragment must be hosted by an activity
        // of that type; any other host throws ClassCastException here.
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        activity.configureToolbar(true, false, false);
        activity.setTitleRes(R.string.toolbar_title_about_app);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        String version;
        try {
            // Looks up this app's own package with flags 0 to read versionName. If the lookup
            // throws NameNotFoundException, tvVersion keeps whatever text the layout gave it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            // The version resource is a format pattern, and the version name is passed as its
            // argument using the default locale.
            tvVersion.setText(String.format(
                    Locale.getDefault(),
                    getString(R.string.settings_about_app_version),
                    version)
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvCopyright = rootView.findViewById(R.id.tv_copyright);
        // The year is read from Calendar when the view is created, so it follows the device clock
        // at that moment.
        tvCopyright.setText(String.format(getString(R.string.settings_about_app_copyright),
                Calendar.getInstance().get(Calendar.YEAR)));

        TextView tvDescription = rootView.findViewById(R.id.tv_description);
        // The description pattern gets the app's name resource as its argument.
        tvDescription.setText(String.format(
                Locale.getDefault(),
                getString(R.string.settings_about_message),
                getString(R.string.app_name)));

        return rootView;
    }

    @Override
    public void onCloseClick() {
        // Closing goes through the activity's back handling instead of removing the fragment
        // directly.
        getActivity().onBackPressed();
    }

}
