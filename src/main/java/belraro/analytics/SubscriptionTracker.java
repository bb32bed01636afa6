/*
 * Sends subscription events to both YandexMetrica and Firebase Analytics, and each event carries
 * the view it came from and a reason key. The same event name and fields go to both services:
 * Yandex gets them as a hand-built JSON string and Firebase as a Bundle. reasonKey turns a numeric
 * reason into a fixed key, and getAudioDeviceName turns the audio router's route code into a
 * readable label.
 */
package belraro.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import app.audio.route.AudioRouter;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionTracker {

    public static final SubscriptionTracker INSTANCE = new SubscriptionTracker();

    public SubscriptionTracker() {
    }

    /**
     * The Firebase instance is looked up from the application context on every call rather than
     * kept in a field.
     */
    public final FirebaseAnalytics getAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
        return firebaseAnalytics;
    }

    /**
     * The reason goes through reasonKey once for each service, so reason 1 reports "super_boost"
     * in both the JSON and the Bundle.
     */
    public final void reportConfirm(PaywallSource view, Integer reason) {
        Intrinsics.checkNotNullParameter(view, "view");
        String reasonKey = reasonKey(reason);
        // Plain concatenation gives valid JSON here because enum names and the keys from reasonKey
        // contain no quote or backslash characters.
        String json = "{\"View\":\"" + view.name() + "\",\"Reason\":\"" + reasonKey + "\"}";
        YandexMetrica.reportEvent("SUBSCRIPTION_CONFIRM", json);
        String reasonKey2 = reasonKey(reason);
        Bundle bundle = new Bundle();
        bundle.putString("View", view.name());
        bundle.putString("Reason", reasonKey2);
        getAnalytics().logEvent("SUBSCRIPTION_CONFIRM", bundle);
    }

    /**
     * Sends SUBSCRIPTION_OK to the same two services with the same View and Reason fields as
     * reportConfirm.
     */
    public final void reportOk(PaywallSource view, Integer reason) {
        Intrinsics.checkNotNullParameter(view, "view");
        String reasonKey = reasonKey(null);
        String json = "{\"View\":\"" + view.name() + "\",\"Reason\":\"" + reasonKey + "\"}";
        YandexMetrica.reportEvent("SUBSCRIPTION_OK", json);
        String reasonKey2 = reasonKey(null);
        Bundle bundle = new Bundle();
        bundle.putString("View", view.name());
        bundle.putString("Reason", reasonKey2);
        getAnalytics().logEvent("SUBSCRIPTION_OK", bundle);
    }

    public final void reportCancel(PaywallSource view, Integer reason) {
        Intrinsics.checkNotNullParameter(view, "view");
        String reasonKey = reasonKey(null);
        String json = "{\"View\":\"" + view.name() + "\",\"Reason\":\"" + reasonKey + "\"}";
        YandexMetrica.reportEvent("SUBSCRIPTION_CANCEL", json);
        String reasonKey2 = reasonKey(null);
        Bundle bundle = new Bundle();
        bundle.putString("View", view.name());
        bundle.putString("Reason", reasonKey2);
        getAnalytics().logEvent("SUBSCRIPTION_CANCEL", bundle);
    }

    /**
     * Checks the reason against 0 to 8 in turn, with the null check first in each branch so a null
     * reason is never unboxed. Null, or any value outside 0 to 8 such as 9 or -1, falls through to
     * the last branch.
     */
    public final String reasonKey(Integer reason) {
        return reason != null && reason == 0 ? "noise_suppression" :
                reason != null && reason == 1 ? "super_boost" :
                        reason != null && reason == 2 ? "players" :
                                reason != null && reason == 3 ? "many_profile" :
                                        reason != null && reason == 4 ? "dictaphone" :
                                                reason != null && reason == 5 ? "fine_tuning" :
                                                        reason != null && reason == 6 ? "belraro" :
                                                                reason != null && reason == 7 ? "lessons" :
                                                                        reason != null && reason == 8 ? "lorranor" : "";
    }

    /**
     * Maps the router's route code to a label: 1 gives "Headphone", 4 gives "Bluetooth" and 8
     * gives "Bluetooth headset". A code of 0, or any code not listed such as 3, keeps "None".
     */
    public String getAudioDeviceName(){
        AudioRouter deviceManager = AudioRouter.instance;
        int route = deviceManager.getRoute();
        String routeName="None";
        switch (route) {
            case 0:
                break;
            case 1:
                routeName = "Headphone";
                break;
            case 2:
                routeName = "Headset";
                break;
            case 4:
                routeName = "Bluetooth";
                break;
            case 8:
                routeName = "Bluetooth headset";
                break;
        }
        return routeName;
    }

}
