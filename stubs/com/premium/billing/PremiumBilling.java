// Stand-in for the billing services (not rebuilt): it answers unpaid and refuses every key file. Only a test's own
// call to reportTestPurchase makes it report a purchase to its listener.
package com.premium.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class PremiumBilling {
    private static final String TAG = "PremiumBilling";
    private Activity activity;
    private BillingListener listener;
    private boolean purchased = false;

    public interface BillingListener {
        void onPurchased(String id);
    }

    public PremiumBilling(Activity activity, String storeType, String payPalId, String gplaySubId, String gplaySku, String amazonSku) {
        this.activity = activity;
        Log.d(TAG, "created: store " + storeType + ", paypal " + payPalId + ", gplay " + gplaySubId + " " + gplaySku + ", amazon " + amazonSku);
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void redeemKeyFile(File keyFile, String marketId, String appName) {
        Log.d(TAG, "redeemKeyFile " + keyFile + " for " + marketId + ": refused");
        Toast.makeText(this.activity, "This key is not valid for " + appName + ".", Toast.LENGTH_LONG).show();
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public boolean isPremium() {
        return this.purchased;
    }

    // for tests alone: a purchase as the store would report it
    public void reportTestPurchase(String id) {
        this.purchased = true;
        if (this.listener != null) {
            this.listener.onPurchased(id);
        }
    }
}
