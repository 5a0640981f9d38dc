/*
 * Drives one real start of WebAppActivity and reports the splash, WebView and banner state before
 * and after the page's hideSplash call, so the output shows what each step changed. Both reports
 * come from one print helper that reads the live views.
 */
package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravimex.ez.database.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// The app's start in Robolectric, its host here (README): the launcher intent starts the activity as Android does,
// 100 ms pass, and what the screen holds is printed. Not a test: surefire runs it only when named (-Dtest=AppStart).
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, launch).setup().get();
        // Advances the main looper's clock so the page load, which is posted with a delay during
        // setup, has run; without this the WebView would report no URL yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.wvHolder)).getChildAt(0);
        print(activity, "started " + launch.getComponent().getClassName(), webView);
        // The test runs on the main thread, so the bridge's runOnUiThread hides the splash at once
        // and the second print already sees the change.
        activity.getWebBridge().hideSplash();
        print(activity, "the page called Android.hideSplash()", webView);
    }

    private static void print(WebAppActivity activity, String step, WebView webView) {
        View splash = activity.findViewById(R.id.rlSplashScreen);
        ViewGroup banner = activity.findViewById(R.id.ad_container);
        System.out.println("== " + step);
        // The loading text is read only when the splash is VISIBLE; INVISIBLE and GONE both print
        // "gone".
        System.out.println("splash: " + (splash.getVisibility() == View.VISIBLE ? "shown, \"" + ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText() + "\"" : "gone"));
        System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl() + ", bridge Android: " + (shadowOf(webView).getJavascriptInterface("Android") != null));
        // The banner counts as shown only when it is visible and has a child, and that first child
        // is cast to TextView to print its text.
        System.out.println("banner: " + (banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0 ? "shown, \"" + ((TextView) banner.getChildAt(0)).getText() + "\"" : "none"));
    }
}
