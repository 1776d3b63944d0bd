/*
 * Maps the saved theme preference, which is stored as a primary color int, to a style resource. It
 * also reports whether that preference differs from the previously saved one. getThemeResource
 * compares the saved color against each theme's primary color resource in turn, while
 * isChangeTheme compares only the two stored ints.
 */
package jp.sn.alonesoft.simplenotepad.util;

import android.content.Context;

import jp.sn.alonesoft.simplenotepad.R;

/**
 * テーマをStyleResourceに変換する
 */

public class MyThemeUtil {

    /**
     * The preference holds a resolved color value, not a style id, so each candidate color must be
     * resolved through getColorFromResources before comparing. The first matching branch wins, so
     * two themes with the same primary color would both map to the earlier style. Any value that
     * matches no branch falls back to MyDefaultTheme.
     */
    public static int getThemeResource(Context context) {

        int ret = R.style.MyDefaultTheme;
        int pref = SharedPreferenceUtil.getTheme(context);
        // A match on the default color skips every other lookup and keeps MyDefaultTheme.
        if (MyUtil.getColorFromResources(context, R.color.theme_default_primary) != pref) {
            if (MyUtil.getColorFromResources(context, R.color.theme_green_primary) == pref) {
                ret = R.style.MyGreenTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_blue_primary) == pref) {
                ret = R.style.MyBlueTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_yellow_primary) == pref) {
                ret = R.style.MyYellowTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_red_primary) == pref) {
                ret = R.style.MyRedTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_pink_primary) == pref) {
                ret = R.style.MyPinkTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_purple_primary) == pref) {
                ret = R.style.MyPurpleTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_brown_primary) == pref) {
                ret = R.style.MyBrownTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_black_primary) == pref) {
                ret = R.style.MyBlackTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_pastel_pink_primary) == pref) {
                ret = R.style.MyPastelPinkTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_pastel_blue_primary) == pref) {
                ret = R.style.MyPastelBlueTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_pastel_yellow_primary) == pref) {
                ret = R.style.MyPastelYellowTheme;
            } else if (MyUtil.getColorFromResources(context, R.color.theme_green_tea_primary) == pref) {
                ret = R.style.MyGreenTeaTheme;
            }
        }
        return(ret);

    }

    public static boolean isChangeTheme(Context context) {

        boolean ret = false;
        // Only the raw stored ints are compared and no color resources are resolved, so equal
        // values report no change.
        int prev = SharedPreferenceUtil.getPrevTheme(context);
        int now = SharedPreferenceUtil.getTheme(context);
        if (prev != now) {
            ret = true;
        }
        return(ret);
    }

}
