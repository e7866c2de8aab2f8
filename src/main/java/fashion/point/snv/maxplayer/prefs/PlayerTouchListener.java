/*
 * State captured on ACTION_DOWN (finger position, player position, stream volume and window
 * brightness) is the base that every ACTION_MOVE measures from. A drag therefore sets a value from
 * its total offset instead of adding steps. The first move past the slop fixes the gesture for the
 * rest of the touch, and ACTION_UP acts only if no gesture was fixed. Brightness changes go to the
 * window and to AppPrefs.
 */
package fashion.point.snv.maxplayer.prefs;

import android.app.Activity;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Touch on the player: a tap shows or hides the controls, a horizontal drag seeks, and a vertical
 * drag changes the volume on the right half and the brightness on the left half.
 */
public class PlayerTouchListener implements View.OnTouchListener {
    /** Pixels a finger moves before the touch counts as a drag. */
    private static final int TOUCH_SLOP = 20;
    /** A drag across the whole width seeks this far. */
    private static final long SEEK_RANGE_MS = 120000;
    /**
     * The current touch's gesture. It starts as TAP on every ACTION_DOWN.
     */
    private static final int TAP = 0, SEEK = 1, VOLUME = 2, BRIGHTNESS = 3;

    private final Activity activity;
    private final ag player;
    private final PlayerView playerView;
    private final AudioManager audioManager;
    private float downX, downY;
    private int gesture;
    private long startPosition;
    private int startVolume;
    private float startBrightness;

    public PlayerTouchListener(Activity activity, ag player, PlayerView playerView, AudioManager audioManager) {
        this.activity = activity;
        this.player = player;
        this.playerView = playerView;
        this.audioManager = audioManager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gesture = TAP;
                startPosition = player.v();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startBrightness = activity.getWindow().getAttributes().screenBrightness;
                // Returning true here is what brings the later MOVE and UP events of this touch to
                // the listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The gesture is chosen only while still TAP, so a seek cannot turn into a volume
                // drag halfway through.
                if (gesture == TAP) {
                    if (Math.abs(dx) > TOUCH_SLOP && Math.abs(dx) > Math.abs(dy)) {
                        gesture = SEEK;
                    } else if (Math.abs(dy) > TOUCH_SLOP) {
                        // The side is taken from where the finger went down, not from where it is
                        // now. On a 1080 px wide view, a drag starting at x = 600 changes the
                        // volume.
                        gesture = downX > view.getWidth() / 2f ? VOLUME : BRIGHTNESS;
                    }
                }
                if (gesture == SEEK) {
                    // The whole width maps to two minutes: a 270 px drag right on a 1080 px view
                    // gives 270 / 1080 × 120000 = 30000 ms after the start position. The target
                    // never goes below 0.
                    player.a(player.t(), Math.max(0, startPosition + (long) (dx / view.getWidth() * SEEK_RANGE_MS)));
                } else if (gesture == VOLUME) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // dy is negated because screen y grows downward, so an upward drag raises the
                    // volume. With a height of 1920 and a maximum of 15, a 640 px drag up adds
                    // round(1/3 × 15) = 5 steps, then the result is clamped to the range 0 to max.
                    int volume = startVolume + Math.round(-dy / view.getHeight() * max);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                } else if (gesture == BRIGHTNESS) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    // The full height spans the whole 0 to 1 range, and upward raises it. The
                    // result is clamped to that range.
                    params.screenBrightness = Math.max(0f, Math.min(1f, startBrightness - dy / view.getHeight()));
                    activity.getWindow().setAttributes(params);
                    // Saved on every move, so the last value reached stays stored when the finger
                    // lifts.
                    AppPrefs.getInstance(activity).setBrightness(params.screenBrightness);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never passed the slop counts as a tap. A drag ends without
                // touching the controls.
                if (gesture == TAP) {
                    if (playerView.a()) {
                        playerView.c();
                    } else {
                        playerView.b();
                    }
                }
                return true;
            default:
                // Other actions, such as a cancel, are not consumed. The gesture state stays until
                // the next ACTION_DOWN resets it.
                return false;
        }
    }
}
