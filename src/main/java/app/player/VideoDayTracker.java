/*
 * Keeps a last-video-day value in the default shared preferences. It is read once when the
 * singleton is built, and recordVideoDay raises it from 0 to 1 only after videoWatched is set.
 */
package app.player;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnovio.belraro.gui.extended.ExtApplication;

public class VideoDayTracker {

    public int lastVideoDay;
    public boolean videoWatched = false;
    public SharedPreferences prefs = PreferenceManager.
            getDefaultSharedPreferences(ExtApplication.getAppContext());

    public static VideoDayTracker instance = new VideoDayTracker();

    public VideoDayTracker() {
        lastVideoDay = prefs.getInt("LAST_VIDEO_DAY", 0);
    }

    public final void recordVideoDay() {
        // Once lastVideoDay is nonzero nothing is written, so the key is stored at most once.
        if(videoWatched && lastVideoDay==0) {
            lastVideoDay = 1;
            prefs.edit().putInt("LAST_VIDEO_DAY", lastVideoDay).apply();
        }
    }
}
