// Stand-in for the video player engine's data source factory (the engine is not served here).
package com.google.android.exoplayer2.k;

import android.content.Context;

public class n {
    public n(Context context, String userAgent) {
    }
}
