// Stand-in for the banner ad services (not rebuilt): showBanner puts a plain placeholder block with the word "Ad"
// where the banner stands; everything else is logged with what it was given.
package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BannerAds {
    private static final String TAG = "BannerAds";
    private Activity activity;

    public BannerAds(Activity activity, String storeId, String appId, String admobAppId, String admobId, boolean adsDisabled, AdPromoHelper promoHelper) {
        this.activity = activity;
        Log.d(TAG, "created: store " + storeId + ", app " + appId + ", admob " + admobAppId + " " + admobId + ", disabled " + adsDisabled);
    }

    public void setAnalytics(Analytics analytics) {
        Log.d(TAG, "setAnalytics");
    }

    public void setAmazonId(String amazonId) {
        Log.d(TAG, "setAmazonId " + amazonId);
    }

    public void setMobfoxId(String mobfoxId) {
        Log.d(TAG, "setMobfoxId " + mobfoxId);
    }

    public void setFacebookPlacement(String placement) {
        Log.d(TAG, "setFacebookPlacement " + placement);
    }

    public void showBanner(RelativeLayout container, String theme) {
        Log.d(TAG, "showBanner " + theme);
        boolean dark = "dark".contentEquals(theme);
        TextView placeholder = new TextView(this.activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(dark ? Color.WHITE : Color.BLACK);
        placeholder.setBackgroundColor(dark ? Color.parseColor("#424242") : Color.parseColor("#E0E0E0"));
        int height = Math.round(50 * this.activity.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(placeholder, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        container.setVisibility(View.VISIBLE);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
