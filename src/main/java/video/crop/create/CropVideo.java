/*
 * Plays the video whose path arrives in the "song" intent extra, lets the user trim a start and
 * end time with a two-thumb slice seek bar, and lets them place a crop window over the picture,
 * free or locked to a chosen aspect ratio. When the player is prepared, initVideoView hands off to
 * setMyData, which after a delay sizes the crop view to the video's fitted shape and records the
 * video size. On Done, setRealPosition turns the crop edges into video pixels in the static crop
 * fields, and only then does ProgressActivity start, sometimes after an interstitial ad. The trim
 * range is kept in the static videoPlayerState, and a Handler subclass polls playback so it stops
 * at the right thumb.
 */
package video.crop.create;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import video.extra.model.VideoPlayerState;

public class CropVideo extends Activity {

    public static Activity mContext;

    Bundle intentExtras;
    /**
     * Static path of the video being edited, taken from the "song" extra in onCreate. When a new
     * instance has no extras, the value left by an earlier instance is kept, and it is null if
     * none was ever set.
     */
    public static String videopath;
    /**
     * Holds the trim range in milliseconds. The seek bar listener in initVideoView updates its
     * start and stop on every thumb change.
     */
    public static VideoPlayerState videoPlayerState = new VideoPlayerState();
    VideoView videoView;
    CropImageView cropView;
    VideoSliceSeekBar videoSliceSeekBar;
    ImageButton btnPlayVideo;

    private TextView textViewLeft, textViewRight;
    ImageView btn_back, create_done;
    ImageView imbtn_custom, imgbtn_square, imgbtn_port, imgbtn_cland, imgbtn_one, imgbtn_two_one, imgbtn_two_three
            , imgbtn_three, imgbtn_three_four, imgbtn_three_five, imgbtn_four_three, imgbtn_four_five,
            imgbtn_four_seven, imgbtn_five_three, imgbtn_five, imgbtn_five_six, imgbtn_five_seven, imgbtn_seven, imgbtn_nine, imgbtn_eight;

    ImageButton imgbtn_insta;
    /**
     * Crop edges in the video's own pixel units, written only by setRealPosition. That happens in
     * the Done handler before any ad or screen change.
     */
    public static int cropLeft;
    public static int cropRight;
    public static int cropTop;
    public static int cropBottom;

    RelativeLayout rl_prog;

    RelativeLayout rlcontainer;
    ImageView ivScreen;
    int screenWidth, screenHeight;
    RelativeLayout.LayoutParams cropLayoutParams;

    private static final int MY_NOTIFICATION_ID = 1;

    /**
     * Formatted trim times, rewritten by the seek bar listener. endTime is first set in
     * initVideoView and set again when the player is prepared.
     */
    String startTime = "00", endTime;
    /**
     * video_width and video_height come from the prepared MediaPlayer. oVWidth and oVHeight are
     * assigned only at the end of the delayed sizing in setMyData, so they stay 0 until that
     * sizing succeeds.
     */
    int video_width, video_height, videoWidth, videoHeight, oVWidth, oVHeight, rotationDegree;
    /**
     * Loading dialog shown at the start of onCreate and dismissed by a delayed runnable 2000 ms
     * later, whether or not anything has finished loading.
     */
    Dialog progressDialog;

    private NotificationManager notificationManager;

    /**
     * Created near the end of onCreate. onResume always runs after onCreate, so the lock exists by
     * the time it is acquired.
     */
    PowerManager.WakeLock screenWakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        // Wake locks are reference-counted by default, so each resume adds one hold and each
        // pause takes it back. FULL_WAKE_LOCK keeps the screen on at full brightness while held.
        screenWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, which brings the reference count back down each time
        // the activity leaves the foreground.
        screenWakeLock.release();
    }

    /**
     * One timestamp shared by the back, Done and Insta handlers. A tap on any of them within 1000
     * ms of an accepted tap on another is ignored too.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if the window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.actvity_videocropper);

        // Static reference to the current instance, replaced by each new CropVideo and cleared
        // when that instance is destroyed.
        mContext = CropVideo.this;

        // The dialog uses its own layout. Its views are looked up on the dialog, not the activity,
        // because they are not part of the activity's content view.
        progressDialog = new Dialog(this, R.style.MaterialDialogSheet);
        progressDialog.setContentView(R.layout.cforcat_loading_dialog);

        LinearLayout mainLay = progressDialog.findViewById(R.id.mainLay);
        Help.setSize(mainLay, 920, 418, false);

        ImageView gif = progressDialog.findViewById(R.id.gif);
        TextView txt_title = progressDialog.findViewById(R.id.txt_title);

        Help.setSize(gif, 200, 200, false);
        Help.setMargin(txt_title, 0, 30, 0, 0, false);
        txt_title.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        Glide.with(this).load(R.drawable.load).into(gif);

        progressDialog.show();


        final Handler handler = new Handler();
        // Dismisses the loading dialog after 2000 ms. Any exception from dismiss is swallowed, for
        // example when the window is no longer attached, so the posted runnable cannot crash the
        // screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }

            }
        }, 2000);

        // Extras can be null when the activity is started without any. In that case videopath is
        // left unchanged.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {

            videopath = intentExtras.getString("song");

        }

        videoView = findViewById(R.id.videoview);
        btn_back = findViewById(R.id.btn_back);
        rl_prog = findViewById(R.id.rl_prog);
        btn_back.setOnClickListener(OnClickBack);
        create_done = findViewById(R.id.create_done);
        create_done.setOnClickListener(OnClickDone);
        rlcontainer = findViewById(R.id.rl_container);
        // These three buttons get listeners from factory methods, while the other ratio buttons
        // use listener fields. Either way each button ends up with its own listener.
        imgbtn_eight = findViewById(R.id.imgbtn_eight);
        imgbtn_eight.setOnClickListener(setRatioEight());
        imgbtn_seven = findViewById(R.id.imgbtn_seven);
        imgbtn_seven.setOnClickListener(setRatioSeven());
        imgbtn_five = findViewById(R.id.imgbtn_five);
        imgbtn_five.setOnClickListener(setRatioFive());

        // The icon is chosen from the state before toggling, so it shows what the next tap will
        // do. A playing video gets the play icon, because performVideoViewClick is about to pause
        // it.
        rlcontainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoView != null && videoView.isPlaying()) {
                    btnPlayVideo.setBackgroundResource(R.drawable.vidplay);

                } else {
                    btnPlayVideo.setBackgroundResource(R.drawable.vidpause);

                }
                performVideoViewClick();
            }
        });

        cropView = findViewById(R.id.cropperView);

        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        videoSliceSeekBar = findViewById(R.id.seekBar1);
        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        btnPlayVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null && videoView.isPlaying()) {
                    btnPlayVideo.setBackgroundResource(R.drawable.vidplay);

                } else {
                    btnPlayVideo.setBackgroundResource(R.drawable.vidpause);

                }
                performVideoViewClick();
            }
        });
        // Must run after the seek bar and the two time labels are looked up, because the
        // onPrepared callback it installs writes to them.
        initVideoView();

        imbtn_custom = findViewById(R.id.imbtn_custom);
        imgbtn_square = findViewById(R.id.imgbtn_square);
        imgbtn_port = findViewById(R.id.imgbtn_port);
        imgbtn_cland = findViewById(R.id.imgbtn_cland);
        imgbtn_three = findViewById(R.id.imgbtn_three);
        imgbtn_one = findViewById(R.id.imgbtn_one);
        imgbtn_two_one = findViewById(R.id.imgbtn_two_one);
        imgbtn_two_three = findViewById(R.id.imgbtn_two_three);
        imgbtn_three_four = findViewById(R.id.imgbtn_three_four);
        imgbtn_three_five = findViewById(R.id.imgbtn_three_five);
        imgbtn_four_three = findViewById(R.id.imgbtn_four_three);
        imgbtn_four_five = findViewById(R.id.imgbtn_four_five);
        imgbtn_four_seven = findViewById(R.id.imgbtn_four_seven);
        imgbtn_five_three = findViewById(R.id.imgbtn_five_three);
        imgbtn_five_six = findViewById(R.id.imgbtn_five_six);
        imgbtn_five_seven = findViewById(R.id.imgbtn_five_seven);
        imgbtn_nine = findViewById(R.id.imgbtn_nine);

        // Custom only unlocks the aspect ratio and keeps the current crop window. Every other
        // button locks a fixed width-to-height ratio.
        imbtn_custom.setOnClickListener(Custom);
        imgbtn_square.setOnClickListener(Square);
        imgbtn_port.setOnClickListener(Portrait);
        imgbtn_cland.setOnClickListener(Landscape);
        imgbtn_three.setOnClickListener(three);
        imgbtn_one.setOnClickListener(one);
        imgbtn_two_one.setOnClickListener(two_one);
        imgbtn_two_three.setOnClickListener(two_three);
        imgbtn_three_four.setOnClickListener(three_four);
        imgbtn_three_five.setOnClickListener(three_five);
        imgbtn_four_three.setOnClickListener(four_three);
        imgbtn_four_five.setOnClickListener(four_five);
        imgbtn_four_seven.setOnClickListener(four_seven);
        imgbtn_five_three.setOnClickListener(five_three);
        imgbtn_five_six.setOnClickListener(five_six);
        imgbtn_five_seven.setOnClickListener(five_seven);
        imgbtn_nine.setOnClickListener(nine);

        imgbtn_insta = findViewById(R.id.imgbtn_insta);
        // Insta flow. A cached interstitial is used when one exists and the Insta ad unit setting
        // is not "11". When the setting is "11", no ad is shown. Otherwise a fresh ad is loaded
        // behind a blocking dialog. Every branch ends by starting Insta with the video path.
        imgbtn_insta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                try {

                    InterstitialAd interstitialAd = ResizeHelper.interstitialAd;
                    // equalsIgnoreCase is called on the configured ad unit string, so that string
                    // must be non-null. A NullPointerException there lands in the outer catch,
                    // which opens Insta without an ad.
                    if (interstitialAd != null && !MySplash.fullscreen_admob_InstaCrop.equalsIgnoreCase("11")) {
                        // The flag is set true just before an ad is shown and back to false in
                        // both the dismissed and the failed-to-show callbacks.
                        MyApplication.needToShow = true;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow = false;
                                // A new interstitial is requested before leaving, so the cached
                                // slot can be refilled for the next screen.
                                ResizeHelper.loadInterstitial(getApplicationContext());

                                Intent it = new Intent(CropVideo.this, Insta.class);
                                // The path is concatenated to an empty string, so a null videopath
                                // is sent as the text "null", not as a missing extra.
                                it.putExtra("videofilename", "" + videopath);
                                startActivity(it);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                MyApplication.needToShow = false;
                                ResizeHelper.loadInterstitial(getApplicationContext());

                                Intent it = new Intent(CropVideo.this, Insta.class);
                                it.putExtra("videofilename", "" + videopath);
                                startActivity(it);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The cached ad is cleared as soon as it appears, so the same ad
                                // object is never shown twice from this cache.
                                ResizeHelper.interstitialAd = null;
                            }
                        });

                        interstitialAd.show(CropVideo.this);

                    } else {
                        if (MySplash.fullscreen_admob_InstaCrop.equalsIgnoreCase("11")) {

                            ResizeHelper.loadInterstitial(getApplicationContext());
                            Intent it = new Intent(CropVideo.this, Insta.class);
                            it.putExtra("videofilename", "" + videopath);
                            startActivity(it);

                        } else {

                            // The dialog cannot be cancelled, so the user waits until the load
                            // either succeeds or fails. Both callbacks dismiss it.
                            final ProgressDialog dialog = new ProgressDialog(CropVideo.this);
                            dialog.setCancelable(false);
                            dialog.setMessage("Showing Ads...");
                            dialog.show();

                            // The request comes from ConsentSDK, so it carries the user's consent
                            // state. The result arrives later on one of the two callbacks below.
                            InterstitialAd.load(CropVideo.this, MySplash.fullscreen_admob_InstaCrop, ConsentSDK.getAdRequest(CropVideo.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());

                                            Intent it = new Intent(CropVideo.this, Insta.class);
                                            it.putExtra("videofilename", "" + videopath);
                                            startActivity(it);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            MyApplication.needToShow = false;
                                            ResizeHelper.loadInterstitial(getApplicationContext());

                                            Intent it = new Intent(CropVideo.this, Insta.class);
                                            it.putExtra("videofilename", "" + videopath);
                                            startActivity(it);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                        }
                                    });


                                    // show is called before the dialog is dismissed, so the
                                    // loading dialog stays up until the ad takes over the screen.
                                    MyApplication.needToShow = true;
                                    interstitialAd.show(CropVideo.this);
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }

                                // A failed load still reaches Insta. The dialog is closed and the
                                // cached interstitial is reloaded first.
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    Intent it = new Intent(CropVideo.this, Insta.class);
                                    it.putExtra("videofilename", "" + videopath);
                                    startActivity(it);
                                }
                            });

                        }
                    }
                } catch (Exception ee) {

                    // Any exception in the ad path falls back to starting Insta directly. A click
                    // therefore always leads to the next screen.
                    ResizeHelper.loadInterstitial(getApplicationContext());
                    Intent it = new Intent(CropVideo.this, Insta.class);
                    it.putExtra("videofilename", "" + videopath);
                    startActivity(it);

                }
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness. It is used with the acquire and
        // release in onResume and onPause.
        screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        // Runs after every view has been looked up, because it sizes them and sets their
        // typefaces.
        setLayout();

    }

    View.OnClickListener OnClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // preventing double, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            onBackPressed();
        }
    };

    /**
     * Same ad structure as the Insta flow, but it opens ProgressActivity and then calls finish, so
     * this screen is not left in the back stack. The Insta flow keeps this screen open.
     */
    View.OnClickListener OnClickDone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // preventing double, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            Log.e("", "== done ==");
            // Pausing first stops the polling handler from moving the video while the crop is
            // converted.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            // The crop is converted into the static crop fields before any ad or screen change, so
            // they are already set when ProgressActivity starts.
            setRealPosition();

            try {
                InterstitialAd interstitialAd = ResizeHelper.interstitialAd;
                if (interstitialAd != null && !MySplash.fullscreen_admob_CropVideo.equalsIgnoreCase("11")) {
                    MyApplication.needToShow = true;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.needToShow = false;
                            ResizeHelper.loadInterstitial(getApplicationContext());

                            Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                            startActivity(it);
                            // finish follows startActivity, so ProgressActivity is already
                            // launched when this screen closes.
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.needToShow = false;
                            ResizeHelper.loadInterstitial(getApplicationContext());

                            Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                            startActivity(it);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            ResizeHelper.interstitialAd = null;
                        }
                    });

                    interstitialAd.show(CropVideo.this);
                } else {
                    // When the setting is "11", no ad is shown: only a background reload is
                    // requested, and the activity moves on at once.
                    if (MySplash.fullscreen_admob_CropVideo.equalsIgnoreCase("11")) {

                        ResizeHelper.loadInterstitial(getApplicationContext());

                        Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                        startActivity(it);
                        finish();

                    } else {
                        final ProgressDialog dialog = new ProgressDialog(CropVideo.this);
                        dialog.setCancelable(false);
                        dialog.setMessage("Showing Ads...");
                        dialog.show();

                        // Loads an ad with the CropVideo unit setting. Both the success and the
                        // failure path end in ProgressActivity and finish.
                        InterstitialAd.load(CropVideo.this, MySplash.fullscreen_admob_CropVideo, ConsentSDK.getAdRequest(CropVideo.this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());

                                        Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                                        startActivity(it);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        MyApplication.needToShow = false;
                                        ResizeHelper.loadInterstitial(getApplicationContext());

                                        Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                                        startActivity(it);
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                    }
                                });


                                MyApplication.needToShow = true;
                                interstitialAd.show(CropVideo.this);
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                ResizeHelper.loadInterstitial(getApplicationContext());

                                Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                                startActivity(it);
                                finish();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Fallback for any exception thrown while handling ads. The crop values are
                // already set, so moving on without an ad still produces a result.
                ResizeHelper.loadInterstitial(getApplicationContext());

                Intent it = new Intent(CropVideo.this, ProgressActivity.class);
                startActivity(it);
                finish();

            }
        }
    };

    View.OnClickListener Custom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a free ratio the crop window can be dragged to any shape. The last fixed ratio
            // is kept but no longer enforced.
            cropView.setFixedAspectRatio(false);
            unpressAll();
            imbtn_custom.setImageResource(R.drawable.custom_press);
        }
    };

    View.OnClickListener Square = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // setFixedAspectRatio(true) turns the lock on, and setAspectRatio gives the
            // width-to-height pair. 10 by 10 is a 1:1 square.
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(10, 10);
            unpressAll();
            imgbtn_square.setImageResource(R.drawable.squre_presed);
        }
    };

    View.OnClickListener Portrait = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            // 8 by 16 makes the crop window half as wide as it is tall.
            cropView.setAspectRatio(8, 16);
            unpressAll();
            imgbtn_port.setImageResource(R.drawable.portrait_presede);
        }
    };

    View.OnClickListener Landscape = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            // 16 by 8 makes the crop window twice as wide as it is tall.
            cropView.setAspectRatio(16, 8);
            unpressAll();
            imgbtn_cland.setImageResource(R.drawable.landscape_presed);
        }
    };

    View.OnClickListener three = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            // Locks the window at 3:2, width to height.
            cropView.setAspectRatio(3, 2);
            unpressAll();
            imgbtn_three.setImageResource(R.drawable.three_presed);
        }
    };

    View.OnClickListener one = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 2);
            unpressAll();
            imgbtn_one.setImageResource(R.drawable.one_2_presed);
        }
    };

    View.OnClickListener two_one = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(2, 1);
            unpressAll();
            imgbtn_two_one.setImageResource(R.drawable.two_1_presed);
        }
    };

    View.OnClickListener two_three = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(2, 3);
            unpressAll();
            imgbtn_two_three.setImageResource(R.drawable.two_3_presed);
        }
    };

    View.OnClickListener three_four = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 4);
            unpressAll();
            imgbtn_three_four.setImageResource(R.drawable.three_4_presed);
        }
    };

    View.OnClickListener three_five = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 5);
            unpressAll();
            imgbtn_three_five.setImageResource(R.drawable.three_5_presed);
        }
    };

    View.OnClickListener four_three = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 3);
            unpressAll();
            imgbtn_four_three.setImageResource(R.drawable.four_3_presed);
        }
    };

    View.OnClickListener four_five = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);
            unpressAll();
            imgbtn_four_five.setImageResource(R.drawable.four_5_presed);
        }
    };

    View.OnClickListener four_seven = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 7);
            unpressAll();
            imgbtn_four_seven.setImageResource(R.drawable.four_7_presed);
        }
    };

    View.OnClickListener five_three = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 3);
            unpressAll();
            imgbtn_five_three.setImageResource(R.drawable.five_3_presed);
        }
    };

    /**
     * Returns a new listener each time it is called. The listener locks 5:4 and marks imgbtn_five
     * as pressed.
     */
    public View.OnClickListener setRatioFive() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
                unpressAll();
                imgbtn_five.setImageResource(R.drawable.five_4_presed);
            }
        };
    }

    /**
     * Returns a listener that locks 7:5 and marks imgbtn_seven as pressed.
     */
    public View.OnClickListener setRatioSeven() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(7, 5);
                unpressAll();
                imgbtn_seven.setImageResource(R.drawable.seven_5_presed);
            }
        };
    }

    /**
     * Returns a listener that locks 16:9 widescreen and marks imgbtn_eight as pressed.
     */
    public View.OnClickListener setRatioEight() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
                unpressAll();
                imgbtn_eight.setImageResource(R.drawable.sixteen_9_presed);
            }
        };
    }


    View.OnClickListener five_six = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 6);
            unpressAll();
            imgbtn_five_six.setImageResource(R.drawable.five_6_presed);
        }
    };

    View.OnClickListener five_seven = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(5, 7);
            unpressAll();
            imgbtn_five_seven.setImageResource(R.drawable.five_7_presed);
        }
    };

    View.OnClickListener nine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropView.setFixedAspectRatio(true);
            // 9 by 16 is the tall counterpart of the 16:9 button.
            cropView.setAspectRatio(9, 16);
            unpressAll();
            imgbtn_nine.setImageResource(R.drawable.nine_16_presed);
        }
    };

    /**
     * Sets all twenty ratio buttons to their unpressed images. Each ratio listener calls this and
     * then sets only its own pressed image, so exactly one button looks selected.
     */
    void unpressAll() {
        imbtn_custom.setImageResource(R.drawable.custom_unpressed);
        imgbtn_square.setImageResource(R.drawable.squre_unpresed);
        imgbtn_port.setImageResource(R.drawable.portrait_unpresede);
        imgbtn_cland.setImageResource(R.drawable.landscape_unpresed);
        imgbtn_one.setImageResource(R.drawable.one_2_unpresed);
        imgbtn_two_one.setImageResource(R.drawable.two_1_unpresed);
        imgbtn_two_three.setImageResource(R.drawable.two_3_unpresed);
        imgbtn_three.setImageResource(R.drawable.three_unpresed);
        imgbtn_three_four.setImageResource(R.drawable.three_4_unpresed);
        imgbtn_three_five.setImageResource(R.drawable.three_5_unpresed);
        imgbtn_four_three.setImageResource(R.drawable.four_3_unpresed);
        imgbtn_four_five.setImageResource(R.drawable.four_5_unpresed);
        imgbtn_four_seven.setImageResource(R.drawable.four_7_unpresed);
        imgbtn_five_three.setImageResource(R.drawable.five_3_unpresed);
        imgbtn_five.setImageResource(R.drawable.five_4_unpresed);
        imgbtn_five_six.setImageResource(R.drawable.five_6_unpresed);
        imgbtn_five_seven.setImageResource(R.drawable.five_7_unpresed);
        imgbtn_seven.setImageResource(R.drawable.seven_5_unpresed);
        imgbtn_nine.setImageResource(R.drawable.nine_16_unpresed);
        imgbtn_eight.setImageResource(R.drawable.sixteen_9_unpresed);
    }

    /**
     * A paused video always restarts from the left thumb, not from where it stopped. Starting
     * playback also starts the polling handler that stops it at the right thumb.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // Pausing unblocks the slice and removes the playback thumb, leaving the seek bar in
            // its editing state.
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            // The playback thumb is drawn at the left thumb at once, before the first poll updates
            // it.
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }

    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Polling loop on the main thread. handleMessage posts observerWork after 50 ms, and that
     * runnable sends the next message, until playback passes the right thumb or stops.
     */
    private class StateObserver extends Handler {
        /**
         * Keeps a second start from queuing a parallel message chain. handleMessage clears it, so
         * the next runnable can send again.
         */
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            // Moves the playback thumb to the player's current position on every poll, about every
            // 50 ms.
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            // With the right thumb at 8000 ms, a poll at 7980 ms schedules another one. A poll at
            // 8030 ms takes the else branch, which pauses the video and resets the icon.
            if (videoView.isPlaying() &&
                    videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }
    }


    // Scales the bitmap to fit the container while keeping the video's aspect ratio
    public Bitmap bitmapResize(Bitmap imageBitmap) {
        // Example for a 1080 x 1200 container. A 1920 x 1080 video gives scaledH = 1080 * 1080 /
        // 1920 = 607, which fits, so the result is 1080 x 607. A 1080 x 1920 video gives scaledW =
        // 1080 * 1200 / 1920 = 675, so the result is 675 x 1200.
        int newW = rlcontainer.getWidth();
        int newH = rlcontainer.getHeight();

        int oldW = video_width;
        int oldH = video_height;
        if (oldW >= oldH) {
            int scaledH = oldH * newW / oldW;
            // When the fitted height is too tall, the width is shrunk instead. With a 1080 x 500
            // container and a 1920 x 1080 video, scaledH is 607, so newW = 1080 * 500 / 607 = 889
            // and newH stays 500.
            if (scaledH > newH) {
                newW = newW * newH / scaledH;
            } else {
                newH = scaledH;
            }
        } else {
            int scaledW = oldW * newH / oldH;
            if (scaledW > newW) {
                newH = newH * newW / scaledW;
            } else {
                newW = scaledW;
            }
        }
        // A zero video dimension throws ArithmeticException in the integer division above. A zero
        // target size makes createScaledBitmap throw. setMyData catches both.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, newW, newH, true);
        return scaledBitmap;
    }

    private void initVideoView() {

        videoView = findViewById(R.id.videoview);
        // The view only starts preparing here. Size and duration become known in onPrepared.
        videoView.setVideoPath(videopath);


        // Before preparation VideoView reports -1, which formats as 00:00. The real end time is
        // set again in onPrepared.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Called first, so the crop overlay's delayed sizing is scheduled before the seek
                // bar is configured.
                setMyData(mp);


                videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // The video seeks to the left progress only when getSelectedThumb returns
                        // 1. Changes with any other selected thumb update only the labels and the
                        // stored range.
                        if (videoSliceSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                        }

                        textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                        textViewRight.setText(getTimeForTrackFormat(rightThumb, true));


                        startTime = getTimeForTrackFormat(leftThumb, true);
                        videoPlayerState.setStart(leftThumb);

                        endTime = getTimeForTrackFormat(rightThumb, true);
                        videoPlayerState.setStop(rightThumb);
                    }
                });

                endTime = getTimeForTrackFormat(mp.getDuration(), true);


                // The seek bar spans the whole duration, and both thumbs start at the ends, so the
                // untouched trim range is the full video.
                videoSliceSeekBar.setMaxValue(mp.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mp.getDuration());
                // A minimum difference of 0 lets the two thumbs meet.
                videoSliceSeekBar.setProgressMinDiff(0);

                // Shows the frame at one second as the preview, not the first frame.
                videoView.seekTo(1000);


            }


        });
    }

    /**
     * Reads the video size at once. The overlay sizing runs 1000 ms later, which lets layout
     * finish; before layout rlcontainer reports 0 width and bitmapResize cannot fit anything.
     */
    void setMyData(MediaPlayer mp) {
        video_height = mp.getVideoHeight();
        video_width = mp.getVideoWidth();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // A blank bitmap at the video's size stands in for the frame, since
                    // bitmapResize only uses its dimensions to fit it to the container.
                    Bitmap imgBitmap = Bitmap.createBitmap(video_width, video_height,
                            Bitmap.Config.ARGB_8888);

                    imgBitmap = bitmapResize(imgBitmap);

                    cropLayoutParams = (RelativeLayout.LayoutParams) cropView
                            .getLayoutParams();

                    videoWidth = video_width;
                    videoHeight = video_height;
                    cropLayoutParams.width = imgBitmap.getWidth();
                    cropLayoutParams.height = imgBitmap.getHeight();
                    // The old image is cleared before the layout params change. The new bitmap is
                    // then set, and the crop view takes the fitted size, centred in the container.
                    cropView.setImageBitmap(null);
                    cropLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cropView.setLayoutParams(cropLayoutParams);

                    // A blank bitmap of the fitted size is given to the crop view, so the crop
                    // window's bounds match the area where the video is drawn.
                    Bitmap cropBitmap = Bitmap.createBitmap(imgBitmap.getWidth(),
                            imgBitmap.getHeight(), Bitmap.Config.ARGB_8888);


                    cropView.setImageBitmap(cropBitmap);

                    // Set last, so a failure earlier in the block leaves these at their previous
                    // values, 0 on first use. setRealPosition then yields 0 for every crop edge.
                    oVWidth = videoWidth;
                    oVHeight = videoHeight;

                } catch (Exception ignored) {

                    // The catch block runs the same steps again. If they fail again (container
                    // not measured, or a video of zero size), the crop overlay is left unset.
                    try {
                        Bitmap imgBitmap = Bitmap.createBitmap(video_width, video_height,
                                Bitmap.Config.ARGB_8888);

                        imgBitmap = bitmapResize(imgBitmap);

                        cropLayoutParams = (RelativeLayout.LayoutParams) cropView
                                .getLayoutParams();

                        videoWidth = video_width;
                        videoHeight = video_height;
                        cropLayoutParams.width = imgBitmap.getWidth();
                        cropLayoutParams.height = imgBitmap.getHeight();
                        cropView.setImageBitmap(null);
                        cropLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        cropView.setLayoutParams(cropLayoutParams);

                        Bitmap cropBitmap = Bitmap.createBitmap(imgBitmap.getWidth(),
                                imgBitmap.getHeight(), Bitmap.Config.ARGB_8888);


                        cropView.setImageBitmap(cropBitmap);

                        oVWidth = videoWidth;
                        oVHeight = videoHeight;
                    } catch (Exception again) {
                    }
                }
            }
        }, 1000);

        // Logs straight away, before the delayed runnable has run.
        Log.e("999999", video_width + ":" + video_height);
    }

    /**
     * Sets fonts and sizes through Help. The five ratio buttons at 216 add up to the 1080 given
     * for the full-width bars.
     */
    void setLayout() {

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        textViewRight.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        textViewLeft.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        Help.setSize(btn_back, 90, 90, false);
        Help.setSize(create_done, 90, 90, false);
        Help.setSize(imgbtn_insta, 532, 130, false);
        Help.setMargin(imgbtn_insta, 0, 40, 0, 40, false);
        Help.setSize(btnPlayVideo, 90, 90, false);
        Help.setMargin(btnPlayVideo, 30, 0, 0, 0, false);
        Help.setSize(findViewById(R.id.play_lay), 1080, 170, false);
        Help.setSize(findViewById(R.id.bottom_btn), 1080, 200, false);
        Help.setSize(imbtn_custom, 216, 200, false);
        Help.setSize(imgbtn_square, 216, 200, false);
        Help.setSize(imgbtn_port, 216, 200, false);
        Help.setSize(imgbtn_cland, 216, 200, false);
        Help.setSize(imgbtn_one, 216, 200, false);
        Help.setSize(imgbtn_two_one, 216, 200, false);
        Help.setSize(imgbtn_two_three, 216, 200, false);
        Help.setSize(imgbtn_three, 216, 200, false);
        Help.setSize(imgbtn_three_four, 216, 200, false);
        Help.setSize(imgbtn_three_five, 216, 200, false);
        Help.setSize(imgbtn_four_three, 216, 200, false);
        Help.setSize(imgbtn_four_five, 216, 200, false);
        Help.setSize(imgbtn_four_seven, 216, 200, false);
        Help.setSize(imgbtn_five_three, 216, 200, false);
        Help.setSize(imgbtn_five, 216, 200, false);
        Help.setSize(imgbtn_five_six, 216, 200, false);
        Help.setSize(imgbtn_five_seven, 216, 200, false);
        Help.setSize(imgbtn_seven, 216, 200, false);
        Help.setSize(imgbtn_nine, 216, 200, false);
        Help.setSize(imgbtn_eight, 216, 200, false);
    }

    /**
     * 125000 ms gives 2 minutes and 5 seconds, which prints as "02:05". Minutes are taken modulo
     * 60 and hours are not printed, so 3725000 ms prints as "2:05". With display false there is no
     * leading zero. Input -1 gives "00:00".
     */
    public static String getTimeForTrackFormat(int timeInMillis, boolean display) {
        int minutes = timeInMillis / 60000;
        int seconds = (timeInMillis - minutes * 60 * 1000) / 1000;
        String prefix = (display && minutes < 10 ? "0" : "") + minutes % 60 + ":";
        String result;
        if (seconds < 10) {
            result = prefix + "0" + seconds;
        } else {
            result = prefix + seconds;
        }
        Log.e("", "Display Result" + result);
        return result;
    }

    // Maps the crop rectangle from view coordinates to original video coordinates
    private void setRealPosition() {
        // Both branches apply the same scaling, so rotationDegree does not change the result. Each
        // edge is scaled from crop-view pixels to video pixels. With a 1080-wide crop view over a
        // 1920-wide video, a left edge at 270 becomes 270 * 1920 / 1080 = 480. The int cast
        // truncates.
        if (rotationDegree == 90 || rotationDegree == 270) {

            float scaleOriginalW = oVWidth;
            float scaleOriginalH = oVHeight;
            float scaleActualW = cropView.getWidth();
            float scaleActualH = cropView.getHeight();


            // Edge coordinates are in the crop view's pixel space. Each edge is scaled along its
            // own axis, with the top edge using heights: a top of 300 in a 607-high view over a
            // 1080-high video becomes 300 * 1080 / 607 = 533. If the crop view has no size, the
            // result is NaN, which casts to 0.
            cropLeft = (int) (Edge.LEFT.getCoordinate() * scaleOriginalW / scaleActualW);
            cropRight = (int) (scaleOriginalW * Edge.RIGHT.getCoordinate() / scaleActualW);

            cropTop = (int) (Edge.TOP.getCoordinate() * scaleOriginalH / scaleActualH);
            cropBottom = (int) (scaleOriginalH * Edge.BOTTOM.getCoordinate() / scaleActualH);

        } else {
            float scaleOriginalW = oVWidth;
            float scaleOriginalH = oVHeight;
            float scaleActualW = cropView.getWidth();
            float scaleActualH = cropView.getHeight();


            cropLeft = (int) (Edge.LEFT.getCoordinate() * scaleOriginalW / scaleActualW);
            cropRight = (int) (scaleOriginalW * Edge.RIGHT.getCoordinate() / scaleActualW);

            cropTop = (int) (Edge.TOP.getCoordinate() * scaleOriginalH / scaleActualH);
            cropBottom = (int) (scaleOriginalH * Edge.BOTTOM.getCoordinate() / scaleActualH);

        }
    }

    /**
     * Stores true under "isDone" in the "consentpreff" preferences. apply writes to disk in the
     * background.
     */
    void setPref() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * Reads the flag stored by setPref and returns false until it has been stored.
     */
    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and that case counts as
     * unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private int getVideoHeight() {
        // MediaPlayer.create returns null when the file cannot be opened, and the next call would
        // then throw. The player is released right after the read to free its decoder.
        MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(new File(videopath)));
        int height = mp.getVideoHeight();
        mp.release();
        return height;
    }

    private int getVideoWidth() {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videopath));
        int width = mp.getVideoWidth();
        mp.release();
        return width;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the static field still points at this instance, so an older screen being
        // destroyed cannot wipe the reference held for a newer one.
        if (mContext == this) {
            mContext = null;
        }
    }


}
