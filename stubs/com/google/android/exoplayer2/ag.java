// Stand-in for the video player engine's player (the engine is not served here). It keeps what it
// is told and tells its listeners when the window changes; it decodes and renders nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.m;

import java.util.ArrayList;
import java.util.List;

public class ag {
    private final List<z.a> listeners = new ArrayList<>();
    private m mediaSource;
    private x playbackParameters = new x(1f);
    private boolean playWhenReady;
    private int repeatMode;
    private int windowIndex;
    private long positionMs;
    private boolean released;

    /** Prepares the player with a source. */
    public void a(m mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void a(x playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    public void a(z.a listener) {
        listeners.add(listener);
    }

    /** Seeks to a position in a window; a new window is reported to the listeners. */
    public void a(int windowIndex, long positionMs) {
        boolean changed = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (changed) {
            for (z.a listener : new ArrayList<>(listeners)) {
                listener.a_(z.DISCONTINUITY_REASON_SEEK);
            }
        }
    }

    public void b(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** The current window. */
    public int t() {
        return windowIndex;
    }

    /** The position in the current window, in milliseconds. */
    public long v() {
        return positionMs;
    }

    /** Releases the player. */
    public void G() {
        released = true;
        playWhenReady = false;
        listeners.clear();
    }

    public m getMediaSource() {
        return mediaSource;
    }

    public x getPlaybackParameters() {
        return playbackParameters;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isReleased() {
        return released;
    }
}
