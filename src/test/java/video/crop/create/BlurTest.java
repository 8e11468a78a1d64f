package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import video.crop.create.videoblur.BlurVideoActivity;
import video.crop.create.videoblur.BlurVideoActivity2;

/**
 * Blurring a region. Home's Blur button -> the picker -> BlurVideoActivity -> a rectangle over the
 * clip -> Foreground or Background -> Done -> ffmpeg -> Pictures/VideoCropBlack/Vid_*.mp4 -> VideoPlayer.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlurTest extends AppFlow {

    @Test
    public void blursTheMarkedRectangleInTheForegroundOrBackground() throws Exception {
        File clip = clip("walk.mp4", 640, 360, 8);
        // Foreground; then Foreground and back to Background: the last choice counts.
        for (int[] taps : new int[][]{{R.id.f_blur}, {R.id.f_blur, R.id.b_blur}}) {
            Thread.sleep(1000); // outputs are named to the second
            MySplash.fullscreen_admob_First = "11";
            Vid_Cropper home = start(Vid_Cropper.class, new Intent());
            // The second time the picker lists the first result too; the clip is picked by its path.
            BlurVideoActivity screen = start(BlurVideoActivity.class, pickThrough(home, R.id.blurbtn, clip));
            idle(1100);
            assertEquals("0:00:08", ((TextView) screen.findViewById(R.id.ends)).getText().toString());
            markMiddle(screen);
            for (int id : taps) {
                click(screen, id);
            }
            File out = done(screen, "00:08");
            assertProbe(out, "640x360", 8.0);
            // Foreground blurs only inside the rectangle, Background only outside it.
            int[] changed = changedInsideOutside(clip, out, 640, 360);
            assertTrue(taps.length == 1 ? changed[0] > 1000 && changed[1] == 0 : changed[0] == 0 && changed[1] > 1000);
        }
    }

    /**
     * A portrait clip is fitted to the frame's height, not its width; the rectangle still lands on
     * the same part of the picture. The screen opens with Background chosen, and Done makes that.
     */
    @Test
    public void portraitClipBlursOutsideTheRectangleByDefault() throws Exception {
        File clip = clip("tall.mp4", 360, 640, 4);
        BlurVideoActivity screen = open(clip);
        View crop = screen.findViewById(R.id.cropperView);
        assertEquals(crop.getHeight() * 360 / 640, crop.getWidth(), 1);
        markMiddle(screen);
        File out = done(screen, "00:04");
        assertProbe(out, "360x640", 4.0);
        int[] changed = changedInsideOutside(clip, out, 360, 640);
        assertTrue(changed[0] == 0 && changed[1] > 1000);
    }

    /** 1:1, Landscape (2:1) and Portrait (1:2) fix the rectangle's shape; Custom frees it again. */
    @Test
    public void ratioButtonsFixTheRectangleShape() throws Exception {
        BlurVideoActivity screen = open(clip("ratio.mp4", 640, 360, 2));
        click(screen, R.id.square);
        assertEquals(1, Edge.getWidth() / Edge.getHeight(), 0.01);
        click(screen, R.id.landscap);
        assertEquals(2, Edge.getWidth() / Edge.getHeight(), 0.01);
        click(screen, R.id.portrait);
        assertEquals(0.5, Edge.getWidth() / Edge.getHeight(), 0.01);
        click(screen, R.id.custom);
        float width = Edge.getWidth();
        float height = Edge.getHeight();
        drag(screen.findViewById(R.id.cropperView), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate() - 50);
        assertEquals(width, Edge.getWidth(), 0.5);
        assertEquals(height - 50, Edge.getHeight(), 0.5);
    }

    /**
     * When ffmpeg fails (here the clip is gone by Done) the screen stays, its progress dialog
     * closed, and no player opens.
     */
    @Test
    public void failedRunKeepsTheScreen() throws Exception {
        File clip = clip("gone.mp4", 640, 360, 2);
        BlurVideoActivity screen = open(clip);
        assertTrue(clip.delete());
        click(screen, R.id.done);
        waitUntil(() -> ShadowLog.getLogsForTag(Config.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("Async command execution failed")), 30000);
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(screen));
        String[] made = new File(Environment.getExternalStorageDirectory(), "Pictures/VideoCropBlack").list();
        assertEquals(0, made == null ? 0 : made.length);
    }

    /** A clip without sound is blurred too: both choices here, and by the older screen. */
    @Test
    public void clipWithoutSoundIsBlurred() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/mute.mp4");
        clip.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "2",
                "-pix_fmt", "yuv420p", clip.getPath());
        for (int choice : new int[]{R.id.b_blur, R.id.f_blur}) {
            Thread.sleep(1000); // outputs are named to the second
            BlurVideoActivity screen = open(clip);
            click(screen, choice);
            assertProbe(done(screen, "00:02"), "320x240", 2.0);
        }
        BlurVideoActivity2 older = start(BlurVideoActivity2.class, new Intent().putExtra("videofilename", clip.getPath()));
        idle(1100);
        click(older, R.id.done);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 60000);
        assertEquals("Video Created Successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Foreground, chosen before the user leaves the app, is still shown chosen on return; a player
     * that reports no size yet when prepared leaves the screen as it was.
     */
    @Test
    public void resumeAndSizelessPrepareKeepTheScreen() throws Exception {
        File clip = clip("resume.mp4", 640, 360, 2);
        ActivityController<BlurVideoActivity> controller = Robolectric.buildActivity(BlurVideoActivity.class,
                new Intent().putExtra("videofilename", clip.getPath())).setup();
        BlurVideoActivity screen = controller.get();
        idle(1100);
        click(screen, R.id.f_blur);
        controller.pause().stop().restart().start().resume();
        idle(1100);
        ImageView foreground = screen.findViewById(R.id.f_blur);
        assertEquals(R.drawable.foreground_press_button, shadowOf(foreground.getDrawable()).getCreatedFromResId());
        View crop = screen.findViewById(R.id.cropperView);
        int width = crop.getWidth();
        shadowOf((VideoView) screen.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(1100);
        assertEquals(width, crop.getWidth());
    }

    /** The older screen, left with Back, leaves nothing running on the main thread. */
    @Test
    public void olderScreenLeftWithBackStopsItsUpdates() throws Exception {
        File clip = clip("older.mp4", 640, 360, 2);
        ActivityController<BlurVideoActivity2> controller = Robolectric.buildActivity(BlurVideoActivity2.class,
                new Intent().putExtra("videofilename", clip.getPath())).setup();
        idle(1100);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        idle(1100);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * The screen as home opens it for a picked clip, with the rectangle ready over the clip. The
     * screen makes only the last folder of Pictures/VideoCropBlack; a phone has Pictures.
     */
    private static BlurVideoActivity open(File clip) {
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        BlurVideoActivity screen = start(BlurVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BlurVideoActivity.class).putExtra("videofilename", clip.getPath()));
        idle(1100);
        return screen;
    }

    /** The user drags the corners to mark a quarter to three quarters of the clip each way. */
    private static void markMiddle(BlurVideoActivity screen) {
        View crop = screen.findViewById(R.id.cropperView);
        float w = crop.getWidth();
        float h = crop.getHeight();
        drag(crop, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), w / 4, h / 4);
        drag(crop, Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), w * 3 / 4, h * 3 / 4);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Done, ffmpeg, then VideoPlayer opens the result and shows its length; returns the result. */
    private static File done(BlurVideoActivity screen, String length) throws Exception {
        click(screen, R.id.done);
        waitUntil(screen::isFinishing, 60000);
        Intent next = nextStarted(screen);
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/VideoCropBlack"), out.getParentFile());
        assertTrue(out.getName().matches("Vid_\\d{4}_\\d{6}\\.mp4"));
        VideoPlayer player = start(VideoPlayer.class, next);
        assertEquals(length, ((TextView) player.findViewById(R.id.tvEndVideo)).getText().toString());
        return out;
    }

    /** The file's picture size and its length, to a twentieth of a second. */
    private static void assertProbe(File file, String size, double length) throws Exception {
        assertEquals(size, probe(file, "width") + "x" + probe(file, "height"));
        assertEquals(length, seconds(file), 0.05);
    }

    /**
     * How many pixels of the picture at 1 s changed by more than 32 grey levels inside the middle
     * rectangle and outside it; the 2 pixels either side of its border count for neither.
     */
    private static int[] changedInsideOutside(File before, File after, int width, int height) throws Exception {
        byte[] a = frame(before);
        byte[] b = frame(after);
        int[] count = new int[2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs((a[y * width + x] & 0xff) - (b[y * width + x] & 0xff)) > 32) {
                    if (x > width / 4 + 2 && x < width * 3 / 4 - 2 && y > height / 4 + 2 && y < height * 3 / 4 - 2) {
                        count[0]++;
                    } else if (x < width / 4 - 2 || x > width * 3 / 4 + 2 || y < height / 4 - 2 || y > height * 3 / 4 + 2) {
                        count[1]++;
                    }
                }
            }
        }
        return count;
    }

    private static byte[] frame(File file) throws Exception {
        return run("ffmpeg", "-v", "error", "-ss", "1", "-i", file.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }
}
