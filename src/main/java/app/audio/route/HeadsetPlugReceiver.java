/*
 * Tracks wired headset plugging on Android versions below 8.1 through the router's deviceFlags.
 * Plugging in sets bit 2 for a device with a microphone or bit 1 for one without, and publishes
 * that bit's value. Unplugging clears both wired bits and, if a wired route was showing, publishes
 * A2DP (4) or nothing (0).
 */
package app.audio.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class HeadsetPlugReceiver extends BroadcastReceiver {

  public final AudioRouter router;

  public HeadsetPlugReceiver(AudioRouter router){
    this.router = router;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      return;
    }
    if (action.equals("android.intent.action.HEADSET_PLUG")) {
      // State 0 is unplugged and 1 is plugged in; any other value, including a missing extra, is
      // ignored.
      switch (intent.getIntExtra("state",-1)){
        case 0: {
          router.deviceFlags &= 0xFFFFFFFD;
          router.deviceFlags &= 0xFFFFFFFE;
          // When the published value is not wired (1 or 2), for example A2DP 4, nothing is
          // republished.
          if (router.routeLive.getValue() != 2) {
            if (router.routeLive.getValue() != 1) {
              break;
            }
          }
          if (router.deviceFlags == 0) {
            router.routeLive.setValue(0);
            break;
          }
          // With both wired bits cleared, a nonzero value can only be the A2DP bit, so 4 is
          // published.
          router.routeLive.setValue(4);
        }
        break;
        case 1: {
          int microphone = intent.getIntExtra("microphone",-1);
          // Any value other than 1, including a missing extra (-1), is treated as having no
          // microphone.
          if (microphone == 1) {
            router.deviceFlags |= 2;
            router.routeLive.setValue(2);
          }
          else {
            router.deviceFlags |= 1;
            router.routeLive.setValue(1);
          }
        }
        break;
      }
    }
  }
}
