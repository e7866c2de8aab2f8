// Stand-in for the video player engine's playback parameters (the engine is not served here).
package com.google.android.exoplayer2;

public class x {
    public final float a;

    public x(float speed) {
        this.a = speed;
    }
}
