/*
 * Shows a BannerOptionFragment in the banner layout with a tinted status bar and ignores back
 * presses. The launching intent's boolean "banner" extra, false when absent, sets the fragment's
 * timer mode.
 */
package com.evnovio.belraro.gui.activities.banner.option;

import android.os.Bundle;
import android.view.Window;

import app.permission.ui.LocalizedActivity;
import app.banner.option.BannerOptionFragment;

import com.evnovio.belraro.R;

public final class BannerOptionActivity extends LocalizedActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_banner);
    Window window = this.getWindow();
    window.setStatusBarColor(this.getResources().getColor(R.color.colorStatusBar));
    boolean isBanner = this.getIntent().getBooleanExtra("banner", false);
    BannerOptionFragment fragment = new BannerOptionFragment();
    // Timer mode is set before the fragment is shown, so the fragment already has it when it is
    // attached.
    fragment.setTimerMode(isBanner);
    this.showFragment(fragment, false);
  }

  // Back navigation is disabled on this screen
  @Override
  public void onBackPressed() {
  }
}
