// Stand-in for the video player engine's player interface (the engine is not served here).
package com.google.android.exoplayer2;

public class z {
    public static final int DISCONTINUITY_REASON_SEEK = 1;

    /** A listener to the player. */
    public interface a {
        /** The position jumped, for example to another window. */
        void a_(int reason);
    }
}
