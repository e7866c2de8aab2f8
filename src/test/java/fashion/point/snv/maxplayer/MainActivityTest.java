/*
 * Starts MainActivity against a temporary storage folder with videos scanned into the media store,
 * and checks the folder rows it shows. It also checks that nothing is listed before storage access
 * is granted, and that the toolbar item opens the status screen. Each test first calls
 * TestDevice.storage, which points storage at the folder and grants access.
 */
package fashion.point.snv.maxplayer;

import static fashion.point.snv.maxplayer.TestDevice.idle;
import static fashion.point.snv.maxplayer.TestDevice.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import fashion.point.snv.maxplayer.Activity.MainActivity;
import fashion.point.snv.maxplayer.Activity.WhatsappStatusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsScannedFoldersWithTheirCounts() throws Exception {
        // TestDevice.storage grants both storage permissions, so the activity lists the folders
        // straight away in onCreate.
        File storage = TestDevice.storage(tmp.getRoot());
        TestDevice.video(new File(storage, "Movies"), "a.mp4", 1000, 200);
        TestDevice.video(new File(storage, "Movies"), "b.mp4", 1000, 200);
        TestDevice.video(new File(storage, "Clips"), "c.mp4", 1000, 200);
        TestDevice.scan(storage);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lays the screen out at 1080 × 1920, so the RecyclerView has child rows for rows() to
        // read.
        idle(activity);

        RecyclerView list = activity.findViewById(R.id.rec);
        // Case-blind name order puts Clips before Movies, and the ad row comes first at position
        // 0. The ad row has no name view, so rows() reports it as "ad".
        assertEquals(Arrays.asList("ad", "Clips", "Movies"), rows(list, R.id.name));
        // The per-folder count is read from the view with id duration.
        assertEquals(Arrays.asList("ad", "1 Video", "2 Videos"), rows(list, R.id.duration));
    }

    @Test
    public void asksForStorageFirstAndListsOnceGranted() throws Exception {
        File storage = tmp.getRoot();
        TestDevice.storage(storage);
        TestDevice.video(new File(storage, "Movies"), "a.mp4", 1000, 200);
        TestDevice.scan(storage);
        // Revokes the read access that storage() just granted, so onCreate takes the request
        // branch.
        shadowOf(TestDevice.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rec);
        // No folders are read before the answer comes, so the list has no adapter at all.
        assertEquals(null, list.getAdapter());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Hands the activity the answer directly, as the platform would after the user allows
        // access.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // One folder plus the ad row put in front of it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void menuOpensTheStatusScreen() {
        TestDevice.storage(tmp.getRoot());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Clicking the status item starts WhatsappStatusActivity; the started intent is only
        // recorded, not launched.
        shadowOf(activity).clickMenuItem(R.id.status);
        assertEquals(WhatsappStatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
