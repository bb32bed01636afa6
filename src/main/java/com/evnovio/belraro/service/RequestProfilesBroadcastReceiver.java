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

        String pName = null;
        String cName = null;


        if (intent.getExtras() != null) {
            pName = intent.getExtras().getString("Key Package Name");
        }


        if (intent.getExtras() != null) {
            cName = intent.getExtras().getString("Key Class Name");
        }


        if (pName != null && !(pName.length() == 0) && cName != null && !(cName.length() == 0)) {

            String json = new GsonBuilder().create().toJson(ProfileStore.instance.getProfiles());

            Intent profilesIntent = new Intent();
            profilesIntent.setComponent(new ComponentName(pName, cName));
            profilesIntent.putExtra("Key Subscription", true);
            profilesIntent.putExtra("Key List Profiles", json);
            profilesIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            context.sendBroadcast(profilesIntent);
        }
    }
}
