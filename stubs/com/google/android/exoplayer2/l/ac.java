// Stand-in for the video player engine's utilities (the engine is not served here).
package com.google.android.exoplayer2.l;

import android.content.Context;
import android.os.Build;

public class ac {
    /** The user agent: the application's name and the platform's version. */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
