// Stand-in for the video player engine's player view (the engine is not served here): a frame
// that holds the player, and whose child views are its controls, shown and hidden together. It
// renders no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ag;

public class PlayerView extends FrameLayout {
    private ag player;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private boolean controllerVisible = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(ag player) {
        this.player = player;
    }

    public ag getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** Whether the controls show. */
    public boolean a() {
        return controllerVisible;
    }

    /** Shows the controls. */
    public void b() {
        setControllerVisible(true);
    }

    /** Hides the controls. */
    public void c() {
        setControllerVisible(false);
    }

    private void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
