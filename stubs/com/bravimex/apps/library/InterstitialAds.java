// Stand-in for the interstitial ad services (not rebuilt): it shows no ad and logs what it was given.
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class InterstitialAds {
    private static final String TAG = "InterstitialAds";

    public InterstitialAds(Activity activity, String storeId, String admobInterstitialId, String colorTvId, String appId) {
        Log.d(TAG, "created: store " + storeId + ", admob " + admobInterstitialId + ", colortv " + colorTvId + ", app " + appId);
    }

    public void load() {
        Log.d(TAG, "load");
    }

    public void setAmazonId(String amazonId) {
        Log.d(TAG, "setAmazonId " + amazonId);
    }

    public void setMobfoxId(String mobfoxId) {
        Log.d(TAG, "setMobfoxId " + mobfoxId);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }
}
