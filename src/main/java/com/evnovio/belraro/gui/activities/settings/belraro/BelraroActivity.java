package com.evnovio.belraro.gui.activities.settings.belraro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.profile.ProfileStore;
import app.permission.ui.ToolbarActivity;
import app.hearing.belraro.BelraroHelperFragment;
import app.hearing.belraro.BelraroTestFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.ndk.MediaManager;

import java.util.List;

/**
 * Hosts the belraro test for one profile. It finishes with RESULT_OK when the test reports ready
 * and RESULT_CANCELED when the test is aborted.
 */
public class BelraroActivity extends ToolbarActivity implements BelraroHelperFragment.HelperFinishListener, BelraroTestFragment.BelraroTestListener {
    @Override
    public void onHelperFinished() {
        //Скрываем подсказку
        findViewById(R.id.help_container).setVisibility(View.GONE);
        //Проходим по текущем фрагментам
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        // One transaction collects the change for the helper fragment while the test fragment
        // moves to its next circle. commit() is called only once, after the loop has finished.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BelraroHelperFragment)
                transaction.remove(fragment);
            if (fragment instanceof BelraroTestFragment)
                ((BelraroTestFragment) fragment).showNextCircle();
        }
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_belraro);
        super.onCreate(savedInstanceState);

        // The effect profile and the recorder are stopped first, and only then are media resources
        // released. The test fragment is created after all three.
        MediaManager.INSTANCE.getBelraroEffect().stopProfile();
        MediaManager.INSTANCE.getBelraroRecorder().stopRecorder();
        MediaManager.INSTANCE.releaseResources();

        //Получаем аргументы, id профиля
        Bundle extras = getIntent().getExtras();
        // The starter must put the profile id under "profile_uuid". MyProfilesActivity uses this
        // same key.
        String profileUuid = extras.getString("profile_uuid");

        BelraroTestFragment fragment;
        // A profile whose belraro flag is set goes straight to the test with true. Otherwise the
        // helper is shown in help_container first and the test gets false.
        if (ProfileStore.instance.getProfile(profileUuid).getFlagBelraro()) {
            fragment = BelraroTestFragment.newInstance(profileUuid, true);
        } else {
            //Показываем подсказку
            findViewById(R.id.help_container).setVisibility(View.VISIBLE);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.help_container, new BelraroHelperFragment(), null);
            transaction.commit();

            //Создаем фрагмент тестирования
            fragment = BelraroTestFragment.newInstance(profileUuid, false);
        }

        showFragment(fragment, false);
    }

    @Override
    public void onTestReady() {
        //Тестирование завершено с положительным исходом
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onTestAbort() {
        //Тестирование прервано
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
