// Stand-in for the maker's ad promotion helper (an ad service, not rebuilt): it only lets the activity run.
package com.bravimex.apps.library;

import android.app.Activity;
import android.util.Log;

public class AdPromoHelper {
    public AdPromoHelper(Activity activity) {
        Log.d("AdPromoHelper", "created");
    }
}
