/*
 * Checks what home's buttons start and the rules around them: a one-second guard against repeated
 * taps, the exit question, the offline policy toast, the storage-permission request with code
 * 1001, and the video picker with request code 230 and its limits. A tap that starts a screen for
 * a result lands on two Robolectric lists, so opened() drains both and returns the for-result
 * entry. ExitSpy records whether an answer went through finishAffinity. The permission test reads
 * the static Vid_Cropper.mainAdFlag, which a tap raises from 0 to 1 only once both permissions are
 * granted.
 */
package video.crop.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import video.crop.create.MultiSelectGalleryDemo.ImagesSelectorActivity;

/** The home screen's extras, and the paths its buttons rest on. */
public class HomeTest extends AppFlow {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Vid_Cropper home() {
        return start(Vid_Cropper.class, new Intent(app(), Vid_Cropper.class));
    }

    /** The screen a tap opened for a result (taken off both of Robolectric's lists of started screens). */
    private static ShadowActivity.IntentForResult opened(Activity home) {
        // Called only to remove the same intent from the plain list, so a later nextStarted is not
        // handed it.
        nextStarted(home);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** ExitActivity, telling whether an answer closed the whole app or only the question. */
    static class ExitSpy extends ExitActivity {
        /**
         * Set only in finishAffinity, so it stays false when an answer merely finishes the
         * question screen.
         */
        boolean closedApp;

        /**
         * Records the call, then lets ExitActivity's own finishAffinity run.
         */
        @Override
        public void finishAffinity() {
            closedApp = true;
            super.finishAffinity();
        }
    }

    @Test
    public void homeSharesRatesShowsMoreAppsAndPolicyAndAsksBeforeLeaving() {
        Vid_Cropper home = home();

        click(home, R.id.btn_Share_App);
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Download Video Cropper from https://play.google.com/store/apps/details?id=video.crop.create",
                send.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.btn_more_App);
        Intent more = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:VideoCropper", more.getDataString());

        click(home, R.id.btn_Rate_App);
        Intent rate = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=video.crop.create", rate.getDataString());

        // The policy screen must load the privacy_link string into its WebView.
        click(home, R.id.btn_priv_pol);
        priv_policy policy = start(priv_policy.class, nextStarted(home));
        WebView page = policy.findViewById(R.id.policy_webview);
        assertEquals(policy.getString(R.string.privacy_link), shadowOf(page).getLastLoadedUrl());

        // A second tap within a second of the last is ignored, whichever button it is on.
        idle(1100);
        // After a 1.1 s pause Rate is accepted, and Share, tapped right after it, is dropped. Only
        // one intent, the store page, is started.
        home.findViewById(R.id.btn_Rate_App).performClick();
        home.findViewById(R.id.btn_Share_App).performClick();
        assertEquals(rate.getDataString(), nextStarted(home).getDataString());
        assertNull(nextStarted(home));

        // Back does not finish home; it starts ExitActivity to ask first.
        home.onBackPressed();
        Intent exit = nextStarted(home);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertFalse(home.isFinishing());

        // Each answer gets its own ExitSpy, built from the same exit intent.
        ExitSpy no = Robolectric.buildActivity(ExitSpy.class, exit).setup().get();
        click(no, R.id.btn_exit_no);
        assertTrue(no.isFinishing());
        assertFalse(no.closedApp);
        assertFalse(home.isFinishing());

        ExitSpy yes = Robolectric.buildActivity(ExitSpy.class, exit).setup().get();
        click(yes, R.id.btn_exit_yes);
        assertTrue(yes.closedApp);
    }

    /**
     * With no active network, home shows its logo view. The policy button toasts "Please connect
     * to Internet" instead of starting the policy screen.
     */
    @Test
    public void offlineTheHomeShowsItsLogoAndThePolicyIsOnlyAToast() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Vid_Cropper home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());

        click(home, R.id.btn_priv_pol);

        assertNull(nextStarted(home));
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With both storage permissions denied, home requests them at once with code 1001. The gallery
     * button (code 230) and the trim button (code 111) still open their pickers, but mainAdFlag
     * stays 0. The gallery intent asks for at most one item, with 100000 as
     * selector_min_image_size.
     */
    @Test
    public void withoutStorageAccessHomeAsksForItAndTheTapsOpenThePickerWithoutTheirAdTurn() {
        shadowOf(app()).denyPermissions(READ, WRITE);
        Vid_Cropper.mainAdFlag = 0;
        Vid_Cropper home = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertArrayEquals(new String[]{READ, WRITE}, asked.requestedPermissions);

        click(home, R.id.btnGallery);
        ShadowActivity.IntentForResult gallery = opened(home);
        assertEquals(ImagesSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(230, gallery.requestCode);
        assertEquals(1, gallery.intent.getIntExtra("selector_max_image_number", 0));
        assertEquals(100000, gallery.intent.getIntExtra("selector_min_image_size", 0));
        click(home, R.id.trim);
        assertEquals(111, opened(home).requestCode);
        assertEquals(0, Vid_Cropper.mainAdFlag);

        // The user refuses one of the two: the app says so and asks again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // grantResults {0, -1} means READ granted and WRITE denied (PackageManager's GRANTED and
        // DENIED). With a rationale to show, home toasts and requests again, so the last request
        // is a new object.
        home.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{0, -1});
        assertEquals("Grant the Permission", ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());

        // Refused for good ("don't ask again", or always on newer phones): asked no more.
        asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        home.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{0, -1});
        // Without a rationale no request is made, so the last one is still the same object.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        // Granted, a tap takes its ad turn before the picker opens.
        shadowOf(app()).grantPermissions(READ, WRITE);
        click(home, R.id.btnGallery);
        assertEquals(230, opened(home).requestCode);
        // mainAdFlag was reset to 0 before home started, so 1 means exactly one ad turn, the one
        // this tap took.
        assertEquals(1, Vid_Cropper.mainAdFlag);
    }

    /**
     * tiny.mp4 at 160x120 is left out, so two rows show, and Done stays disabled until a pick.
     * Tapping row 1, then row 0, hits the one-item limit: the toast says so and row 1 stays the
     * only choice. It comes back in selector_results, and home turns that path into a CropVideo
     * intent with it as "song".
     */
    @Test
    public void thePickerListsBigEnoughVideosAndReturnsTheOneChosen() throws Exception {
        clip("tiny.mp4", 160, 120, 1);
        clip("first.mp4", 1280, 720, 6);
        clip("second.mp4", 1280, 720, 6);
        Vid_Cropper home = home();

        click(home, R.id.btnGallery);
        ShadowActivity.IntentForResult pick = opened(home);
        ImagesSelectorActivity picker = start(ImagesSelectorActivity.class, pick.intent);
        GridView grid = picker.findViewById(R.id.selector_grid);
        View done = picker.findViewById(R.id.selector_done);
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(done.isEnabled());

        // performItemClick(view, position, id); the second tap is refused because one item is
        // already chosen.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("You can select up to 1 video(s)", ShadowToast.getTextOfLatestToast());
        done.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<String> chosen = result.getStringArrayListExtra("selector_results");
        assertEquals(1, chosen.size());
        assertEquals(grid.getAdapter().getItem(1), chosen.get(0));

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, result);
        Intent crop = nextStarted(home);
        assertEquals(CropVideo.class.getName(), crop.getComponent().getClassName());
        assertEquals(chosen.get(0), crop.getStringExtra("song"));

        // Back from the picker: nothing chosen, home stays.
        click(home, R.id.btnGallery);
        pick = opened(home);
        ImagesSelectorActivity left = start(ImagesSelectorActivity.class, pick.intent);
        left.onBackPressed();
        // Back sets RESULT_CANCELED, and home starts nothing from that answer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, shadowOf(left).getResultIntent());
        assertNull(nextStarted(home));
    }
}
