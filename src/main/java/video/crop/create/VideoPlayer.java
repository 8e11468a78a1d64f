/*
 * Plays one local video file whose path arrives in the "song" intent extra, and offers play/pause,
 * seeking, sharing, deleting and a ShareHelper share. A Handler-posted runnable polls the player
 * every 200 ms while it plays to keep the seek bar and elapsed-time label in step, and user drags
 * on the bar seek the player back. GetVideo looks up the file's MediaStore entry into shareuri,
 * which the delete path later uses. Deletion either removes the file directly or, if that fails,
 * asks the system to confirm a MediaStore delete whose result comes back through onActivityResult.
 * Back presses may show a full-screen interstitial before finishing, and a star-rating dialog
 * (RatingLayout, PressClick) ends in ClickBack.
 */
package video.crop.create;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import video.crop.create.videoblur.Utl;
import video.extra.util.ContentUtill;

/**
 * The activity is its own SeekBar listener, so user drags on sbVideo arrive in onProgressChanged
 * below.
 */
public class VideoPlayer extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so the count is shared by every VideoPlayer instance in the process and survives
     * finishing one; onBackPressed uses its parity to decide whether to try an ad.
     */
    public static int backPressCount = 0;
    private final int Share = 1;
    private final int Delete = 2;
    /**
     * Request code that onActivityResult checks to route to Vid_Cropper.
     */
    private static final int RESULT_FROM_SHARE = 99;
    UniversalVideoView videoview;
    ImageView btnShare, btnDelete, btn_back;
    ImageButton btnPlayVideo, btn_instagram;
    SeekBar seekVideo;
    TextView tvEndVideo, tvStartVideo;
    /**
     * Replaced by the "song" extra in onResume; if no extras are present it keeps its previous
     * value, which is "" on first use.
     */
    String videoPath = "";
    int way;
    /**
     * Video length in milliseconds, 0 until onPrepared fills it; also the seek bar's max, so bar
     * progress and player positions share one unit.
     */
    int duration = 0;
    Handler handler = new Handler();
    /**
     * Tracks the play/pause toggle: false means the next tap starts playback, true means it
     * pauses.
     */
    boolean isPlay = false;
    RelativeLayout rl_videoplayer;
    Bundle intentExtras;
    /**
     * Set to 1 by any star tap in the rating dialog; "rate now" refuses to proceed while it is 0.
     */
    int starChosen;
    int highRating;
    Help.AppPreferences preferences;
    AdView adView;
    /**
     * One timestamp is shared by every debounced button, so a tap on any of them within 1000 ms of
     * the last accepted tap on any other is ignored too.
     */
    private long mLastClickTime = 0;
    private FrameLayout adContainerView;
    /**
     * MediaStore URI found by GetVideo; stays null when the lookup fails or matches nothing.
     */
    Uri shareuri;

    /**
     * Reused list of content URIs handed to the system delete request; cleared before each use.
     */
    List<Uri> uris = new ArrayList<Uri>();
    /**
     * Request code for the system delete confirmation; onActivityResult finishes the activity when
     * it returns RESULT_OK.
     */
    public final int RequestCodePermission = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_videoplayer);

        // Runs after setContentView because loadBanner looks up ad_view_container in the inflated
        // layout.
        loadBanner();
    }

    @Override
    protected void onResume() {
        // Everything below runs on every resume, not just the first, so views are re-bound,
        // listeners replaced and the video URI reloaded each time the activity returns to the
        // foreground.
        super.onResume();

        btn_instagram = findViewById(R.id.btn_instagram);

        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            videoPath = intentExtras.getString("song");
            way = intentExtras.getInt("way");
        }
        preferences = new Help.AppPreferences(VideoPlayer.this);

        videoview = findViewById(R.id.videoView11);
        seekVideo = findViewById(R.id.sbVideo);

        rl_videoplayer = findViewById(R.id.rl_videoplayer);
        seekVideo.setOnSeekBarChangeListener(VideoPlayer.this);

        tvStartVideo = findViewById(R.id.tvStartVideo);
        tvEndVideo = findViewById(R.id.tvEndVideo);


        btnPlayVideo = findViewById(R.id.btnPlayVideo);

        btn_back = findViewById(R.id.btn_back);

        videoview.setVideoURI(Uri.fromFile(new File(videoPath)));
        videoview.seekTo(100);
        videoview.setAutoRotation(false);

        try {
            // Any failure in the lookup is swallowed, leaving shareuri null; the delete path then
            // falls back to the general external video collection.
            GetVideo(getApplicationContext(), videoPath);
        } catch (Exception e) {
        }


        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener after it.
                return true;
            }
        });

        btn_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: taps closer than one second to the last accepted tap return early
                // without updating mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Pauses playback and resets the play button before leaving for the share target.
                onPause();
                ShareHelper.shareVideo(VideoPlayer.this, videoPath, ShareHelper.INSTAGRAM);
            }
        });

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                duration = videoview.getDuration();
                // Using the duration in milliseconds as max lets the runnable pass
                // getCurrentPosition straight to setProgress.
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // On reaching the end, the player, bar and label rewind to the start, polling stops, and
        // isPlay flips back from true to false so the next tap plays again.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
                btnPlayVideo.setVisibility(View.VISIBLE);
                videoview.seekTo(0);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                // Removes any pending poll so the runnable does not overwrite the reset bar with a
                // stale position.
                handler.removeCallbacks(seekrunnable);
                isPlay = !isPlay;
            }
        });
        btnPlayVideo.setOnClickListener(onclickplayvideo);
        // The whole player area toggles playback as well as the button, through the same listener
        // and the same isPlay flag.
        rl_videoplayer.setOnClickListener(onclickplayvideo);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });


        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Delete();
            }
        });

        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Share();
            }
        });

        TextView lbl_toolbar = findViewById(R.id.toolbar_title);
        lbl_toolbar.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        tvStartVideo.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        tvEndVideo.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        Help.setSize(btn_back, 90, 90, false);
        Help.setMargin(btn_back, 40, 0, 0, 0, false);
        Help.setSize(btnPlayVideo, 90, 90, false);
        Help.setSize(btn_instagram, 532, 130, false);
        Help.setSize(btnShare, 90, 90, false);
        Help.setSize(btnDelete, 90, 90, false);
        Help.setMargin(btnShare, 30, 0, 0, 0, false);
    }

    /**
     * Toggles between start and pause. Starting schedules the first poll 200 ms later; pausing
     * removes any pending poll so the bar stops moving.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.e("", "play status " + isPlay);
            if (!isPlay) {
                videoview.start();
                handler.postDelayed(seekrunnable, 200);
                videoview.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.vidpause);
            } else {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
            }
            isPlay = !isPlay;
        }
    };

    /**
     * Polling loop: while the video plays it copies the position into the bar and label and
     * reposts itself every 200 ms. If the position equals duration it resets to 00:00 and stops.
     * If the video is not playing when it runs, bar and label are set to the full duration and
     * polling stops.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int position = videoview.getCurrentPosition();
                seekVideo.setProgress(position);

                try {
                    tvStartVideo.setText("" + formatTimeUnit(position));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (position == duration) {
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 200);
                }
            } else {
                seekVideo.setProgress(duration);
                try {
                    tvStartVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Minutes are not capped at 60. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, so "02:05"; 3725000 ms gives "62:05".
     */
    public static String formatTimeUnit(long millisec) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisec),
                TimeUnit.MILLISECONDS.toSeconds(millisec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisec)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player; the runnable's own setProgress calls arrive with
        // fromUser false, so they do not feed back into seekTo.
        if (fromUser) {
            videoview.seekTo(progress);
            try {
                this.tvStartVideo.setText("" + formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After this request code returns, a Vid_Cropper activity is started with NEW_TASK and
        // CLEAR_TOP, and this one finishes, whatever the result code.
        if (requestCode == RESULT_FROM_SHARE) {
            Intent intent = new Intent(this, Vid_Cropper.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if ((requestCode == RequestCodePermission) && (resultCode == RESULT_OK)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // backPressCount is static, so the count runs across every VideoPlayer instance in the
        // process. When the remote flag is "0" it is reset on each press, so every back press
        // tries an ad; otherwise only even counts do. For example, presses 1, 2 and 3 give ad, no
        // ad, ad.
        if (MySplash.shareback_AdFlagOnline.equalsIgnoreCase("0")) {
            backPressCount = 0;
        }
        if (backPressCount % 2 == 0) {
            try {
                // A cached interstitial in ResizeHelper is shown unless the back-press ad-unit
                // string equals "11". MyApplication.needToShow is raised while the ad is up and
                // lowered in both the dismiss and failure callbacks, and each of those reloads an
                // ad for next time and finishes.
                if (ResizeHelper.interstitialAd != null && !MySplash.fullscreen_admob_Sharebackcreation.equalsIgnoreCase("11")) {
                    MyApplication.needToShow = true;
                    ResizeHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.needToShow = false;
                            ResizeHelper.loadInterstitial(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.needToShow = false;
                            ResizeHelper.loadInterstitial(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clears the static cache once the ad is on screen, so the same
                            // InterstitialAd object is not shown a second time.
                            ResizeHelper.interstitialAd = null;
                        }
                    });
                    ResizeHelper.interstitialAd.show(this);
                } else if (!MySplash.fullscreen_admob_Sharebackcreation.equalsIgnoreCase("11") && MySplash.ads_loading_flg.equalsIgnoreCase("1")) {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Showing Ads...");
                    progressDialog.show();
                    InterstitialAd.load(this, MySplash.fullscreen_admob_Sharebackcreation, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.needToShow = false;
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    finish();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.needToShow = false;
                                    ResizeHelper.loadInterstitial(getApplicationContext());
                                    finish();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                            MyApplication.needToShow = true;
                            interstitialAd.show(VideoPlayer.this);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ResizeHelper.loadInterstitial(getApplicationContext());
                            finish();
                        }
                    });
                } else {
                    ResizeHelper.loadInterstitial(getApplicationContext());
                    finish();
                }
            } catch (Exception ex) {
                ResizeHelper.loadInterstitial(getApplicationContext());
                finish();
            }
        } else {
            finish();
        }
        // Incremented after the branch is chosen, so the parity decides the current press and the
        // next press gets the opposite parity.
        backPressCount++;
    }

    /**
     * Pauses playback, then uses the stored counter. A count of 1 moves to 2 and stays open. A
     * count of 2 moves to 3 and finishes only if getFFC() is true. Any other count, including 0
     * and 5, is left as is and finishes only when MySplash.checkads is 0.
     */
    public void ClickBack() {
        Utils.isFromScreen = 0;
        if (videoview.isPlaying()) {
            if (videoview != null) {
                videoview.pause();
            }
        }

        int count = preferences.getCount();
        switch (count) {
            case 1:
                preferences.setCount(count + 1);
                break;
            case 2:
                preferences.setCount(count + 1);

                if (preferences.getFFC()) {
                    finish();
                }
                break;
            case 5:
                if (MySplash.checkads == 0) {
                    finish();
                }
                break;
            default:
                if (MySplash.checkads == 0) {
                    finish();
                }
        }
    }

    /**
     * isHigh is 1 for four or five stars and 0 for fewer. starChosen becomes 1 on any star tap,
     * which is what lets "rate now" proceed.
     */
    public void PressClick(int star1, int star2, int star3, int star4, int star5, int isHigh) {
        starChosen = 1;
        highRating = isHigh;
        // The star ImageViews are fields bound by RatingLayout, so this must only run after
        // RatingLayout has inflated the dialog.
        this.star1.setImageResource(star1);
        this.star2.setImageResource(star2);
        this.star3.setImageResource(star3);
        this.star4.setImageResource(star4);
        this.star5.setImageResource(star5);
    }

    /**
     * Once "rate" is stored as 1 the dialog is skipped for good and ClickBack runs straight away.
     */
    public void RatingLayout(final Context context) {
        int RATE = Utl.get_INT(context, "rate", 0);
        if (RATE == 0) {
            // Utl.BC_RATE is a static counter that wraps from 4 back to 0, so the dialog appears
            // on calls 1, 5, 9 and so on: call 1 shows it (0 to 1), calls 2 to 4 step 1 to 2, 2 to
            // 3 and 3 to 4 then reset to 0, and call 5 shows it again.
            if (Utl.BC_RATE == 0) {
                Utl.BC_RATE++;
                final Dialog xDialog = new Dialog(context);
                xDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                xDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Not cancelable, so the dialog closes only through "not now" or a successful
                // "rate now".
                xDialog.setCancelable(false);
                xDialog.setContentView(R.layout.dialog_rating);

                RelativeLayout popuplay = xDialog.findViewById(R.id.popuplay);

                ImageView notnow = xDialog.findViewById(R.id.notnow);
                ImageView ratenow = xDialog.findViewById(R.id.ratenow);
                star1 = xDialog.findViewById(R.id.star1);
                star2 = xDialog.findViewById(R.id.star2);
                star3 = xDialog.findViewById(R.id.star3);
                star4 = xDialog.findViewById(R.id.star4);
                star5 = xDialog.findViewById(R.id.star5);
                ResizeHelper.getHeightAndWidth(this);
                ResizeHelper.setSize(xDialog.findViewById(R.id.popuplay), 920, 950, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.rate_logo), 826, 358, false);

                ResizeHelper.setSize(xDialog.findViewById(R.id.text), 528, 114, false);

                ResizeHelper.setSize(xDialog.findViewById(R.id.star1), 126, 122, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.star2), 126, 122, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.star3), 126, 122, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.star4), 126, 122, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.star5), 126, 122, false);

                ResizeHelper.setSize(xDialog.findViewById(R.id.ratenow), 370, 130, false);
                ResizeHelper.setSize(xDialog.findViewById(R.id.notnow), 370, 130, false);

                notnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xDialog.dismiss();

                        ClickBack();

                    }
                });

                ratenow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // High ratings (four or five stars) store "rate" = 1 so the dialog never
                        // returns, then open the store page. Low ratings only show a thank-you
                        // toast. Both call ClickBack first.
                        if (starChosen == 1) {
                            if (highRating == 1) {
                                Utl.save_INT(context, "rate", 1);

                                ClickBack();

                                try {

                                    // The market: scheme needs an app that handles it; if starting
                                    // it throws, the web URL for the same package id is opened
                                    // instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (Exception e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            } else {

                                ClickBack();

                                Toast.makeText(context, "Thank you for your Feedback !", Toast.LENGTH_SHORT).show();
                            }

                            xDialog.dismiss();
                        } else {
                            Toast.makeText(context, "Please choose proper rating before rate now", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Each star tap lights that star and all before it, and passes 1 as the high flag
                // only for stars four and five.
                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressStarDrawable, unpressStarDrawable, unpressStarDrawable, unpressStarDrawable, unpressStarDrawable, 0);
                    }
                });

                star2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressStarDrawable, pressStarDrawable, unpressStarDrawable, unpressStarDrawable, unpressStarDrawable, 0);
                    }
                });

                star3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressStarDrawable, pressStarDrawable, pressStarDrawable, unpressStarDrawable, unpressStarDrawable, 0);
                    }
                });

                star4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressStarDrawable, pressStarDrawable, pressStarDrawable, pressStarDrawable, unpressStarDrawable, 1);
                    }
                });

                star5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressStarDrawable, pressStarDrawable, pressStarDrawable, pressStarDrawable, pressStarDrawable, 1);
                    }
                });

                xDialog.show();

            } else {
                Utl.BC_RATE++;
                if (Utl.BC_RATE == 4) {
                    Utl.BC_RATE = 0;
                }
                ClickBack();
            }
        } else {
            ClickBack();
        }
    }

    /**
     * Drawable ids PressClick applies to lit and unlit stars.
     */
    int unpressStarDrawable = R.drawable.unpress_star;
    int pressStarDrawable = R.drawable.press_star;
    ImageView star1, star2, star3, star4, star5;

    @Override
    protected void onPause() {
        super.onPause();
        // Only acts when the video is actually playing; it then stops polling, shows the play icon
        // and sets isPlay false so the next tap starts playback. The share and delete paths also
        // call it directly to pause before leaving the screen.
        if (videoview.isPlaying()) {
            videoview.pause();
            handler.removeCallbacks(seekrunnable);
            btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
            btnPlayVideo.setVisibility(View.VISIBLE);
            isPlay = false;
        }
    }

    private void Share() {

        onPause();
        try {
            File file = new File(videoPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoUri = FileProvider.getUriForFile(this, "video.crop.create.provider", file);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(shareIntent, "Share video using"));
            } else {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                Uri videoUri = Uri.fromFile(file);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(sharingIntent, "Share video using"));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Asks for confirmation in a custom dialog. If the file is missing, "yes" only dismisses the
     * dialog.
     */
    public void Delete() {
        onPause();

        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deletedialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView btnNo = dialog.findViewById(R.id.btnno);
        ImageView btnYes = dialog.findViewById(R.id.btnyes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(videoPath);
                if (file.exists()) {
                    // A successful direct delete also removes the matching MediaStore row and
                    // rescans the path, so galleries stop listing the file. The activity then
                    // finishes whether or not that cleanup throws.
                    if (file.delete()) {
                        try {
                            // With shareuri set, the delete targets that single item and the DATA
                            // selection must also match. Without it, the whole external video
                            // collection is filtered by exact path.
                            getContentResolver().delete(shareuri != null ? shareuri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},

                                    new String[]{"video/*"}, null);
                            if (videoview.isPlaying()) {
                                if (videoview != null) {
                                    videoview.pause();
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                        }
                        finish();
                    } else {
                        Log.d("TAG", "onClick:File " + file);
                        uris.clear();
                        // getFilePathToMediaID returns 0 when no row matches, and that 0 is
                        // appended to the content URI as is.
                        long mediaID = getFilePathToMediaID(file.getAbsolutePath(), getApplicationContext());
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), mediaID);
                        uris.add(contentUri);
                        requestDeletePermission(uris);
                    }
                }
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Help.setSize(dialog.findViewById(R.id.mainLay), 920, 692, false);
        ImageView center_img = dialog.findViewById(R.id.center_img);
        Help.setSize(center_img, 176, 142, false);
        Help.setMargin(center_img, 0, 50, 0, 50, false);
        TextView lbl_title = dialog.findViewById(R.id.title);
        lbl_title.setTypeface(Typeface.createFromAsset(getAssets(), "arialbd.ttf"));
        TextView lbl_text = dialog.findViewById(R.id.text);
        lbl_text.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        Help.setSize(btnYes, 348, 114, false);
        Help.setSize(btnNo, 348, 114, false);

        Help.setMargin(btnYes, 50, 0, 0, 0, false);

        dialog.show();
    }

    /**
     * Finds the newest MediaStore video whose path contains videoPath, using a LIKE match ordered
     * by _id descending. The result is kept in shareuri for the delete path. If nothing matches,
     * shareuri is left unchanged.
     */
    public void GetVideo(Context context, String videoPath) {

        String[] filePathColumn = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.ALBUM};
        // The % wrappers make LIKE match the path anywhere in DATA, and any % or _ inside the path
        // also acts as a wildcard.
        String[] selectionArgs = new String[]{"%" + videoPath + "%"};

        // Sorting by _id descending puts the most recently added match first, which moveToFirst
        // then takes.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore.Video.Media.DATA + "  like ?", selectionArgs, " _id DESC");

        if (cursor.moveToFirst()) {
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getId(cursor));
            Log.e("", "===Video View" + uri);

            shareuri = uri;
        }

    }

    /**
     * Exact match on DATA in the Files collection. If several rows match, the loop keeps the id of
     * the last one. Returns 0 when nothing matches or the query returns a null cursor.
     */
    public long getFilePathToMediaID(String videoPath, Context context) {
        long mediaId = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] selectionArgs = {videoPath};
        Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.Files.FileColumns.DATA + "=?", selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                mediaId = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
            cursor.close();
        }
        return mediaId;
    }

    private void requestDeletePermission(List<Uri> uriList) {
        PendingIntent pendingIntent = null;
        // Only on API 30 and above; on older versions nothing is requested and the file stays in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = MediaStore.createDeleteRequest(getContentResolver(),
                    uriList);

            try {
                // The system confirmation result arrives in onActivityResult under
                // RequestCodePermission; a SendIntentException is ignored, leaving the file
                // untouched.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        RequestCodePermission, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    /**
     * The AdView is added to the container, then given its ad unit id and adaptive size before
     * loadAd is called with the request from ConsentSDK.
     */
    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(MySplash.banner_admob_videoplayer);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(VideoPlayer.this);
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width is converted from pixels to density-independent pixels; for example, 1080 px
        // at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depends on the orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                VideoPlayer.this, adWidth);
    }
}
