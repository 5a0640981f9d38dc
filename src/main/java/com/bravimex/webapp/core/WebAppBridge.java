/*
 * Gives page JavaScript a way into the hosting WebAppActivity. Each @JavascriptInterface method
 * forwards to the activity method of the same name, so the activity holds nearly all state and
 * this object mostly relays calls and return values. WebView calls these methods on its own
 * background thread, so only the two splash methods post their work to the UI thread. The only
 * state this class manages itself is the pending URI, which the page reads as a string and clears.
 */
package com.bravimex.webapp.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.InterstitialAds;
import com.premium.billing.PremiumBilling;

import java.io.File;
import java.util.ArrayList;

// The object the page reaches as "Android": each page call is handed on to the activity.
public class WebAppBridge {
    private WebAppActivity activity;
    private ArrayList<View> adViews;
    private File dataDir;
    private Uri pendingUri;
    private InterstitialAds interstitialAds;
    private PremiumBilling billing;
    private BannerAds bannerAds;

    /**
     * Stores the references as given; the pendingUri passed here is what getPendingUri reports
     * until clearPendingFile drops it.
     */
    public WebAppBridge(WebAppActivity activity, ArrayList<View> adViews, File dataDir, Uri pendingUri, InterstitialAds interstitialAds, PremiumBilling billing, BannerAds bannerAds) {
        this.activity = activity;
        this.adViews = adViews;
        this.dataDir = dataDir;
        this.pendingUri = pendingUri;
        this.interstitialAds = interstitialAds;
        this.billing = billing;
        this.bannerAds = bannerAds;
    }

    /**
     * Swaps in new banner and interstitial objects after construction; everything else the
     * constructor set is left as it was.
     */
    public void setAds(BannerAds bannerAds, InterstitialAds interstitialAds) {
        this.bannerAds = bannerAds;
        this.interstitialAds = interstitialAds;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onCameraPermissionGranted() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @JavascriptInterface
    public void hideSplash() {
        Log.d("WebAppBridge", "hideSplash");
        // Copied to a final local so the anonymous Runnable can capture it; the splash is a view,
        // so the change has to run on the UI thread rather than on the bridge thread that calls
        // this method.
        final WebAppActivity self = this.activity;
        self.runOnUiThread(new Runnable() {
            public void run() {
                self.hideSplash();
            }
        });
    }

    @JavascriptInterface
    public void showSplash(final String text) {
        // Same hand-off as hideSplash; text is final so the Runnable can still read it when it
        // runs later on the UI thread.
        final WebAppActivity self = this.activity;
        self.runOnUiThread(new Runnable() {
            public void run() {
                self.showSplash(text);
            }
        });
    }

    @JavascriptInterface
    public void markPageReady() {
        // Runs on the calling thread: unlike the splash methods, this method and the ones below
        // make no hop to the UI thread.
        this.activity.markPageReady();
    }

    @JavascriptInterface
    public void setPlayGamesVisible(boolean visible) {
        this.activity.setPlayGamesVisible(visible);
    }

    @JavascriptInterface
    public void updatePlayGamesButton() {
        this.activity.updatePlayGamesButton();
    }

    @JavascriptInterface
    public boolean isPremium() {
        // The boolean goes back to the page as a JavaScript boolean, computed by the activity at
        // the moment of the call.
        return this.activity.isPremium();
    }

    @JavascriptInterface
    public boolean hasPurchaseOptions() {
        return this.activity.hasPurchaseOptions();
    }

    @JavascriptInterface
    public void showPremiumUpgrade() {
        this.activity.showPremiumUpgrade();
    }

    @JavascriptInterface
    public boolean hasNoAds() {
        return this.activity.hasNoAds();
    }

    @JavascriptInterface
    public boolean isNoAdsPeriod() {
        return this.activity.isNoAdsPeriod();
    }

    @JavascriptInterface
    public boolean isTv() {
        return this.activity.isTv();
    }

    @JavascriptInterface
    public boolean isDarkTheme() {
        return this.activity.isDarkTheme();
    }

    @JavascriptInterface
    public String getMarketId() {
        return this.activity.getMarketId();
    }

    @JavascriptInterface
    public String getAppKey() {
        return this.activity.getAppKey();
    }

    @JavascriptInterface
    public String getShortcutTarget() {
        return this.activity.getShortcutTarget();
    }

    @JavascriptInterface
    public String getPendingUri() {
        // Returns an empty string instead of null when nothing is pending, so the page always gets
        // a string; after clearPendingFile this is "".
        return this.pendingUri == null ? "" : this.pendingUri.toString();
    }

    @JavascriptInterface
    public void clearPendingFile() {
        // Clears the local copy first so getPendingUri reports "" at once, then lets the activity
        // drop its own record of the file.
        this.pendingUri = null;
        this.activity.clearPendingFile();
    }

    @JavascriptInterface
    public void trackEvent(String category, String action, String label, boolean interactive) {
        this.activity.trackEvent(category, action, label, interactive);
    }

    @JavascriptInterface
    public void logMarketEvent(String eventType, String message, String callbackId) {
        this.activity.logMarketEvent(eventType, message, callbackId);
    }

    @JavascriptInterface
    public void submitScore(String scoreId, int score) {
        this.activity.submitScore(scoreId, score);
    }

    @JavascriptInterface
    public void submitLeaderboardScore(String leaderboardId, int score, String targetScore) {
        this.activity.submitLeaderboardScore(leaderboardId, score, targetScore);
    }

    @JavascriptInterface
    public void unlockAchievement(String id, String name, String value) {
        this.activity.unlockAchievement(id, name, value);
    }

    @JavascriptInterface
    public void incrementProgress(String message, String level, String achievementIndex) {
        this.activity.incrementProgress(message, level, achievementIndex);
    }

    @JavascriptInterface
    public void showPlayGamesAchievements(String appId) {
        this.activity.showPlayGamesAchievements(appId);
    }

    @JavascriptInterface
    public void refreshScores() {
        this.activity.refreshScores();
    }

    @JavascriptInterface
    public void disconnectPlayGames() {
        this.activity.disconnectPlayGames();
    }

    @JavascriptInterface
    public void requestAudioFocus() {
        this.activity.requestAudioFocus();
    }

    @JavascriptInterface
    public void abandonAudioFocus() {
        this.activity.abandonAudioFocus();
    }

    @JavascriptInterface
    public boolean isAudioFocused() {
        return this.activity.isAudioFocused();
    }
}
