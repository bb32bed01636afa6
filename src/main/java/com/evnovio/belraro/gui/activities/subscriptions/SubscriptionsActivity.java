/*
 * Shows the subscription paywall, choosing between two fragments by SubscriptionState.isSriLanka()
 * and opening it at the page given by the caller. The start page comes from the "key subscription
 * start from" extra and is stored in subscriptionStartFrom before the fragment is built.
 */
package com.evnovio.belraro.gui.activities.subscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.billing.SubscriptionState;
import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import app.subscription.SubscriptionFragment2;
import app.subscription.SubscriptionNewFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.Objects;


public final class SubscriptionsActivity extends LocalizedActivity {
    /**
     * Starting page handed to whichever paywall fragment is chosen; it is 0 unless the intent says
     * otherwise.
     */
    public int subscriptionStartFrom;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_subscriptions);
        super.onCreate(bundle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // No extras, or no such key, gives page 0.
        subscriptionStartFrom = extras != null
                ? extras.getInt("key subscription start from", 0)
                : 0;

        Window window = getWindow();
        window.setStatusBarColor(
                getResources().getColor(R.color.colorStatusBar));

        // Throws NullPointerException if subscriptionState is null, so no fragment is shown in that
        // case.
        Objects.requireNonNull(ExtApplication.instance.subscriptionState);
        PermissionFragment fragment;
        // Both fragments receive the same start page, under different field names.
        if (SubscriptionState.INSTANCE.isSriLanka()) {
            SubscriptionFragment2 paywall = new SubscriptionFragment2();
            paywall.startPage = this.subscriptionStartFrom;
            fragment = paywall;
        } else {
            SubscriptionNewFragment paywall = new SubscriptionNewFragment();
            paywall.initialPage = this.subscriptionStartFrom;
            fragment = paywall;
        }
        showFragment(fragment, false);
    }
}
