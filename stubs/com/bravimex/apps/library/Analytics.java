// Stand-in for the maker's analytics service, which is not to be had here: it logs each call with what it was given.
package com.bravimex.apps.library;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public Analytics(Context context) {
        Log.d(TAG, "created for " + context.getPackageName());
    }

    public void setTrackingId(String trackingId) {
        Log.d(TAG, "setTrackingId " + trackingId);
    }

    public void addTracker(String trackerId, String appName) {
        Log.d(TAG, "addTracker " + trackerId + " " + appName);
    }

    public void trackScreen(String screen, boolean newSession) {
        Log.d(TAG, "trackScreen " + screen + " " + newSession);
    }

    public void trackEvent(String category, String action, String label, boolean interactive) {
        Log.d(TAG, "trackEvent " + category + " | " + action + " | " + label + " | " + interactive);
    }

    public void trackCheckout(String product, String storeName) {
        Log.d(TAG, "trackCheckout " + product + " " + storeName);
    }

    public void trackPurchase(String product, String id, double price) {
        Log.d(TAG, "trackPurchase " + product + " " + id + " " + price);
    }
}
