/*
 * Answers a broadcast from another app by sending the stored profile list, serialized to JSON with
 * Gson, back to the component named in the request's extras.
 */
package com.evnovio.belraro.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.profile.ProfileStore;

import com.google.gson.GsonBuilder;

/**
 * Request Profiles from other application
 */
public final class RequestProfilesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = null;
        String className = null;


        if (intent.getExtras() != null) {
            packageName = intent.getExtras().getString("Key Package Name");
        }


        if (intent.getExtras() != null) {
            className = intent.getExtras().getString("Key Class Name");
        }


        // Both package and class names must be non-null and non-empty; otherwise the request is
        // dropped with no reply.
        if (packageName != null && !(packageName.length() == 0) && className != null && !(className.length() == 0)) {

            String json = new GsonBuilder().create().toJson(ProfileStore.instance.getProfiles());

            Intent profilesIntent = new Intent();
            profilesIntent.setComponent(new ComponentName(packageName, className));
            profilesIntent.putExtra("Key Subscription", true);
            profilesIntent.putExtra("Key List Profiles", json);
            // Lets the explicit broadcast reach the target even while its package is in the
            // stopped state.
            profilesIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            context.sendBroadcast(profilesIntent);
        }
    }
}
