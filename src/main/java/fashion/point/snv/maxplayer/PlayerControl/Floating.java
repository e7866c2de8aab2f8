/*
 * Plays a list of videos in a small floating window drawn over other apps, run as a started
 * service. Each onStartCommand removes any popup already showing and calls startPopup, which
 * inflates popup_window, adds it to the WindowManager, builds one media source per entry of the
 * "list" extra and hands them to a new player along with the "position" and "current" extras.
 * Dragging the player view moves the window by rewriting its layout params. The close button stops
 * the service; the full button passes the player's position values and the same list to
 * VideoPlayerActivity before stopping. onDestroy then calls into the player and removes the
 * overlay.
 */
package fashion.point.snv.maxplayer.PlayerControl;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.h.e;
import com.google.android.exoplayer2.h.j;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.k.n;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.l.ac;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import fashion.point.snv.maxplayer.Activity.VideoPlayerActivity;
import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.model.Video;

import java.io.Serializable;
import java.util.List;

public class Floating extends Service {
    /**
     * Created anew in each startPopup; the full button, onStartCommand and onDestroy all use
     * whichever instance was made last.
     */
    private ag player;
    public PlayerView playerView;
    private int startPosition;
    /**
     * Null until the first popup; onStartCommand and onDestroy check it to tell whether a window
     * is on screen.
     */
    public View overlayView;
    public WindowManager windowManager;
    private int layoutType;

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("InflateParams")
    private void startPopup(Intent intent) {
        // Inflated with a null parent because a window added through WindowManager has no parent
        // view, which is what the lint suppression covers.
        this.overlayView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        // Overlay window type: application overlay from Android O on, phone window before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input goes to the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, this.layoutType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Centred, so x and y are offsets from the screen centre. y = 100 places the window 100 px
        // below it.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 100;
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // From here the window is on screen; it stays until onDestroy or the next onStartCommand
        // removes it.
        this.windowManager.addView(this.overlayView, params);
        this.overlayView.findViewById(R.id.player_view).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw finger position captured at ACTION_DOWN; every move is
            // measured against them.
            private int startX;
            private int startY;
            private float downRawX;
            private float downRawY;

            // A touch toggles the player controls; dragging moves the popup window
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every action but down and move returns false.
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    // New position is the position at down plus the finger's movement since down.
                    // Raw coordinates are screen-based, so they do not shift as the window moves
                    // under the finger. Example: down at raw (500, 800) with the window at (0,
                    // 100), then move to raw (530, 760): x becomes 30 and y becomes 60.
                    params.x = this.startX + (int) (motionEvent.getRawX() - this.downRawX);
                    params.y = this.startY + (int) (motionEvent.getRawY() - this.downRawY);
                    windowManager.updateViewLayout(overlayView, params);
                    return true;
                } else {
                    if (playerView.a()) {
                        playerView.c();
                    } else {
                        playerView.b();
                    }
                    this.startX = params.x;
                    this.startY = params.y;
                    this.downRawX = motionEvent.getRawX();
                    this.downRawY = motionEvent.getRawY();
                    // Returning true on ACTION_DOWN claims the gesture; without it the view would
                    // get no ACTION_MOVE events and the window could not be dragged.
                    return true;
                }
            }
        });

        // Missing "position" or "current" extras default to 0.
        this.startPosition = intent.getIntExtra("position", 0);
        final List<Video> videoList = (List<Video>) intent.getSerializableExtra("list");
        long current = intent.getLongExtra("current", 0);
        this.playerView = this.overlayView.findViewById(R.id.player_view);
        this.player = k_2.a(this);
        n dataSourceFactory = new n(this, ac.a(this, "fashion.point.snv.maxplayer"));
        // One source per video, each built from its path parsed as a URI; a single video is used
        // on its own, several are combined through e.
        m[] mediaSources = new m[videoList.size()];
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = new j.c(dataSourceFactory).a(Uri.parse(videoList.get(i).path));
        }
        m mediaSource = mediaSources.length == 1 ? mediaSources[0] : new e(mediaSources);
        this.playerView.setPlayer(this.player);
        this.player.a(mediaSource);
        this.player.a(true);
        this.player.a(this.startPosition, current);
        // RESIZE_MODE_FIT keeps the whole frame visible at its aspect ratio inside the view.
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.overlayView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                stopSelf();
            }
        });
        this.overlayView.findViewById(R.id.full).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The keys match the ones startPopup reads, so the full-screen player receives
                // player.t(), the list and player.v(). These are read before stopSelf because
                // onDestroy then calls into the player and removes the window.
                intent.putExtra("position", player.t());
                intent.putExtra("list", (Serializable) videoList);
                intent.putExtra("current", player.v());
                startActivity(intent);
                stopSelf();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        this.player.a(false);
        this.player.G();
        // overlayView is still null if no popup was ever built.
        if (this.overlayView != null) {
            this.windowManager.removeView(this.overlayView);
        }
    }

    /**
     * A new start replaces a popup already shown. The service is not restarted after its process is
     * killed: a restart would bring no intent to play.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a repeat start the old player gets G() and the old window is removed before
        // startPopup replaces both fields.
        if (this.overlayView != null) {
            this.player.G();
            this.windowManager.removeView(this.overlayView);
        }
        startPopup(intent);
        return START_NOT_STICKY;
    }
}
