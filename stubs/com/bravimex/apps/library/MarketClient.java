// Stand-in for the maker's market server, which is not to be had here: it logs each call with what it was given.
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class MarketClient {
    private static final String TAG = "MarketClient";

    public MarketClient(Activity activity, String marketId, String storeId, boolean isTv, String deviceType) {
        Log.d(TAG, "created: market " + marketId + ", store " + storeId + ", tv " + isTv + ", device " + deviceType);
    }

    public void init(String marketId) {
        Log.d(TAG, "init " + marketId);
    }

    public void logEvent(String marketId, String eventType, String message, String callbackId) {
        Log.d(TAG, "logEvent " + marketId + " " + eventType + " " + message + " " + callbackId);
    }

    public void logPurchase(String price) {
        Log.d(TAG, "logPurchase " + price);
    }
}
