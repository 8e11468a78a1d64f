// Stand-in for the phone's media framework and MediaStore under Robolectric: install() registers
// the MediaStore provider; the shadows in robolectric.properties answer VideoView, MediaPlayer and
// MediaMetadataRetriever from ffprobe and ffmpeg.
package video.crop.create.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class Device {

    /** Registers the MediaStore stand-in (authority "media"). Call once per test and at the start. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The file behind a bare path or a file:// or content:// source. */
    static String pathOf(Context context, String source) {
        if (source.startsWith("/")) {
            return source;
        }
        return pathOf(context, Uri.parse(source));
    }

    static String pathOf(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }
}
