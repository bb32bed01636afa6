package com.evnovio.belraro.gui.activities.lorranor;

import android.os.Bundle;

import app.profile.Settings;
import app.permission.ui.ToolbarActivity;
import app.lorranor.LorranorProfilesFragment;
import app.lorranor.LorranorTestFragment2;

import com.evnovio.belraro.R;
import com.evnovio.belraro.ndk.MediaManager;

import kotlin.jvm.internal.Intrinsics;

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

        j.n.b.q supportFragmentManager = h0();
        j.n.b.a beginTransaction = new j.n.b.a(supportFragmentManager);
        Intrinsics.checkNotNullExpressionValue(beginTransaction, "supportFragmentManager.beginTransaction()");
        // The fragment depends on g.a applied to settings.lorranorFreq.d() and an empty string.
        // True shows LorranorTestFragment2, false shows LorranorProfilesFragment.
        beginTransaction.l(
                R.id.container_fragment,
                Intrinsics.areEqual(settings.lorranorFreq.d(), "")
                        ? new LorranorTestFragment2()
                        : new LorranorProfilesFragment(),
                null);
        beginTransaction.i();
        beginTransaction.e();
    }
}
