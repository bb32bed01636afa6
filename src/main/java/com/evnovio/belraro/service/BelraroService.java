/*
 * Foreground service that keeps a notification up while a profile or the dictaphone is running.
 * onStartCommand turns a mode on from an integer command (1 profile, 2 dictaphone) and shows
 * either the profile's icon and name or the recorder title. The inner receiver, registered in
 * onCreate and removed in onDestroy, handles stop commands (3 profile, 4 dictaphone) sent as the
 * "Action.Stop.Belraro.Service" broadcast. It stops the service once neither mode remains.
 */
package com.evnovio.belraro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import app.brararen.ProfileIcons;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.models.profile.Profile;

import androidx.core.app.NotificationCompat;

import java.util.Objects;

public class BelraroService extends Service {

    public static final int COMMAND_NONE = 0;

    /**
     * Shared by onStartCommand and the stop receiver; the receiver calls stopSelf only when both
     * are false.
     */
    public boolean profileActive = false;
    public boolean dictaphoneActive = false;

    public Profile profile = null;
    public BroadcastReceiver stopReceiver = new StopServiceReceiver();

    /**
     * Broadcast intent to stop service
     */
    public class StopServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // -1 marks a missing extra, and the check below ignores such broadcasts.
            final int command = intent.getIntExtra("Commands", -1);
            describeCommand(command);

            if (action != null && action.equals("Action.Stop.Belraro.Service") && command != -1) {
                // check if need stop Profile (3) and Dictaphone (4) only
                if (command == 3) profileActive = false;
                if (command == 4) dictaphoneActive = false;

                // Example: with both modes on, command 3 clears profileActive, and because the
                // dictaphone still runs the notification switches to the recorder title; a later
                // command 4 finds both false and stops the service. Stopping only the dictaphone
                // while a profile runs leaves the profile notification as it is.
                if (dictaphoneActive) {
                    final String titleRecorder = getString(R.string.service_title_recorder);
                    showForegroundNotification(R.drawable.svg_logo_small, titleRecorder);
                } else if (!profileActive) {
                    stopSelf();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("Action.Stop.Belraro.Service");
        registerReceiver(stopReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stopReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Commands 3 and 4 are not handled here; any value other than 1 or 2 just shows the
        // notification again for the current state.
        final int command = intent.getIntExtra("Commands", -1);

        // 1 = start profile
        if (command == 1) {
            profileActive = true;
            // Command 1 needs a profile extra; if it is missing, requireNonNull throws
            // NullPointerException.
            profile = Objects.requireNonNull(intent.getParcelableExtra("key_intent_profile"));
        }
        // 2 = start dictaphone
        if (command == 2) dictaphoneActive = true;


        // Default Logo
        int iconRes = R.drawable.svg_logo_small;
        String title = getString(R.string.service_title_recorder);


        // A running profile takes priority over the dictaphone for the notification content, even
        // when the dictaphone was started later.
        if (profileActive) {
            iconRes = ProfileIcons.getIconRes(profile.getImageNumber(), true);
            title = profile.getName();
        }

        // Show notification Start foreground Service
        showForegroundNotification(iconRes, title);

        return START_NOT_STICKY;
    }


    public final void showForegroundNotification(int iconRes, String title) {

        String packageName = getPackageName();
        RemoteViews smallViews = new RemoteViews(packageName, R.layout.belraro_notification);
        smallViews.setImageViewResource(R.id.iv_notification_large, iconRes);
        smallViews.setTextViewText(R.id.tv_notification_profile_title, getText(R.string.app_name));
        smallViews.setTextViewText(R.id.tv_notification_description_title, title);


        Intent openIntent = new Intent(this, MainActivity.class);
        // True only when the dictaphone runs without a profile.
        openIntent.putExtra("Service Dictaphone", dictaphoneActive && !profileActive);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extra reflects the latest state.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                openIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final String channelId = "Belraro Petralex Channel ID";
        String name = getResources().getString(R.string.app_name);

        // Channels exist only from Android O; creating a channel whose ID already exists does not
        // add a second one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.svg_logo_small);
        builder.setContentIntent(pendingIntent);
        builder.setCustomContentView(smallViews);
        // The fixed ID makes each call replace the one ongoing notification instead of posting
        // another.
        startForeground(1728, builder.build());
    }


    public final String describeCommand(int command) {

        switch (command) {
            case 1: {
                return "START_PROFILE";
            }
            case 2: {
                return "START_DICTAPHONE";
            }
            case 3: {
                return "STOP_PROFILE";
            }
            case 4: {
                return "STOP_DICTAPHONE";
            }
            default: {
                return "UNKNOWN";
            }
        }
    }
}
