/*
 * Drives the crop flows under Robolectric: each flow test starts a screen, taps through it, reads
 * the intent that screen started with nextStarted and starts the next screen from it, until the
 * ProgressActivity intent is handed to cropped(). cropped() waits for the player intent and checks
 * where the output was written. Sizes and lengths are then read back from the file with probe and
 * seconds. The tests share the static ad-unit fields that noAdUnits resets before each one. The
 * other tests check the time formats directly, the wake lock across the lifecycle, and the picks
 * that name no file.
 */
package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import video.crop.create.MultiSelectGalleryDemo.ImagesSelectorActivity;

/**
 * Crop, record and square crop, then the rules they rest on: the time formats, the range
 * handed to ffmpeg, and a pick that names no file.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropTest extends AppFlow {

    /**
     * Sets the three static ad-unit ids in MySplash to "11" before every test, so no test starts
     * from values an earlier one left behind.
     */
    @Before
    public void noAdUnits() {
        MySplash.fullscreen_admob_First = "11";
        MySplash.fullscreen_admob_CropVideo = "11";
        MySplash.fullscreen_admob_InstaCrop = "11";
    }

    /**
     * A 1280x720, six-second clip cropped at 4:3 keeps its full height, so the width is 720 × 4/3
     * = 960, giving 960x720, and the length stays 6 s.
     */
    @Test
    public void galleryPickIsCroppedToTheChosenRatio() throws Exception {
        File clip = clip("beach.mp4", 1280, 720, 6);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        Intent edit = pickThrough(home, R.id.btnGallery, clip);
        assertEquals(clip.getPath(), edit.getStringExtra("song"));

        CropVideo crop = start(CropVideo.class, edit);
        idle(1500);
        click(crop, R.id.imgbtn_four_three);
        click(crop, R.id.create_done);
        // nextStarted(crop) is the ProgressActivity intent the Done tap started; cropped() runs it
        // until the player intent appears.
        File out = cropped(nextStarted(crop));
        assertEquals("960x720", probe(out, "width") + "x" + probe(out, "height"));
        assertEquals(6.0, seconds(out), 0.1);
    }

    /**
     * The camera button starts a video-capture intent. Answering it with the content Uri of a
     * 480x640 two-second clip must open CropVideo with the clip's file path in the static
     * videopath, and the right pointer at the clip's end, 00:02.
     */
    @Test
    public void recordedClipOpensInCropVideo() throws Exception {
        File clip = clip("recorded.mp4", 480, 640, 2);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        click(home, R.id.btnCamera);
        Intent capture = nextStarted(home);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // receiveResult delivers the capture's answer to home as if the camera app had returned,
        // with the clip's content Uri as data.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(uriOf(clip)));

        CropVideo crop = start(CropVideo.class, nextStarted(home));
        idle(1500);
        assertEquals(clip.getPath(), CropVideo.videopath);
        assertEquals("00:02", ((TextView) crop.findViewById(R.id.right_pointer)).getText().toString());
        // The crop window lies over the picture, so it has the clip's 3:4 shape.
        assertEquals(0.75, (double) crop.cropView.getWidth() / crop.cropView.getHeight(), 0.01);
    }

    /**
     * A 35-second 320x240 clip sent on to Insta is capped: tv_max reads 00:30 and the output lasts
     * 30 s. The square takes the short side, giving 240x240.
     */
    @Test
    public void instaMakesASquareOfAtMost30Seconds() throws Exception {
        File clip = clip("long.mp4", 320, 240, 35);
        CropVideo crop = start(CropVideo.class, new Intent().putExtra("song", clip.getPath()));
        idle(1500);
        click(crop, R.id.imgbtn_insta);
        Insta insta = start(Insta.class, nextStarted(crop));
        assertEquals("00:30", ((TextView) insta.findViewById(R.id.tv_max)).getText().toString());
        click(insta, R.id.btn_createvideo);
        File out = cropped(nextStarted(insta));
        assertEquals("240x240", probe(out, "width") + "x" + probe(out, "height"));
        assertEquals(30.0, seconds(out), 0.1);
    }

    /** The screen stays on while the crop screen is in front, and only then. */
    @Test
    public void wakeLockIsHeldOnlyWhileResumed() throws Exception {
        File clip = clip("awake.mp4", 320, 240, 1);
        ActivityController<CropVideo> crop = Robolectric.buildActivity(CropVideo.class,
                new Intent().putExtra("song", clip.getPath())).setup();
        // getLatestWakeLock returns the lock most recently created, which here is the one made
        // while CropVideo was set up.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        crop.pause();
        assertFalse(lock.isHeld());
        crop.resume();
        assertTrue(lock.isHeld());
        // Ending the lifecycle from a pause leaves the lock released.
        crop.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    /**
     * 65000 ms is 1 min 5 s, padded to 01:05 only when the flag is true. 3661000 ms (1 h 1 min 1
     * s) shows as 1:01, so hours are dropped. A negative time shows 00:00. formatTimeUnit
     * truncates 65999 to 01:05 and folds hours into minutes, so 3900000 ms is 65:00. parseDate
     * reads mm:ss back to milliseconds and gives 0 for "1.05".
     */
    @Test
    public void timesShowAsMinutesAndSeconds() {
        assertEquals("01:05", CropVideo.getTimeForTrackFormat(65000, true));
        assertEquals("1:05", CropVideo.getTimeForTrackFormat(65000, false));
        assertEquals("1:01", CropVideo.getTimeForTrackFormat(3661000, true));
        assertEquals("00:00", CropVideo.getTimeForTrackFormat(-1, true));
        assertEquals("01:05", Insta.formatTimeUnit(65999));
        assertEquals("65:00", Insta.formatTimeUnit(3900000));
        assertEquals(65000, new Insta().parseDate("01:05"));
        assertEquals(0, new Insta().parseDate("1.05"));
    }

    @Test
    public void ffmpegGetsTheRangeInWholeSeconds() throws Exception {
        File clip = clip("range.mp4", 320, 240, 6);
        CropVideo crop = start(CropVideo.class, new Intent().putExtra("song", clip.getPath()));
        idle(1500);
        // The handles are set to 1500 and 4900 ms. The pointers then show whole seconds, truncated
        // rather than rounded: 00:01 and 00:04.
        crop.videoSliceSeekBar.setLeftProgress(1500);
        crop.videoSliceSeekBar.setRightProgress(4900);
        assertEquals("00:01", ((TextView) crop.findViewById(R.id.left_pointer)).getText().toString());
        assertEquals("00:04", ((TextView) crop.findViewById(R.id.right_pointer)).getText().toString());
        click(crop, R.id.create_done);
        // From 1 s for (4900 - 1500) / 1000 = 3 whole seconds.
        assertEquals(3.0, seconds(cropped(nextStarted(crop))), 0.1);
    }

    /**
     * A capture answer whose Uri names video id 9999, with no clip behind it, must toast "Video
     * Not Found" and start nothing. A gallery picker left with Back passes its own result code and
     * intent back to home, which also starts nothing.
     */
    @Test
    public void aPickThatNamesNoFileOpensNothing() throws Exception {
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        click(home, R.id.btnCamera);
        Intent capture = nextStarted(home);
        Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 9999);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));

        click(home, R.id.btnGallery);
        Intent pick = nextStarted(home);
        ImagesSelectorActivity selector = start(ImagesSelectorActivity.class, pick);
        selector.onBackPressed();
        shadowOf(home).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertNull(nextStarted(home));
    }

    /** Runs ProgressActivity until it opens VideoPlayerEU, and returns the file it hands over. */
    private static File cropped(Intent progress) throws Exception {
        final ProgressActivity activity = start(ProgressActivity.class, progress);
        final Intent[] player = new Intent[1];
        // Polls for up to 60 s. The lambda stores each intent it takes in player[0], because a
        // lambda cannot assign to a local, so the intent that ended the wait is kept.
        waitUntil(() -> (player[0] = nextStarted(activity)) != null, 60000);
        assertEquals(VideoPlayerEU.class.getName(), player[0].getComponent().getClassName());
        File file = new File(player[0].getStringExtra("song"));
        // The output must sit in the folder from Vid_Cropper.create_appfolder and be named video_
        // followed by digits or underscores, then .mp4.
        assertEquals(Vid_Cropper.create_appfolder(activity), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("video_[0-9_]+\\.mp4"));
        return file;
    }
}
