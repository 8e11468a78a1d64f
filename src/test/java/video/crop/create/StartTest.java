package video.crop.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

/** The start: MySplash takes the ad ids from the config server or the bdcPref cache and opens Vid_Cropper. */
public class StartTest extends AppFlow {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private long clockAtStart;
    /** The server answers once this is complete. */
    private CompletableFuture<Void> gate = CompletableFuture.completedFuture(null);

    @After
    public void stopServer() {
        gate.complete(null);
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The config server of R.string.urllink (localhost:8765), answering every request with this body. */
    private void serve(final int code, String body) throws Exception {
        stopServer();
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/ads-config.txt", exchange -> {
            requests.incrementAndGet();
            gate.join();
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static SharedPreferences cache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the launcher screen and runs the looper (in real time too, for the download) until it opens another. */
    private Intent runSplash() throws Exception {
        clockAtStart = SystemClock.uptimeMillis();
        MySplash splash = start(MySplash.class, new Intent(RuntimeEnvironment.getApplication(), MySplash.class));
        for (int i = 0; i < 1000 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle(100);
        }
        Intent next = nextStarted(splash);
        assertNotNull("the splash opened no screen", next);
        assertEquals(Vid_Cropper.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void startTakesTheServedIdsKeepsThemAndOpensHome() throws Exception {
        serve(200, new String(Files.readAllBytes(Paths.get("stubs/config/ads-config.txt")), StandardCharsets.UTF_8));

        Intent home = runSplash();

        assertEquals(1, requests.get());
        assertEquals("pub-3940256099942544", MySplash.pubid);
        assertEquals("ca-app-pub-3940256099942544/9257395921", MySplash.appopenSplash);
        assertEquals("ca-app-pub-3940256099942544/1033173712", MySplash.fullscreen_admob_First);
        assertEquals("pub-3940256099942544", cache().getString("pubid", null));
        assertEquals("ca-app-pub-3940256099942544/2247696110", cache().getString("native_progreess", null));
        assertEquals(22, cache().getAll().size());
        // appopenSplash is not "11": the splash waited the 15 s for an app-open ad that never came.
        assertTrue(SystemClock.uptimeMillis() - clockAtStart >= 15000);
        assertTrue(start(Vid_Cropper.class, home).findViewById(R.id.btnGallery).isShown());
    }

    @Test
    public void withoutADownloadTheCachedIdsStay() throws Exception {
        cache().edit().putString("pubid", "pub-cached").putString("fullscreen_admob_exit", "unit-cached").commit();

        // Nothing listens on the port.
        runSplash();
        assertEquals("pub-cached", MySplash.pubid);
        assertEquals("unit-cached", MySplash.fullscreen_admob_exit);
        assertEquals("11", MySplash.appopen);

        // The server answers with an error: its body is not read.
        serve(500, "pubid$pub-bad");
        runSplash();
        assertEquals(1, requests.get());
        assertEquals("pub-cached", MySplash.pubid);

        // No network: nothing is asked.
        offline();
        runSplash();
        assertEquals(1, requests.get());
        assertEquals("pub-cached", MySplash.pubid);
        assertEquals("pub-cached", cache().getString("pubid", null));
        assertEquals(2, cache().getAll().size());
    }

    @Test
    public void configLinesWithUnknownKeysRepeatsAndSpaces() throws Exception {
        cache().edit().putString("pubid", "pub-cached").commit();
        // A key with no value keeps its cached id.
        serve(200, " colour$red #appopen$ x1 # appopen $x2 #\nfullscreen_admob_exit$ exit-unit $extra\n#pubid$");

        runSplash();

        assertEquals("x2", MySplash.appopen);
        assertEquals("exit-unit", MySplash.fullscreen_admob_exit);
        assertEquals("pub-cached", MySplash.pubid);
        assertEquals("11", MySplash.appopenSplash);
        assertFalse(cache().contains("colour"));
        assertEquals("x2", cache().getString("appopen", null));
        assertEquals("pub-cached", cache().getString("pubid", null));
        assertEquals("11", cache().getString("nativeid_start", null));
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        // Back before the config has come.
        serve(200, "appopen$open-unit");
        gate = new CompletableFuture<>();
        MySplash splash = start(MySplash.class, new Intent(RuntimeEnvironment.getApplication(), MySplash.class));
        splash.onBackPressed();
        gate.complete(null);
        waitUntil(() -> cache().contains("appopen"), 10000);
        Thread.sleep(200);
        idle(20000);
        assertNull(nextStarted(splash));

        // Back while it waits for an app-open ad.
        serve(200, "appopenSplash$splash-unit");
        final MySplash waiting = start(MySplash.class, new Intent(RuntimeEnvironment.getApplication(), MySplash.class));
        waitUntil(() -> cache().getString("appopenSplash", "").equals("splash-unit"), 10000);
        Thread.sleep(200);
        idle(2000);
        waiting.onBackPressed();
        idle(20000);
        assertNull(nextStarted(waiting));
    }

    /** An app-open ad that a test can make available; records where it was shown. */
    static class ReadyAd extends AppOpenAd {
        FullScreenContentCallback callback;
        Activity shownOn;
        int shows;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        public void show(Activity activity) {
            shownOn = activity;
            shows++;
        }
    }

    @Test
    public void theAppOpenWaitEndsWhenAnAdClosesOrTheNetworkDrops() throws Exception {
        serve(200, "appopenSplash$splash-unit#appopen$open-unit");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ReadyAd ad = new ReadyAd();
        app.appOpenAdManager.appOpenAd = ad;

        MySplash splash = start(MySplash.class, new Intent(app, MySplash.class));
        for (int i = 0; i < 1000 && ad.shownOn == null; i++) {
            Thread.sleep(10);
            idle(100);
        }
        // The ad is shown over the splash; home opens only once it is closed.
        assertSame(splash, ad.shownOn);
        idle(20000);
        assertNull(nextStarted(splash));
        ad.callback.onAdDismissedFullScreenContent();
        assertEquals(Vid_Cropper.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(MyApplication.needToShow);
        assertFalse(app.appOpenAdManager.isAdAvailable());
        assertEquals(1, ad.shows);

        // No ad, and the network goes while the splash waits: it leaves within about 2 s.
        final MySplash waiting = start(MySplash.class, new Intent(app, MySplash.class));
        waitUntil(() -> requests.get() == 2, 20000);
        offline();
        long dropped = SystemClock.uptimeMillis();
        waitUntil(() -> shadowOf(waiting).peekNextStartedActivity() != null, 60000);
        assertTrue(SystemClock.uptimeMillis() - dropped < 15000);
        assertEquals(Vid_Cropper.class.getName(), nextStarted(waiting).getComponent().getClassName());
    }

    @Test
    public void anAppOpenAdOnlyWhenTheAppComesBackAndNothingElseHasTheScreen() {
        offline();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ReadyAd ad = new ReadyAd();
        app.appOpenAdManager.appOpenAd = ad;
        MyApplication.needToShow = false;

        // Never over the splash, which shows the ad itself.
        ActivityController<MySplash> splash = Robolectric.buildActivity(MySplash.class).setup();
        idle(0);
        splash.pause().stop();
        assertEquals(0, ad.shows);

        // An interstitial or the camera has the screen.
        MyApplication.needToShow = true;
        ActivityController<Vid_Cropper> home = Robolectric.buildActivity(Vid_Cropper.class).setup();
        assertEquals(0, ad.shows);
        home.pause().stop();

        // Back to the foreground with nothing else on the screen.
        MyApplication.needToShow = false;
        home.restart().resume();
        assertEquals(1, ad.shows);
        assertSame(home.get(), ad.shownOn);

        // A second screen starting while home is started is no return to the foreground.
        app.appOpenAdManager.appOpenAd = ad;
        app.appOpenAdManager.isShowingAd = false;
        Robolectric.buildActivity(ExitActivity.class).setup();
        assertEquals(1, ad.shows);
    }
}
