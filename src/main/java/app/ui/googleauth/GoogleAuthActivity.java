/*
 * Sets the toolbar layout before the superclass onCreate and adds GoogleAuthFragment only on a
 * fresh start, so a recreated activity keeps its restored fragment instead of stacking a second
 * one.
 */
package app.ui.googleauth;

import android.os.Bundle;

import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

/**
 * Hosts GoogleAuthFragment under the toolbar (settings tab, account row).
 */
public final class GoogleAuthActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_toolbar);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) showFragment(new GoogleAuthFragment(), false);
    }
}
