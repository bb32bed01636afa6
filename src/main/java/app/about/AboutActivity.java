/*
 * Shows AboutFragment inside the shared toolbar layout.
 */
package app.about;

import android.os.Bundle;

import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

/**
 * Hosts AboutFragment under the toolbar (settings tab, about row).
 */
public final class AboutActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_toolbar);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, so it is only added
        // on a fresh start.
        if (savedInstanceState == null) showFragment(new AboutFragment(), false);
    }
}
