package com.evnovio.belraro.gui.activities.recorder;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

/**
 * Sets the layout before super.onCreate runs, then opens the recording fragment.
 */
public final class RecorderActivity extends ToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recorder);
        super.onCreate(savedInstanceState);
        // RecordFragment navigates to the player through its NavHostFragment, so it is shown as the
        // start of recorder_graph; the host is primary so that back returns from the player.
        NavHostFragment navHost = NavHostFragment.create(R.xml.recorder_graph);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, navHost)
                .setPrimaryNavigationFragment(navHost).commit();
    }
}
