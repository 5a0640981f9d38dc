/*
 * Builds the process-wide AppConfig from string resources and an Analytics instance when the
 * application starts, and hands both to the rest of the app through two getters.
 */
package com.bravimex.webapp.core;

import android.app.Application;
import android.util.Log;

import com.bravimex.apps.library.Analytics;
import com.bravimex.apps.library.AppConfig;
import com.bravimex.ez.database.R;

public class WebAppApplication extends Application {
    private AppConfig config;
    private Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WebAppCore", "Creating Application");
        // Runs once per process and only after super.onCreate(), so getConfig returns null to any
        // caller that runs before this line.
        this.config = new AppConfig(this, this.getString(R.string.store_id), this.getString(R.string.ape_market_id), this.getString(R.string.app_id), this.getString(R.string.premium_id), this.getString(R.string.premium_key), this.getString(R.string.tracking_id), this.getString(R.string.app_key));
        this.analytics = new Analytics(this);
    }

    public AppConfig getConfig() {
        return this.config;
    }

    public Analytics getAnalytics() {
        return this.analytics;
    }
}
