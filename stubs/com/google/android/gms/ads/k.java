// Stand-in for the ad SDK's video controller (an ad service is not rebuilt here): no ad has video.
package com.google.android.gms.ads;

public class k {
    public boolean b() {
        return false;
    }

    public void a(a callbacks) {
    }

    public abstract static class a {
        public void d() {
        }
    }
}
