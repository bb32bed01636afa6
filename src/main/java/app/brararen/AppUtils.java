/*
 * Static helpers used across the app. Most of them reach resources and preferences through
 * ExtApplication's application context rather than a passed-in one. sendFeedbackEmail is the
 * exception: it uses the caller's context to start an activity. The helpers map tested ears to an
 * index, keep a per-install identifier, locate a private directory, resolve drawables and view ids
 * by name, and build a feedback email.
 */
package app.brararen;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AppUtils
{
    /**
     * ONLY_LEFT gives 0 and ONLY_RIGHT gives 1; every other value, null included, falls through to
     * 2.
     */
    public static int getEarsIndex( Profile.TestedEars testedEars)
    {
        return testedEars == Profile.TestedEars.ONLY_LEFT ? 0 :
                testedEars == Profile.TestedEars.ONLY_RIGHT ? 1 : 2;
    }


    // Number of test frequencies: 8
    public static final double[] FREQUENCIES_HZ =
            {
                    125, 250, 500, 1000, 2000, 3000, 4000, 8000
            };

    /**
     * The identifier is made once per install: the first call finds nothing stored, generates a
     * random UUID and saves it with apply(), and later calls read the same string back from the
     * default shared preferences.
     */
    public static String getAppUid()
    {
        Context context = ExtApplication.getAppContext();
        SharedPreferences devicePrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String appUid = devicePrefs.getString("Shared Preference App Uid", null);

        if (appUid == null)
        {
            appUid = UUID.randomUUID().toString();
            devicePrefs.edit().putString("Shared Preference App Uid", appUid).apply();
        }

        return appUid;
    }


    public static String getCacheDirPath()
    {
        ContextWrapper cw = new ContextWrapper(ExtApplication.getAppContext());
        // getDir creates the directory when it is absent, in app-private internal storage with an
        // "app_" prefix, not in the system cache directory.
        File cacheDir = cw.getDir("belraro", Context.MODE_PRIVATE);
        return cacheDir.toString();
    }


    /**
     * Builds the drawable name at run time, so index 3 resolves svg_profile_a_3; getIdentifier
     * returns 0 for an unknown name, which becomes an IllegalArgumentException.
     */
    public static int getProfileIconRes(int index)
    {
        Context context = ExtApplication.getAppContext();
        String resourceName = "svg_profile_a_" + index;
        int res = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        if (res == 0)
        {
            throw new IllegalArgumentException("No resource drawable found with name " + resourceName);
        }
        else
        {
            return res;
        }
    }


    public static int getViewIdByName(String resourceName)
    {
        Context context = ExtApplication.getAppContext();
        int res = context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
        if (res == 0)
        {
            throw new IllegalArgumentException("No view found with name " + resourceName);
        }
        else
        {
            return res;
        }
    }


    public static void sendFeedbackEmail(Context context, int rate, int mode)
    {
        // A rate of zero or below adds nothing; rate 4 prefixes "rate = 4" and a blank line.
        String rateMessage = rate > 0 ? "rate = " + rate + "\n\n" : "";
        String email = context.getString(R.string.email_feedback);
        String subjectStd = context.getString(R.string.feedback_subject, context.getString(R.string.app_name));
        String subject = (mode == 1) ? context.getString(R.string.tv_promo_free_month) : subjectStd;
        String messageTemplate = context.getString(R.string.feedback_extra_text);

        Intent email_intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto URI limits handlers to email apps; recipient, subject
        // and body travel in the extras.
        email_intent.setData(Uri.parse("mailto:"));

        email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body template gets five arguments in order: OS release, an app version string,
        // brand, model and manufacturer.
        email_intent.putExtra(Intent.EXTRA_TEXT, rateMessage +
                String.format(Locale.getDefault(), messageTemplate, android.os.Build.VERSION.RELEASE, "3.9.8",
                        android.os.Build.BRAND, android.os.Build.MODEL, android.os.Build.MANUFACTURER));
        context.startActivity(Intent.createChooser(email_intent, context.getString(R.string.feedback_choose_email_client)));
    }

}
