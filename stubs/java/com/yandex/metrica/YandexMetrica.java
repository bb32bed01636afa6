/*
 * Stand-in for Yandex AppMetrica (com.yandex.metrica), which no registry here serves. It has only
 * the calls the app makes, and sends nothing anywhere: events are written to the log.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activated with key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void reportEvent(String eventName, String eventJson) {
        Log.i(TAG, eventName + " " + eventJson);
    }
}
