package com.evnovio.belraro.gui.activities.options;

import android.os.Bundle;

import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.R;

/**
 * The options screen opened from the hearing-aid tab's menu: the purchase list.
 */
public final class OptionsActivity extends LocalizedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        showFragment(new PurchaseListFragment(), false);
    }
}
