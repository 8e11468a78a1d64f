package video.extra.util;

import android.database.Cursor;
import android.provider.BaseColumns;

public class ContentUtill {

    /**
     * The _id of the cursor's current row, as text, e.g. for Uri.withAppendedPath.
     */
    public static String getId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
    }
}
