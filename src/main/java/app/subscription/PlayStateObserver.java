/*
 * Keeps one premium page's play/pause button in step with an Integer naming the page whose demo
 * sound plays, or null when none does. A value equal to pageIndex shows the pause icon and reports
 * a PREMIUM_DEMO_PLAY event. Any other value, null included, shows the play icon.
 */
package app.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.evnovio.belraro.R;
import com.yandex.metrica.YandexMetrica;

import belraro.analytics.SubscriptionTracker;
import androidx.core.os.BundleKt;

import androidx.lifecycle.Observer;

public final class PlayStateObserver<T> implements Observer {
    public final int pageIndex;
    public final PremiumPageFragment fragment;

    public PlayStateObserver(int pageIndex, PremiumPageFragment fragment) {
        this.pageIndex = pageIndex;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        // A value that is not an Integer throws ClassCastException here.
        Integer selectedSound = (Integer) o;
        if (selectedSound == null || selectedSound.intValue() != this.pageIndex) {
            View view = this.fragment.getView();
            if (view != null) {
                ImageButton imageButton = view.findViewById(R.id.btn_play_pause);
                if (imageButton != null) {
                    imageButton.setImageResource(R.drawable.svg_premium_play);
                    return;
                }
                return;
            }
            return;
        }
        // The event below is still reported when the fragment has no view and the icon cannot
        // change.
        View view = this.fragment.getView();
        if (view != null) {
            ImageButton imageButton = view.findViewById(R.id.btn_play_pause);
            if (imageButton != null) {
                imageButton.setImageResource(R.drawable.svg_premium_pause);
            }
        }
        SubscriptionTracker tracker = SubscriptionTracker.INSTANCE;
        int pageIndex = selectedSound.intValue();

        // The same event goes to YandexMetrica as a JSON string and to the tracker's analytics as
        // a Bundle, both with the Reason from reasonKey for this page. It fires on each emission
        // equal to pageIndex.
        YandexMetrica.reportEvent("PREMIUM_DEMO_PLAY", "{\"Reason\":\"" + tracker.reasonKey(Integer.valueOf(pageIndex)) + "\"}");
        Bundle bundle = BundleKt.bundleOf(new kotlin.Pair<>("Reason", tracker.reasonKey(pageIndex)));
        tracker.getAnalytics().logEvent("PREMIUM_DEMO_PLAY", bundle);
    }
}
