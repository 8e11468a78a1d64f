package video.crop.create;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import video.crop.create.videoblur.BlurVideoActivity2;
import video.crop.create.view.CropSplashScreenActivity;
import video.crop.create.view.MyVideoView;
import video.crop.create.view.VideoCutterInstaActivity;

/** J13: the older version's screens are built and declared, and nothing outside the app opens them. */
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
}
