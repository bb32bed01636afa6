/*
 * Holds the shared audio routing state as one eagerly created instance. From Android 8.1 (O_MR1)
 * on, it ranks device types as route values and registers an AudioDeviceListener, which fills the
 * device maps and route values. Older versions instead register broadcast receivers for A2DP and
 * headset plug events, which set bits in deviceFlags and publish values to routeLive themselves.
 * Callers read or observe routeLive and ask for the device id to use for playback or recording.
 */
package app.audio.route;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseIntArray;

import com.evnovio.belraro.gui.extended.ExtApplication;

import app.profile.Settings;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class AudioRouter {

  /**
   * Created at class load, so the application context must already be available at that point.
   */
  public static AudioRouter instance = new AudioRouter();

  public Settings          settings     = Settings.instance;
  /**
   * Set only on O_MR1 and later; it stays null on older versions.
   */
  public SparseIntArray    typeMap;
  /**
   * Bits set by the receivers: 1 for a wired device without a microphone, 2 for one with a
   * microphone, 4 for A2DP.
   */
  public int               deviceFlags = 0;
  /**
   * Highest stored output route; 0 before any device is seen, -1 once every output has been
   * removed.
   */
  public int               outputRouteValue;
  public int               inputRouteValue;
  public MutableLiveData<Integer>        routeLive       = new MutableLiveData<Integer>();
  public AudioManager      audioManager;

  /**
   * Keyed by route value, so each map holds at most one device per route.
   */
  public ArrayMap<Integer, AudioDeviceInfo> outputDevices = new ArrayMap<>(8);
  public ArrayMap<Integer,AudioDeviceInfo> inputDevices       = new ArrayMap<>(8);

  public AudioRouter() {
    // Gives getRoute a value to unbox before the first device event arrives.
    routeLive.setValue(0); // set default value to live data
    outputRouteValue = 0;
    inputRouteValue = 0;
    audioManager = (AudioManager) ExtApplication.getAppContext()
      .getSystemService(Context.AUDIO_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // device types mapped to route values, a higher value takes priority
      typeMap = new SparseIntArray() {{
        append(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 1);
        append(AudioDeviceInfo.TYPE_USB_HEADSET, 2);
        append(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 3);
        append(AudioDeviceInfo.TYPE_WIRED_HEADSET, 4);
        append(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 5);
        append(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 6);
        // The built-in mic shares route 1 with the speaker; the sink and source checks in the
        // listener put the speaker only in outputDevices and the mic only in inputDevices.
        append(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1);
        append(AudioDeviceInfo.TYPE_USB_DEVICE, 7);
      }};
      AudioDeviceListener listener = new AudioDeviceListener(this);
      // A null handler delivers callbacks on the main looper, which routeLive.setValue requires.
      // Registering also reports the devices already connected as added.
      audioManager.registerAudioDeviceCallback(listener,null);
    }
    else {
      if (audioManager != null) {
        if (audioManager.isBluetoothA2dpOn()) {
          deviceFlags |= 4;
          // The older path publishes the flag value itself rather than a toRoute result.
          routeLive.setValue(4);
        }
      }
      BluetoothA2dpReceiver bluetoothReceiver = new BluetoothA2dpReceiver(this);
      IntentFilter filterBluetooth = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
      ExtApplication.getAppContext().registerReceiver(bluetoothReceiver, filterBluetooth);
      HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
      IntentFilter filterHeadset = new IntentFilter("android.intent.action.HEADSET_PLUG");
      ExtApplication.getAppContext().registerReceiver(headsetReceiver, filterHeadset);
    }
  }

  // maps a route value to the value published in the live data
  public static int toRoute(AudioRouter audioRouter,int route) {
    // For example, A2DP (5) publishes 8, wired headphones (3) publish 1, and the speaker (1) or no
    // route (-1) publishes 0.
    switch (route) {
      case 2:
      case 4:
      case 7:
        return 2;
      case 3:
        return 1;
      case 5:
      case 6:
        return 8;
      default:
        return 0;
    }
  }

  public static int highestRoute(AudioRouter audioRouter,ArrayMap map) {
    int index;
    // Scans from 7 down and stops at the first stored key. With keys 1 and 5 it returns 5; if no
    // key is found, the loop ends with index -1.
    for (index = 7; index >= 0; index--) {
      if (map.containsKey(index)) {
        break;
      }
    }
    return index;
  }

  @TargetApi(Build.VERSION_CODES.M)
  public int getOutputId() {
    // -1 (every device removed) means no route, as 0 does
    if (outputRouteValue <= 0) {
      return 0;
    }
    else if (settings.loaded) {
      // route 6 is Bluetooth SCO
      if (outputRouteValue == 6) {
        Log.d("BlueIssue","activate");
        audioManager.setBluetoothScoOn(true);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.startBluetoothSco();
        return outputDevices.get(6).getId();
      }
      // A positive outputRouteValue is always a key of outputDevices, because the listener derives
      // it from that map.
      return outputDevices.get(outputRouteValue).getId();
    }
    else if (outputRouteValue == 6) {
      AudioDeviceInfo info;
      Log.d("BlueIssue","deactivate");
      audioManager.setBluetoothScoOn(false);
      audioManager.setMode(AudioManager.MODE_NORMAL);
      audioManager.stopBluetoothSco();
      // prefer the A2DP device when leaving SCO
      info = outputDevices.get(5);
      if (info != null) {
        return info.getId();
      }
      info = outputDevices.get(outputRouteValue);
      return info.getId();
    }
    else {
      return outputDevices.get(outputRouteValue).getId();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public int getScoInputId(){
    if (inputRouteValue <= 0) {
      return 0;
    }
    else {
      // Returns the built-in mic (route 1) whenever any input route exists, whichever route ranks
      // highest.
      return inputDevices.get(1).getId();
    }
  }

  public int getRoute() {
    return routeLive.getValue().intValue();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public int getInputId() {
    if (inputRouteValue <= 0) {
      return 0;
    }
    else {
      return inputDevices.get(inputRouteValue).getId();
    }
  }

  public void observe(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
    // The observer stays registered until it is removed from routeLive, and it first receives the
    // current value.
    routeLive.observeForever(observer);
  }
}
