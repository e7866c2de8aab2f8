package fashion.point.snv.maxplayer.prefs;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;

import fashion.point.snv.maxplayer.Activity.ViewImageActivity;

/**
 * Native ads for the ad rows of the lists.
 */
public class NativeAds {

    public static void loadAdMobNative(Activity activity, RelativeLayout adLayout, CardView adCard) {
        ViewImageActivity.loadNativeAd(activity, adLayout, adCard);
    }

    /**
     * The fallback when the ad network has no ad: there is no second network, so the card is
     * hidden.
     */
    public static void loadNativeBanner(Activity activity, RelativeLayout adLayout, CardView adCard) {
        adCard.setVisibility(View.GONE);
    }
}
