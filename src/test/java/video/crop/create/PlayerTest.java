/*
 * Exercises two player screens under Robolectric: VideoPlayer, reached by tapping the first item
 * in MyVideo's grid, and VideoPlayerEU, started directly with a "song" path. The helpers build
 * these screens and check what they hand out. shared() takes the next started intent, unwraps the
 * chooser and reads the stream back through the content resolver. inMediaStore() looks a path up
 * in MediaStore. The tests change statics (MySplash ad fields, Utl.BC_RATE,
 * ResizeHelper.interstitialAd) and the "rate" preference, so each test sets what it depends on
 * before opening a screen.
 */
package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

import video.crop.create.videoblur.Utl;

/** VideoPlayer, opened from My videos, and VideoPlayerEU, opened after a crop, and its Back. */
public class PlayerTest extends AppFlow {

    /** The player as My videos opens it: an output, tapped. */
    private static VideoPlayer playerFromMyVideos() throws Exception {
        // An output named No_Crop_1.mp4 is put in place before the list opens; playsSeeksAndShares
        // relies on it being the grid's first child.
        MyVideoTest.outputs("No_Crop_1.mp4");
        final MyVideo list = start(MyVideo.class, new Intent());
        final GridView grid = list.findViewById(R.id.listview);
        // getChildAt(0) only exists once the adapter is set, so this waits for it with a limit of
        // 10000; idle then lets the looper run and lay out the first child before the click.
        waitUntil(() -> grid.getAdapter() != null, 10000);
        idle(1100);
        grid.getChildAt(0).performClick();
        // The player is started with exactly the intent the tap produced, so it sees the extras
        // the list really sends.
        return start(VideoPlayer.class, nextStarted(list));
    }

    /** The player as ProgressActivity opens it once a crop is written. */
    private static VideoPlayerEU playerAfterCrop(File out) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEU.class);
        intent.putExtra("song", out.getAbsolutePath());
        intent.putExtra("way", 1);
        return start(VideoPlayerEU.class, intent);
    }

    private static boolean inMediaStore(String path) {
        // Matches on the DATA column, which holds the file path.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        // Exactly one row is required, so a duplicate entry for the same path also counts as not
        // found.
        boolean found = cursor.getCount() == 1;
        cursor.close();
        return found;
    }

    /** The file a share chooser hands out, read back through its content Uri. */
    private static Intent shared(Activity activity, File expected) throws Exception {
        // Each share click starts one chooser, and this consumes it, so two shares in a row must
        // each be followed by their own shared() call.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("video.crop.create.provider", uri.getAuthority());
        // Reading through the resolver proves the Uri resolves to the file. Only the byte count is
        // compared, not the content.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(expected.length(), in.readAllBytes().length);
        }
        // Returns the inner send intent so callers can check its type or target package.
        return send;
    }

    @Test
    public void playsSeeksAndShares() throws Exception {
        VideoPlayer player = playerFromMyVideos();
        File video = new File(player.getIntent().getStringExtra("song"));
        assertEquals("No_Crop_1.mp4", video.getName());

        // Prepared: the seek bar spans the clip's 2 s in milliseconds.
        VideoView view = player.findViewById(R.id.videoView11);
        SeekBar seek = player.findViewById(R.id.sbVideo);
        // Allows 100 ms of slack around the 2000 ms clip, because the measured length of an
        // encoded file need not be exact.
        assertTrue(Math.abs(seek.getMax() - 2000) < 100);
        assertEquals(view.getDuration(), seek.getMax());
        assertEquals("00:02", ((TextView) player.findViewById(R.id.tvEndVideo)).getText().toString());

        click(player, R.id.btnPlayVideo);
        assertTrue(view.isPlaying());
        click(player, R.id.btnPlayVideo);
        assertFalse(view.isPlaying());
        // Calls the listener directly with fromUser true, as a drag would. For example, 1500 ms
        // moves the view to 1500 and shows "00:01", so the label drops part seconds rather than
        // rounding.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);
        assertEquals(1500, view.getCurrentPosition());
        assertEquals("00:01", ((TextView) player.findViewById(R.id.tvStartVideo)).getText().toString());

        click(player, R.id.btnShare);
        assertEquals("video/mp4", shared(player, video).getType());
        // This second chooser is addressed to ShareHelper.INSTAGRAM, unlike the plain share above.
        click(player, R.id.btn_instagram);
        assertEquals(ShareHelper.INSTAGRAM, shared(player, video).getPackage());
    }

    @Test
    public void aPausedPlayerKeepsItsPlace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class);
        intent.putExtra("song", MyVideoTest.outputs("Trim_1.mp4")[0].getPath());
        // Built through a controller rather than start(), so the test can drive pause() itself.
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = controller.get();
        idle(0);
        SeekBar seek = player.findViewById(R.id.sbVideo);
        click(player, R.id.btnPlayVideo);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);

        // After the pause, idle(1000) lets any scheduled label update run; the label still reads
        // "00:01", so pausing does not reset the shown position.
        controller.pause();
        idle(1000);
        assertEquals("00:01", ((TextView) player.findViewById(R.id.tvStartVideo)).getText().toString());
    }

    @Test
    public void shareBeforeAndroid6StillOffersTheFile() throws Exception {
        File crop = MyVideoTest.outputs("video_1.mp4")[0];
        VideoPlayerEU player = playerAfterCrop(crop);
        int sdk = Build.VERSION.SDK_INT;
        // The API level is forced to 22 only around the click. finally restores the real value
        // even if the click throws, because later tests run in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            click(player, R.id.btnShare);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent chooser = nextStarted(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(crop), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        VideoPlayer player = playerFromMyVideos();
        String path = player.getIntent().getStringExtra("song");

        click(player, R.id.btnDelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" must dismiss the dialog and leave the file, its MediaStore row and the screen
        // untouched.
        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(path).exists());
        assertTrue(inMediaStore(path));
        assertFalse(player.isFinishing());

        click(player, R.id.btnDelete);
        // Each Delete press opens a new dialog, so the latest one is fetched again before "Yes".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        assertFalse(new File(path).exists());
        assertFalse(inMediaStore(path));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backTriesAnAdThenCloses() throws Exception {
        // These statics are shared by every screen and are set before the player opens, so Back
        // takes the loading path asserted below. The cached interstitial is cleared so none left
        // by an earlier test is on hand.
        MySplash.shareback_AdFlagOnline = "0";
        MySplash.fullscreen_admob_Sharebackcreation = "ca-app-pub-back";
        MySplash.ads_loading_flg = "1";
        ResizeHelper.interstitialAd = null;
        VideoPlayer player = playerFromMyVideos();
        try {
            idle(1100);
            player.findViewById(R.id.btn_back).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
            assertFalse(player.isFinishing());
            // No fill: the dialog goes and the screen closes.
            idle(0);
            assertFalse(loading.isShowing());
            assertTrue(player.isFinishing());
        } finally {
            MySplash.shareback_AdFlagOnline = "1";
            MySplash.fullscreen_admob_Sharebackcreation = "11";
        }
    }

    @Test
    public void fourStarsOpenTheStoreAndAreNotAskedAgain() throws Exception {
        // Reset to 0 so that this Back shows the rating dialog.
        Utl.BC_RATE = 0;
        File crop = MyVideoTest.outputs("video_1.mp4")[0];
        VideoPlayerEU player = playerAfterCrop(crop);
        player.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());

        // No star yet: it asks for one and stays.
        rating.findViewById(R.id.ratenow).performClick();
        assertEquals("Please choose proper rating before rate now", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());

        // With four stars, "rate now" closes the dialog, finishes the screen, opens the store page
        // and stores "rate" as 1.
        rating.findViewById(R.id.star4).performClick();
        rating.findViewById(R.id.ratenow).performClick();
        assertFalse(rating.isShowing());
        assertTrue(player.isFinishing());
        Intent store = nextStarted(player);
        assertEquals(Uri.parse("market://details?id=video.crop.create"), store.getData());
        assertEquals(1, Utl.get_INT(player, "rate", 0));

        Utl.BC_RATE = 0;
        VideoPlayerEU again = playerAfterCrop(crop);
        again.onBackPressed();
        // The latest dialog is still the earlier one, so this Back created no new dialog once
        // "rate" was 1.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerStarsAskAgainOnTheFifthBack() throws Exception {
        Utl.BC_RATE = 0;
        File crop = MyVideoTest.outputs("video_1.mp4")[0];
        playerAfterCrop(crop).onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.star3).performClick();
        rating.findViewById(R.id.ratenow).performClick();
        assertEquals("Thank you for your Feedback !", ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isShowing());
        // With three stars "rate" stays 0, so the app asks again later rather than never.
        assertEquals(0, Utl.get_INT(RuntimeEnvironment.getApplication(), "rate", 0));
        // Visits two to four create no dialog; the fifth visit, below, creates a new one.
        for (int visit = 2; visit <= 4; visit++) {
            playerAfterCrop(crop).onBackPressed();
            assertSame(rating, ShadowDialog.getLatestDialog());
        }
        playerAfterCrop(crop).onBackPressed();
        assertNotSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void visitCounterDecidesWhenBackCloses() throws Exception {
        // Rated before: Back goes straight to the counter.
        Utl.save_INT(RuntimeEnvironment.getApplication(), "rate", 1);
        // Read after the visits, this counter reflects what the players stored.
        Help.AppPreferences counter = new Help.AppPreferences(RuntimeEnvironment.getApplication());
        // Per visit, the Back presses until the screen closes: count 0, then 1-2-3, 4, 5 (sets the
        // flag, back to 1), then 1-2 with the flag.
        File crop = MyVideoTest.outputs("video_1.mp4")[0];
        // Each entry is the number of Back presses a visit needs before it closes. They follow the
        // sequence in the comment above: 1, 3 (counts 1-2-3), 1, 1, and 2 with the flag set.
        int[] pressesPerVisit = {1, 3, 1, 1, 2};
        for (int presses : pressesPerVisit) {
            VideoPlayerEU player = playerAfterCrop(crop);
            // Every press except the last must leave the screen open; the failure message includes
            // the current count.
            for (int i = 1; i < presses; i++) {
                player.onBackPressed();
                assertFalse("count " + counter.getCount(), player.isFinishing());
            }
            player.onBackPressed();
            assertTrue(player.isFinishing());
        }
        assertEquals(3, counter.getCount());
        assertTrue(counter.getFFC());
    }
}
