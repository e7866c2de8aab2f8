// Stand-in for the ad SDK's ad request (an ad service is not rebuilt here).
package com.google.android.gms.ads;

public class d_2 {
    public static class a {
        public a b(String testDeviceId) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
