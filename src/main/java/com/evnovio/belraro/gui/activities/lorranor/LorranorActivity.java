package com.evnovio.belraro.gui.activities.lorranor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.profile.Settings;
import app.permission.ui.ToolbarActivity;
import app.lorranor.LorranorProfilesFragment;
import app.lorranor.LorranorTestFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.ndk.MediaManager;

public final class LorranorActivity extends ToolbarActivity {

    public final Settings settings = Settings.instance;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_lorranor);
        super.onCreate(bundle);

        // Same order as in BelraroActivity: stop the effect profile and the recorder, then release
        // resources before any lorranor fragment is added.
        MediaManager.INSTANCE.getBelraroEffect().stopProfile();
        MediaManager.INSTANCE.getBelraroRecorder().stopRecorder();
        MediaManager.INSTANCE.releaseResources();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // The fragment depends on settings.lorranorFreq being the empty string.
        // True shows LorranorTestFragment, false shows LorranorProfilesFragment.
        beginTransaction.replace(
                R.id.container_fragment,
                "".equals(settings.lorranorFreq.getValue())
                        ? new LorranorTestFragment()
                        : new LorranorProfilesFragment(),
                null);
        beginTransaction.disallowAddToBackStack();
        beginTransaction.commit();
    }
}
