/*
 * Shows a full-screen splash while it refreshes a set of ad unit ids and flags, then moves on to
 * the Vid_Cropper screen. onCreate sizes the logo and creates the VideoCroppre folder.
 * getOnlineIds then loads the cached values from the bdcPref preferences into the public static
 * fields. When a network is up, it also fetches a '#'-separated list of key$value pairs from the
 * urllink resource, overwrites the matching fields and writes them all back. Every outcome calls
 * next() on the UI thread, which may first show a consent form. goToMain then either opens the
 * home screen at once or runs a 15-second countdown that waits for an app-open ad.
 */
package video.crop.create;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MySplash extends Activity {

    public final int RequestPermissionCode = 1001;

    /**
     * Set to true on each timer path just before openHomeScreen is called.
     */
    boolean isLoaded = false;

    ImageView splash_logo;
    public static int checkads=0;

    /**
     * Ad unit ids and flags, shared with other screens as static fields, such as the banner id
     * MyVideo reads. getOnlineIds replaces these initial values with cached ones whose default is
     * "11" for every key, so a key that was never fetched reads "11" after the splash has run.
     */
    public static String start_AdFlagOnline="1", nativeid_start="11", ads_loading_flg="1",ads_loading_flg_activity="1",isappopen_show_videorecord="1",shareback_AdFlagOnline="1",nativeid_admob_Vip_Cropper="11",banner_admob_Vip_Cropper="11",native_progreess="11", appopen="11", appopenSplash="11", pubid = "11", fullscreen_admob_First="11",fullscreen_admob_mycreationr="11", fullscreen_admob_InstaCrop=" 11", fullscreen_admob_Sharebackcreation="11", banner_admob_videoplayer_eu="11", banner_admob_videoplayer="11", banner_admob_MyVideo="11", banner_admob_InterstitialVideoPlayerEU="11", fullscreen_admob_exit="11", fullscreen_admob_CropVideo="11";

    /**
     * Both point at the bdcPref file and are set in getOnlineIds; myEdit is committed from the
     * OkHttp callback thread, not the UI thread.
     */
    SharedPreferences.Editor myEdit;
    SharedPreferences sharedPreferences;

    private ConsentSDK consentSDK;

    File videoFolder;

    /**
     * Whole seconds left on the countdown, rounded up: with 14,300 ms left, 14300 / 1000 + 1 = 15.
     */
    private long secondsRemaining;

    /**
     * Stays null until goToMain starts a timer, which is why onBackPressed checks it before
     * cancelling.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Keeps the display awake while the splash waits on the network, the consent form or an
        // ad; onStop and onDestroy clear the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

         Utils.isFromScreen = 1;

        // The screen size in pixels is stored in Help's static fields before the Help.setSize call
        // on the logo below.
        Help.width = getResources().getDisplayMetrics().widthPixels;
        Help.height = getResources().getDisplayMetrics().heightPixels;

        // Creates the VideoCroppre folder at the external storage root, with any missing parents,
        // only if it is not already there.
        videoFolder = new File(Environment.getExternalStorageDirectory() + "/VideoCroppre");
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        splash_logo = findViewById(R.id.splash_logo);
        Help.setSize(splash_logo, 770, 442, false);

        // Every path out of getOnlineIds, whether offline, failed, rejected or parsed, ends in
        // next(), so the splash always moves forward unless Back has closed it.
        getOnlineIds();

    }

    @Override
    protected void onStop() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Leaving stops the countdown; next() checks isFinishing, so a config answer that comes later
     * opens nothing.
     */
    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Cached values are loaded first, so the fields hold the last fetched set even when the fetch
     * is skipped or fails. A key absent from bdcPref reads as "11".
     */
    private void getOnlineIds() {

        sharedPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        ads_loading_flg = sharedPreferences.getString("ads_loading_flg","11");
        ads_loading_flg_activity = sharedPreferences.getString("ads_loading_flg_activity","11");
        banner_admob_InterstitialVideoPlayerEU = sharedPreferences.getString("banner_admob_InterstitialVideoPlayerEU","11");
        banner_admob_MyVideo = sharedPreferences.getString("banner_admob_MyVideo","11");
        banner_admob_Vip_Cropper = sharedPreferences.getString("banner_admob_Vip_Cropper","11");
        banner_admob_videoplayer = sharedPreferences.getString("banner_admob_videoplayer","11");
        banner_admob_videoplayer_eu = sharedPreferences.getString("banner_admob_videoplayer_eu","11");
        start_AdFlagOnline = sharedPreferences.getString("start_AdFlagOnline","11");
        isappopen_show_videorecord = sharedPreferences.getString("isappopen_show_videorecord","11");
        shareback_AdFlagOnline = sharedPreferences.getString("shareback_AdFlagOnline","11");


        fullscreen_admob_First = sharedPreferences.getString("fullscreen_admob_First", "11");
        fullscreen_admob_mycreationr = sharedPreferences.getString("fullscreen_admob_mycreationr", "11");
        fullscreen_admob_InstaCrop = sharedPreferences.getString("fullscreen_admob_InstaCrop", "11");
        fullscreen_admob_Sharebackcreation = sharedPreferences.getString("fullscreen_admob_Sharebackcreation", "11");
        fullscreen_admob_exit = sharedPreferences.getString("fullscreen_admob_exit", "11");
        fullscreen_admob_CropVideo = sharedPreferences.getString("fullscreen_admob_CropVideo", "11");
        nativeid_admob_Vip_Cropper = sharedPreferences.getString("nativeid_admob_Vip_Cropper", "11");
        nativeid_start = sharedPreferences.getString("nativeid_start","11");
        native_progreess = sharedPreferences.getString("native_progreess","11");
        appopenSplash = sharedPreferences.getString("appopenSplash","11");
        appopen = sharedPreferences.getString("appopen","11");
        pubid = sharedPreferences.getString("pubid","11");



        // Without an active connected network, no request is made and the cached values are used
        // as they are.
        if (isNetworkAvailable()) {
            try {
                // The request runs on OkHttp's own threads, and its callbacks arrive off the UI
                // thread, which is why each next() is wrapped in runOnUiThread.
                OkHttpClient client = new OkHttpClient();
                String urllink =  getResources().getString(R.string.urllink);
                Request request = new Request.Builder()
                        .url(urllink)
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MySplash.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (!response.isSuccessful()) {
                            // Continue with the cached ids, otherwise the splash never leaves
                            MySplash.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            // Once next() is queued, the body is closed and the exception is
                            // thrown from the callback; no field is changed and nothing is written
                            // to bdcPref on this path.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // Each response header is printed to standard output as "name: value".
                        Headers responseHeaders = response.headers();
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }
                        // A body such as "pubid$abc # appopen$xyz" splits on '#' into two entries.
                        // Each entry splits on '$' into key "pubid" with value "abc" after
                        // trimming. An entry like "appopen$x$y" yields only "x", because just
                        // index 1 is read.
                        String maindata = response.body().string().trim();
                        String[] elements = maindata.split("#");
                        for (int i = 0; i < elements.length; i++)
                        {
                            // Keys not listed below, and entries with no text after the key's '$',
                            // are ignored, and their fields keep the cached value. If a key appears
                            // twice, the later entry wins.
                            String key = elements[i].split("\\$")[0].trim();
                            if (elements[i].split("\\$").length < 2) {
                                continue;
                            }

                            // Keys are matched exactly and case-sensitively, so "PubId$abc"
                            // matches no case and is skipped.
                            switch (key)
                            {
                               case "ads_loading_flg":
                                    ads_loading_flg = elements[i].split("\\$")[1].trim();
                                    break;

                                case "ads_loading_flg_activity":
                                    ads_loading_flg_activity = elements[i].split("\\$")[1].trim();
                                    break;
                                case "banner_admob_MyVideo":
                                    banner_admob_MyVideo = elements[i].split("\\$")[1].trim();
                                    break;
                                case "banner_admob_Vip_Cropper":
                                    banner_admob_Vip_Cropper = elements[i].split("\\$")[1].trim();
                                    break;
                                case "banner_admob_videoplayer":
                                    banner_admob_videoplayer = elements[i].split("\\$")[1].trim();
                                    break;
                                case "banner_admob_videoplayer_eu":
                                    banner_admob_videoplayer_eu = elements[i].split("\\$")[1].trim();
                                    break;
                                case "start_AdFlagOnline":
                                    start_AdFlagOnline = elements[i].split("\\$")[1].trim();
                                    break;
                                case "banner_admob_InterstitialVideoPlayerEU":
                                    banner_admob_InterstitialVideoPlayerEU = elements[i].split("\\$")[1].trim();
                                    break;
                                case "isappopen_show_videorecord":
                                    isappopen_show_videorecord = elements[i].split("\\$")[1].trim();
                                    break;
                                case "shareback_AdFlagOnline":
                                    shareback_AdFlagOnline = elements[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_admob_First":
                                    fullscreen_admob_First = elements[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_admob_mycreationr":
                                    fullscreen_admob_mycreationr = elements[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_admob_InstaCrop":
                                    fullscreen_admob_InstaCrop = elements[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_admob_Sharebackcreation":
                                    fullscreen_admob_Sharebackcreation = elements[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_admob_exit":
                                    fullscreen_admob_exit = elements[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_admob_CropVideo":
                                    fullscreen_admob_CropVideo = elements[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_admob_Vip_Cropper":
                                    nativeid_admob_Vip_Cropper = elements[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_start":
                                    nativeid_start = elements[i].split("\\$")[1].trim();
                                    break;
                                case "native_progreess":
                                    native_progreess = elements[i].split("\\$")[1].trim();
                                    break;
                                case "appopenSplash":
                                    appopenSplash = elements[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appopen = elements[i].split("\\$")[1].trim();
                                    break;

                                case "pubid":
                                    pubid = elements[i].split("\\$")[1].trim();
                                    break;



                            }
                        }

                        // Every field read at the top of this method is written back, not only
                        // those present in the response, so bdcPref ends up holding the merged
                        // set.
                        myEdit.putString("ads_loading_flg", ads_loading_flg);
                        myEdit.putString("ads_loading_flg_activity", ads_loading_flg_activity);
                        myEdit.putString("banner_admob_InterstitialVideoPlayerEU", banner_admob_InterstitialVideoPlayerEU);
                        myEdit.putString("banner_admob_MyVideo", banner_admob_MyVideo);
                        myEdit.putString("banner_admob_Vip_Cropper", banner_admob_Vip_Cropper);
                        myEdit.putString("banner_admob_videoplayer", banner_admob_videoplayer);
                        myEdit.putString("banner_admob_videoplayer_eu", banner_admob_videoplayer_eu);
                        myEdit.putString("start_AdFlagOnline", start_AdFlagOnline);
                        myEdit.putString("isappopen_show_videorecord", isappopen_show_videorecord);
                        myEdit.putString("shareback_AdFlagOnline", shareback_AdFlagOnline);

                        myEdit.putString("fullscreen_admob_First", fullscreen_admob_First);
                        myEdit.putString("fullscreen_admob_mycreationr", fullscreen_admob_mycreationr);
                        myEdit.putString("fullscreen_admob_InstaCrop", fullscreen_admob_InstaCrop);
                        myEdit.putString("fullscreen_admob_Sharebackcreation", fullscreen_admob_Sharebackcreation);
                        myEdit.putString("fullscreen_admob_exit", fullscreen_admob_exit);
                        myEdit.putString("fullscreen_admob_CropVideo", fullscreen_admob_CropVideo);
                        myEdit.putString("nativeid_admob_Vip_Cropper", nativeid_admob_Vip_Cropper);
                        myEdit.putString("nativeid_start", nativeid_start);
                        myEdit.putString("native_progreess", native_progreess);
                        myEdit.putString("appopenSplash", appopenSplash);
                        myEdit.putString("appopen", appopen);
                        myEdit.putString("pubid", pubid);
                        // commit writes synchronously on this callback thread, so the values are
                        // stored before next() is posted.
                        myEdit.commit();

                        MySplash.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               next();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Errors thrown while building or enqueuing the request, such as an invalid URL in
                // urllink, fall back to the cached values.
                next();
            }
        } else {
            next();
        }
    }

    /**
     * Reached on the UI thread from every branch of getOnlineIds; it decides whether the consent
     * form comes before goToMain.
     */
    void next() {
        if (isFinishing()) {
            return;
        }

        // Built here rather than in onCreate, so the publisher id passed to ConsentSDK is the
        // pubid just refreshed by getOnlineIds.
        initConsentSDK(getApplicationContext());


        // The form is shown only when all three hold: no completion is recorded in consentpreff, a
        // network is up, and ConsentSDK reports the user's location as within the EEA. If any of
        // them is false, goToMain runs directly.
        boolean needToShow = !isConsentDone()
                && isNetworkAvailable()
                && ConsentSDK.isUserLocationWithinEea(getApplicationContext());

        if (needToShow) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Completion is recorded whatever the result, so the form is not offered again
                    // on later launches; the dialog is closed through ConsentSDK's static
                    // Builder.dialog.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }
    }

    public void goToMain() {

        ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);

        }

        // When appopenSplash still equals "11", ignoring case, no splash ad is awaited and home
        // opens at once. Any other value starts the 15-second wait for an app-open ad.
        if(!appopenSplash.equalsIgnoreCase("11"))
        {
            createTimer(15);
        }
        else
        {
            openHomeScreen();
        }

    }

    /**
     * getActiveNetworkInfo gives null when there is no default network, which counts as offline,
     * the same as a network that is present but not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A new ConsentSDK is built on each call, using the privacy_link string and the current pubid.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(pubid) // Add your admob publisher id
                .build();
    }

    /**
     * Stores the isDone flag in consentpreff, which isConsentDone reads back; apply writes it
     * asynchronously.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }


    /**
     * Ticks every second for the given number of seconds. The secondsRemaining < seconds test
     * keeps the first tick from leaving: with 14,999 ms left, 14 + 1 = 15 is not below 15. A later
     * tick with 13,999 ms left gives 14, which is below 15, so it may leave.
     */
    private void createTimer(final long seconds) {

        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        MySplash.this.secondsRemaining = ((millisUntilFinished / 1000) + 1);

                        // Going offline during the wait skips the ad and opens home at once;
                        // cancel stops further ticks, so onFinish does not run afterwards.
                        if (secondsRemaining < seconds && !isNetworkAvailable()) {
                            isLoaded = true;
                            MyApplication.needToShow = false;
                            openHomeScreen();
                            cancel();
                        } else if (secondsRemaining < seconds && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {

                            Application application = getApplication();
                            if (!(application instanceof MyApplication)) {
                                isLoaded = true;
                                MyApplication.needToShow = false;
                                openHomeScreen();
                                cancel();
                            } else {
                                ((MyApplication) application)
                                        .showAdIfAvailable(
                                                MySplash.this,
                                                new MyApplication.OnShowAdCompleteListener() {
                                                    @Override
                                                    public void onShowAdComplete() {
                                                        MyApplication.needToShow = false;
                                                        isLoaded = true;
                                                        openHomeScreen();
                                                    }
                                                });
                                // Cancelled right after the show request, so no later tick or
                                // onFinish asks for a second ad.
                                cancel();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached only when no tick left early: a last attempt to show an ad is
                        // made, and on this branch home opens only from the completion listener.
                        secondsRemaining = 0;

                        Application application = getApplication();


                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow = false;
                            isLoaded = true;
                            openHomeScreen();
                        } else {
                            ((MyApplication) application)
                                    .showAdIfAvailable(
                                            MySplash.this,
                                            new MyApplication.OnShowAdCompleteListener() {
                                                @Override
                                                public void onShowAdComplete() {
                                                    MyApplication.needToShow = false;
                                                    isLoaded = true;
                                                    openHomeScreen();
                                                }
                                            });
                        }
                    }
                };
        countDownTimer.start();
    }

    /**
     * The flag is set on Vid_Cropper before it starts, and finish removes the splash, so Back from
     * Vid_Cropper does not return here.
     */
    public void openHomeScreen() {

        Vid_Cropper.mainAdFlag = 1;
        startActivity(new Intent(MySplash.this, Vid_Cropper.class));
        finish();

    }
}
