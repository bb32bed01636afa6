/*
 * Shows the saved tinnitus mask for both ears. It observes the activity-scoped LorranorViewModel's
 * savedLorranor JSON, parses it with Gson into a Lorranor and gives each ear's LorranorProfileView
 * its frequency and volume. The toolbar carries the lorranor title, and its close button finishes
 * the activity.
 */
package app.lorranor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.LorranorProfileView;
import com.google.gson.Gson;

/**
 * The saved tinnitus mask: the frequency and volume stored for each ear, drawn by
 * LorranorProfileView. LorranorActivity shows it when a result is saved, the test when it ends.
 */
public class LorranorProfilesFragment extends ScreenFragment {

    @Override
    public void initScreen() {
        ToolbarActivity activity = (ToolbarActivity) requireActivity();
        activity.configureToolbar(true, false, false);
        activity.setTitleRes(R.string.toolbar_title_lorranor);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lorranor_profiles, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so it is the same instance as other components of that activity
        // obtain.
        LorranorViewModel viewModel = new ViewModelProvider(requireActivity()).get(LorranorViewModel.class);
        // Tied to the view lifecycle, so updates stop once the view is destroyed, and each new
        // value redraws both ears.
        viewModel.savedLorranor.observe(getViewLifecycleOwner(), json -> {
            Lorranor lorranor = new Gson().fromJson(json, Lorranor.class);
            show(view.findViewById(R.id.lorranor_profile_left), lorranor.leftFrequency, lorranor.leftVolume);
            show(view.findViewById(R.id.lorranor_profile_right), lorranor.rightFrequency, lorranor.rightVolume);
        });
    }

    // LorranorProfileView keeps its frequency and volume units multiplied by the density
    private static void show(LorranorProfileView profileView, double frequency, int volume) {
        // With a density of 2, frequency 440 and volume 30 become 880 and 60.
        profileView.centerFrequency = (float) frequency * profileView.density;
        profileView.volumeUnit = volume * profileView.density;
        profileView.invalidate();
    }

    @Override
    public void onCloseClick() {
        requireActivity().finish();
    }
}
