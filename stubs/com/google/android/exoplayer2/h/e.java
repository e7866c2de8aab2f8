// Stand-in for the video player engine's concatenating media source (the engine is not served here).
package com.google.android.exoplayer2.h;

public class e extends m {
    public e(m... sources) {
        for (m source : sources) {
            windows.addAll(source.windows);
        }
    }
}
