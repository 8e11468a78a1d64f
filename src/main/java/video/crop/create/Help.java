package video.crop.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Shared helpers. Sizes are given in a 1080-pixel-wide design and scaled to the screen width
 * (Help.width), for heights too, so a square stays square on any screen.
 */
public class Help {

    // Set from the display metrics by MySplash and Vid_Cropper.
    public static int width, height;
    // The clip handed to TrimActivity, NoCropActivity and EnhanceActivity.
    public static String mVideoPath;

    /**
     * The last argument is there for the callers' signature: every caller passes false, and
     * both sides always scale with the screen width.
     */
    public static void setSize(View view, int w, int h, boolean unused) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w(w);
        params.height = w(h);
        view.setLayoutParams(params);
    }

    /**
     * The view's parent must give it margin layout params, or the cast throws.
     */
    public static void setMargin(View view, int l, int t, int r, int b, boolean unused) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(w(l), w(t), w(r), w(b));
        view.setLayoutParams(params);
    }

    public static int w(int v) {
        return (width * v) / 1080;
    }

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String msg) {
        Log.e("Help", msg);
    }

    /**
     * Called after setContentView.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Pictures/<folder_name> under external storage. The directory is not created here; callers
     * call mkdirs themselves.
     */
    public static String getFolderPath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/Pictures/" + context.getString(R.string.folder_name);
    }

    /**
     * {width, height, duration in ms} as stored in the file.
     */
    public static int[] getVideoResolution(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        int[] wh = new int[3];
        wh[0] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        wh[1] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        wh[2] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (Exception e) {
        }
        return wh;
    }

    /**
     * The video track's frame rate, or 0 when it cannot be read.
     */
    public static int getFrameRate(String path) {
        int frameRate = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception e) {
            showLog("Frame rate not readable: " + e);
        } finally {
            extractor.release();
        }
        return frameRate;
    }

    /**
     * Milliseconds as mm:ss, e.g. 75000 gives "01:15".
     */
    public static String getDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The Back counter and its flag used by VideoPlayer and VideoPlayerEU. The count starts at 0.
     */
    public static class AppPreferences {
        private final SharedPreferences prefs;

        public AppPreferences(Context context) {
            prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        }

        public int getCount() {
            return prefs.getInt("count", 0);
        }

        public void setCount(int count) {
            prefs.edit().putInt("count", count).apply();
        }

        public boolean getFFC() {
            return prefs.getBoolean("ffc", false);
        }

        public void setFFC(boolean ffc) {
            prefs.edit().putBoolean("ffc", ffc).apply();
        }
    }
}
