package app.subscription2;

import android.os.Bundle;

import app.permission.ui.ToolbarActivity;

import com.evnovio.belraro.R;

/**
 * Hosts SubscriptionsFragment, the subscription status and purchase screen, under the toolbar
 * (settings tab, subscription row).
 */
public final class PurchaseActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_toolbar);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) showFragment(new SubscriptionsFragment(), false);
    }
}
