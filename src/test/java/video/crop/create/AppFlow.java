package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import video.crop.create.MultiSelectGalleryDemo.ImagesSelectorActivity;
import video.crop.create.device.Device;

/**
 * What the tests share: the device stand-in, the storage permissions granted as a user would,
 * clips made with ffmpeg, and running the main looper while ffmpeg works.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {

    @Before
    public void setUpDevice() {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
    }

    /** A clip with picture and sound, made by ffmpeg under external storage's Movies folder. */
    protected static File clip(String name, int width, int height, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-shortest",
                "-pix_fmt", "yuv420p", file.getPath())
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectErrorStream(true).start();
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not make " + name);
        }
        return file;
    }

    /** Moves the clock on and runs what the main looper has due. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, in real time too, until the condition holds (ffmpeg, network). */
    protected static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** A tap on a view, a second after the last one (the screens ignore quicker taps). */
    protected static void click(Activity activity, int id) {
        idle(1100);
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Home's button, the picker with the clip ticked and Done, its result back to home: what home opens. */
    protected static Intent pickThrough(Vid_Cropper home, int button, File clip) {
        click(home, button);
        Intent toPicker = nextStarted(home);
        ImagesSelectorActivity picker = start(ImagesSelectorActivity.class, toPicker);
        GridView grid = picker.findViewById(R.id.selector_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (clip.getPath().equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        click(picker, R.id.selector_done);
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(0);
        return nextStarted(home);
    }

    /** The clip's MediaStore Uri, as a camera app or the system picker hands it back. */
    protected static Uri uriOf(File clip) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{clip.getPath()}, null);
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(0);
        cursor.close();
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** ffprobe's answer for the file's first video stream, e.g. "duration" or "width". */
    protected static String probe(File file, String entry) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=" + entry, "-of", "default=nw=1:nk=1", file.getPath())
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        try (InputStream in = process.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            process.waitFor();
            return answer;
        }
    }

    protected static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "duration"));
    }

    /** Runs a command with no input; it must end with 0. Returns what it printed. */
    protected static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectInput(new File("/dev/null")).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        assertEquals(0, process.waitFor());
        return out.toByteArray();
    }
}
