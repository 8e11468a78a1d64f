/*
 * Boots the app from the package's launch intent and saves a PNG of each of the first two screens.
 * start() polls the splash for up to 600 rounds, each a 50 ms real sleep plus 100 ms of
 * main-looper time, which makes about 30 s real and 60 s of looper time. It fails if no screen was
 * started. open() builds the activity named by the intent, idles the looper and draws its decor
 * view into a bitmap, which NATIVE graphics mode renders with real pixels.
 */
package video.crop.create;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import video.crop.create.device.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric the way a phone starts it. It starts the activity that
 * the manifest's MAIN/LAUNCHER intent names, runs the main looper until the splash has started the
 * next screen, starts that one, and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Called before the launch intent is looked up, so whatever it sets up is in place before
        // the splash is built.
        Device.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            // The real sleep lets other threads progress; idleFor then moves the main looper's
            // clock 100 ms ahead so delayed posts fire.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash started no screen");
        }
        open(next);
    }

    /**
     * Needs an intent with an explicit component, because the activity class is loaded from the
     * component's class name.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted work so the decor view is laid out; createBitmap needs a width and height
        // above zero.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screens", type.getSimpleName() + ".png");
        // Creates target/screens if needed. The PNG is named after the activity's simple class
        // name, so each run overwrites it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + type.getName() + " " + file.getPath());
        return activity;
    }
}
