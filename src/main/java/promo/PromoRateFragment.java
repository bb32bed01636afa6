/*
 * Inflates the rate promo layout and wires iv_rate, iv_send and btn_rate to PromoRateClickListener
 * with action codes 0, 1 and 2. Each code first reports its own event name to both analytics
 * services and then acts on the owner fragment. Codes 0 and 2 go through openStoreListing, which
 * tries a market URI and falls back to an https store page. Code 1 starts a feedback email. Views
 * come through a lazily built id cache that onDestroyView empties.
 */
package promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.brararen.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;


/**
 * Promo page asking the user to rate the app or mail feedback. The rate icon and the rate button
 * both open the store listing (its web page when no store app is installed).
 */
public final class PromoRateFragment extends Fragment {

    /**
     * Raw map from view id to View, created by the first findViewCache call.
     */
    public HashMap viewCache;


    /**
     * Caches views by id. Returns null and caches nothing while getView() is null. A lookup that finds no
     * view stores null, which reads as a miss, so it is retried next time.
     */
    public View findViewCache(int id) {
        HashMap hashMap = this.viewCache;
        if (hashMap == null) {
            hashMap = new HashMap();
            this.viewCache = hashMap;
        }
        View view = (View) hashMap.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            // Drops views of the destroyed layout so a recreated view is looked up afresh.
            this.viewCache.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo_post_rate, container, false);
    }

    /**
     * getView() is already set here, so findViewCache finds the three views.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ImageView) findViewCache(R.id.iv_rate)).setOnClickListener(new PromoRateClickListener(0, this));
        ((ImageView) findViewCache(R.id.iv_send)).setOnClickListener(new PromoRateClickListener(1, this));
        ((Button) findViewCache(R.id.btn_rate)).setOnClickListener(new PromoRateClickListener(2, this));
    }

    /**
     * owner is typed Object and cast to PromoRateFragment on use, so any other owner throws
     * ClassCastException when clicked.
     */
    public static final class PromoRateClickListener implements View.OnClickListener {

        public final int action;
        public final Object owner;


        public PromoRateClickListener(int action, Object owner) {
            this.action = action;
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            // Codes 0 and 2 differ only in the event name they report.
            if (action == 0) {
                YandexMetrica.reportEvent("PROMO_POST_RATE");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_RATE", null);
                PromoRateFragment.openStoreListing((PromoRateFragment) this.owner);
            } else if (action == 1) {
                YandexMetrica.reportEvent("PROMO_POST_RATE_MAIL");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_RATE_MAIL", null);
                // The two numeric arguments are passed through unchanged to
                // AppUtils.sendFeedbackEmail.
                AppUtils.sendFeedbackEmail(((PromoRateFragment) this.owner).requireContext(), -1, 1);
            } else if (action == 2) {
                YandexMetrica.reportEvent("PROMO_POST_RATE_BUTTON");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_RATE_BUTTON", null);
                PromoRateFragment.openStoreListing((PromoRateFragment) this.owner);
            } else {
                // A code other than 0, 1 or 2 ends here with a NullPointerException.
                throw null;
            }
        }
    }

    /**
     * Both the store URI and the https fallback carry the app's own package name as the id, so the
     * listing shown is for this app.
     */
    public static void openStoreListing(PromoRateFragment promoRateFragment) {
        Context context = promoRateFragment.requireContext();
        // %1$s takes the first format argument, the package name from the fragment's context.
        String format = String.format("market://details?id=%1$s", context.getPackageName());
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market
            // scheme; the catch below handles that case.
            promoRateFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(format)));
        } catch (ActivityNotFoundException e) {
            // No store app: the listing opens as a web page instead.
            promoRateFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
