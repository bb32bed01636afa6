/*
 * Shows the SubscriptionFragment paywall in the same layout and status bar color as the regular
 * subscriptions screen. The boolean "fromSplash" extra, false when absent, is copied into
 * openMainOnClose before the fragment is shown.
 */
package com.evnovio.belraro.gui.activities.subscriptions;

import android.os.Bundle;
import android.view.Window;

import app.permission.ui.LocalizedActivity;
import app.subscription.SubscriptionFragment;

import com.evnovio.belraro.R;


public final class SubscriptionsSpecialActivity extends LocalizedActivity {

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_subscriptions);
        super.onCreate(bundle);

        Window window = getWindow();
        window.setStatusBarColor(
                getResources().getColor(R.color.colorStatusBar));

        final boolean fromSplash = getIntent().getBooleanExtra("fromSplash", false);

        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.openMainOnClose = fromSplash;
        showFragment(fragment, false);
    }
}
