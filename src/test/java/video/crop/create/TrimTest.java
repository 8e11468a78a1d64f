/*
 * Tests trimming from the Trim button on the home screen through the picker into TrimActivity.
 * Synthetic touches drag the VideoSliceSeekBar thumbs, and pressing Done writes a Trim_*.mp4 into
 * Help.getFolderPath and opens VideoPlayer with its path as "song". TrimActivity takes its source
 * from the static Help.mVideoPath, which the picker sets or a test assigns directly before
 * starting the screen with an empty intent.
 */
package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Trim button, the picker, TrimActivity's range and Done, and the player on the result. */
public class TrimTest extends AppFlow {

    /**
     * Runs before each test, so a value another test left in this shared static cannot reach Done.
     */
    @Before
    public void noAds() {
        MySplash.fullscreen_admob_First = "11";
    }

    @Test
    public void doneWritesTheChosenRangeAndOpensThePlayer() throws Exception {
        File clip = clip("walk.mp4", 1280, 720, 6);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        TrimActivity trim = start(TrimActivity.class, pickThrough(home, R.id.trim, clip));
        assertEquals(clip.getPath(), Help.mVideoPath);
        VideoSliceSeekBar bar = trim.findViewById(R.id.seek_bar);
        // A 6 s clip gives a range of 6000, so progress is in milliseconds.
        assertEquals(6000, bar.getMax());

        // Moves the left thumb from 1% to 25% and the right from 99% to 75%: about 1500 and 4500
        // out of 6000. The bounds of 1000 and 5000 leave slack for pixel rounding.
        drag(bar, 0.01f, 0.25f);
        drag(bar, 0.99f, 0.75f);
        int length = bar.getRightProgress() - bar.getLeftProgress();
        assertTrue(bar.getLeftProgress() > 1000 && bar.getRightProgress() < 5000);
        click(trim, R.id.done);
        // The player is started only once the trim has finished, so this waits for it with a limit
        // of 60000.
        waitUntil(() -> shadowOf(trim).peekNextStartedActivity() != null, 60000);

        Intent toPlayer = nextStarted(trim);
        File out = new File(toPlayer.getStringExtra("song"));
        assertEquals(new File(Help.getFolderPath(trim)), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("Trim_[0-9_]+\\.mp4"));
        // The output length must match the chosen range to within 0.1 s; for example, a 3000 ms
        // range gives 3.0 s.
        assertEquals(length / 1000.0, seconds(out), 0.1);
        assertTrue(trim.isFinishing());
        VideoPlayer player = start(VideoPlayer.class, toPlayer);
        assertEquals(out.getPath(), player.videoPath);
        assertEquals(length, player.duration, 100);
    }

    /** Done with the whole clip selected writes nothing; the right thumb moved alone trims from 0. */
    @Test
    public void onlyARangeShorterThanTheClipIsTrimmed() throws Exception {
        // Set directly, because TrimActivity is started here without the picker.
        Help.mVideoPath = clip("whole.mp4", 640, 360, 4).getPath();
        TrimActivity whole = start(TrimActivity.class, new Intent());
        click(whole, R.id.done);
        Thread.sleep(1500);
        idle(100);
        assertNull(shadowOf(whole).peekNextStartedActivity());
        // File.list() returns null when the folder does not exist, so with the whole clip selected
        // not even the folder is made.
        assertNull(new File(Help.getFolderPath(whole)).list());
        assertFalse(whole.progressforvideo.isShowing());

        TrimActivity head = start(TrimActivity.class, new Intent());
        VideoSliceSeekBar bar = head.findViewById(R.id.seek_bar);
        // Only the right thumb moves, from 99% to 50% of 4 s. The left thumb stays at 0, so the
        // output lasts the right thumb's progress, about 2.0 s.
        drag(bar, 0.99f, 0.5f);
        assertEquals(0, bar.getLeftProgress());
        click(head, R.id.done);
        waitUntil(() -> shadowOf(head).peekNextStartedActivity() != null, 60000);
        assertEquals(bar.getRightProgress() / 1000.0, seconds(new File(nextStarted(head).getStringExtra("song"))), 0.1);
    }

    /** A trim that fails (the clip is gone by Done) says so and gives the screen back. */
    @Test
    public void aFailedTrimClosesTheDialog() throws Exception {
        File clip = clip("gone.mp4", 640, 360, 4);
        Help.mVideoPath = clip.getPath();
        TrimActivity trim = start(TrimActivity.class, new Intent());
        drag(trim.findViewById(R.id.seek_bar), 0.99f, 0.5f);
        // The source is removed after the screen has loaded it, so only the trim itself fails.
        assertTrue(clip.delete());
        click(trim, R.id.done);
        waitUntil(() -> "Saved Failed".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertFalse(trim.progressforvideo.isShowing());
    }

    /** A finger pressed at one fraction of the view's width, moved to another and lifted. */
    static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // All three events share one down time; the move and the lift come 50 and 100 ms later at
        // the target x, halfway up the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, view.getWidth() * to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        // Runs the work the touch posted, so the thumbs' progress can be read right away.
        idle(0);
    }
}
