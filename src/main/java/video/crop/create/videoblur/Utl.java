package video.crop.create.videoblur;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class Utl {

    /**
     * Counts the player screens' Back presses between rating prompts.
     */
    public static int BC_RATE = 0;

    private static final String PREFS = "utl_pref";

    /**
     * Gives the view LinearLayout params of w x h and a left margin, all scaled from a 1080x1920
     * design to the screen.
     */
    public static void SetUILinear(Context context, View view, int w, int h, int margin) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((metrics.widthPixels * w) / 1080, (metrics.heightPixels * h) / 1920);
        lp.setMargins((margin * metrics.widthPixels) / 1080, 0, 0, 0);
        view.setLayoutParams(lp);
    }

    public static int get_INT(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void save_INT(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
