package com.evnovio.belraro.gui.activities.splash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.billing.SubscriptionViewModel;
import app.reminder.ReminderScheduler;
import app.ui.binding.ProgressBinding;
import app.permission.ui.LocalizedActivity;
import app.hearing.aid.ui.screens.splash.SplashNavigation;
import app.recording.CoroutineUtils;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.service.AlarmBroadcastReceiverAlways;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

//Активити Заставка
public final class SplashActivity extends LocalizedActivity {

    public ProgressBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model comes from this activity's ViewModelProvider, so it is scoped to the
        // activity and survives configuration changes.
        SubscriptionViewModel subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);

        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_splash, null, false);
        // Id of the view being looked up, reported if it is missing
        int missingId = R.id.gl_top;
        // The lookups are nested, and missingId is moved forward before each one, so the error
        // below names the first view not found; for example, if gl_top exists but progress_bar
        // does not, missingId is progress_bar when the chain falls through.
        Guideline guideline = (Guideline) view.findViewById(R.id.gl_top);
        if (guideline != null) {
            missingId = R.id.progress_bar;
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                missingId = R.id.tv_copyright;
                TextView copyrightText = (TextView) view.findViewById(R.id.tv_copyright);
                if (copyrightText != null) {
                    binding = new ProgressBinding((ConstraintLayout) view, guideline, progressBar, copyrightText);

                    TextView messageText = binding.messageText;
                    messageText.setText(getString(R.string.settings_about_app_copyright, Calendar.getInstance().get(Calendar.YEAR)));

                    setContentView(binding.rootLayout);

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext());
                    pref.edit().putInt("Shared Preference Number Registration", 0).apply();

                    //Восстанавливаем ALARM при загрузке заставки
                    ReminderScheduler scheduler = ReminderScheduler.INSTANCE;
                    ReminderScheduler.enabled = true;
                    scheduler.scheduleAlarm();    //Стартуем АлармМенеджер
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Adding 604,800,000 ms (60*60*24*7*1000, one week) puts the first firing one
                    // week after now.
                    calendar.add(Calendar.MILLISECOND, 60 * 60 * 24 * 7 * 1000);

                    Intent intent = new Intent(ExtApplication.getAppContext(), AlarmBroadcastReceiverAlways.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ExtApplication.getAppContext(), 0, intent, 0);
                    AlarmManager alarmManager = ReminderScheduler.alarmManager;
                    Intrinsics.checkNotNull(alarmManager);
                    // Cancelling the matching PendingIntent first replaces any alarm registered on
                    // an earlier launch instead of adding a second one.
                    alarmManager.cancel(pendingIntent);
                    // RTC uses wall-clock time and does not wake the device; the alarm then
                    // repeats every week.
                    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60 * 60 * 24 * 7 * 1000, pendingIntent);

                    // Navigation away from the splash starts only when subscriptionReady emits. The
                    // observer is bound to this activity's lifecycle.
                    subscriptionViewModel.subscriptionReady.observe(this, new Observer() {
                        @Override
                        public void onChanged(Object t) {
                            // The coroutine runs in GlobalScope, so it is not cancelled with the
                            // activity; each value delivered while the activity is active launches
                            // another navigation.
                            CoroutineUtils.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), null, new SplashNavigation(SplashActivity.this, null), 2, null);
                        }
                    });
                    return;
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
