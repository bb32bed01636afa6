/*
 * Shows a BannerFragment in the banner layout with a tinted status bar, and ignores back presses
 * so the user can't leave this screen with the back button.
 */
package com.evnovio.belraro.gui.activities.banner.main;

import android.os.Bundle;
import android.view.Window;

import app.permission.ui.LocalizedActivity;
import app.banner.BannerFragment;

import com.evnovio.belraro.R;

public final class BannerActivity extends LocalizedActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_banner);
    Window window = this.getWindow();
    window.setStatusBarColor(this.getResources().getColor(R.color.colorStatusBar));
    this.showFragment(new BannerFragment(), false);
  }

  // Back navigation is disabled on this screen
  @Override
  public void onBackPressed() {

  }
}
