package fashion.point.snv.maxplayer.prefs;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.d_2;

import fashion.point.snv.maxplayer.R;

/**
 * The app's one interstitial ad, loaded when the app starts.
 */
public class InterstitialAds {
    private static InterstitialAds instance;
    private InterstitialAd interstitialAd;

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    public void load(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context.getString(R.string.ggl_interstitial));
        interstitialAd.loadAd(new d_2.a().a());
    }

    /**
     * Shows the ad if one has loaded, then asks for the next one.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new d_2.a().a());
        }
    }
}
