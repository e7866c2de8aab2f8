// Stand-in for the video player engine's player factory (the engine is not served here).
package com.google.android.exoplayer2;

import android.content.Context;

public class k_2 {
    public static ag a(Context context) {
        return new ag();
    }
}
