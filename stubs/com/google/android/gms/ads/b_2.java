// Stand-in for the ad SDK's ad listener (an ad service is not rebuilt here).
package com.google.android.gms.ads;

public abstract class b_2 {
    /** The request failed; 3 is "no fill". */
    public void a(int errorCode) {
    }
}
