package com.evnovio.belraro.gui.activities.common.headsetMissing;

import android.os.Bundle;

import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.R;

/**
 * Shown when a profile or a test needs headphones and none are connected.
 */
public final class HeadsetMissingActivity extends LocalizedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_missing);
        findViewById(R.id.btn_close).setOnClickListener(view -> finish());
    }
}
