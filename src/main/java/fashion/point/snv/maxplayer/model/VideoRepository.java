/*
 * Reads video rows from the media store's external video table through the context's content
 * resolver. getVideos turns one folder's rows, in one of eight orders, into Video rows with a
 * formatted duration, size and date. getAlbums groups all video rows by bucket id into Album rows
 * with a count. Both return a new ArrayList, which is empty when the resolver gives no cursor. No
 * state is kept between calls besides the context.
 */
package fashion.point.snv.maxplayer.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import fashion.point.snv.maxplayer.fragment.VideoListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's videos and their folders from the media store.
 */
public class VideoRepository {
    /**
     * One order per sort menu item: date newest and oldest first, duration longest and shortest
     * first, name A to Z and Z to A, size largest and smallest first.
     */
    private static final String[] SORT_ORDERS = {
            MediaStore.Video.Media.DATE_MODIFIED + " DESC",
            MediaStore.Video.Media.DATE_MODIFIED + " ASC",
            MediaStore.Video.Media.DURATION + " DESC",
            MediaStore.Video.Media.DURATION + " ASC",
            MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE ASC",
            MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE DESC",
            MediaStore.Video.Media.SIZE + " DESC",
            MediaStore.Video.Media.SIZE + " ASC"
    };

    private final Context context;

    public VideoRepository(Context context) {
        this.context = context;
    }

    /**
     * The videos of one folder in the given order (0 to 7), as a new list the caller may change.
     */
    @SuppressLint("SimpleDateFormat")
    public List<Video> getVideos(String bucketId, int sortOrder) {
        List<Video> videos = new ArrayList<>();
        // A null projection returns every column, and the bucket id is bound as an argument.
        // sortOrder indexes SORT_ORDERS before the query runs, so a value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{bucketId}, SORT_ORDERS[sortOrder]);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
            video.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            video.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
            // The duration column is read as milliseconds and turned into text by formatDuration
            // below.
            video.setDuration(formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
            video.setSize(VideoListFragment.formatSize(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))));
            // DATE_MODIFIED is stored in seconds, hence the multiplication by 1000 for the
            // millisecond time. The date prints in the default time zone, so a file modified at
            // noon on 1 March 2024 shows 01-03-2024.
            video.setDate(new SimpleDateFormat("dd-MM-yyyy").format(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000));
            // State 1 marks a real video, as against the ad rows with state 2 that callers insert.
            video.setState(1);
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * The folders that hold videos, by name, each with its number of videos.
     */
    public List<Album> getAlbums() {
        // Keyed by bucket id rather than by name, so two folders that share a name stay separate.
        // LinkedHashMap keeps first-seen order, which is the query's case-blind name order.
        Map<String, Album> albums = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Only the two bucket columns are requested, so getString(0) is the id and getString(1)
        // the name. The media store gives one row per video, so a folder repeats once for each of
        // its videos.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                // The first row of a bucket creates its album with state 1 and seeds its count at
                // 0, so the increment below yields 1 for it.
                if (!albums.containsKey(bucketId)) {
                    Album album = new Album(1);
                    album.bucketId = bucketId;
                    album.bucketName = cursor.getString(1);
                    albums.put(bucketId, album);
                    counts.put(bucketId, 0);
                }
                // Rows Clips, Movies, Movies give Clips a count of 1 and Movies a count of 2.
                counts.put(bucketId, counts.get(bucketId) + 1);
            }
            cursor.close();
        }
        for (Album album : albums.values()) {
            album.count = String.valueOf(counts.get(album.bucketId));
        }
        // A copy that the caller may grow: MainActivity inserts ad rows into it.
        return new ArrayList<>(albums.values());
    }

    /**
     * "01:02:05" with hours, "01:05" without, as the status video list shows durations.
     */
    @SuppressLint("DefaultLocale")
    static String formatDuration(long millis) {
        // Hours are not wrapped at 24. Minutes and seconds are taken modulo 60.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        // For 3,725,000 ms: hours 1, minutes 62 % 60 = 2, seconds 3725 % 60 = 5, so "01:02:05".
        // For 65,000 ms the hours are 0, so "01:05".
        return hours >= 1 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }
}
