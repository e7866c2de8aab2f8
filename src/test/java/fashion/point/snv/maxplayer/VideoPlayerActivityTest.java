/*
 * Drives VideoPlayerActivity under Robolectric against a storage root from TestDevice whose Movies
 * folder holds three scanned videos, then checks what its buttons, dialogs, touch gestures, popup
 * window and notification do to the player, the window and the saved preferences. Every test
 * starts through play(), which puts the folder's videos in the activity's static playlist and
 * launches it at index 1, so b.mp4 is current. For the popup, the test takes the service intent
 * the activity recorded and builds the Floating service from it by hand. setup also builds a
 * PlayerService controller, and the notification test drives that service with start commands.
 */
package fashion.point.snv.maxplayer;

import static fashion.point.snv.maxplayer.TestDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.ui.PlayerView;

import fashion.point.snv.maxplayer.Activity.VideoPlayerActivity;
import fashion.point.snv.maxplayer.PlayerControl.Floating;
import fashion.point.snv.maxplayer.PlayerControl.PlayerService;
import fashion.point.snv.maxplayer.model.VideoRepository;
import fashion.point.snv.maxplayer.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * A new root per test, so the videos and scan results of one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File movies;
    /**
     * Its service is the one whose foreground notification the notification test reads and whose
     * start commands it sends.
     */
    private ServiceController<PlayerService> service;
    /**
     * Set by each play() call; the popup test destroys it to check that the player gets released.
     */
    private ActivityController<VideoPlayerActivity> screen;

    @Before
    public void scanMovies() throws Exception {
        // Every video is written with 60000 and 500, and the drag test expects a seek to come out
        // at 60000, so that number must change in both places together.
        File storage = TestDevice.storage(tmp.getRoot());
        movies = new File(storage, "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            TestDevice.video(movies, name, 60000, 500);
        }
        // Runs after all three files exist, and the tests expect the folder's list to hold all
        // three.
        TestDevice.scan(storage);
        service = TestDevice.playerService();
    }

    /** Opens the player on the folder at its second video, as a tap in the folder's list does. */
    private VideoPlayerActivity play() {
        // The folder's bucket id is the decimal string of the hash of its lower-cased absolute
        // path, the key that getVideos looks the folder up by.
        String bucketId = String.valueOf(movies.getAbsolutePath().toLowerCase().hashCode());
        // With only three videos in the folder, the 4 passed here still gives a three-entry list,
        // as the first test asserts.
        VideoPlayerActivity.setPlaylist(new VideoRepository(TestDevice.app()).getVideos(bucketId, 4));
        // Index 1 is b.mp4 in the a, b, c list, which the title checks across the tests rely on.
        Intent intent = new Intent(TestDevice.app(), VideoPlayerActivity.class).putExtra("position", 1);
        screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        idle(screen.get());
        return screen.get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Compares icons by the resource id the shadow recorded, since two drawables loaded from the
     * same resource are separate objects.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsThePlaylistAtTheTappedVideo() {
        VideoPlayerActivity activity = play();
        assertEquals("b.mp4", title(activity));
        // All three folder videos are queued, not just the tapped one, and the tapped one sits at
        // index 1 as a Uri parsed from its plain path.
        assertEquals(3, activity.player.getMediaSource().windows.size());
        assertEquals(Uri.parse(new File(movies, "b.mp4").getPath()), activity.player.getMediaSource().windows.get(1));
        assertEquals(1, activity.player.t());
        // Playback starts on its own when the screen opens.
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void backShareRotateRepeatAndCrop() {
        VideoPlayerActivity activity = play();
        activity.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the real send intent is the one inside EXTRA_INTENT; it
        // carries a provider Uri for b.mp4 with read permission.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TestDevice.providerUri(new File(movies, "b.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the share sheet also pauses playback.
        assertFalse(activity.player.getPlayWhenReady());

        activity.findViewById(R.id.rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        ImageButton repeat = activity.findViewById(R.id.repeat);
        // Each click toggles repeat between modes 1 and 0 and swaps the button icon to match.
        repeat.performClick();
        assertEquals(1, activity.player.getRepeatMode());
        assertEquals(R.drawable.repeatone, icon(repeat));
        repeat.performClick();
        assertEquals(0, activity.player.getRepeatMode());
        assertEquals(R.drawable.repeat, icon(repeat));

        ImageButton crop = activity.findViewById(R.id.exo_crop);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        // Each row is {resize mode after one more click, icon then shown}; three clicks from the
        // opening mode go through PlayerView resize modes 3, 4 and 0.
        int[][] cycle = {{3, R.drawable.fit}, {4, R.drawable.zoom}, {0, R.drawable.full}};
        for (int[] step : cycle) {
            crop.performClick();
            assertEquals(step[0], playerView.getResizeMode());
            assertEquals(step[1], icon(crop));
        }

        // Back both finishes the screen and releases the player.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.player.isReleased());
    }

    @Test
    public void lockHidesThePanelsAndIgnoresBackUntilUnlocked() {
        VideoPlayerActivity activity = play();
        // Locking hides the top and bottom panels and leaves only the unlock button, and back is
        // ignored while locked.
        activity.findViewById(R.id.lock).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_control).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Unlocking brings the bottom panel back, hides the unlock button and lets back finish the
        // screen again.
        activity.findViewById(R.id.unlock).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_control).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedStepsByFiveUpToOneAndByTenAboveWithinItsEnds() {
        VideoPlayerActivity activity = play();
        activity.findViewById(R.id.pspeed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = activity.findViewById(R.id.pspeed);

        // The dialog counts in percent and the label in times: one step down from 100 gives "95"
        // and a player speed of 0.95.
        dialog.findViewById(R.id.sdown).performClick();
        assertEquals("95", ((TextView) dialog.findViewById(R.id.dspeed)).getText().toString());
        assertEquals(0.95f, activity.player.getPlaybackParameters().a, 0.001);
        // Twenty more steps of 5 would reach -5, but the value stops at 25, shown as 0.25X.
        for (int i = 0; i < 20; i++) {
            dialog.findViewById(R.id.sdown).performClick();
        }
        assertEquals("0.25X", label.getText().toString());
        // Fifteen steps of 5 up take 25 to 100 (1.0X); from there each step is 10, so the next
        // click shows 1.1X.
        dialog.findViewById(R.id.sup).performClick();
        assertEquals("0.3X", label.getText().toString());
        for (int i = 0; i < 14; i++) {
            dialog.findViewById(R.id.sup).performClick();
        }
        assertEquals("1.0X", label.getText().toString());
        dialog.findViewById(R.id.sup).performClick();
        assertEquals("1.1X", label.getText().toString());
        // Forty steps of 10 would pass 500, but the value stops at 400 (4.0X), and that 4 is
        // stored in AppPrefs.
        for (int i = 0; i < 40; i++) {
            dialog.findViewById(R.id.sup).performClick();
        }
        assertEquals("4.0X", label.getText().toString());
        assertEquals(4f, AppPrefs.getInstance(activity).getSpeed(), 0.001);
        // Nineteen steps of 10 down from 400 give 210, and a newly opened dialog starts from that
        // value, not from 100.
        for (int i = 0; i < 19; i++) {
            dialog.findViewById(R.id.sdown).performClick();
        }
        activity.findViewById(R.id.pspeed).performClick();
        assertEquals("210", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dspeed)).getText().toString());
    }

    @Test
    public void brightnessAndVolumeDialogs() {
        VideoPlayerActivity activity = play();
        activity.findViewById(R.id.brightness).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).setProgress(40);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(0.4f, AppPrefs.getInstance(activity).getBrightness(), 0.001);

        activity.findViewById(R.id.exo_volume).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).setProgress(3);
        assertEquals(3, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playlistSheetPlaysTheTappedVideoAndTheTitleFollows() {
        VideoPlayerActivity activity = play();
        activity.findViewById(R.id.playlist).performClick();
        RecyclerView sheet = activity.bottomSheet.findViewById(R.id.r1);
        // The sheet gets no layout pass of its own, so it is measured and laid out by hand at
        // 1080x400; with no layout, findViewHolderForAdapterPosition would return null.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1080, 400);
        assertEquals(3, sheet.getAdapter().getItemCount());
        // Tapping the third row moves the player to index 2, retitles the screen c.mp4 and
        // dismisses the sheet.
        sheet.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, activity.player.t());
        assertEquals("c.mp4", title(activity));
        assertFalse(activity.bottomSheet.isShowing());
    }

    /**
     * Each event has its down time and event time both set to now, and meta state 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * With equal start and end points this is a tap, not a drag.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void touchTapsToggleControlsAndDragsSeekOrSetVolumeAndBrightness() {
        VideoPlayerActivity activity = play();
        PlayerView view = activity.findViewById(R.id.player_view);
        // A drag that stays on one point counts as a tap, and a second tap brings view.a() back to
        // true.
        drag(view, 500, 900, 500, 900);
        assertFalse(view.a());
        drag(view, 500, 900, 500, 900);
        assertTrue(view.a());

        // A 540 px drag to the right is expected to give v() the value 60000, the first number
        // each video was written with, while the index stays at 1.
        drag(view, 100, 900, 640, 900);
        assertEquals(60000, activity.player.v());
        assertEquals(1, activity.player.t());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Starting from volume 5, a 1280 px upward drag at x=800 raises the volume by 10 to 15,
        // and the window brightness then reads 0.5.
        drag(view, 800, 1500, 800, 220);
        assertEquals(5 + 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        // A 480 px downward drag at x=200 brings the brightness from 0.5 to 0.25, and view.a() is
        // still true after the drags.
        drag(view, 200, 1000, 200, 1480);
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        assertTrue(view.a());
    }

    @Test
    public void popupAsksForTheOverlayPermissionThenPlaysInAWindow() {
        VideoPlayerActivity activity = play();
        // The 1 and 5000 given to a() come back below as the popup player's t() and v(), and as
        // the position and current extras of the intent back to full screen.
        activity.player.a(1, 5000);
        activity.findViewById(R.id.popup).performClick();
        // With no overlay permission, the popup button opens the overlay settings screen for a
        // result and starts no popup service.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertNull(startedPopup(activity));
        // A result while the permission is still missing finishes the screen, and destroying it
        // releases the player.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        screen.destroy();
        assertTrue(activity.player.isReleased());

        activity = play();
        activity.player.a(1, 5000);
        activity.findViewById(R.id.popup).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result code is the same cancel as before; only the permission differs, and now the
        // popup service starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent popup = startedPopup(activity);
        assertTrue(activity.isFinishing());

        // A Floating service is built from the recorded intent and given one start command.
        Floating floating = Robolectric.buildService(Floating.class, popup).create().startCommand(0, 1).get();
        ag player = floating.playerView.getPlayer();
        assertEquals(1, player.t());
        assertEquals(5000, player.v());
        assertEquals(3, player.getMediaSource().windows.size());

        View window = floating.overlayView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The finger moves 40 px right and 50 px up, and the window's layout params then read x=40
        // and y=50.
        touch(floating.playerView, MotionEvent.ACTION_DOWN, 300, 500);
        touch(floating.playerView, MotionEvent.ACTION_MOVE, 340, 450);
        assertEquals(40, params.x);
        assertEquals(50, params.y);

        // Full screen starts VideoPlayerActivity with the popup's position and time in its extras,
        // then stops the service.
        window.findViewById(R.id.full).performClick();
        Intent full = shadowOf(floating).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals(5000, full.getLongExtra("current", -1));
        assertTrue(shadowOf(floating).isStoppedBySelf());
        VideoPlayerActivity.setPlaylist(VideoPlayerActivity.playlist.subList(2, 3));
        assertEquals("b.mp4", title(Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get()));
    }

    /** The popup service that the activity started, passing over the bound PlayerService. */
    private static Intent startedPopup(Activity activity) {
        Intent intent;
        // Skips started services of any other class until a Floating intent appears, and returns
        // null once the recorded ones run out.
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(Floating.class.getName()));
        return intent;
    }

    @Test
    public void popupCloseEndsIt() {
        VideoPlayerActivity activity = play();
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.popup).performClick();
        ServiceController<Floating> controller = Robolectric.buildService(Floating.class, startedPopup(activity));
        Floating floating = controller.create().startCommand(0, 1).get();
        View first = floating.overlayView;
        ag firstPlayer = floating.playerView.getPlayer();
        // A second start command swaps in a new overlay: the first player is released and its view
        // leaves the window.
        controller.startCommand(0, 2);
        assertTrue(firstPlayer.isReleased());
        assertFalse(first.isAttachedToWindow());
        // Close stops the service, and destroying it leaves the current player paused and
        // released.
        floating.overlayView.findViewById(R.id.close).performClick();
        assertTrue(shadowOf(floating).isStoppedBySelf());
        controller.destroy();
        assertFalse(floating.playerView.getPlayer().getPlayWhenReady());
        assertTrue(floating.playerView.getPlayer().isReleased());
    }

    @Test
    public void viewIntentOpensAFileOrContentVideoTitledWithItsName() {
        play();
        File file = new File(movies, "a.mp4");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // The manifest sends ACTION_VIEW for a video/mp4 file to this activity.
        assertEquals(VideoPlayerActivity.class.getName(), TestDevice.app().getPackageManager()
                .queryIntentActivities(new Intent(intent).setDataAndType(Uri.fromFile(file), "video/mp4"), 0).get(0).activityInfo.name);
        // Opened by a view intent, the screen plays the given file Uri itself and takes its title
        // from the file name.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("a.mp4", title(activity));
        assertEquals(Uri.fromFile(file), activity.player.getMediaSource().windows.get(0));
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is that same file Uri, not a provider Uri as in the playlist case.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.playlist).performClick();
        // A video opened this way has a one-entry playlist, and the popup gets the same Uri.
        assertEquals(1, ((RecyclerView) activity.bottomSheet.findViewById(R.id.r1)).getAdapter().getItemCount());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.popup).performClick();
        Floating floating = Robolectric.buildService(Floating.class, startedPopup(activity)).create().startCommand(0, 1).get();
        assertEquals(Uri.fromFile(file), floating.playerView.getPlayer().getMediaSource().windows.get(0));

        // Looks up c.mp4's MediaStore id by its DATA path to build a content Uri; the screen still
        // titles the video by its file name.
        Cursor cursor = TestDevice.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{new File(movies, "c.mp4").getPath()}, null);
        cursor.moveToFirst();
        Uri content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
        cursor.close();
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, content)).setup().get();
        assertEquals("c.mp4", title(activity));
    }

    @Test
    public void notificationPausesResumesAndStopsPlayback() {
        VideoPlayerActivity activity = play();
        // Runs the queued main-looper work before serviceBound is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.serviceBound);
        PlayerService playerService = service.get();
        // While playing, the first notification action is pause and the second is stop.
        Notification notification = shadowOf(playerService).getLastForegroundNotification();
        assertEquals("PlayerService.ACTION_PAUSE", action(notification, 0));
        assertEquals("PlayerService.ACTION_STOP", action(notification, 1));

        // Each start id is one more than the last; pause stops the activity's player and turns the
        // first action into play, and play does the reverse.
        service.withIntent(new Intent("PlayerService.ACTION_PAUSE")).startCommand(0, 1);
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals("PlayerService.ACTION_PLAY", action(shadowOf(playerService).getLastForegroundNotification(), 0));

        service.withIntent(new Intent("PlayerService.ACTION_PLAY")).startCommand(0, 2);
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals("PlayerService.ACTION_PAUSE", action(shadowOf(playerService).getLastForegroundNotification(), 0));

        // Stop pauses the player and leaves no notification in the manager.
        service.withIntent(new Intent("PlayerService.ACTION_STOP")).startCommand(0, 3);
        assertFalse(activity.player.getPlayWhenReady());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    private static String action(Notification notification, int index) {
        // Reads the action of the intent saved inside the notification action's PendingIntent.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent().getAction();
    }
}
