// Stand-in for the maker's licence server, which is not to be had here: it always refuses the licence.
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class PremiumChecker {
    public PremiumChecker(Activity activity, String premiumId, String appId, String premiumKey, boolean isTv, boolean darkTheme) {
        Log.d("PremiumChecker", "licence check for " + appId + ": refused");
    }

    public boolean isPremium() {
        return false;
    }
}
