/*
 * Keeps the router's device maps and route values in step with the system's audio device
 * callbacks. On add, it stores each mapped device under its route value and raises the router's
 * output and input routes if the new route ranks higher. On remove, it drops the entries for the
 * removed routes and recomputes both routes from what is left. Both paths finish by publishing the
 * output route, translated by AudioRouter.toRoute, to the router's live data.
 */
package app.audio.route;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public class AudioDeviceListener extends AudioDeviceCallback {
  public final AudioRouter router;

  public AudioDeviceListener(AudioRouter router) {
    this.router = router;
  }

  @Override
  public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    int outputRoute = router.outputRouteValue;
    int inputRoute = router.inputRouteValue;
    for (AudioDeviceInfo device:addedDevices) {
      // SparseIntArray.get returns 0 for a type missing from the map, so the route != 0 test skips
      // unmapped devices.
      int route = router.typeMap.get(device.getType());
      if (route != 0) {
        if (device.isSink()) {
          // Unlike inputs, a later output device of the same route simply replaces the stored one.
          router.outputDevices.put(route,device);
          // Adding only ever raises the route: with A2DP (5) active, adding wired headphones (3)
          // keeps 5.
          if (route > outputRoute) {
            outputRoute = route;
          }
        }
        if (device.isSource()) {
          // keep the device with the lowest id for each input route
          AudioDeviceInfo storedDevice = router.inputDevices.get(route);
          if (storedDevice == null || device.getId() < storedDevice.getId()) {
            router.inputDevices.put(route,device);
            if (route > inputRoute) {
              inputRoute = route;
            }
          }
        }
      }
    }
    router.outputRouteValue = outputRoute;
    router.inputRouteValue = inputRoute;
    router.routeLive.setValue(AudioRouter.toRoute(router,outputRoute));
  }

  @Override
  public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    for (AudioDeviceInfo device : removedDevices) {
      int route = router.typeMap.get(device.getType());
      if (route != 0) {
        if (device.isSink()) {
          router.outputDevices.remove(route);
        }
        if (device.isSource()) {
          router.inputDevices.remove(route);
        }
      }
    }
    // Recomputed from the remaining keys, because the removed route may have been the highest one;
    // an empty map gives -1.
    router.outputRouteValue = AudioRouter.highestRoute(router,router.outputDevices);
    router.inputRouteValue = AudioRouter.highestRoute(router,router.inputDevices);
    router.routeLive.setValue(AudioRouter.toRoute(router,router.outputRouteValue));
  }
}
