/*
 * Tests of the language picker and the about screen reached from the settings tab. chooseLanguage
 * follows the language row to LanguageActivity and confirms a row; aboutTitle opens AboutActivity
 * and returns its title. inRussian reads the app's Russian text through a context set to the ru
 * locale, so the tests can compare a translated title without hard-coding it.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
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
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageAboutTest {

    @Test
    public void chosenLanguageIsSavedAndTheNextScreensComeUpInIt() throws Exception {
        MainActivity main = openSettingsTab();
        // Row 1 saves "ru" under the language key and finishes the picker.
        Activity language = chooseLanguage(main, 1);
        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("Shared Preference Language", null));
        assertTrue(language.isFinishing());
        String russian = inRussian(R.string.toolbar_title_about_app);
        // Makes sure a Russian translation exists, since otherwise the next assertion would pass
        // without proving anything.
        assertNotEquals(main.getString(R.string.toolbar_title_about_app), russian);
        assertEquals(russian, aboutTitle(main));

        // English again brings English back
        chooseLanguage(main, 0);
        assertEquals(main.getString(R.string.toolbar_title_about_app), aboutTitle(main));
    }

    /** Settings tab → language row → the row at index (0 English, 1 Russian) → OK. */
    private static Activity chooseLanguage(MainActivity main, int index) {
        main.findViewById(R.id.layout_language).performClick();
        idle();
        Activity language = Robolectric.buildActivity(LanguageActivity.class, started()).setup().get();
        assertEquals(language.getString(R.string.tv_support_language),
                ((TextView) language.findViewById(R.id.tv_title)).getText().toString());
        ListView list = language.findViewById(R.id.lv_language);
        // Makes the list create its rows so that getChildAt(index) returns a view.
        shadowOf(list).populateItems();
        list.getChildAt(index).performClick();
        language.findViewById(R.id.btn_ok).performClick();
        return language;
    }

    /** The title of the about screen opened from the settings tab. */
    private static String aboutTitle(MainActivity main) {
        main.findViewById(R.id.layout_about).performClick();
        idle();
        Activity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
        return ((TextView) about.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The app's values-ru text of id. */
    private static String inRussian(int id) {
        // Copies the current configuration so that only the locale changes.
        Configuration russian = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        russian.setLocale(new Locale("ru"));
        return RuntimeEnvironment.getApplication().createConfigurationContext(russian).getString(id);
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
