// Stand-in for the platform's media store provider (authority "media"), which Robolectric lacks:
// one SQLite table of files, seen through the video, image and files tables of the external
// volume, and a scan of a folder that adds its media files as the platform's media scanner would.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one in-memory SQLite table; the video and image URIs filter it by media_type and a
 * trailing number filters by _id, insert fills the derived columns, and scan walks folders calling
 * insert.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi");
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT)");
        return true;
    }

    /**
     * Adds the media files under a folder, hidden folders left out, as the platform's scanner does.
     */
    public static void scan(Context context, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Folders holding a .nomedia file are still scanned here, whereas the platform's
                // scanner keeps their media out of the video and image tables.
                if (!file.getName().startsWith(".")) {
                    scan(context, file);
                }
                continue;
            }
            String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            if (VIDEO_TYPES.contains(extension)) {
                // The MIME type is built from the extension, so "jpg" gives "image/jpg" and "mkv"
                // gives "video/mkv", where the platform gives "image/jpeg" and "video/x-matroska".
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + extension);
                // Only an MP4 movie header is read, while the platform's scanner also reads the
                // duration of the other video formats.
                values.put(MediaStore.Video.Media.DURATION, mp4Duration(file));
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else if (IMAGE_TYPES.contains(extension)) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + extension);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /** The duration in milliseconds from an MP4 file's movie header, or 0 where it has none. */
    public static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return movieDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long movieDuration(RandomAccessFile in, long start, long end) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return 0;
            }
            if (type.equals("moov")) {
                return movieDuration(in, position + header, position + size);
            }
            if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(version == 1 ? 19 : 11);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            position += size;
        }
        return 0;
    }

    /** The media type a table shows: 3 videos, 1 images, null every file. */
    private static Integer mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && segments.get(1).equals("video")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (segments.size() > 1 && segments.get(1).equals("images")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return null;
    }

    /** The caller's selection, narrowed to the table's media type and to the row a URI names. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) != null) {
            where.append(" AND media_type=?");
            args.add(String.valueOf(mediaType(uri)));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id=?");
            args.add(last);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /** Fills in what the platform derives from the file: name, folder, size and dates. */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = new ContentValues(initialValues);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        File folder = file.getParentFile();
        String name = file.getName();
        putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(values, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(values, "bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        putIfAbsent(values, "bucket_display_name", folder.getName());
        putIfAbsent(values, MediaStore.MediaColumns.SIZE, file.length());
        putIfAbsent(values, MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (mediaType(uri) != null) {
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri));
        }
        long id = db.insertOrThrow("files", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        // No change notification is sent here, unlike in insert and unlike the platform's provider
        // on update.
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /** Deletes the rows and, as the platform does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor rows = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while the platform's provider gives a MIME type for its
        // video, image and file URIs.
        return null;
    }
}
