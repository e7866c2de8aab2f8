// Stand-in for the ad SDK's native ad (an ad service is not rebuilt here): a test builds one and
// fills in its parts.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.k;

public class j {
    public String headline;
    public String body;
    public String callToAction;
    public b icon;
    public String price;
    public String store;
    public Double starRating;
    public String advertiser;

    public String a() {
        return headline;
    }

    public String c() {
        return body;
    }

    public String e() {
        return callToAction;
    }

    public b d() {
        return icon;
    }

    public String i() {
        return price;
    }

    public String h() {
        return store;
    }

    public Double g() {
        return starRating;
    }

    public String f() {
        return advertiser;
    }

    public k j() {
        return new k();
    }

    public interface a {
        void a(j ad);
    }

    /** An image of the ad, such as its icon. */
    public static class b {
        private final Drawable drawable;

        public b(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }
}
