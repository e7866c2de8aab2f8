// Stand-in for the video player engine's media source of one file (the engine is not served here).
package com.google.android.exoplayer2.h;

import android.net.Uri;

import com.google.android.exoplayer2.k.n;

public class j {
    /** Makes sources that read through a data source factory. */
    public static class c {
        public c(n dataSourceFactory) {
        }

        public m a(Uri uri) {
            m source = new m();
            source.windows.add(uri);
            return source;
        }
    }
}
