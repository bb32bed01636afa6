package com.evnovio.belraro;

import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.about.AboutActivity;
import app.language.LanguageActivity;

import com.evnovio.belraro.gui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LanguageAboutTest {

    @Test
    public void chosenLanguageIsSavedAndTheNextScreenComesUpInIt() throws Exception {
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.layout_language).performClick();
        idle();
        Activity language = Robolectric.buildActivity(LanguageActivity.class, started()).setup().get();
        assertEquals(language.getString(R.string.tv_support_language),
                ((TextView) language.findViewById(R.id.tv_title)).getText().toString());
        ListView list = language.findViewById(R.id.lv_language);
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        language.findViewById(R.id.btn_ok).performClick();

        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("Shared Preference Language", null));
        assertTrue(language.isFinishing());
        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aboutShowsVersionYearAndDescriptionAndClosesOnClose() throws Exception {
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.layout_about).performClick();
        idle();
        Activity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
        assertEquals("Version 3.9.8", text(about, R.id.tv_version));
        assertTrue(text(about, R.id.tv_copyright).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(text(about, R.id.tv_description).startsWith(about.getString(R.string.app_name)));
        about.findViewById(R.id.btn_close).performClick();
        assertTrue(about.isFinishing());
    }

    private static String text(Activity activity, int id) {
        // the fragment's views: the toolbar has a tv_description too
        return ((TextView) activity.findViewById(R.id.container_fragment).findViewById(id)).getText().toString();
    }
}
