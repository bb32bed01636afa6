/*
 * Maps a profile icon index and an active flag to a drawable id, choosing between per-index icons
 * and three grouped icons. It also opens HeadsetMissingActivity. The four arrays are plain lookup
 * tables that getIconRes indexes directly.
 */
package app.brararen;

import android.content.Context;
import android.content.Intent;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.common.headsetMissing.HeadsetMissingActivity;

public final class ProfileIcons
{
    /**
     * ICONS_A and ICONS_D are parallel: the same index names the same icon in its _a and _d form,
     * sixteen entries each.
     */
    public static final Integer[] ICONS_A =
    {
            R.drawable.svg_profile_a_0,
            R.drawable.svg_profile_a_1,
            R.drawable.svg_profile_a_2,
            R.drawable.svg_profile_a_3,
            R.drawable.svg_profile_a_4,
            R.drawable.svg_profile_a_5,
            R.drawable.svg_profile_a_6,
            R.drawable.svg_profile_a_7,
            R.drawable.svg_profile_a_8,
            R.drawable.svg_profile_a_9,
            R.drawable.svg_profile_a_10,
            R.drawable.svg_profile_a_11,
            R.drawable.svg_profile_a_12,
            R.drawable.svg_profile_a_13,
            R.drawable.svg_profile_a_14,
            R.drawable.svg_profile_a_15
    };
    public static final Integer[] ICONS_D =
    {
            R.drawable.svg_profile_d_0,
            R.drawable.svg_profile_d_1,
            R.drawable.svg_profile_d_2,
            R.drawable.svg_profile_d_3,
            R.drawable.svg_profile_d_4,
            R.drawable.svg_profile_d_5,
            R.drawable.svg_profile_d_6,
            R.drawable.svg_profile_d_7,
            R.drawable.svg_profile_d_8,
            R.drawable.svg_profile_d_9,
            R.drawable.svg_profile_d_10,
            R.drawable.svg_profile_d_11,
            R.drawable.svg_profile_d_12,
            R.drawable.svg_profile_d_13,
            R.drawable.svg_profile_d_14,
            R.drawable.svg_profile_d_15
    };
    /**
     * Three grouped icons per set. For example, 101 % 100 = 1 selects svg_profile_35_54_a when
     * active and svg_profile_35_54_d otherwise.
     */
    public static final Integer[] ICONS_35_A =
    {
            R.drawable.svg_profile_35_a,
            R.drawable.svg_profile_35_54_a,
            R.drawable.svg_profile_55_a
    };
    public static final Integer[] ICONS_35_D =
    {
            R.drawable.svg_profile_35_d,
            R.drawable.svg_profile_35_54_d,
            R.drawable.svg_profile_55_d
    };

    /**
     * active selects the _a set, otherwise the _d set. Indices 0 to 15 pick a per-index icon.
     * Indices above 99 pick a grouped icon by iconIndex % 100. Only 0 to 15 and 100 to 102 lie
     * inside the arrays.
     */
    public static final int getIconRes(int iconIndex, boolean active) {
        // Index 5 with active false returns svg_profile_d_5. Indices from 16 to 99, or below 0,
        // throw ArrayIndexOutOfBoundsException, while 200 wraps to grouped entry 0 through % 100.
        return active ? (iconIndex > 99 ? ICONS_35_A[iconIndex % 100] : ICONS_A[iconIndex]) :
                (iconIndex > 99 ? ICONS_35_D[iconIndex % 100] : ICONS_D[iconIndex]);
    }

    /**
     * Starts the activity from the given context with no extra flags or data.
     */
    public static final void openHeadsetMissing(Context context) {
        Intent intent = new Intent(context, HeadsetMissingActivity.class);
        context.startActivity(intent);
    }
}
