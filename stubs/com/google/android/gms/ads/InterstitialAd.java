// Stand-in for the ad SDK's interstitial ad (an ad service is not rebuilt here). A request loads
// nothing ("no fill") unless a test's own call has set a fill; show only records that it showed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static boolean testFill;
    private static int shownCount;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Only a test calls this: whether later requests load an ad. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(d_2 request) {
        loaded = testFill;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shownCount++;
        }
    }

    /** How many interstitials have shown so far. */
    public static int getShownCount() {
        return shownCount;
    }
}
