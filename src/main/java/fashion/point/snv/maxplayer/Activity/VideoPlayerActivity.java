/*
 * Runs a full-screen video player screen. It fills the shared static playlist, either from the
 * launching intent or from what the caller set earlier. It builds one media source per item, hands
 * them to player, and reapplies the saved brightness and speed. It then wires the on-screen
 * buttons, which change speed, volume, brightness, crop mode, repeat and rotation, and which lock
 * the controls. The playlist, the current index and the playback position go to the Floating
 * service through the extras "position", "list" and "current", which are the same keys onCreate
 * reads back. A bound PlayerService is given the same player once its connection arrives.
 */
package fashion.point.snv.maxplayer.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.ah;
import com.google.android.exoplayer2.h.j;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.v;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.g;
import com.google.android.exoplayer2.k.n;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.l.ac;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.z;

import fashion.point.snv.maxplayer.PlayerControl.Floating;
import fashion.point.snv.maxplayer.PlayerControl.PlayerService;
import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.PlaylistAdapter;
import fashion.point.snv.maxplayer.model.Video;
import fashion.point.snv.maxplayer.prefs.AppPrefs;
import fashion.point.snv.maxplayer.prefs.PlayerTouchListener;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance. The app's own launches set it through setPlaylist;
     * onCreate replaces it with the intent's data URI or "list" extra when the intent has one.
     */
    public static List<Video> playlist;
    private ImageButton rotateButton;
    private ImageButton lockButton;
    private ImageButton unlockButton;
    private ImageButton brightnessButton;
    private ImageButton cropButton;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageButton volumeButton;
    private ImageButton repeatButton;
    private ImageButton popupButton;
    private ImageButton playlistButton;
    public TextView volumeText;
    private TextView speedText;
    private TextView speedLabel;
    public TextView titleView;
    public WindowManager.LayoutParams windowParams;
    public AudioManager audioManager;
    private SeekBar volumeSeekBar;
    /**
     * Short side of the real display in pixels, measured once in onCreate: the width when created
     * in portrait, the height when created in landscape. Both layout methods size the title from
     * it on every rotation.
     */
    private int screenSize;
    private x playbackParams;
    public PlayerService playerService;
    /**
     * Position in playlist of the item now showing. It starts from the "position" extra, and the
     * player listener in onCreate keeps it current. The title, the share button and
     * startFloatingPlayer all read it, so it must stay within the playlist's bounds.
     */
    public int playlistIndex;
    /**
     * Read from the "current" extra, the key startFloatingPlayer fills from player.v(). A
     * hand-back from the popup can therefore resume where it stopped; with no extra it is 0.
     */
    private long startPosition;
    public ag player;
    private PlayerView playerView;
    private m mediaSource;
    /**
     * Set only by the connection callbacks below. It stays false until onServiceConnected runs,
     * which happens some time after bindService in onCreate returns.
     */
    public boolean serviceBound;
    private float brightness;
    private float playbackSpeed;
    /**
     * Holds the AspectRatioFrameLayout constant currently applied. It starts at FIT, so the first
     * press moves to FILL.
     */
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    /**
     * Built once in onCreate around the playlist's RecyclerView. The player listener dismisses it
     * whenever the playing index changes.
     */
    public BottomSheetDialog bottomSheet;
    final Context context = this;

    /**
     * bindService in onCreate runs after player is created, so by the time this callback arrives,
     * setPlayer receives the live player instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            playerService = binder.getService();
            playerService.setPlayer(player);
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Must be called before the activity starts when the intent carries neither a data URI nor a
     * "list" extra, because onCreate then reads this static field as it stands.
     */
    public static void setPlaylist(List<Video> playlist) {
        VideoPlayerActivity.playlist = playlist;
    }

    private Boolean repeatEnabled = false;
    /**
     * Boxed flag that hideControls and showControls flip instead of set. Each must only run from
     * the opposite state, or the flag and the visible controls drift apart. While it is true,
     * onBackPressed does nothing.
     */
    private Boolean controlsHidden = false;


    /**
     * Turns a hundredths value into a speed, applies it and saves it. For example, 150 shows "150"
     * in the dialog, 1.5 becomes the label "1.5X", and 1.5f is stored. speedText is assigned only
     * by the speed dialog, so this must only be called from that dialog's buttons.
     */
    private void setPlaybackSpeed(int progress) {
        speedText.setText(Integer.toString(progress));
        float speed = (float) progress / 100;
        speedLabel.setText(String.format("%sX", speed));
        playbackParams = new x(speed);
        player.a(playbackParams);
        AppPrefs.getInstance(getApplicationContext()).setSpeed(speed);
    }

    /**
     * Opens a dialog whose seek bar maps one to one onto the music stream's volume steps. The
     * bar's maximum is set to the stream maximum before its progress, so the current volume is
     * never clamped against the layout's default maximum.
     */
    private void showVolumeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_volume);
        dialog.setTitle("Title...");

        volumeText = dialog.findViewById(R.id.progress);
        volumeSeekBar = dialog.findViewById(R.id.seekBar);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(currentVolume);
        volumeText.setText(Integer.toString(currentVolume));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                volumeText.setText(Integer.toString(progress));
                // Flag 0 asks for no extra behaviour, so the system volume panel does not appear
                // over the dialog.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.show();
    }

    /**
     * Opens a dialog that edits window brightness as a percentage. The saved fraction is cast to
     * an int, so a saved 0.559 opens at 55. Each change writes the shared windowParams back to the
     * window and saves the fraction, which onCreate reapplies on the next launch.
     */
    @SuppressLint("SetTextI18n")
    private void showBrightnessDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_brightness);
        dialog.setTitle("Title...");

        final TextView progressText = dialog.findViewById(R.id.progress);
        final SeekBar brightnessBar = dialog.findViewById(R.id.seekBar);

        int progressValue = (int)(AppPrefs.getInstance(this).getBrightness() * 100);
        brightnessBar.setProgress(progressValue);
        progressText.setText(Integer.toString(progressValue));

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                windowParams.screenBrightness = (float) progress / 100;
                getWindow().setAttributes(windowParams);
                seekBar.setProgress(progress);
                progressText.setText(Integer.toString(progress));
                AppPrefs.getInstance(getApplicationContext()).setBrightness(windowParams.screenBrightness);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.show();
    }

    /**
     * Works out a title for an intent's data URI, so it needs getIntent().getData() to be
     * non-null; onCreate calls it only in that case. A file URI gives its last path segment, and a
     * content URI gives the first row's DISPLAY_NAME. Any other scheme, a null cursor or an empty
     * cursor falls through to an empty string.
     */
    private String getDisplayName() {
        String scheme = getIntent().getData().getScheme();
        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            return getIntent().getData().getLastPathSegment();
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    return cursor.getString(columnIndex);
                }
            }
        }
        return "";
    }

    /**
     * Locks the screen. The four control groups are hidden, and only the unlock button stays
     * reachable to call showControls. The saved locked flag is set as well.
     */
    private void hideControls() {
        controlsHidden = !controlsHidden;
        findViewById(R.id.bottom_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.center_left_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.center_right_control).setVisibility(View.INVISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        AppPrefs.getInstance(getApplicationContext()).setLocked(true);
    }

    private void showControls() {
        controlsHidden = !controlsHidden;
        findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
        findViewById(R.id.center_left_control).setVisibility(View.VISIBLE);
        findViewById(R.id.top_control).setVisibility(View.VISIBLE);
        findViewById(R.id.center_right_control).setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        AppPrefs.getInstance(getApplicationContext()).setLocked(false);
    }

    /**
     * Narrows the title to a seventh of the short side. On a 1080 by 2340 display this is 1080 /
     * 7, which integer division makes 154 pixels.
     */
    private void setPortraitLayout() {
        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.width = screenSize / 7;
        titleView.setLayoutParams(titleParams);
    }

    /**
     * Gives the title the full short side, for example 1080 pixels on a 1080 by 2340 display.
     */
    private void setLandscapeLayout() {
        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.width = screenSize;
        titleView.setLayoutParams(titleParams);
    }

    /**
     * Hands playback to the Floating service, using the same three extra keys that onCreate reads,
     * then leaves through onBackPressed. The screen closes only if the controls are not locked,
     * since onBackPressed ignores the press while they are.
     */
    private void startFloatingPlayer() {
        Intent serviceIntent = new Intent(VideoPlayerActivity.this, Floating.class);
        serviceIntent.putExtra("position", playlistIndex);
        serviceIntent.putExtra("list", (Serializable) playlist);
        serviceIntent.putExtra("current", player.v());
        startService(serviceIntent);
        onBackPressed();
    }

    /**
     * Shown only from onActivityResult, after the overlay permission has been refused.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Need Permissions");
        alertDialogBuilder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");

        alertDialogBuilder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openOverlaySettings();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Opens the overlay permission page for this package with request code 2084, so the answer
     * comes back through onActivityResult. Its only caller is the permission dialog, which is
     * reached only on API 23 and later.
     */
    private void openOverlaySettings() {
        Intent intent = null;
        //Api Level 23 or newer requests a permission from user
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(intent, 2084);
    }

    /**
     * 2084 must match the request code used when opening the overlay settings here and from the
     * popup button. Settings answers with a cancelled result whatever the user chose, so the
     * permission itself is checked. A refusal shows the prompt and ends the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 2084) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext())) {
                startFloatingPlayer();
            } else {
                showPermissionDialog();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * While the controls are locked, back presses are swallowed. Otherwise player.G() runs before
     * the activity finishes.
     */
    public void onBackPressed() {
        if (!controlsHidden) {
            player.G();
            super.onBackPressed();
        }
    }

    /**
     * Reads the orientation from the resources rather than from the passed config. Square or
     * undefined orientations leave the title width unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
    }

    /**
     * Steps run in a fixed order. The window flags and the content view come first. The playlist
     * is resolved next, then its sources are built, and only then is the player given the view,
     * speed, sources and start point. The buttons are wired last, because their handlers use
     * player and playlist. The playlist must hold at least one item and the "position" extra must
     * index into it, since the title is read with playlist.get(playlistIndex).
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_videoplayer);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Brightness and speed come from the saved preferences, so values set in an earlier
        // session apply before anything plays.
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        this.brightness = appPrefs.getBrightness();
        this.playbackSpeed = appPrefs.getSpeed();
        this.playerView = findViewById(R.id.player_view);
        this.playlistIndex = getIntent().getIntExtra("position", 0);
        this.startPosition = getIntent().getLongExtra("current", 0);

        this.player = k_2.a(this);
        n dataSourceFactory = new n(this, ac.a(this, "fashion.point.snv.maxplayer"));
        // A launch from another app plays its data as a one-item playlist, and the popup's
        // full-screen button hands on its own "list"; neither plays a playlist left by an earlier
        // launch.
        if (getIntent().getData() != null) {
            Video video = new Video();
            video.setPath(getIntent().getDataString());
            video.setDisplayName(getDisplayName());
            playlist = Collections.singletonList(video);
        } else if (getIntent().hasExtra("list")) {
            playlist = (List<Video>) getIntent().getSerializableExtra("list");
        }
        // Builds one source per playlist entry from its path string, in playlist order, so source
        // i matches playlist item i. Both playlistIndex and the listener's index lookup rely on
        // that match.
        m[] mediaSources = new m[playlist.size()];
        for (int i = 0; i < playlist.size(); i++) {
            mediaSources[i] = new j.c(dataSourceFactory).a(Uri.parse(playlist.get(i).path));
        }
        // A single item uses its own source. With more items, all the sources are passed together
        // to one h.e, so the player sees the same order as the playlist.
        mediaSource = mediaSources.length == 1 ? mediaSources[0] : new com.google.android.exoplayer2.h.e(mediaSources);
        // This is the same attributes object that the brightness dialog edits and writes back
        // later.
        this.windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = brightness;
        getWindow().setAttributes(windowParams);
        this.playbackParams = new x(playbackSpeed);
        player.a(playbackParams);
        playerView.setPlayer(player);
        player.a(mediaSource);
        player.a(true);
        // Receives the intent's position and "current" values only after the sources have been
        // handed over, so the index refers to the sources just set.
        this.player.a(playlistIndex, startPosition);

        this.rotateButton = findViewById(R.id.rotate);
        this.lockButton = findViewById(R.id.lock);
        this.unlockButton = findViewById(R.id.unlock);
        this.cropButton = findViewById(R.id.exo_crop);
        this.backButton = findViewById(R.id.back);
        this.shareButton = findViewById(R.id.share);
        this.brightnessButton = findViewById(R.id.brightness);
        this.volumeButton = findViewById(R.id.exo_volume);
        this.speedLabel = findViewById(R.id.pspeed);
        this.repeatButton = findViewById(R.id.repeat);
        this.popupButton = findViewById(R.id.popup);
        this.playlistButton = findViewById(R.id.playlist);

        bottomSheet = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.playlist_sheet, null);
        RecyclerView rec = v.findViewById(R.id.r1);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rec.setLayoutManager(lm);
        // Scrolls the sheet's list so that the playing item is in view when the sheet first opens.
        // The adapter gets the same playlist and player as the activity.
        lm.scrollToPosition(playlistIndex);
        rec.setAdapter(new PlaylistAdapter(this, playlist, player));
        bottomSheet.setContentView(v);

        speedLabel.setText(String.format("%sX", playbackSpeed));

        backButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                player.a(false);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // A plain file path goes out as this app's FileProvider URI, so the receiving app
                // can read it; a URI from another app goes out as it came.
                Uri stream = Uri.parse(playlist.get(playlistIndex).getPath());
                share.putExtra(Intent.EXTRA_STREAM, stream.getScheme() != null ? stream : FileProvider.getUriForFile(context,
                        "fashion.point.snv.maxplayer.provider", new File(playlist.get(playlistIndex).getPath())));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_TEXT, playlist.get(playlistIndex).getDisplayName());
                share.putExtra(Intent.EXTRA_SUBJECT, playlist.get(playlistIndex).getDisplayName());
                startActivity(Intent.createChooser(share, "Share Video"));
            }
        });

        lockButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                hideControls();
            }
        });
        unlockButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                showControls();
            }
        });
        // Each press moves through a cycle of three: FIT to FILL, FILL to ZOOM, and ZOOM back to
        // FIT. The icon changes with each step.
        cropButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                    cropButton.setImageResource(R.drawable.fit);
                } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    cropButton.setImageResource(R.drawable.zoom);
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    cropButton.setImageResource(R.drawable.full);
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
            }
        });
        brightnessButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                showBrightnessDialog();
            }
        });
        volumeButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                showVolumeDialog();
            }
        });
        // Opens a speed dialog whose two buttons step a shared counter and apply it through
        // setPlaybackSpeed. speedText is reassigned each time the dialog opens, so it always
        // points at the newest dialog.
        speedLabel.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            public final void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(VideoPlayerActivity.this, R.style.control);
                View mView = LayoutInflater.from(VideoPlayerActivity.this).inflate(R.layout.playback_dialog, null);
                ImageButton down = mView.findViewById(R.id.sdown);
                ImageButton up = mView.findViewById(R.id.sup);
                speedText = mView.findViewById(R.id.dspeed);
                // The click listeners below must change this value, but an anonymous class can
                // only capture effectively final locals, so the counter is kept in a mutable
                // holder. It starts from the saved speed rounded, so 2.1f gives 210, not 209.
                AtomicInteger progress = new AtomicInteger(Math.round(AppPrefs.getInstance(VideoPlayerActivity.this).getSpeed() * 100));
                speedText.setText(Integer.toString(progress.get()));

                down.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        // At or below 100 the step is 5, and a result under 24 is undone, so from
                        // 30 the lowest reachable value is 25, that is 0.25X. Above 100 the step
                        // is 10, so 110 goes down to 100 and the next press goes to 95.
                        if (progress.get() <= 100) {
                            progress.set(progress.get() - 5);
                            if (progress.get() < 24) {
                                progress.set(progress.get() + 5);
                            }
                        } else {
                            progress.set(progress.get() - 10);
                        }
                        setPlaybackSpeed(progress.get());
                    }
                });
                up.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        // Below 100 the step is 5, so 95 goes to 100. From 100 upward the step is
                        // 10, and a result over 401 is undone, so 400 (4.0X) is the highest value
                        // reached from 100.
                        if (progress.get() < 100) {
                            progress.set(progress.get() + 5);
                        } else {
                            progress.set(progress.get() + 10);
                            if (progress.get() > 401) {
                                progress.set(progress.get() - 10);
                            }
                        }
                        setPlaybackSpeed(progress.get());
                    }
                });
                alert.setView(mView);
                alert.show();
            }
        });
        repeatButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (!repeatEnabled) {
                    repeatButton.setImageResource(R.drawable.repeatone);
                    // repeat the current item
                    player.b(1);
                } else {
                    repeatButton.setImageResource(R.drawable.repeat);
                    // repeat off
                    player.b(0);
                }
                // The flag flips only after the icon and the mode are set, so the check above
                // reads the state from before this press.
                repeatEnabled = !repeatEnabled;
            }
        });

        this.titleView = findViewById(R.id.title);
        // screenSize takes whichever dimension is the short side at creation, so both layout
        // methods keep working after later rotations without measuring again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenSize = realDisplayMetrics.widthPixels;
            setPortraitLayout();
        } else {
            screenSize = realDisplayMetrics.heightPixels;
            setLandscapeLayout();
        }
        titleView.setText(playlist.get(playlistIndex).getDisplayName());
        rotateButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Portrait asks for either landscape direction through the sensor. Any other
                // current orientation asks for portrait.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        // Only a_ has a body. Every other callback of z.a is implemented empty.
        player.a(new z.a() {
            public void a(v trackGroups, g trackSelections) {
            }

            public void a(ah timeline, Object manifest, int reason) {
            }

            public void a(boolean isLoading) {
            }

            public void a(boolean playWhenReady, int playbackState) {
            }

            public void d_() {
            }

            public void b(int repeatMode) {
            }

            public void b(boolean shuffleModeEnabled) {
            }

            public void a(i_2 error) {
            }

            public void a(x playbackParameters) {
            }

            // Reads the player's current index and, only when it has changed, updates
            // playlistIndex, the title and the playlist sheet. This keeps share and the floating
            // hand-off pointed at the item that is actually playing.
            public void a_(int reason) {
                int ind = player.t();
                if (ind != playlistIndex) {
                    playlistIndex = ind;
                    titleView.setText(playlist.get(ind).getDisplayName());
                    bottomSheet.dismiss();
                }
            }
        });
        // Touch gestures on the video are handed to PlayerTouchListener, which receives the same
        // player, view and AudioManager.
        playerView.setOnTouchListener(new PlayerTouchListener(this, player, playerView, audioManager));
        bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        popupButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Below API 23, or when overlays are already allowed, the popup starts at once.
                // Otherwise the settings page opens with request code 2084, and onActivityResult
                // finishes the job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(VideoPlayerActivity.this.getApplicationContext())) {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent, 2084);
                } else {
                    startFloatingPlayer();
                }
            }
        });

        playlistButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                bottomSheet.show();
            }
        });
    }

    @Override
    public void onPause() {
        // Unlocks before pausing, so controlsHidden and the saved locked flag are false when the
        // screen returns. Back presses then work again.
        if (controlsHidden) {
            showControls();
        }
        // Called with false on every pause, the same call the share button makes before it opens
        // the chooser.
        player.a(false);
        super.onPause();
    }

    /** However the screen ends, its player is released. */
    @Override
    public void onDestroy() {
        player.G();
        super.onDestroy();
    }
}
