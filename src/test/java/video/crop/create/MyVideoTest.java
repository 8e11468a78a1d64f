/*
 * Checks MyVideo's list of the app's outputs. outputs() places clips in Help.getFolderPath's
 * folder with modification times a minute apart. The tests wait for the grid's adapter, which is
 * set once the background read of the folder has been shown. They check the list order, the static
 * MyVideo.videoDataList, the banner rule and a tap's "song" extra, then reread the folder with a
 * pause and resume. One test holds the reread's AsyncTask to tap a row between the read and the
 * display; another puts a plain file where the folder should be.
 */
package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home's My-videos button lists the app's outputs, newest first; a tap plays one. */
public class MyVideoTest extends AppFlow {

    /** Clips "made by the app": straight into Pictures/<folder_name>, each a minute newer. */
    static File[] outputs(String... names) throws Exception {
        File dir = new File(Help.getFolderPath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        File[] files = new File[names.length];
        // Times start an hour back and rise a minute per name. With four names they run from 60 to
        // 57 minutes ago, so the last name is the newest.
        long time = System.currentTimeMillis() - 3600000;
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            // The fresh clip is renamed into the output folder under the given name.
            clip(names[i], 320, 240, 2).renameTo(files[i]);
            files[i].setLastModified(time + i * 60000);
        }
        return files;
    }

    @Test
    public void listsNewestFirstAndATapPlaysIt() throws Exception {
        MySplash.fullscreen_admob_First = "11";
        MyVideo.isfirst = false;
        File[] made = outputs("video_1.mp4", "Trim_2.mp4", "No_Crop_3.mp4", "video_4.mp4");
        // A subfolder is not an output.
        new File(made[0].getParentFile(), "sub").mkdirs();

        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        click(home, R.id.btn_myvideo);
        ActivityController<MyVideo> controller = Robolectric.buildActivity(MyVideo.class, nextStarted(home)).setup();
        final MyVideo list = controller.get();
        final GridView grid = list.findViewById(R.id.listview);
        waitUntil(() -> grid.getAdapter() != null, 10000);

        // Paths in order of newest modification time first: video_4, No_Crop_3, Trim_2, video_1.
        // The subfolder is not listed.
        assertEquals(Arrays.asList(made[3].getPath(), made[2].getPath(), made[1].getPath(), made[0].getPath()),
                MyVideo.videoDataList);
        assertEquals(4, grid.getAdapter().getCount());
        // Past three files the banner container shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ad_view_container).getVisibility());

        idle(1100);
        grid.getChildAt(0).performClick();
        Intent play = nextStarted(list);
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(made[3].getPath(), play.getStringExtra("song"));

        // Back from the player with one file gone: the list is read again, and three hide the banner.
        made[3].delete();
        // Keeps the adapter now in use; a different object marks the end of the reread.
        final Object shown = grid.getAdapter();
        controller.pause().resume();
        waitUntil(() -> grid.getAdapter() != shown, 10000);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(made[2].getPath(), MyVideo.videoDataList.get(0));
        assertEquals(View.GONE, list.findViewById(R.id.ad_view_container).getVisibility());
    }

    /**
     * Two outputs. video_2, the newest and row 0, is deleted, and the reread runs but its result
     * is not yet shown. A tap on row 1 must still play video_1, the path that row shows.
     */
    @Test
    public void aTapWhileTheListIsReadAgainPlaysTheRowShown() throws Exception {
        MyVideo.isfirst = false;
        File[] made = outputs("video_1.mp4", "video_2.mp4");
        ActivityController<MyVideo> controller = Robolectric.buildActivity(MyVideo.class, new Intent()).setup();
        final GridView grid = controller.get().findViewById(R.id.listview);
        waitUntil(() -> grid.getAdapter() != null, 10000);
        idle(1100);

        // Back on the screen, one file gone, the folder read but not yet shown.
        made[1].delete();
        List<Runnable> reads = new ArrayList<>();
        // Captures AsyncTask work instead of running it. reads.get(0).run() then does the folder
        // read here, and its result waits on the main looper until idle(0).
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        controller.pause().resume();
        reads.get(0).run();
        grid.getChildAt(1).performClick();
        assertEquals(made[0].getPath(), nextStarted(controller.get()).getStringExtra("song"));

        idle(0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(made[0].getPath()), MyVideo.videoDataList);
    }

    /**
     * A plain file at the folder's path makes listFiles return null. The screen must still set an
     * adapter, with no rows.
     */
    @Test
    public void aFolderThatCannotBeListedShowsNone() throws Exception {
        File dir = new File(Help.getFolderPath(RuntimeEnvironment.getApplication()));
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        final GridView grid = start(MyVideo.class, new Intent()).findViewById(R.id.listview);
        waitUntil(() -> grid.getAdapter() != null, 10000);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
