/*
 * Drives the folder screen end to end: seven scanned videos in one Movies folder, reached by
 * tapping the folder on the start screen. The tests cover the default newest-first list with its
 * ad rows, every sort order and its persistence, and case-blind search. They also cover playing
 * from a tap or a selection, and deleting, sharing, renaming and the properties dialog, checked
 * against the adapter, the files on disk and the media store. Started activities are only
 * recorded, so each test reads the recorded intent or builds the next screen from it.
 */
package fashion.point.snv.maxplayer;

import static fashion.point.snv.maxplayer.TestDevice.idle;
import static fashion.point.snv.maxplayer.TestDevice.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import fashion.point.snv.maxplayer.Activity.MainActivity;
import fashion.point.snv.maxplayer.Activity.VideoListActivity;
import fashion.point.snv.maxplayer.Activity.VideoPlayerActivity;
import fashion.point.snv.maxplayer.adapter.VideoAdapter;
import fashion.point.snv.maxplayer.model.Video;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File movies;

    @Before
    public void scanMovies() throws Exception {
        File storage = TestDevice.storage(tmp.getRoot());
        // Each video differs from the others in length, size, date and name, so every sort order
        // gives its own sequence.
        movies = new File(storage, "Movies");
        // name, seconds long, bytes, day of March 2024 last modified
        Object[][] videos = {{"Alpha.mp4", 5, 3000, 1}, {"beach_trip.mp4", 50, 1000, 7}, {"Canyon.mp4", 20, 7000, 3},
                {"delta.mp4", 1, 2000, 2}, {"Echo.mp4", 40, 5000, 6}, {"forest.mp4", 30, 4000, 4}, {"Glacier.mp4", 10, 6000, 5}};
        for (Object[] video : videos) {
            // Lengths are given in seconds and become milliseconds for the MP4 header; the byte
            // count becomes the file size.
            File file = TestDevice.video(movies, (String) video[0], (Integer) video[1] * 1000L, (Integer) video[2]);
            Calendar day = Calendar.getInstance();
            day.set(2024, Calendar.MARCH, (Integer) video[3], 12, 0);
            // The modification time is what the date sorts and the Modified text go by. The days
            // run from Alpha (1) to beach_trip (7).
            file.setLastModified(day.getTimeInMillis());
        }
        TestDevice.scan(storage);
    }

    /** Taps the folder on the start screen and opens the screen that the tap asks for. */
    private VideoListActivity openFolder() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle(main);
        RecyclerView folders = main.findViewById(R.id.rec);
        // Position 0 is the ad row, so the only folder, Movies, is at position 1.
        folders.getChildAt(1).findViewById(R.id.card).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap only records the intent, so the folder screen is built from that intent here.
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        idle(activity);
        return activity;
    }

    private static List<String> names(VideoAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Video video : adapter.videos) {
            // Rows whose state is not 1 are ad rows and are shown as "ad".
            names.add(video.getState() == 1 ? video.getDisplayName() : "ad");
        }
        return names;
    }

    private static Menu menu(VideoListActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar2)).getMenu();
    }

    private static View row(VideoListActivity activity, int position) {
        // The screen is laid out first, since a position without a laid-out holder would give null
        // and fail.
        idle(activity);
        RecyclerView list = activity.findViewById(R.id.rec);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void folderScreenShowsItsVideosWithAdRows() {
        VideoListActivity activity = openFolder();

        assertEquals("Movies", ((Toolbar) activity.findViewById(R.id.toolbar2)).getTitle());
        RecyclerView list = activity.findViewById(R.id.rec);
        // Newest first by default: days 7 down to 1. An ad row sits at 0 and again at 7, after six
        // videos, which pushes Alpha to position 8.
        assertEquals(Arrays.asList("ad", "beach_trip.mp4", "Echo.mp4", "Glacier.mp4", "forest.mp4", "Canyon.mp4",
                "delta.mp4", "ad", "Alpha.mp4"), rows(list, R.id.name));
        View alpha = row(activity, 8);
        // Alpha is 5 s long, 3000 bytes and dated 1 March 2024, which the row shows as below.
        assertEquals("00:05", ((TextView) alpha.findViewById(R.id.duration)).getText().toString());
        assertEquals("Size: 2.92 KB", ((TextView) alpha.findViewById(R.id.size)).getText().toString());
        assertEquals("Modified: 01-03-2024", ((TextView) alpha.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void eachSortOrderReordersAtOnceAndIsCheckedNextTime() {
        // The items are listed with date oldest first at the start and date newest first at the
        // end. Starting away from the default makes the first step a visible change, and ending on
        // it checks a return to the default.
        int[] items = {R.id.dof, R.id.dulf, R.id.dusf, R.id.faz, R.id.fza, R.id.slf, R.id.ssf, R.id.dnf};
        // Row by row: date oldest first, duration longest first and shortest first, name A to Z
        // and Z to A ignoring case, size largest first and smallest first, then date newest first.
        // For example, sizes of 7000 down to 1000 bytes give Canyon, Glacier, Echo, forest, Alpha,
        // delta, beach_trip.
        String[][] orders = {
                {"Alpha", "delta", "Canyon", "forest", "Glacier", "Echo", "beach_trip"},
                {"beach_trip", "Echo", "forest", "Canyon", "Glacier", "Alpha", "delta"},
                {"delta", "Alpha", "Glacier", "Canyon", "forest", "Echo", "beach_trip"},
                {"Alpha", "beach_trip", "Canyon", "delta", "Echo", "forest", "Glacier"},
                {"Glacier", "forest", "Echo", "delta", "Canyon", "beach_trip", "Alpha"},
                {"Canyon", "Glacier", "Echo", "forest", "Alpha", "delta", "beach_trip"},
                {"beach_trip", "delta", "Alpha", "forest", "Echo", "Glacier", "Canyon"},
                {"beach_trip", "Echo", "Glacier", "forest", "Canyon", "delta", "Alpha"}};
        VideoListActivity activity = openFolder();
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(menu(activity).findItem(items[i]));
            idle(activity);
            List<String> expected = new ArrayList<>();
            for (String name : orders[i]) {
                expected.add(name + ".mp4");
            }
            // The ad rows are inserted as MainActivity does: first at 0, then at 7, which after
            // the first insert falls right after six videos.
            expected.add(0, "ad");
            expected.add(7, "ad");
            assertEquals(expected, rows((RecyclerView) activity.findViewById(R.id.rec), R.id.name));
        }

        // Leaves Z to A as the last choice, which a newly opened folder screen must read back.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.fza));
        VideoListActivity next = openFolder();
        assertTrue(menu(next).findItem(R.id.fza).isChecked());
        // Index 0 is the ad row, so Glacier, first from Z to A, is at index 1.
        assertEquals("Glacier.mp4", names(next.adapter).get(1));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndAnEmptyQueryShowsAll() {
        VideoListActivity activity = openFolder();
        SearchView search = (SearchView) menu(activity).findItem(R.id.search).getActionView();

        // Alpha and Canyon hold no "e" in either case and drop out. The five matches keep the
        // newest-first order, with no ad rows among them.
        search.setQuery("E", false);
        awaitRows(activity.adapter, 5);
        assertEquals(Arrays.asList("beach_trip.mp4", "Echo.mp4", "Glacier.mp4", "forest.mp4", "delta.mp4"), names(activity.adapter));

        // An empty query brings all seven videos back, still with no ad rows.
        search.setQuery("", false);
        awaitRows(activity.adapter, 7);
        assertFalse(names(activity.adapter).contains("ad"));
    }

    private static void awaitRows(VideoAdapter adapter, int count) {
        // Filtering ends after the query returns, so the main looper is run up to 200 times until
        // the count matches. The assert then reports the count reached.
        for (int i = 0; i < 200 && adapter.getItemCount() != count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertEquals(count, adapter.getItemCount());
    }

    @Test
    public void tappingAVideoPlaysTheFolderFromIt() {
        VideoListActivity activity = openFolder();
        // Position 2 is Echo, after the ad row and beach_trip.
        row(activity, 2).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The playlist holds only the seven videos and no ad rows, so the position extra must
        // index that list rather than repeat the adapter position 2.
        assertEquals("Echo.mp4", VideoPlayerActivity.playlist.get(intent.getIntExtra("position", -1)).getDisplayName());
        assertEquals(7, VideoPlayerActivity.playlist.size());
    }

    @Test
    public void selectingSeveralPlaysOrDeletesThem() {
        VideoListActivity activity = openFolder();
        // A long press on Glacier starts selection, and a tap on beach_trip adds it, giving two.
        row(activity, 3).performLongClick();
        row(activity, 1).performClick();
        VideoAdapter adapter = activity.adapter;
        assertEquals("2 selected", adapter.actionMode.getTitle());
        // Tapping Glacier again removes it, and Canyon at 5 is added. What stays is beach_trip and
        // Canyon, in list order.
        row(activity, 3).performClick();
        row(activity, 5).performClick();

        MenuItem play = adapter.actionMode.getMenu().findItem(R.id.play);
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, play);
        assertEquals(Arrays.asList("beach_trip.mp4", "Canyon.mp4"), playlistNames());
        // Playing the selection ends the action mode, so the field is cleared.
        assertEquals(null, adapter.actionMode);

        // Selects beach_trip and Echo, then deletes them after the confirm dialog.
        row(activity, 1).performLongClick();
        row(activity, 2).performClick();
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.delete));
        confirm();
        // The removed rows simply drop out. The ad that stood at 7 now sits at 5, before Alpha.
        assertEquals(Arrays.asList("ad", "Glacier.mp4", "forest.mp4", "Canyon.mp4", "delta.mp4", "ad", "Alpha.mp4"), names(adapter));
        // Of the seven videos in the media store, five are left.
        assertEquals(5, mediaStoreCount(null));
        assertEquals(0, mediaStoreCount(new File(movies, "Echo.mp4")));
        assertFalse(new File(movies, "Echo.mp4").exists());
        // allVideos, the full list behind search, also loses both videos.
        assertEquals(5, adapter.allVideos.size());
    }

    private static List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        for (Video video : VideoPlayerActivity.playlist) {
            names.add(video.getDisplayName());
        }
        return names;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is run on the main looper before the test checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    private static int mediaStoreCount(File file) {
        // With no file, the query counts every video row; with a file, it counts the rows whose
        // DATA column equals its path.
        Cursor cursor = TestDevice.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                file == null ? null : MediaStore.Video.Media.DATA + "=?", file == null ? null : new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Opens the row's menu and chooses an item. */
    private static void rowMenu(VideoListActivity activity, int position, int item) {
        // The view with id extra opens the row's popup menu, and the latest popup is the one
        // opened by this click.
        row(activity, position).findViewById(R.id.extra).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // On this screen the save item is always hidden.
        assertFalse(popup.getMenu().findItem(R.id.save).isVisible());
        // Chooses the item by calling the popup's listener directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void rowMenuDeletesSharesAndShowsProperties() {
        VideoListActivity activity = openFolder();
        // Position 8 is Alpha, after both ad rows.
        rowMenu(activity, 8, R.id.properties);
        Dialog properties = ShadowDialog.getLatestDialog();
        assertEquals("Alpha.mp4", ((TextView) properties.findViewById(R.id.name)).getText().toString());
        assertEquals("00:05", ((TextView) properties.findViewById(R.id.duration)).getText().toString());
        // The dialog shows the size and date without the "Size: " and "Modified: " labels of the
        // row, and the location is the file's full path.
        assertEquals("2.92 KB", ((TextView) properties.findViewById(R.id.fsize)).getText().toString());
        assertEquals(new File(movies, "Alpha.mp4").getPath(), ((TextView) properties.findViewById(R.id.location)).getText().toString());
        assertEquals("01-03-2024", ((TextView) properties.findViewById(R.id.date)).getText().toString());

        rowMenu(activity, 1, R.id.share);
        // The started intent is a chooser, and the share intent it wraps is carried in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("beach_trip.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the app's FileProvider URI for the file.
        assertEquals(TestDevice.providerUri(new File(movies, "beach_trip.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(activity, 1, R.id.delete);
        confirm();
        // With beach_trip gone, Echo moves up to index 1, right after the ad row.
        assertEquals("Echo.mp4", names(activity.adapter).get(1));
        assertEquals(0, mediaStoreCount(new File(movies, "beach_trip.mp4")));
        assertFalse(new File(movies, "beach_trip.mp4").exists());
        // allVideos drops from seven to six.
        assertEquals(6, activity.adapter.allVideos.size());
    }

    @Test
    public void renameKeepsTheExtensionAndTheRowAndMediaStoreFollow() {
        VideoListActivity activity = openFolder();
        rowMenu(activity, 1, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty name shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.newName)).setText("sunset");
        dialog.findViewById(R.id.ok).performClick();
        // The typed name gets the old .mp4 extension.
        File renamed = new File(movies, "sunset.mp4");
        assertTrue(renamed.exists());
        assertFalse(new File(movies, "beach_trip.mp4").exists());
        assertEquals(renamed.getPath(), activity.adapter.videos.get(1).getPath());
        // The row shows the new name without its extension.
        assertEquals("sunset", ((TextView) row(activity, 1).findViewById(R.id.name)).getText().toString());
        assertEquals(1, mediaStoreCount(renamed));
        // The media store still has seven rows: the entry moved to the new path and nothing was
        // added.
        assertEquals(7, mediaStoreCount(null));
    }

    @Test
    public void renameOfAMissingFileFailsAndLeavesTheRow() {
        VideoListActivity activity = openFolder();
        // The file is deleted behind the app's back, so the rename on disk cannot succeed.
        new File(movies, "beach_trip.mp4").delete();
        rowMenu(activity, 1, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newName)).setText("sunset");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Rename Fail, Please try again", ShadowToast.getTextOfLatestToast());
        // On failure the row keeps its old name, and no file with the new name is created.
        assertEquals("beach_trip.mp4", activity.adapter.videos.get(1).getDisplayName());
        assertFalse(new File(movies, "sunset.mp4").exists());
    }
}
