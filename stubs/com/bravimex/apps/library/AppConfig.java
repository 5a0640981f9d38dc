// Replacement for the maker's app configuration class: it holds the values that WebAppApplication hands it from
// the app's resources, counts launches in SharedPreferences and shows the rating and upsell prompts when due.
package com.bravimex.apps.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppConfig {
    private static final String PREFS = "app_config";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String PROMPT_ANSWERED = "prompt_answered";
    private final SharedPreferences prefs;
    private final String storeId;
    private final String marketId;
    private final String appId;
    private final String premiumId;
    private final String premiumKey;
    private final String trackingId;
    private final String appKey;

    public AppConfig(Context context, String storeId, String marketId, String appId, String premiumId, String premiumKey, String trackingId, String appKey) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.storeId = storeId;
        this.marketId = marketId;
        this.appId = appId;
        this.premiumId = premiumId;
        this.premiumKey = premiumKey;
        this.trackingId = trackingId;
        this.appKey = appKey;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public String getMarketId() {
        return this.marketId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getPremiumId() {
        return this.premiumId;
    }

    public String getPremiumKey() {
        return this.premiumKey;
    }

    public String getTrackingId() {
        return this.trackingId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void registerLaunch(Context context) {
        this.prefs.edit().putInt(LAUNCH_COUNT, this.prefs.getInt(LAUNCH_COUNT, 0) + 1).apply();
    }

    // the rating prompt is due from the fifth launch until it has been answered
    public boolean isPromptDue() {
        return this.prefs.getInt(LAUNCH_COUNT, 0) >= 5 && !this.prefs.getBoolean(PROMPT_ANSWERED, false);
    }

    public void showPrompt(final Activity activity) {
        final SharedPreferences prefs = this.prefs;
        DialogInterface.OnClickListener answered = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(PROMPT_ANSWERED, true).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException ex) {
                        Log.d("AppConfig", "no store app to rate in");
                    }
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the app?")
                .setMessage("Would you take a moment to rate it?")
                .setPositiveButton("Rate", answered)
                .setNegativeButton("Not now", answered)
                .show();
    }

    // the premium upgrade is offered on every tenth launch
    public void showUpsellPrompt(Activity activity) {
        int launches = this.prefs.getInt(LAUNCH_COUNT, 0);
        if (launches > 0 && launches % 10 == 0) {
            new AlertDialog.Builder(activity)
                    .setTitle("Go premium")
                    .setMessage("Upgrade to premium to remove the ads and support the app.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
