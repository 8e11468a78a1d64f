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
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Enhance button, the system picker's Uri, EnhanceActivity's Done and the player on the result. */
public class EnhanceTest extends AppFlow {

    /**
     * A 640x360 three-second clip must come out at the same size and length, named Enhance_ plus
     * digits or underscores, in Help.getFolderPath's folder. EnhanceActivity must be finishing,
     * and VideoPlayer must load that path.
     */
    @Test
    public void doneWritesAnEnhancedCopyAndOpensThePlayer() throws Exception {
        File clip = clip("walk.mp4", 640, 360, 3);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        click(home, R.id.enhance);
        Intent toPicker = nextStarted(home);
        assertEquals(Intent.ACTION_PICK, toPicker.getAction());
        assertEquals("video/*", toPicker.getType());
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(uriOf(clip)));
        idle(0);

        EnhanceActivity enhance = start(EnhanceActivity.class, nextStarted(home));
        assertEquals(clip.getPath(), enhance.path);
        click(enhance, R.id.done);
        // Peeks rather than takes, so nextStarted below still returns the player intent.
        waitUntil(() -> shadowOf(enhance).peekNextStartedActivity() != null, 60000);

        Intent toPlayer = nextStarted(enhance);
        File out = new File(toPlayer.getStringExtra("song"));
        assertEquals(new File(Help.getFolderPath(enhance)), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("Enhance_[0-9_]+\\.mp4"));
        assertEquals("640", probe(out, "width"));
        assertEquals("360", probe(out, "height"));
        assertEquals(3.0, seconds(out), 0.1);
        assertTrue(enhance.isFinishing());
        VideoPlayer player = start(VideoPlayer.class, toPlayer);
        assertEquals(out.getPath(), player.videoPath);
    }

    /** ffmpeg cannot read the clip: "Saved Failed", and the screen stays. */
    @Test
    public void aFailedRunSaysSavedFailed() throws Exception {
        // junk.mp4 sits beside a real clip and holds 200000 zero bytes, which ffmpeg cannot read
        // as video.
        File junk = new File(clip("real.mp4", 320, 240, 1).getParentFile(), "junk.mp4");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[200000]);
        }
        // The path is set in the static Help.mVideoPath, and EnhanceActivity is started with an
        // empty intent.
        Help.mVideoPath = junk.getPath();
        EnhanceActivity enhance = start(EnhanceActivity.class, new Intent());
        click(enhance, R.id.done);
        waitUntil(() -> "Saved Failed".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertNull(shadowOf(enhance).peekNextStartedActivity());
        assertFalse(enhance.isFinishing());
    }

    /** A cancelled pick opens nothing; a Uri that names no video says "Video Not Found". */
    @Test
    public void aPickWithoutAVideoOpensNothing() throws Exception {
        File clip = clip("walk.mp4", 320, 240, 1);
        Vid_Cropper home = start(Vid_Cropper.class, new Intent());
        click(home, R.id.enhance);
        Intent toPicker = nextStarted(home);
        // A cancelled pick with null data must start nothing and show no toast.
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_CANCELED, null);
        idle(0);
        assertNull(nextStarted(home));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The id one past the clip's own is used as a Uri with no video behind it.
        Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uriOf(clip)) + 1);
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(gone));
        idle(0);
        assertNull(nextStarted(home));
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
    }
}
