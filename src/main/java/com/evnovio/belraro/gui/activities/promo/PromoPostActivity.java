/*
 * Hosts the promo screen: on creation it inflates the promo layout and hands a new
 * PromoPagerFragment to the inherited showFragment helper.
 */
package com.evnovio.belraro.gui.activities.promo;

import android.os.Bundle;

import app.permission.ui.LocalizedActivity;
import promo.PromoPagerFragment;

import com.evnovio.belraro.R;

public final class PromoPostActivity extends LocalizedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        showFragment(new PromoPagerFragment(), false);
    }
}
