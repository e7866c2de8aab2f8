/*
 * Checks the status screen opened from MainActivity's menu, which lists files from the storage's
 * Whatsapp/Media/.statuses folder in a videos tab and an images tab, along with the image viewer
 * it opens. Each test writes its status files, opens the screen through openStatuses(), which
 * waits until each tab has an adapter or a visible empty layout, and then checks rows, copies
 * saved to DCIM/WhatsappStatus, shares and ad views. The static settings made through
 * c_2.setTestAd and InterstitialAd.setTestFill are reset after every test.
 */
package fashion.point.snv.maxplayer;

import static fashion.point.snv.maxplayer.TestDevice.idle;
import static fashion.point.snv.maxplayer.TestDevice.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.formats.j;

import fashion.point.snv.maxplayer.Activity.MainActivity;
import fashion.point.snv.maxplayer.Activity.VideoPlayerActivity;
import fashion.point.snv.maxplayer.Activity.ViewImageActivity;
import fashion.point.snv.maxplayer.Activity.WhatsappStatusActivity;
import fashion.point.snv.maxplayer.fragment.ImageListFragment;
import fashion.point.snv.maxplayer.fragment.VideoListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WhatsappStatusActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    private File statuses;

    @Before
    public void setUp() {
        storage = TestDevice.storage(tmp.getRoot());
        // The folder is created even when a test writes nothing, so the empty-tab test sees an
        // empty folder.
        statuses = new File(storage, "Whatsapp/Media/.statuses");
        statuses.mkdirs();
    }

    /**
     * These settings are static and outlive a test within the same run, so each one is reset here.
     */
    @After
    public void noAds() {
        c_2.setTestAd(null);
        InterstitialAd.setTestFill(false);
    }

    private File status(String name, int size) throws Exception {
        // Writes size zero bytes, which is enough for tests that look at names, counts and
        // lengths.
        File file = new File(statuses, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Opens the status screen from the start screen's menu and waits for both tabs to load. */
    private WhatsappStatusActivity openStatuses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.status);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final WhatsappStatusActivity activity = Robolectric.buildActivity(WhatsappStatusActivity.class, intent).setup().get();
        // The second idle lets work queued once the tabs load finish before the tests read their
        // rows.
        idle(activity);
        TestDevice.await(() -> loaded(activity));
        idle(activity);
        return activity;
    }

    private static boolean loaded(WhatsappStatusActivity activity) {
        // Both tabs use the same noVideoLayout id, and a tab counts as loaded once it has an
        // adapter or shows that layout.
        View videoEmpty = videos(activity).getView().findViewById(R.id.noVideoLayout);
        View imageEmpty = images(activity).getView().findViewById(R.id.noVideoLayout);
        return (videos(activity).adapter != null || videoEmpty.getVisibility() == View.VISIBLE)
                && (images(activity).adapter != null || imageEmpty.getVisibility() == View.VISIBLE);
    }

    private static VideoListFragment videos(WhatsappStatusActivity activity) {
        return (VideoListFragment) fragment(activity, VideoListFragment.class);
    }

    private static ImageListFragment images(WhatsappStatusActivity activity) {
        return (ImageListFragment) fragment(activity, ImageListFragment.class);
    }

    private static Fragment fragment(WhatsappStatusActivity activity, Class<?> type) {
        // Returns the first fragment of the given class, or null when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void videosTabListsTheMp4StatusesWithAdRowsAndPlaysOne() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // The first number, 3725000, is 3725 s, shown as 01:02:05, and 1536 bytes divided by
            // 1024 is the "1.5 KB" shown.
            TestDevice.video(statuses, "v" + i + ".mp4", 3725000, 1536);
        }
        // The jpg is left out of the videos tab.
        status("photo.jpg", 10);
        TestDevice.scan(storage);
        WhatsappStatusActivity activity = openStatuses();

        RecyclerView list = videos(activity).recyclerView;
        // Seven videos plus ad rows at positions 0 and 7 (view type 2) make 9 items.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("ad", rows(list, R.id.name).get(0));
        assertEquals(2, list.getAdapter().getItemViewType(7));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        assertTrue(name.matches("v[1-7]\\.mp4"));
        assertEquals("01:02:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("Size: 1.5 KB", ((TextView) row.findViewById(R.id.size)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("Modified: \\d\\d-\\d\\d-\\d{4}"));
        // With no ad fill, the ad row at 0 keeps its adsroot GONE.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adsroot).getVisibility());

        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The intent's position indexes the static playlist, which has to name the same video as
        // the tapped row.
        assertEquals(name, VideoPlayerActivity.playlist.get(play.getIntExtra("position", -1)).getDisplayName());
    }

    @Test
    public void savingAVideoStatusCopiesItAddsItToTheMediaStoreAndSharesIt() throws Exception {
        // No scan runs here, yet the tab still lists clip.mp4 at row 1, after the ad row at 0.
        File source = status("clip.mp4", 3000);
        WhatsappStatusActivity activity = openStatuses();
        RecyclerView list = videos(activity).recyclerView;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.extra).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.save).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.save));

        // One save leaves one copy, named WhatsappVideo_ plus digits, with the same bytes as the
        // source, a toast naming its path and one MediaStore video row.
        File[] saved = new File(storage, "DCIM/WhatsappStatus").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("WhatsappVideo_\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved :" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved[0]));
        // The share points at the source status through a provider Uri, not at the saved copy.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TestDevice.providerUri(source), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A 2 ms wait before saving again lets the test expect a second, separately named copy
        // instead of an overwrite.
        Thread.sleep(2);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.save));
        assertEquals(2, new File(storage, "DCIM/WhatsappStatus").listFiles().length);
    }

    private static int count(Uri table, File file) {
        // Counts the rows in the given MediaStore table whose DATA column equals the file's path.
        Cursor cursor = TestDevice.app().getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void withNoStatusesBothTabsShowTheEmptyLayout() {
        WhatsappStatusActivity activity = openStatuses();
        // A second status screen is rotated without being recreated, and both tabs of the first
        // still show the empty layout.
        turn(Robolectric.buildActivity(WhatsappStatusActivity.class).setup());
        assertEquals(View.VISIBLE, videos(activity).getView().findViewById(R.id.noVideoLayout).getVisibility());
        assertEquals(View.VISIBLE, images(activity).getView().findViewById(R.id.noVideoLayout).getVisibility());
    }

    @Test
    public void imagesTabShowsJpgAndPngThreeARowAndOpensTheViewerAtTheTappedOne() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Six jpg files and one png make seven images, and the mp4 is kept out of the grid.
            status("p" + i + ".jpg", 10);
        }
        status("q.png", 10);
        status("v.mp4", 10);
        WhatsappStatusActivity activity = openStatuses();

        RecyclerView grid = images(activity).recyclerView;
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, layout.getSpanCount());
        // Seven images plus one row spanning all 3 columns at position 6 make 8 items; position 7
        // is an image one column wide.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(6));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(7));

        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        // Tapping adapter position 7 opens the viewer at 6, because the full-width row is not in
        // the seven-entry media list.
        assertEquals(6, view.getIntExtra("position", -1));
        assertEquals(7, ViewImageActivity.mediaList.size());
    }

    /** Turns the phone: the activity stays, where one that is recreated loses its fragments. */
    private static void turn(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // Adds the landscape qualifier; assertSame holds only if the same instance survives the
        // change.
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(activity, controller.configurationChange().get());
    }

    private ViewImageActivity viewer() throws Exception {
        status("a.jpg", 100);
        status("b.png", 200);
        status("c.jpg", 300);
        WhatsappStatusActivity activity = openStatuses();
        // Opens the viewer from the second grid cell of three images, so its counter starts at
        // 2/3.
        images(activity).recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(viewer);
        return viewer;
    }

    @Test
    public void viewerCounterFollowsSwipesAndItSharesSavesAndGoesBack() throws Exception {
        ViewImageActivity viewer = viewer();
        TextView counter = viewer.findViewById(R.id.totTextView);
        assertEquals("2/3", counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.imageViewPager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        viewer.findViewById(R.id.shareImage).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(TestDevice.providerUri(new File(ViewImageActivity.mediaList.get(2).getPath())), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A second viewer is rotated without being recreated, and saving then goes on in the
        // first.
        turn(Robolectric.buildActivity(ViewImageActivity.class, viewer.getIntent()).setup());
        viewer.findViewById(R.id.saveImage).performClick();
        File[] saved = new File(storage, "DCIM/WhatsappStatus").listFiles();
        assertEquals(1, saved.length);
        // The saved name must keep the source's extension, dot included; the backslash put in
        // front escapes that dot in the pattern.
        String extension = ViewImageActivity.mediaList.get(2).getPath().substring(ViewImageActivity.mediaList.get(2).getPath().lastIndexOf('.'));
        assertTrue(saved[0].getName().matches("WhatsappImage_\\d+\\" + extension));
        // The copy has the same length as the source and gets one MediaStore image row.
        assertEquals(new File(ViewImageActivity.mediaList.get(2).getPath()).length(), saved[0].length());
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved[0]));
        assertEquals("Saved :" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The 2 ms wait lets the second save make a second file instead of replacing the first.
        Thread.sleep(2);
        viewer.findViewById(R.id.saveImage).performClick();
        assertEquals(2, new File(storage, "DCIM/WhatsappStatus").listFiles().length);

        viewer.findViewById(R.id.backArrow).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savingAnImageWithoutAnExtensionSavesNothing() throws Exception {
        ViewImageActivity viewer = viewer();
        ViewImageActivity.mediaList.get(1).setPath(new File(storage, "noextension").getPath());
        viewer.findViewById(R.id.saveImage).performClick();
        // listFiles must return an empty array here, so the save folder has to exist even when
        // nothing is saved.
        assertEquals(0, new File(storage, "DCIM/WhatsappStatus").listFiles().length);
    }

    @Test
    public void adsFallBackOnNoFillAndShowTheirPartsWhenFilled() throws Exception {
        ViewImageActivity viewer = viewer();
        // Without fill, the viewer's ad card stays GONE.
        assertEquals(View.GONE, viewer.findViewById(R.id.adsroot).getVisibility());
        int shown = InterstitialAd.getShownCount();

        j ad = new j();
        ad.headline = "Headline";
        ad.body = "Body";
        ad.callToAction = "Install";
        ad.starRating = 4.5;
        c_2.setTestAd(ad);
        InterstitialAd.setTestFill(true);
        openStatuses();
        // With fill turned on, opening the status screen shows exactly one more interstitial.
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        // A viewer opened with an empty intent still shows the filled ad card.
        ViewImageActivity filled = Robolectric.buildActivity(ViewImageActivity.class, new Intent()).setup().get();
        View card = filled.findViewById(R.id.adsroot);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Headline", ((TextView) card.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) card.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((TextView) card.findViewById(R.id.ad_call_to_action)).getText().toString());
        // The test ad sets no price and no icon, and those parts are expected INVISIBLE and GONE
        // respectively.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ad_price).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ad_app_icon).getVisibility());
    }
}
