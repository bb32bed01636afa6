/*
 * Shows a promo page with three tappable views, each wired to a PromoFacebookClickListener with
 * action code 0, 1 or 2. Codes 0 and 2 report their own event name to both analytics services and
 * then open the product's social page through goToURL. Code 1 reports its event and starts a
 * feedback email with the owner's context. Views are found through findViewCache, whose entries
 * onDestroyView drops.
 */
package promo;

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


public final class PromoFacebookFragment extends Fragment {

    /**
     * Raw map from view id to View, created on first lookup.
     */
    public HashMap viewCache;

    public static final int DEFAULT_ACTION = 0;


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
            // Without this, lookups after a view is recreated would return views from the
            // destroyed layout.
            this.viewCache.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo_post_facebook, container, false);
    }

    /**
     * By the time onViewCreated runs, getView() returns the inflated layout, so findViewCache can
     * resolve the three views.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ImageView) findViewCache(R.id.iv_post)).setOnClickListener(new PromoFacebookClickListener(0, this));
        ((ImageView) findViewCache(R.id.iv_send)).setOnClickListener(new PromoFacebookClickListener(1, this));
        ((Button) findViewCache(R.id.btn_post)).setOnClickListener(new PromoFacebookClickListener(2, this));
    }

    /**
     * owner is typed Object and cast to PromoFacebookFragment in every branch, so any other owner
     * throws ClassCastException when clicked.
     */
    public static final class PromoFacebookClickListener implements View.OnClickListener {

        public final int action;
        public final Object owner;

        public PromoFacebookClickListener(int action, Object owner) {
            this.action = action;
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            // The post image (code 0) and the post button (code 2) do the same thing under
            // different event names.
            if (action == 0) {
                YandexMetrica.reportEvent("PROMO_POST_FACEBOOK");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_FACEBOOK", null);
                ((PromoFacebookFragment) this.owner).goToURL("http://www.facebook.com/sampleproduct");
            } else if (action == 1) {
                YandexMetrica.reportEvent("PROMO_POST_FACEBOOK_MAIL");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_FACEBOOK_MAIL", null);
                // The two numeric arguments are passed through unchanged to
                // AppUtils.sendFeedbackEmail.
                AppUtils.sendFeedbackEmail(((PromoFacebookFragment) this.owner).requireContext(), -1, 1);
            } else if (action == 2) {
                YandexMetrica.reportEvent("PROMO_POST_FACEBOOK_BUTTON");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("PROMO_POST_FACEBOOK_BUTTON", null);
                ((PromoFacebookFragment) this.owner).goToURL("http://www.facebook.com/sampleproduct");
            } else {
                // A code other than 0, 1 or 2 ends here with a NullPointerException.
                throw null;
            }
        }
    }

    /**
     * Lets the system choose an app, such as a browser, for the ACTION_VIEW intent.
     */
    public void goToURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
