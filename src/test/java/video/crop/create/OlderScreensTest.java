package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import video.crop.create.videoblur.BlurVideoActivity2;
import video.crop.create.view.CropSplashScreenActivity;
import video.crop.create.view.MyVideoView;
import video.crop.create.view.VideoCutterInstaActivity;

/** The older version's screens are built and declared, and nothing outside the app opens them. */
public class OlderScreensTest extends AppFlow {

    @Test
    public void olderScreensAreDeclaredAndNotExported() throws Exception {
        List<Class<? extends Activity>> screens = Arrays.asList(CropSplashScreenActivity.class,
                video.crop.create.view.MyVideo.class, MyVideoView.class, VideoCutterInstaActivity.class,
                TrimProgress.class, BlurVideoActivity2.class);
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        for (Class<? extends Activity> screen : screens) {
            ActivityInfo info = manager.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), screen), 0);
            assertFalse(screen.getName(), info.exported);
        }
    }

    /**
     * FileProvider keeps each authority's roots for the life of the process, but each test has
     * its own external storage: forgotten before and after each test, so no test shares another's.
     */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The old player's share hands out the saved file through the app's FileProvider. */
    @Test
    public void oldPlayerSharesTheFile() throws Exception {
        File video = clip("old_share.mp4", 320, 240, 2);
        MyVideoView player = start(MyVideoView.class, new Intent(RuntimeEnvironment.getApplication(), MyVideoView.class)
                .putExtra("VideoPath", video.getPath()).putExtra("position", "0").putExtra("isfrommain", "1"));
        click(player, R.id.btn_share);
        Intent send = nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("video.crop.create.provider", uri.getAuthority());
        try (InputStream in = player.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
    }

    /** A phone clip turned a quarter, smaller than the screen: the crop box stands as the clip is shown. */
    @Test
    public void oldSquareCropBoxFollowsATurnedClip() throws Exception {
        File raw = clip("old_raw.mp4", 240, 160, 2);
        File turned = new File(raw.getParent(), "old_turned.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-i", raw.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90", turned.getPath());
        VideoCutterInstaActivity cutter = start(VideoCutterInstaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoCutterInstaActivity.class).putExtra("videofilename", turned.getPath()));
        ViewGroup.LayoutParams box = cutter.findViewById(R.id.cropperView).getLayoutParams();
        assertEquals(160 / 240f, box.width / (float) box.height, 0.01f);
    }
}
