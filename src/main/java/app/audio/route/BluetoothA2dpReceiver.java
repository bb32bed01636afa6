/*
 * Tracks A2DP connection changes on Android versions below 8.1. A connection sets the A2DP bit (4)
 * in the router's deviceFlags and publishes 4. A disconnection clears the bit and, if 4 was being
 * shown, falls back to whatever wired state remains.
 */
package app.audio.route;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BluetoothA2dpReceiver extends BroadcastReceiver {

  public final AudioRouter router;

  public BluetoothA2dpReceiver(AudioRouter router){
    this.router = router;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      return;
    }
    if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
      // A missing extra yields -1, which matches neither case.
      switch (intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1)) {
        case BluetoothProfile.STATE_CONNECTED:
          router.deviceFlags |= 0x4;
          router.routeLive.setValue(4);
          break;
        case BluetoothProfile.STATE_DISCONNECTED:
          // Clears only bit 4, keeping the wired bits.
          router.deviceFlags &= 0xFFFFFFFB;
          if (router.routeLive.getValue() == 4) {
            // Only flag values 0, 1 and 2 change the published value; for example, 3 (both wired
            // bits) leaves 4 in place.
            if (router.deviceFlags == 0) {
              router.routeLive.setValue(0);
              break;
            } else if (router.deviceFlags == 1) {
              router.routeLive.setValue(1);
              break;
            } else if (router.deviceFlags == 2) {
              router.routeLive.setValue(2);
              break;
            }
          }
      }
    }
  }
}
