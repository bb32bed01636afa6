package app.synotia;

import android.os.Bundle;

import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.R;

/**
 * Hosts the carrier subscription's steps, from the phone number on (settings tab, carrier row);
 * each step shows the next in its place.
 */
public final class SynotiaActivity extends LocalizedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscriptions);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) showFragment(new WhiteListRequestFragment(), false);
    }
}
