// Stand-in for a type of the video player engine that listener methods name (the engine is not served here).
package com.google.android.exoplayer2;

public class i_2 {
}
