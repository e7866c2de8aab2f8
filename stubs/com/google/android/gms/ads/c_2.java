// Stand-in for the ad SDK's native ad loader (an ad service is not rebuilt here). Every request
// fails with "no fill" unless a test's own call has set an ad to deliver.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.j;

public class c_2 {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static j testAd;
    private final j.a adListener;
    private final b_2 failureListener;

    private c_2(j.a adListener, b_2 failureListener) {
        this.adListener = adListener;
        this.failureListener = failureListener;
    }

    /** Only a test calls this: the ad that later requests deliver, or null for "no fill". */
    public static void setTestAd(j ad) {
        testAd = ad;
    }

    public void a(d_2 request) {
        if (testAd != null && adListener != null) {
            adListener.a(testAd);
        } else if (failureListener != null) {
            failureListener.a(ERROR_CODE_NO_FILL);
        }
    }

    public static class a {
        private j.a adListener;
        private b_2 failureListener;

        public a(Context context, String adUnitId) {
        }

        public a a(j.a listener) {
            this.adListener = listener;
            return this;
        }

        public a a(b_2 listener) {
            this.failureListener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(adListener, failureListener);
        }
    }
}
