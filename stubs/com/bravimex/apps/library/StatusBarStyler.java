// Replacement for the maker's status bar styling class: the activity's theme and its status and navigation bar
// colours from the app's theme colour.
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.R;

public class StatusBarStyler {
    public static boolean isLightColor(String colour) {
        int color = Color.parseColor(colour);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    public static String bannerTheme(String colour) {
        return isLightColor(colour) ? "light" : "dark";
    }

    public static void applyDarkTheme(Activity activity, String colour) {
        apply(activity, R.style.Theme_AppCompat_NoActionBar, Color.parseColor(colour), false);
    }

    public static void applyLightTheme(Activity activity, String colour) {
        apply(activity, R.style.Theme_AppCompat_Light_NoActionBar, Color.parseColor(colour), false);
    }

    public static void applyFullscreenDarkTheme(Activity activity, String colour) {
        apply(activity, R.style.Theme_AppCompat_NoActionBar, Color.parseColor(colour), true);
    }

    public static void applyFullscreenLightTheme(Activity activity, String colour) {
        apply(activity, R.style.Theme_AppCompat_Light_NoActionBar, Color.parseColor(colour), true);
    }

    public static void applyTransparentTheme(Activity activity, String colour) {
        apply(activity, isLightColor(colour) ? R.style.Theme_AppCompat_Light_NoActionBar : R.style.Theme_AppCompat_NoActionBar, Color.TRANSPARENT, false);
    }

    private static void apply(Activity activity, int theme, int barColor, boolean fullscreen) {
        activity.setTheme(theme);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(barColor);
        window.setNavigationBarColor(barColor);
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
