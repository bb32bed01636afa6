/*
 * Checks three ways the app answers outside requests or sends the user elsewhere. A profiles
 * broadcast gets a reply sent to the component the request names, carrying the saved profiles as
 * JSON. The "our apps" rows open an installed app or its store page. The guide and help rows open
 * pages in the web screen. Robolectric only records activity starts, so each screen is built by
 * hand from the intent that `started()` returns, using the `idle`, `openSettingsTab` and `started`
 * helpers shared from `SettingsTabTest`.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import app.profile.ProfileStore;
import app.ui.ourapps.OurAppsActivity;

import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.activities.web.WebViewActivity;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.service.RequestProfilesBroadcastReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfilesAppsWebTest {

    @Test
    public void profilesBroadcastAnswersTheAskingAppWithEverySavedProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two profiles get names that can be searched for in the JSON reply. The store may
        // already hold other profiles, so the reply's length is later compared with the store's
        // size, not with two.
        Profile first = Profile.getDefaultProfile35();
        first.setName("Kitchen");
        Profile second = Profile.getDefaultProfile55();
        second.setName("Street");
        ProfileStore.instance.saveProfile(first);
        ProfileStore.instance.saveProfile(second);

        // The request names the receiver explicitly and carries the asking package and class under
        // these extra keys. The reply is expected to go to exactly that package and class.
        Intent ask = new Intent().setComponent(new ComponentName(app, RequestProfilesBroadcastReceiver.class))
                .putExtra("Key Package Name", "com.other.app").putExtra("Key Class Name", "com.other.app.ProfilesReceiver");
        app.sendBroadcast(ask);
        // The broadcast is delivered on the main looper, so idling lets the receiver run before
        // the sent intents are read.
        idle();

        Intent answer = null;
        // The recorded broadcasts include the request itself, which targets this app's package and
        // so is not matched. If several intents target the asking package, the last one wins.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null && "com.other.app".equals(sent.getComponent().getPackageName())) answer = sent;
        }
        assertEquals("com.other.app.ProfilesReceiver", answer.getComponent().getClassName());
        assertTrue(answer.getBooleanExtra("Key Subscription", false));
        // The profile list travels as a single JSON array string extra, not as parcelled objects.
        JSONArray profiles = new JSONArray(answer.getStringExtra("Key List Profiles"));
        assertEquals(ProfileStore.instance.getProfiles().size(), profiles.length());
        assertTrue(profiles.toString().contains("Kitchen") && profiles.toString().contains("Street"));
    }

    @Test
    public void profilesBroadcastWithoutAReceiverToAnswerSendsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, RequestProfilesBroadcastReceiver.class))
                .putExtra("Key Package Name", "com.other.app"));
        idle();
        // With no class name in the request, the receiver has no component to reply to, so the
        // request is the only recorded broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void ourAppsOpenTheInstalledAppOrItsStorePage() throws Exception {
        openSettingsTab().findViewById(R.id.layout_our_apps).performClick();
        idle();
        // The row click only records an intent; the activity is then built from it and set up so
        // its rows can be clicked.
        Activity ours = Robolectric.buildActivity(OurAppsActivity.class, started()).setup().get();

        ours.findViewById(R.id.layout_video).performClick();
        // The package manager knows nothing of the video app yet, so its row falls back to a view
        // intent for the store page. That intent needs a new-task flag to be started.
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evnovio.petralexvideo", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the music app is installed: its own launcher screen opens
        ComponentName music = new ComponentName("com.evnovio.petralexmusic", "com.evnovio.petralexmusic.Main");
        // Registering the component with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for that package. The row then opens the app itself instead of its store
        // page.
        shadowOf(ours.getPackageManager()).addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ours.getPackageManager()).addIntentFilterForActivity(music, launcher);
        ours.findViewById(R.id.layout_music).performClick();
        Intent opened = started();
        assertEquals(music, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void guideAndHelpRowsOpenTheirPagesInTheWebScreen() throws Exception {
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.layout_guide).performClick();
        idle();
        // The guide page's address comes from a string resource, so the check reads the same
        // resource instead of a literal.
        Activity guide = Robolectric.buildActivity(WebViewActivity.class, started()).setup().get();
        WebView web = guide.findViewById(R.id.webView);
        assertEquals(guide.getString(R.string.app_guide_site), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // links open in the same view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://guide.example/page2"));
        assertEquals("https://guide.example/page2", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.layout_help).performClick();
        idle();
        Activity help = Robolectric.buildActivity(WebViewActivity.class, started()).setup().get();
        assertEquals(help.getString(R.string.app_help_site), shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        // without an address the screen closes
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }
}
