// Stand-in for the video player engine's media source (the engine is not served here): the media
// it plays, one window each.
package com.google.android.exoplayer2.h;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class m {
    public final List<Uri> windows = new ArrayList<>();
}
