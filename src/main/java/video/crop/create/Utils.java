/*
 * Holds app-wide static state: a shared list of VideoData, asset paths of the selectable fonts,
 * assorted flags, and the screen size.
 */
package video.crop.create;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class Utils {

    public static ArrayList<VideoData> videoList = new ArrayList<>();
    public static Context c;

    public static Bitmap txtimage = null;
    public static String scaryMovieName, scaryMoviePath;
    public static Boolean appflg = false;
    public static String[] fontArray =
            {
                    "font/myriad_pro.ttf",
                    "font/curlz.ttf",
                    "font/chiller.ttf",
                    "font/forte.ttf",
                    "font/gigi.ttf",
                    "font/harington.ttf",
            };

    public static int isFromScreen = 0;

    /**
     * Reads pixel sizes from the system resources, so no Context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
