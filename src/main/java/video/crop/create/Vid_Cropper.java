/*
 * Runs the app's home screen, where each button starts one video-editing flow. A button either
 * opens ImagesSelectorActivity for a single video, starts the camera or the system video picker,
 * or opens another screen. onActivityResult then routes the chosen path by request code to
 * CropVideo, TrimActivity, NoCropActivity, BlurVideoActivity or EnhanceActivity. Six buttons share
 * one tap gate: a one-second debounce on mLastClickTime, a combined permission check, and an
 * interstitial step driven by the static counter mainAdFlag and remote flags in MySplash, after
 * which the same action runs from whichever ad callback ends the ad. Start-up also requests
 * storage permissions, configures the image loader, and loads a native ad into a container that
 * stays hidden until an ad arrives. State is shared through statics on this class, Help,
 * ResizeHelper and MyApplication, so values such as mResults and mainAdFlag outlive any one
 * instance of this screen.
 */
package video.crop.create;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import video.crop.create.MultiSelectGalleryDemo.ImagesSelectorActivity;
import video.crop.create.videoblur.BlurVideoActivity;

public class Vid_Cropper extends Activity {

    /**
     * Builds the path <external storage>/Pictures/<folder_name resource> and creates it with
     * mkdirs, which also creates any missing parent folders. Any exception, such as a failure
     * reading the storage root or the string resource, is swallowed. The returned File may
     * therefore not exist on disk, and it is null only if building the path itself threw. Every
     * call in this class ignores the return value and relies only on the side effect of the folder
     * being made before a pick or capture.
     */
    public static File create_appfolder(Context ctx) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/" + ctx.getResources().getString(R.string.folder_name));
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * RequestPermissionCode holds 1001, the code used in the permission request
     * and result.
     */
    public Vid_Cropper() {
        this.RequestPermissionCode = 1001;
        // Zero lets the first tap through the one-second debounce, because elapsedRealtime counts
        // from device boot and is already far above 1000 ms by the time the screen can be tapped.
        this.mLastClickTime = 0;
        this.PERMISSIONS = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        this.mNativeAds = new ArrayList();
    }

    private static final int REQUEST_CODE = 732;
    /**
     * Request code the camera button passes with ACTION_VIDEO_CAPTURE. onActivityResult resolves
     * the URI in that result to a file path before opening CropVideo.
     */
    public static final int ACTION_TAKE_VIDEO = 99;

    /**
     * Static, so the path of the last captured video outlives this activity instance. In this
     * class it is written only when the ACTION_TAKE_VIDEO result is handled.
     */
    public static String videoPath;
    Context mContext;
    final int RequestPermissionCode;
    /**
     * Request codes for the gallery and blur picker launches. onActivityResult routes on the
     * request code alone, so these must stay distinct from ACTION_TAKE_VIDEO, FOR_TRIM,
     * FOR_NO_CROP and ENHANCE; the six values in use are 99, 230, 456, 111, 122 and 133.
     */
    private static final int RESULT_FROM_GALLERY = 230;
    private static final int RESULT_FROM_GALLERYBLUR = 456;
    ImageView btnGallery, btnCamera, btn_more_app, btn_share_app, btn_rate_app, btn_priv_pol, btn_myvideo, blurbtn;

    public static ImageLoader imgLoader;


    LinearLayout root_lay, popup_lay;
    TextView t1, t2, t3;
    /**
     * Timestamp of the last accepted tap, shared by every debounced button, so a tap on one button
     * blocks taps on all the others for the next 1000 ms. Example: gallery tapped at 5000 ms, then
     * camera at 5600 ms, gives 600 < 1000 and the camera tap is dropped; a camera tap at 6000 ms
     * passes.
     */
    private long mLastClickTime;
    String[] PERMISSIONS;
    /**
     * Static list used both as the picker's initial selection and as its result. Every picker
     * launch clears it first, so it is always passed in empty. onActivityResult then replaces the
     * reference with the list returned under selector_results.
     */
    public static ArrayList<String> mResults = new ArrayList<String>();
    // Counts button taps; an interstitial is offered on every second one.
    public static int mainAdFlag = 0;


    /**
     * Inflates the main layout, starts the native ad load, asks for storage permissions when they
     * are missing, and attaches the button listeners. newInit and setLay run last because setLay
     * also sizes views that are looked up earlier in this method.
     */
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this window is shown, and the next line hides the status
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vidcropper_main);
        // The native ad container starts hidden and is revealed only from the load callback, so a
        // failed or slow load leaves no empty frame. initNativeAdvanceAds needs the layout
        // inflated above because it looks up ad_view.
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        initNativeAdvanceAds();
        this.mContext = Vid_Cropper.this;
        // The static list outlives this activity, so clearing it here drops any selection left
        // over from an earlier visit to the screen.
        mResults.clear();
        // Screen size in pixels is stored on Help before setLay runs at the end of onCreate, and
        // setLay sizes every view through Help.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;
        mContext = Vid_Cropper.this;
        // Asks for read and write storage at start-up when either is missing. The buttons still
        // respond without them: their else branches skip the ad gate and run their action
        // directly.
        if (!CheckingStoragePermissionIsEnabledOrNot()) {
            RequestMultipleStoragePermission();
        }

        // When offline the logo view is forced visible; otherwise it keeps whatever visibility the
        // layout gives it.
        if (!isNetworkAvailable()) {
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        // Only attempted on Android 7.0 and later, where the file-URI exposure check that this
        // turns off was introduced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be passed to other apps
            try {
                // The method is found by name and invoked with a null receiver because it is
                // static. If the lookup or the call fails, the stack trace is printed and start-up
                // carries on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        btn_share_app = findViewById(R.id.btn_Share_App);
        btn_more_app = findViewById(R.id.btn_more_App);
        btn_rate_app = findViewById(R.id.btn_Rate_App);
        btn_priv_pol = findViewById(R.id.btn_priv_pol);
        blurbtn = findViewById(R.id.blurbtn);
        Typeface.createFromAsset(getAssets(), "rob.ttf");

        // Shares a plain-text message built from "Download ", the app name, the shareapp string
        // and the package name, with nothing between the last two, through a chooser titled Share
        // Using.
        btn_share_app.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Debounce used by every button except enhance: a tap is handled only if at least
                // 1000 ms have passed since the last accepted tap on any button. The stamp is
                // updated before any work, so a second tap during a slow ad load is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + Vid_Cropper.this.getResources().getString(R.string.app_name) + " " + Vid_Cropper.this.getResources().getString(R.string.shareapp) + Vid_Cropper.this.getPackageName());
                    Vid_Cropper.this.startActivity(Intent.createChooser(sendIntent, "Share Using"));
                }
            }
        });
        // Blur flow: after the ad gate it creates the Pictures folder and opens the single-video
        // picker with RESULT_FROM_GALLERYBLUR, whose result onActivityResult sends to
        // BlurVideoActivity.
        blurbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so this sum is 0 only
                    // when write, read and wake-lock are all granted. Example: granted, granted,
                    // denied gives 0 + 0 - 1 = -1, and the tap skips the ad gate entirely.
                    if ((ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WAKE_LOCK) == 0) {
                        // A remote flag of "0" pins the counter at 0, so every gated tap reaches
                        // the ad attempt. With any other value taps alternate: counter 0 tries an
                        // ad, 1 skips it, 2 tries again.
                        if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                            mainAdFlag = 0;
                        }
                        if (mainAdFlag % 2 == 0) {
                            try {
                                // First choice is the interstitial preloaded in ResizeHelper,
                                // unless the configured ad unit id equals "11". The next action
                                // runs only from the dismiss or failure callback, so the picker
                                // opens after the ad is gone rather than underneath it.
                                if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                    // Set while a full-screen ad is on screen; both ending
                                    // callbacks below clear it again before continuing.
                                    MyApplication.needToShow = true;
                                    ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        // Dismiss and show-failure both end the ad and run the
                                        // same three steps: request a new preload, create the
                                        // folder, open the picker. A change to the blur action has
                                        // to be made in every such callback and branch of this
                                        // listener.
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            // Requests a fresh preload into ResizeHelper so the
                                            // next gated tap has a ready ad, then continues to the
                                            // picker.
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            Vid_Cropper.this.getVideofromGalleryForBlur();
                                        }

                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            Vid_Cropper.this.getVideofromGalleryForBlur();
                                        }

                                        public void onAdShowedFullScreenContent() {
                                            // Clearing the shared reference once the ad is shown
                                            // means this ad object is never offered again. Unless
                                            // a later preload sets it, the next gated tap falls
                                            // through to the load-on-demand branch.
                                            ResizeHelper.interstitialAd = null;
                                        }
                                    });
                                    ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                                } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                    final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Showing Ads...");
                                    dialog.show();
                                    // The ad loaded here is held only by this callback and never
                                    // stored in ResizeHelper. The dialog is dismissed in both
                                    // onAdLoaded and onAdFailedToLoad, so it cannot stay on screen
                                    // after the load ends.
                                    InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            // The content callback is attached before show, so
                                            // both a dismissal and a failure to show reach the
                                            // picker.
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                                    Vid_Cropper.this.getVideofromGalleryForBlur();
                                                }

                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                                    Vid_Cropper.this.getVideofromGalleryForBlur();
                                                }

                                                // Nothing to clear here, because this ad was never
                                                // placed in the shared ResizeHelper field.
                                                public void onAdShowedFullScreenContent() {
                                                }
                                            });
                                            // needToShow is raised just before show in this
                                            // branch, since nothing earlier in the branch sets it.
                                            MyApplication.needToShow = true;
                                            interstitialAd.show(Vid_Cropper.this);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        // A failed load still continues to the picker, so the
                                        // feature is never blocked by a missing ad.
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            Vid_Cropper.this.getVideofromGalleryForBlur();
                                        }
                                    });
                                } else {
                                    // Third case, when there is no preload and either on-demand
                                    // loading is off or the id is "11": request a background
                                    // preload and continue at once with no ad.
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                    Vid_Cropper.this.getVideofromGalleryForBlur();
                                }
                            } catch (Exception e) {
                                // Any exception thrown synchronously inside the try, whether from
                                // the ad calls or from the direct action, sends the tap through
                                // these same steps. Callbacks run later, outside this try, so
                                // their exceptions are not caught here.
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                Vid_Cropper.this.getVideofromGalleryForBlur();
                            }
                        } else {
                            // Odd counter: no ad on this tap, straight to the folder and the
                            // picker.
                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                            Vid_Cropper.this.getVideofromGalleryForBlur();
                        }
                        // Counted once per gated tap whether or not an ad appeared. Taps without
                        // all three permissions never reach this line and leave the count
                        // unchanged.
                        Vid_Cropper.mainAdFlag++;
                    } else {
                        // Without all three permissions the ad gate and the counter are bypassed,
                        // and the picker opens directly.
                        Vid_Cropper.create_appfolder(Vid_Cropper.this);
                        Vid_Cropper.this.getVideofromGalleryForBlur();
                    }
                }
            }
        });
        // Opens whichever app handles ACTION_VIEW for the URI held in the moreapps string.
        btn_more_app.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Vid_Cropper.this.getResources().getString(R.string.moreapps)));
                    Vid_Cropper.this.startActivity(browseIntent);
                }
            }
        });
        btn_rate_app.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Vid_Cropper.this.getPackageName()));
                    Vid_Cropper.this.startActivity(goToMarket);
                }
            }
        });
        btn_priv_pol.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // The privacy policy screen opens only with a network connection. Offline, the
                    // tap shows a toast through Help, and the debounce stamp has still been
                    // consumed.
                    if (isNetworkAvailable()) {
                        Intent goToNext = new Intent(Vid_Cropper.this, priv_policy.class);
                        startActivity(goToNext);
                        return;
                    }
                    Help.Toast(Vid_Cropper.this.mContext, "Please connect to Internet");
                }
            }
        });
        root_lay = findViewById(R.id.root_lay);

        // Configures the shared image loader inside onCreate, so it is ready before any tap on
        // this screen can open another screen.
        initImageLoader();
        btnGallery = findViewById(R.id.btnGallery);
        // Gallery flow: the same ad gate as the blur button, then both app folders are created and
        // the single-video picker opens with RESULT_FROM_GALLERY, whose result goes to CropVideo.
        btnGallery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if ((ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WAKE_LOCK) == 0) {
                        if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                            mainAdFlag = 0;
                        }
                        if (mainAdFlag % 2 == 0) {
                            try {
                                // Same three-way choice as the blur button: the preloaded ad, an
                                // ad loaded on demand, or no ad at all.
                                if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                    MyApplication.needToShow = true;
                                    ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            // Besides the Pictures folder from create_appfolder, a
                                            // second folder named after folder_name is made
                                            // directly under the storage root. mkdir creates only
                                            // that last level, and its result is not checked.
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            // getVideofromGallery clears mResults and calls
                                            // create_appfolder again itself, so on this path the
                                            // Pictures folder step runs twice.
                                            Vid_Cropper.this.getVideofromGallery();
                                        }

                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            Vid_Cropper.this.getVideofromGallery();
                                        }

                                        public void onAdShowedFullScreenContent() {
                                            ResizeHelper.interstitialAd = null;
                                        }
                                    });
                                    ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                                } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                    final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Showing Ads...");
                                    dialog.show();
                                    // The progress dialog belongs to this activity's window until
                                    // one of the load callbacks dismisses it.
                                    InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                                    if (!mediaStorageDir.exists()) {
                                                        mediaStorageDir.mkdir();
                                                    }
                                                    Vid_Cropper.this.getVideofromGallery();
                                                }

                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                                    if (!mediaStorageDir.exists()) {
                                                        mediaStorageDir.mkdir();
                                                    }
                                                    Vid_Cropper.this.getVideofromGallery();
                                                }

                                                public void onAdShowedFullScreenContent() {
                                                }
                                            });
                                            MyApplication.needToShow = true;
                                            interstitialAd.show(Vid_Cropper.this);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            Vid_Cropper.this.getVideofromGallery();
                                        }
                                    });
                                } else {
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                    if (!mediaStorageDir.exists()) {
                                        mediaStorageDir.mkdir();
                                    }
                                    Vid_Cropper.this.getVideofromGallery();
                                }
                            } catch (Exception e) {
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                Vid_Cropper.create_appfolder(Vid_Cropper.this);
                                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                if (!mediaStorageDir.exists()) {
                                    mediaStorageDir.mkdir();
                                }
                                Vid_Cropper.this.getVideofromGallery();
                            }
                        } else {
                            Vid_Cropper.create_appfolder(Vid_Cropper.this);
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }
                            Vid_Cropper.this.getVideofromGallery();
                        }
                        // mainAdFlag is static and shared, so gallery, blur, camera, my-video,
                        // trim and no-crop taps all advance one counter. Example: a gallery tap at
                        // 0 tries an ad, and a following trim tap at 1 skips it.
                        Vid_Cropper.mainAdFlag++;
                    } else {
                        // Without all three permissions both folders are still created and the
                        // picker is opened, with no ad.
                        Vid_Cropper.create_appfolder(Vid_Cropper.this);
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                        mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdir();
                        }
                        Vid_Cropper.this.getVideofromGallery();
                    }
                }
            }
        });

        // The root-level folder is also created once at start-up, independent of any tap. If write
        // access is not yet granted at that moment, the folder callbacks repeat this step before
        // each pick.
        File mediaStorageDir1 = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
        mediaStorageDir1 = mediaStorageDir1.getAbsoluteFile();
        if (!mediaStorageDir1.exists()) {
            mediaStorageDir1.mkdir();
        }


        this.btnCamera = findViewById(R.id.btnCamera);


        // Camera flow: after the ad gate it starts the system video-capture intent with
        // ACTION_TAKE_VIDEO, and onActivityResult resolves the returned URI and opens CropVideo.
        this.btnCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // needToShow is set from the remote isappopen_show_videorecord flag before
                    // leaving for the camera: "1" clears it and any other value sets it. The ad
                    // branches below may then overwrite it.
                    if (MySplash.isappopen_show_videorecord.equalsIgnoreCase("1")) {
                        MyApplication.needToShow = false;
                    } else {
                        MyApplication.needToShow = true;
                    }
                    // Unlike the gallery and blur buttons, the Pictures folder is created here
                    // before the permission check, on every accepted tap.
                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                    if ((ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WAKE_LOCK) == 0) {
                        if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                            mainAdFlag = 0;
                        }
                        if (mainAdFlag % 2 == 0) {
                            try {
                                if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                    // Overrides the value chosen from isappopen_show_videorecord
                                    // while the ad is up. The dismiss and failure callbacks then
                                    // clear it before the camera opens.
                                    MyApplication.needToShow = true;
                                    ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            // No output URI extra is given, so the camera app
                                            // chooses where to save the clip and returns its URI
                                            // in the result intent's data.
                                            Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                            startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                        }

                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                            startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                        }

                                        public void onAdShowedFullScreenContent() {
                                            // Cleared as soon as the ad is shown, so a later tap
                                            // never reuses this ad object.
                                            ResizeHelper.interstitialAd = null;
                                        }
                                    });
                                    ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                                } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                    // On-demand path for the camera: the capture intent starts
                                    // only after the loaded ad ends, or at once if loading fails.
                                    final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Showing Ads...");
                                    dialog.show();
                                    InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                                    if (!mediaStorageDir.exists()) {
                                                        mediaStorageDir.mkdir();
                                                    }
                                                    Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                                    startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                                }

                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                                    if (!mediaStorageDir.exists()) {
                                                        mediaStorageDir.mkdir();
                                                    }
                                                    Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                                    startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                                }

                                                public void onAdShowedFullScreenContent() {
                                                }
                                            });
                                            MyApplication.needToShow = true;
                                            interstitialAd.show(Vid_Cropper.this);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                            if (!mediaStorageDir.exists()) {
                                                mediaStorageDir.mkdir();
                                            }
                                            Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                            startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                        }
                                    });
                                } else {
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                    mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                    if (!mediaStorageDir.exists()) {
                                        mediaStorageDir.mkdir();
                                    }
                                    Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                                }
                            } catch (Exception e) {
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                                mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                                if (!mediaStorageDir.exists()) {
                                    mediaStorageDir.mkdir();
                                }
                                Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                            }
                        } else {
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                            mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }
                            Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                        }
                        // Advances the shared counter exactly as the other gated buttons do.
                        Vid_Cropper.mainAdFlag++;
                    } else {
                        // Without all three permissions the camera opens directly, and needToShow
                        // keeps the value set from isappopen_show_videorecord.
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name));
                        mediaStorageDir = mediaStorageDir.getAbsoluteFile();
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdir();
                        }
                        Intent iOpenVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        startActivityForResult(iOpenVideo, Vid_Cropper.ACTION_TAKE_VIDEO);
                    }
                }
            }
        });
        this.btn_myvideo = findViewById(R.id.btn_myvideo);


        // My Videos flow: opens MyVideo through the same ad gate. MyVideo.isfirst is cleared on
        // every tap, even one the debounce drops, because it is set before the time check.
        this.btn_myvideo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MyVideo.isfirst = false;
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Creates the Pictures folder before the permission check, as the camera
                    // button does.
                    Vid_Cropper.create_appfolder(Vid_Cropper.this);
                    if ((ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WAKE_LOCK) == 0) {
                        if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                            mainAdFlag = 0;
                        }
                        if (mainAdFlag % 2 == 0) {
                            try {
                                if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                    MyApplication.needToShow = true;
                                    ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            // Plain startActivity, not for result, so nothing
                                            // comes back to onActivityResult from this screen.
                                            Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                            Vid_Cropper.this.startActivity(myvideo);
                                        }

                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                            Vid_Cropper.this.startActivity(myvideo);
                                        }

                                        public void onAdShowedFullScreenContent() {
                                            ResizeHelper.interstitialAd = null;
                                        }
                                    });
                                    ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                                } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                    // The progress dialog path mirrors the other buttons; MyVideo
                                    // opens only after the on-demand ad ends or its load fails.
                                    final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Showing Ads...");
                                    dialog.show();
                                    InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                                    Vid_Cropper.this.startActivity(myvideo);
                                                }

                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.needToShow = false;
                                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                                    Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                                    Vid_Cropper.this.startActivity(myvideo);
                                                }

                                                public void onAdShowedFullScreenContent() {
                                                }
                                            });
                                            MyApplication.needToShow = true;
                                            interstitialAd.show(Vid_Cropper.this);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            ResizeHelper.loadInterstitial(getApplicationContext());
                                            Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                            Vid_Cropper.this.startActivity(myvideo);
                                        }
                                    });
                                } else {
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                    Vid_Cropper.this.startActivity(myvideo);
                                }
                            } catch (Exception e) {
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                                Vid_Cropper.this.startActivity(myvideo);
                            }
                        } else {
                            Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                            Vid_Cropper.this.startActivity(myvideo);
                        }
                        // Each accepted my-video tap with permissions advances the shared counter.
                        Vid_Cropper.mainAdFlag++;
                    } else {
                        // Without all three permissions MyVideo opens with no ad and no counter
                        // change.
                        Intent myvideo = new Intent(Vid_Cropper.this, MyVideo.class);
                        Vid_Cropper.this.startActivity(myvideo);
                    }
                }
            }
        });


        // newInit looks up logo, title, trim and no_crop, and setLay sizes those same views, so
        // setLay must run after newInit or it would get null views.
        newInit();
        setLay();
    }

    /**
     * Views looked up in newInit; all but enhance are sized in setLay, and enhance only gets a
     * listener.
     */
    ImageView logo;
    ImageView title;
    ImageView trim, no_crop;
    Button enhance;

    /**
     * Sizes and margins are passed to Help in its own units. The values add up: three tiles of 312
     * with two 30 values give 996, and two buttons of 484 with the 24 value give 992, the width
     * set for no_crop. Changing one size therefore means rebalancing its row.
     */
    private void setLay() {
        Help.setSize(logo, 1080, 560, false);
        Help.setMargin(logo, 0, 0, 0, 90, false);
        Help.setSize(title, 770, 114, false);

        Help.setSize(btn_share_app, 116, 112, false);
        Help.setSize(btn_priv_pol, 116, 112, false);
        Help.setSize(btnGallery, 312, 388, false);
        Help.setSize(btnCamera, 312, 388, false);
        Help.setSize(btn_myvideo, 312, 388, false);

        Help.setMargin(btnCamera, 30, 0, 0, 0, false);
        Help.setMargin(btn_myvideo, 30, 0, 0, 0, false);

        Help.setSize(trim, 484, 174, false);
        Help.setSize(blurbtn, 484, 174, false);
        Help.setSize(no_crop, 992, 174, false);
        Help.setMargin(trim, 0, 30, 24, 0, false);
        Help.setMargin(blurbtn, 0, 30, 0, 0, false);
        Help.setMargin(no_crop, 0, 30, 0, 0, false);

    }

    /**
     * Looks up the second group of views and attaches listeners for trim, no-crop and enhance. It
     * must run after setContentView and before setLay.
     */
    private void newInit() {
        logo = findViewById(R.id.logo);
        title = findViewById(R.id.title);
        trim = findViewById(R.id.trim);
        no_crop = findViewById(R.id.no_crop);
        enhance = findViewById(R.id.enhance);


        // Trim flow: clears mResults, creates the Pictures folder, then after the ad gate opens
        // the picker with FOR_TRIM. The chosen path is later stored in Help.mVideoPath for
        // TrimActivity.
        trim.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Declared up front for the synchronous branches. The ad callbacks build their own
                // Intent because an anonymous class can capture only effectively final locals, and
                // this variable is reassigned.
                Intent nextscreen = null;
                // Same one-second debounce as the other buttons, written as an early return.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mResults.clear();
                create_appfolder(Vid_Cropper.this);
                if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(mContext, Manifest.permission.WAKE_LOCK) == 0) {
                    if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                        mainAdFlag = 0;
                    }
                    if (mainAdFlag % 2 == 0) {
                        try {
                            if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                MyApplication.needToShow = true;
                                ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        // Extras for ImagesSelectorActivity: at most one item, a
                                        // minimum size of 100000 in the picker's own units, and
                                        // the just-cleared mResults as the initial selection.
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        // The picker's answer comes back to onActivityResult under
                                        // FOR_TRIM.
                                        startActivityForResult(nextscreen, FOR_TRIM);
                                    }

                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        startActivityForResult(nextscreen, FOR_TRIM);
                                    }

                                    public void onAdShowedFullScreenContent() {
                                        ResizeHelper.interstitialAd = null;
                                    }
                                });
                                ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                            } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                dialog.setCancelable(false);
                                dialog.setMessage("Showing Ads...");
                                dialog.show();
                                InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                ResizeHelper.loadInterstitial(getApplicationContext());
                                                Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                                nextscreen.putExtra("selector_max_image_number", 1);
                                                nextscreen.putExtra("selector_min_image_size", 100000);
                                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                                startActivityForResult(nextscreen, FOR_TRIM);
                                            }

                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                MyApplication.needToShow = false;
                                                ResizeHelper.loadInterstitial(getApplicationContext());
                                                Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                                nextscreen.putExtra("selector_max_image_number", 1);
                                                nextscreen.putExtra("selector_min_image_size", 100000);
                                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                                startActivityForResult(nextscreen, FOR_TRIM);
                                            }

                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(Vid_Cropper.this);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        startActivityForResult(nextscreen, FOR_TRIM);
                                    }
                                });
                            } else {
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                nextscreen.putExtra("selector_max_image_number", 1);
                                nextscreen.putExtra("selector_min_image_size", 100000);
                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                startActivityForResult(nextscreen, FOR_TRIM);
                            }
                        } catch (Exception e) {
                            ResizeHelper.loadInterstitial(getApplicationContext());
                            nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                            nextscreen.putExtra("selector_max_image_number", 1);
                            nextscreen.putExtra("selector_min_image_size", 100000);
                            nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                            startActivityForResult(nextscreen, FOR_TRIM);
                        }
                    } else {
                        nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                        nextscreen.putExtra("selector_max_image_number", 1);
                        nextscreen.putExtra("selector_min_image_size", 100000);
                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                        startActivityForResult(nextscreen, FOR_TRIM);
                    }
                    // Trim advances the same static counter as the buttons set up in onCreate, so
                    // taps across all gated buttons alternate together.
                    mainAdFlag++;
                } else {
                    nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                    nextscreen.putExtra("selector_max_image_number", 1);
                    nextscreen.putExtra("selector_min_image_size", 100000);
                    nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                    startActivityForResult(nextscreen, FOR_TRIM);
                }
            }
        });


        // No-crop flow: the same gate and picker as trim, differing only in FOR_NO_CROP, which
        // makes onActivityResult open NoCropActivity.
        no_crop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clearing here matters because mResults is passed as the picker's initial
                // selection in every branch below.
                mResults.clear();
                create_appfolder(Vid_Cropper.this);

                if ((ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) + ContextCompat.checkSelfPermission(Vid_Cropper.this.mContext, Manifest.permission.WAKE_LOCK) == 0) {
                    if (MySplash.start_AdFlagOnline.equalsIgnoreCase("0")) {
                        mainAdFlag = 0;
                    }
                    if (mainAdFlag % 2 == 0) {
                        try {
                            if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
                                MyApplication.needToShow = true;
                                ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        startActivityForResult(nextscreen, FOR_NO_CROP);
                                    }

                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        startActivityForResult(nextscreen, FOR_NO_CROP);
                                    }

                                    public void onAdShowedFullScreenContent() {
                                        ResizeHelper.interstitialAd = null;
                                    }
                                });
                                ResizeHelper.interstitialAd.show(Vid_Cropper.this);
                            } else if (!MySplash.fullscreen_admob_First.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                                final ProgressDialog dialog = new ProgressDialog(Vid_Cropper.this);
                                dialog.setCancelable(false);
                                dialog.setMessage("Showing Ads...");
                                dialog.show();
                                InterstitialAd.load(Vid_Cropper.this, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(Vid_Cropper.this), new InterstitialAdLoadCallback() {
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                ResizeHelper.loadInterstitial(getApplicationContext());
                                                Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                                nextscreen.putExtra("selector_max_image_number", 1);
                                                nextscreen.putExtra("selector_min_image_size", 100000);
                                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                                startActivityForResult(nextscreen, FOR_NO_CROP);
                                            }

                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                MyApplication.needToShow = false;
                                                ResizeHelper.loadInterstitial(getApplicationContext());
                                                Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                                nextscreen.putExtra("selector_max_image_number", 1);
                                                nextscreen.putExtra("selector_min_image_size", 100000);
                                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                                startActivityForResult(nextscreen, FOR_NO_CROP);
                                            }

                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(Vid_Cropper.this);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ResizeHelper.loadInterstitial(getApplicationContext());
                                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                        nextscreen.putExtra("selector_max_image_number", 1);
                                        nextscreen.putExtra("selector_min_image_size", 100000);
                                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                        startActivityForResult(nextscreen, FOR_NO_CROP);
                                    }
                                });
                            } else {
                                ResizeHelper.loadInterstitial(getApplicationContext());
                                Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                                nextscreen.putExtra("selector_max_image_number", 1);
                                nextscreen.putExtra("selector_min_image_size", 100000);
                                nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                                startActivityForResult(nextscreen, FOR_NO_CROP);
                            }
                        } catch (Exception e) {
                            ResizeHelper.loadInterstitial(getApplicationContext());
                            Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                            nextscreen.putExtra("selector_max_image_number", 1);
                            nextscreen.putExtra("selector_min_image_size", 100000);
                            nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                            startActivityForResult(nextscreen, FOR_NO_CROP);
                        }
                    } else {
                        Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                        nextscreen.putExtra("selector_max_image_number", 1);
                        nextscreen.putExtra("selector_min_image_size", 100000);
                        nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                        startActivityForResult(nextscreen, FOR_NO_CROP);
                    }
                    // Counted here like every other gated tap.
                    mainAdFlag++;
                } else {
                    Intent nextscreen = new Intent(Vid_Cropper.this, ImagesSelectorActivity.class);
                    nextscreen.putExtra("selector_max_image_number", 1);
                    nextscreen.putExtra("selector_min_image_size", 100000);
                    nextscreen.putStringArrayListExtra("selector_initial_selected_list", Vid_Cropper.mResults);
                    startActivityForResult(nextscreen, FOR_NO_CROP);
                }
            }
        });

        enhance.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                create_appfolder(Vid_Cropper.this);
                // ACTION_PICK with only a MIME type returns a content URI, which is why the result
                // goes through the DATA-column lookup in getRealPathFromURI.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(intent, ENHANCE);
            }
        });
    }


    /**
     * Final step of the gallery flow, often reached from an ad callback well after the tap. It
     * clears the static selection, ensures the Pictures folder exists, and starts the picker for
     * one video.
     */
    private void getVideofromGallery() {
        mResults.clear();
        create_appfolder(this);
        Intent nextscreen = new Intent(this, ImagesSelectorActivity.class);
        nextscreen.putExtra("selector_max_image_number", 1);
        nextscreen.putExtra("selector_min_image_size", 100000);
        nextscreen.putStringArrayListExtra("selector_initial_selected_list", mResults);
        // onActivityResult reads the choice under RESULT_FROM_GALLERY and passes it to CropVideo.
        startActivityForResult(nextscreen, RESULT_FROM_GALLERY);
    }

    /**
     * Blur counterpart of getVideofromGallery. Only the request code differs, and that code alone
     * makes onActivityResult open BlurVideoActivity instead of CropVideo.
     */
    private void getVideofromGalleryForBlur() {
        mResults.clear();
        create_appfolder(this);
        Intent nextscreen = new Intent(this, ImagesSelectorActivity.class);
        nextscreen.putExtra("selector_max_image_number", 1);
        nextscreen.putExtra("selector_min_image_size", 100000);
        nextscreen.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(nextscreen, RESULT_FROM_GALLERYBLUR);
    }

    /**
     * Request codes for the trim, no-crop and enhance launches set up in newInit.
     */
    private static final int FOR_TRIM = 111;
    private static final int FOR_NO_CROP = 122;
    private static final int ENHANCE = 133;


    /**
     * Cancelled or failed picks are ignored silently.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String pickedPath;
            Intent nextscreen;
            // Camera result: data.getData() is the captured video's URI, resolved here to a file
            // path. When no path can be found, the user sees Video Not Found and stays on this
            // screen.
            if (requestCode == ACTION_TAKE_VIDEO) {

                // Stored in the static videoPath before being passed to CropVideo under the song
                // key.
                Vid_Cropper.videoPath = getRealPathFromURI(data.getData());
                if (Vid_Cropper.videoPath != null) {
                    nextscreen = new Intent(Vid_Cropper.this, CropVideo.class);
                    nextscreen.putExtra("song", "" + Vid_Cropper.videoPath);
                    startActivity(nextscreen);
                    return;
                }
                Toast.makeText(Vid_Cropper.this, "Video Not Found", Toast.LENGTH_SHORT).show();
            } else if (requestCode == RESULT_FROM_GALLERY) {
                // The picker's selector_results list replaces the static mResults, and its first
                // entry is taken as the choice because the picker was limited to one item. A null
                // first entry shows the toast instead.
                mResults = data.getStringArrayListExtra("selector_results");
                pickedPath = mResults.get(0);
                if (pickedPath != null) {
                    nextscreen = new Intent(this, CropVideo.class);
                    nextscreen.putExtra("song", "" + pickedPath);
                    startActivity(nextscreen);
                    return;
                }
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            } else if (requestCode == FOR_TRIM) {
                // Trim and no-crop hand the path over through the static Help.mVideoPath instead
                // of an Intent extra, then open their screen through Help.openActivity.
                mResults = data.getStringArrayListExtra("selector_results");
                pickedPath = mResults.get(0);
                if (pickedPath != null) {
                    Help.mVideoPath = pickedPath;
                    Help.openActivity(this, TrimActivity.class);
                    return;
                }
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            } else if (requestCode == FOR_NO_CROP) {
                mResults = data.getStringArrayListExtra("selector_results");
                pickedPath = mResults.get(0);
                if (pickedPath != null) {
                    Help.mVideoPath = pickedPath;
                    Help.openActivity(this, NoCropActivity.class);
                    return;
                }
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            } else if (requestCode == RESULT_FROM_GALLERYBLUR) {

                // Blur passes the path under the videofilename key, not the song key used for
                // CropVideo.
                mResults = data.getStringArrayListExtra("selector_results");
                pickedPath = mResults.get(0);
                if (pickedPath != null) {
                    nextscreen = new Intent(this, BlurVideoActivity.class);
                    nextscreen.putExtra("videofilename", "" + pickedPath);
                    startActivity(nextscreen);
                    return;
                }
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            } else if (requestCode == ENHANCE) {
                // Same URI-to-path resolution as the camera result; a provider without a DATA
                // column yields null and the toast.
                String realPathFromURI = getRealPathFromURI(data.getData());
                if (realPathFromURI != null) {
                    Help.mVideoPath = realPathFromURI;
                    Help.openActivity(this, EnhanceActivity.class);
                    return;
                }
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value. It returns null when there is no row or when any step throws, such as a null
     * cursor or a missing column from getColumnIndexOrThrow. Example: a media-store video URI with
     * one row returns its stored file path, while a URI whose provider lacks the column throws
     * inside the try and gives null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result = null;
        Cursor cursor = null;
        try {
            String[] proj = new String[]{MediaStore.MediaColumns.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the value reaches the caller.
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Initialises the universal image loader singleton, kept in the static imgLoader. Images are
     * cached in memory and on disk, decoded as RGB_565 at 2 bytes per pixel instead of 4 for
     * ARGB_8888, and faded in over 400 ms. WeakMemoryCache holds bitmaps through weak references,
     * so the garbage collector can reclaim them under memory pressure.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

    /**
     * Back opens ExitActivity without calling super, so Back never finishes this activity
     * directly; ExitActivity decides what happens next.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
    }

    /**
     * Returns true without checking below Android 6.0, where permissions are granted at install,
     * and also when context or the array is null. Otherwise it walks the array and returns false
     * at the first permission not granted. Example: with READ granted and WRITE denied, index 0
     * passes and index 1 returns false. An empty array returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            int i = 0;
            int length = permissions.length;
            while (i < length) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    i++;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when both read and write external storage are granted. Unlike the button checks,
     * wake-lock is not part of this test.
     */
    public boolean CheckingStoragePermissionIsEnabledOrNot() {
        boolean WriteStoragePermission;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            WriteStoragePermission = true;
        } else {
            WriteStoragePermission = false;
        }
        boolean ReadPermission;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ReadPermission = true;
        } else {
            ReadPermission = false;
        }
        if (WriteStoragePermission && ReadPermission) {
            return true;
        }
        return false;
    }

    /**
     * Requests READ then WRITE, in that order. onRequestPermissionsResult reads grantResults[0] as
     * read and grantResults[1] as write, so this array must keep that order.
     */
    private void RequestMultipleStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * Acts only on results for RequestPermissionCode. An empty grantResults array, which the
     * system returns when the request interaction is interrupted, is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RequestPermissionCode || grantResults.length <= 0) {
            return;
        }
        boolean ReadPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean WritePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
        // If either permission is denied, the request is sent again while the system still shows
        // its prompt, so the prompt repeats until both are granted. A permission refused for good
        // ("don't ask again", or always denied by the system) shows no rationale and is not asked
        // for again.
        if (!WritePermission || !ReadPermission) {
            // The toast appears on every denial, including the cases where the request is not sent
            // again.
            Toast.makeText(this, "Grant the Permission", Toast.LENGTH_LONG).show();
            if ((!ReadPermission && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                    || (!WritePermission && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))) {
                RequestMultipleStoragePermission();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network, as
     * in airplane mode, gives false. It decides whether the offline logo shows and gates the
     * privacy-policy screen.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Only forwards to the superclass; nothing on this screen is refreshed on return from the
     * picker or the editors.
     */
    protected void onResume() {
        super.onResume();
    }

    private List<UnifiedNativeAd> mNativeAds;
    /**
     * Kept in a field so the load callback can ask isLoading() on the same loader.
     */
    private AdLoader adLoader;
    /**
     * Hidden in onCreate and revealed only in onNativeAdLoaded.
     */
    private FrameLayout flNativeAds;
    public NativeAdView nativeAdView;

    /**
     * Registers which child views of ad_view show the headline, body, call-to-action, icon, stars
     * and advertiser, then starts the load. These must be registered before populateNativeAdView,
     * which reads them back through the getters.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        loadNativeAds();
    }

    private void loadNativeAds() {
        // Video content in native ads starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        // Uses the native ad unit id held in MySplash.nativeid_start. A failed load is only
        // logged, so flNativeAds stays hidden.
        adLoader = new AdLoader.Builder(this, MySplash.nativeid_start).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i("TAG", "onAdFailedToLoad: ");
                    }
                }
        ).withNativeAdOptions(adOptions).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // isLoading is false once this single request has finished, so the ad is shown at
                // once; while the loader is still busy with further ads, nothing is displayed.
                if (!adLoader.isLoading()) {
                    flNativeAds.setVisibility(View.VISIBLE);
                    populateNativeAdView(nativeAd, nativeAdView);
                }
            }
        }).build();

        // The request comes from ConsentSDK.getAdRequest, the same source every interstitial load
        // in this class uses.
        adLoader.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Copies the ad's text into the registered views, hides optional assets that are missing, and
     * binds the ad last with setNativeAd.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the asset's space, so the ad card's layout does not
        // shift when an ad lacks an icon, rating or advertiser.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // getStarRating returns a Double or null; floatValue converts it for RatingBar.setRating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after every asset is filled, this registers the ad with the view so clicks and
        // impressions are tracked against it.
        adView.setNativeAd(nativeAd);
    }
}
