package fashion.point.snv.maxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fashion.point.snv.maxplayer.PlayerControl.PlayerService;
import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays Android's part for the tests: storage, the media store, permissions and bound services. */
public final class TestDevice {
    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points external storage at a folder, registers the media store and grants storage access. */
    public static File storage(File folder) {
        // A new process: FileProvider keeps the storage roots it read in a static cache.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return folder;
    }

    /** Writes an MP4 file whose movie header gives the duration, padded to the size in bytes. */
    public static File video(File folder, String name, long durationMs, int size) throws IOException {
        folder.mkdirs();
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        ByteBuffer moov = ByteBuffer.allocate(116);
        moov.putInt(116).put("moov".getBytes()).put(mvhd.array());
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(moov.array());
            out.write(new byte[Math.max(0, size - 116)]);
        }
        return file;
    }

    /**
     * The platform's scan of a folder into the media store, and what its MediaMetadataRetriever
     * reads: the duration of each MP4, hidden folders included, for the app's FileProvider URI.
     */
    public static void scan(File folder) {
        MediaStoreProvider.scan(app(), folder);
        durations(folder);
    }

    private static void durations(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                durations(file);
            } else if (file.getName().endsWith(".mp4")) {
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), providerUri(file)),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MediaStoreProvider.mp4Duration(file)));
            }
        }
    }

    /** The app's FileProvider URI for a file, as a share hands it on. */
    public static Uri providerUri(File file) {
        return FileProvider.getUriForFile(app(), "fashion.point.snv.maxplayer.provider", file);
    }

    /** Lets bindService reach a real PlayerService, as the platform would. */
    public static ServiceController<PlayerService> playerService() {
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PlayerService.class), controller.get().onBind(new Intent()));
        return controller;
    }

    /** Runs what waits on the main thread and lays the screen out. */
    public static void idle(Activity activity) {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Runs what waits on the main thread until the condition holds, as background work ends. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /** The text of the view with this id in each row on screen, "ad" for a row without one. */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            rows.add(text == null ? "ad" : text.getText().toString());
        }
        return rows;
    }
}
