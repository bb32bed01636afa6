package com.evnovio.belraro.gui.activities.settings.my_profiles;

import android.content.Intent;
import android.os.Bundle;

import app.permission.ui.ToolbarActivity;
import app.profiles.ui.LowLimitsTabsFragment;
import app.profiles.ui.ProfileEditFragment;
import app.profiles.ui.ProfilesFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.settings.belraro.BelraroActivity;

//Активити Мои Профили
public class MyProfilesActivity extends ToolbarActivity implements ProfilesFragment.ProfilesListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_profiles);
        super.onCreate(savedInstanceState);
        showFragment(new ProfilesFragment(), false);
    }

    @Override
    public void onCloseRequested() {
        //Просто закрываем активити
        finish();
    }

    @Override
    public void onLowLimitsRequested() {
        showFragment(new LowLimitsTabsFragment(), true);
    }

    @Override
    public void onNoProfilesLeft() {
        // Result code 17908 marks a delete request. The caller must compare against this exact
        // value to tell it apart from other closes.
        setResult(17908);
        finish();
    }

    @Override
    public void onRenameRequested() {
        showFragment(new ProfileEditFragment(), true);
    }

    @Override
    public void onFineTuneRequested(String profileUuid) {
        // Opens the belraro test for the profile under "profile_uuid", the key
        // BelraroActivity reads. It is started without a result request, so its OK or CANCELED
        // result does not come back here.
        Intent intent = new Intent(this, BelraroActivity.class);
        intent.putExtra("profile_uuid", profileUuid);
        startActivity(intent);
    }
}
