package com.evnovio.belraro.gui.activities.recorder;

import android.os.Bundle;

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
        showFragment(new RecordFragment(), false);
    }
}
