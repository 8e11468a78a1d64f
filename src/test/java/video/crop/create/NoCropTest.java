/*
 * Drives NoCropActivity, which fits the picked clip into a box of the chosen ratio over a blurred
 * copy and encodes the result to a No_Crop_ file in Help.getFolderPath's folder. Each test waits
 * until blur_img has a drawable before touching the screen. The custom-ratio dialog is driven
 * through customDialog and ratio, which fill in both sides, tap OK and run the looper once. A
 * failure shows as the "Saved Failed" toast with the progress dialog closed.
 */
package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The No-crop button, the picker, a ratio and a blur radius, Done and the player on the result. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoCropTest extends AppFlow {

    @Before
    public void noAds() {
        MySplash.fullscreen_admob_First = "11";
    }

    /**
     * A 640x480 eight-second clip at 16:9: both the on-screen box and the output have width/height
     * ≈ 1.78. The height stays 480 (±2), so the width is about 480 × 16/9 ≈ 853, and the length
     * stays 8 s.
     */
    @Test
    public void sixteenByNineFitsTheClipOverItsBlurredCopy() throws Exception {
        File clip = clip("walk.mp4", 640, 480, 8);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        NoCropActivity noCrop = start(NoCropActivity.class, pickThrough(home, R.id.no_crop, clip));
        assertEquals(clip.getPath(), Help.mVideoPath);
        waitUntil(() -> noCrop.blur_img.getDrawable() != null, 30000);

        click(noCrop, R.id.r169);
        ViewGroup.LayoutParams box = noCrop.inner_lay.getLayoutParams();
        assertEquals(16 / 9.0, box.width / (double) box.height, 0.01);
        TextView radius = noCrop.findViewById(R.id.txt_radius);
        // Moves the blur seek bar; the radius shown must then read below 25.
        TrimTest.drag(noCrop.findViewById(R.id.seek_blur), 0.5f, 0.2f);
        assertTrue(Integer.parseInt(radius.getText().toString()) < 25);
        click(noCrop, R.id.done);
        waitUntil(() -> shadowOf(noCrop).peekNextStartedActivity() != null, 60000);

        Intent toPlayer = nextStarted(noCrop);
        File out = new File(toPlayer.getStringExtra("song"));
        assertEquals(new File(Help.getFolderPath(noCrop)), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("No_Crop_[0-9_]+\\.mp4"));
        int width = Integer.parseInt(probe(out, "width"));
        int height = Integer.parseInt(probe(out, "height"));
        assertEquals(16 / 9.0, width / (double) height, 0.01);
        // The clip keeps its height; the blurred copy fills the sides.
        assertEquals(480, height, 2);
        assertEquals(8.0, seconds(out), 0.1);
        VideoPlayer player = start(VideoPlayer.class, toPlayer);
        assertEquals(out.getPath(), player.videoPath);
    }

    /** The custom-ratio dialog: both sides are needed, and a ratio too narrow for the screen is refused. */
    @Test
    public void customRatioDialogRules() throws Exception {
        Help.mVideoPath = clip("custom.mp4", 1280, 720, 1).getPath();
        NoCropActivity noCrop = start(NoCropActivity.class, new Intent());
        waitUntil(() -> noCrop.blur_img.getDrawable() != null, 30000);
        // Box size before any custom ratio, so the test can show that a refused ratio leaves it
        // alone.
        int width = noCrop.inner_lay.getLayoutParams().width;
        int height = noCrop.inner_lay.getLayoutParams().height;

        // Empty X, then empty Y, each toast and keep the dialog open.
        Dialog dialog = customDialog(noCrop, "", "9");
        assertEquals("Invalid X Value", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ratio(dialog, "16", "");
        assertEquals("Invalid Y Value", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 1:3 is refused: a toast, the dialog closed and the box unchanged.
        ratio(dialog, "1", "3");
        assertEquals("Please select another Ratio", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(width, noCrop.inner_lay.getLayoutParams().width);
        assertEquals(height, noCrop.inner_lay.getLayoutParams().height);

        // Opened again, the dialog offers the ratio still in use, then takes a wider one.
        dialog = customDialog(noCrop, null, null);
        assertEquals("1", ((EditText) dialog.findViewById(R.id.ratio_x)).getText().toString());
        assertEquals("1", ((EditText) dialog.findViewById(R.id.ratio_y)).getText().toString());
        ratio(dialog, "4", "3");
        assertFalse(dialog.isShowing());
        // 4:3 takes the full 720 px width (360dp at xhdpi's 2x), and 720 × 3/4 = 540.
        assertEquals(720, noCrop.inner_lay.getLayoutParams().width);
        assertEquals(540, noCrop.inner_lay.getLayoutParams().height);
    }

    /** When both encodings fail (the clip is gone by Done), the dialog closes and the screen is usable. */
    @Test
    public void failedEncodingsCloseTheDialog() throws Exception {
        File clip = clip("gone.mp4", 640, 480, 1);
        Help.mVideoPath = clip.getPath();
        NoCropActivity noCrop = start(NoCropActivity.class, new Intent());
        waitUntil(() -> noCrop.blur_img.getDrawable() != null, 30000);
        // The clip is deleted after it loaded, so both encodings fail at Done. The test waits up
        // to 60 s for the toast, then the progress dialog must be closed.
        assertTrue(clip.delete());
        click(noCrop, R.id.done);
        waitUntil(() -> "Saved Failed".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertFalse(noCrop.progressforvideo.isShowing());
    }

    /** Opens the custom-ratio dialog and, unless x is null, enters the ratio and taps OK. */
    private static Dialog customDialog(NoCropActivity noCrop, String x, String y) {
        click(noCrop, R.id.custom);
        // The latest dialog is the one the custom button just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (x != null) {
            ratio(dialog, x, y);
        }
        return dialog;
    }

    private static void ratio(Dialog dialog, String x, String y) {
        ((EditText) dialog.findViewById(R.id.ratio_x)).setText(x);
        ((EditText) dialog.findViewById(R.id.ratio_y)).setText(y);
        // The looper is run after OK so that toasts and dismissals are done before the caller
        // checks them.
        dialog.findViewById(R.id.ok).performClick();
        idle(0);
    }
}
