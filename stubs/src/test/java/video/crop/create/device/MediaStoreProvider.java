// Stand-in for the phone's MediaStore (authority "media"): the video files under external storage,
// rescanned on each query into an in-memory SQLite table, newer files with higher _id. Video.Media
// and Files Uris, a Uri that ends in an id, the app's selections and sort orders, and deletes.
package video.crop.create.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] TYPES = {".mp4", "video/mp4", ".3gp", "video/3gpp", ".mkv", "video/x-matroska",
            ".mov", "video/quicktime", ".webm", "video/webm"};

    private SQLiteDatabase db;
    private final Map<String, Long> ids = new HashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, date_added INTEGER, album TEXT, mime_type TEXT, title TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        // Every Uri reads the same table, so Video.Media and Files Uris give the same rows, all of
        // them videos; the real Files table also holds images, audio and other files.
        return db.query("video", projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = db.query("video", new String[]{"_data"}, withId(uri, selection), selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            // As on a phone, removing the row removes the file too.
            new File(cursor.getString(0)).delete();
            ids.remove(cursor.getString(0));
        }
        cursor.close();
        return db.delete("video", withId(uri, selection), selectionArgs);
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return selection == null ? "_id=" + last : "_id=" + last + " AND (" + selection + ")";
    }

    private void scan() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // The rows are rebuilt from disk on each query, so a new file shows up at once, while a
        // phone's MediaStore changes only when its scanner runs.
        db.delete("video", null, null);
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (!ids.containsKey(path)) {
                ids.put(path, ++lastId);
            }
            String name = file.getName();
            MediaProbe.Info info = MediaProbe.info(path);
            ContentValues row = new ContentValues();
            row.put("_id", ids.get(path));
            row.put("_data", path);
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("duration", info == null ? null : info.durationMs);
            row.put("date_added", file.lastModified() / 1000);
            row.put("album", file.getParentFile().getName());
            row.put("mime_type", mimeType(name));
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("bucket_display_name", file.getParentFile().getName());
            db.insert("video", null, row);
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                collect(file, files);
            } else if (mimeType(file.getName()) != null) {
                files.add(file);
            }
        }
    }

    private static String mimeType(String name) {
        for (int i = 0; i < TYPES.length; i += 2) {
            if (name.toLowerCase().endsWith(TYPES[i])) {
                return TYPES[i + 1];
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, whereas the real MediaStore adds a row and returns its
        // Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, whereas the real provider updates the matching rows.
        return 0;
    }
}
