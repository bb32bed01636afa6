package com.evnovio.belraro.gui.extended;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import app.audio.route.AudioRouter;
import app.billing.SubscriptionState;
import app.profile.ProfileStore;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Locale;

/**
 * Application subclass that publishes itself through the static instance once its base context is
 * attached, so getAppContext and getColor2 throw NullPointerException if called before that (a
 * host may build the manifest's receivers before onCreate).
 */
public class ExtApplication extends Application {

    public SubscriptionState subscriptionState;
    @SuppressLint("StaticFieldLeak")
    public static ExtApplication instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Runs before onCreate, so preferences are read through base, not this. Setting the layout
     * direction as well lets right-to-left languages mirror layouts.
     */
    @Override
    public void attachBaseContext(Context base) {
        // apply the saved language, falling back to the current locale
        String language = PreferenceManager.getDefaultSharedPreferences(base)
                .getString("Shared Preference Language", null);
        Locale locale;
        if (language == null) {
            locale = base.getResources().getConfiguration().locale;
        } else {
            locale = new Locale(language);
        }
        // Also changes the JVM default, which drives locale-dependent formatting of numbers and
        // dates outside Android resources.
        Locale.setDefault(locale);
        Configuration configuration = base.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Resources resolved through the application come from this wrapped context, so they use
        // the chosen locale.
        super.attachBaseContext(base.createConfigurationContext(configuration));
        instance = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-apply the saved language, falling back to the current locale
        String language = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("Shared Preference Language", null);
        Locale locale;
        if (language == null) {
            locale = getResources().getConfiguration().locale;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything calls getAppContext.
        instance = this;
        subscriptionState = SubscriptionState.INSTANCE;
        // make ProfileStore as single instance
        ProfileStore profileStore = ProfileStore.instance;
        // make AudioRouter as single instance
        AudioRouter audioRouter = AudioRouter.instance;
        // Yandex Metrics
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder
                ("YOUR_YANDEX_METRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking( this );

    }



    public static int getColor2( int id ) {
        // getColor(int, Theme) exists from API 23; earlier releases only have the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return getAppContext().getResources().getColor(id, null);
        } else {
            return getAppContext().getResources().getColor(id);
        }
    }

}
