/*
 * Sets the toolbar layout before the superclass onCreate and shows OurAppsFragment only when
 * savedInstanceState is null, so recreation does not add a duplicate fragment.
 */
package app.ui.ourapps;

import android.os.Bundle;

import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

/**
 * Hosts OurAppsFragment under the toolbar (settings tab, our-apps row).
 */
public final class OurAppsActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_toolbar);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) showFragment(new OurAppsFragment(), false);
    }
}
