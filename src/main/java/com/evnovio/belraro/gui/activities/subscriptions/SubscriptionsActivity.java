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

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionsActivity extends LocalizedActivity {
    public int subscriptionStartFrom;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_subscriptions);
        super.onCreate(bundle);

        Intent intent1 = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent1, "intent");
        Bundle bundle1 = intent1.getExtras();
        // The start page defaults to 0 when there are no extras or the "key subscription start
        // from" key is missing.
        subscriptionStartFrom = bundle1 != null
                ? bundle1.getInt("key subscription start from", 0)
                : 0;

        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        window.setStatusBarColor(
                getResources().getColor(R.color.colorStatusBar));

        // Throws NullPointerException if subscriptionState is null, so no fragment is shown in that
        // case.
        Objects.requireNonNull(ExtApplication.instance.subscriptionState);
        PermissionFragment fragment;
        // With isSriLanka, SubscriptionFragment2 gets the value as startPage. Otherwise
        // SubscriptionNewFragment gets it as initialPage. Both receive the same start value.
        if (SubscriptionState.INSTANCE.isSriLanka()) {
            int startFrom = this.subscriptionStartFrom;
        SubscriptionFragment2 newInstance = new SubscriptionFragment2();
            newInstance.startPage = startFrom;
            fragment = newInstance;
        } else {
            int startFrom = this.subscriptionStartFrom;
        SubscriptionNewFragment newInstance = new SubscriptionNewFragment();
            newInstance.initialPage = startFrom;
            fragment = newInstance;
        }
        showFragment(fragment, false);
    }
}
