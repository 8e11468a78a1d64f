/*
 * Plays one local video file whose path arrives in the intent extras, with a seek bar and elapsed
 * and total time labels, and lets the user share it, send it to Instagram or delete it. Playback
 * state lives in isPlay and in the seekrunnable loop on the handler, and onPause, the play toggle
 * and the completion listener each stop or restart both together. GetVideo looks up the file's
 * MediaStore row at startup so that Delete can remove that row along with the file. Back presses
 * go through RatingLayout, which may show a star-rating dialog, and each branch that leaves it
 * calls ClickBack, which advances a stored counter and decides whether to finish.
 */
package video.crop.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import video.crop.create.videoblur.Utl;
import video.extra.util.ContentUtill;

/**
 * The activity is its own seek-bar listener, so user drags arrive in onProgressChanged below.
 */
public class VideoPlayerEU extends Activity implements SeekBar.OnSeekBarChangeListener {
    UniversalVideoView videoview;
    Uri shareuri;
    Bundle extras;
    /**
     * Read from the "way" extra; after a confirmed delete, 0 and 1 both finish the activity, and
     * any other value leaves it open.
     */
    int way;
    /**
     * onActivityResult finishes the activity when a result comes back under this request code.
     */
    private static final int RESULT_FROM_SHARE = 99;
    Help.AppPreferences preferences;
    private final int Share = 1;
    private final int Delete = 2;
    ImageView btnShare, btnDelete;
    ImageButton btnPlayVideo;
    SeekBar seekVideo;
    RelativeLayout rl_videoplayer;
    PowerManager.WakeLock wakeLock;
    ImageButton btn_instagram;
    TextView tvStartVideo, tvEndVideo;
    /**
     * Path of the played file, taken from the "song" extra; it stays empty when no extras arrive.
     */
    String videoPath = "";
    ImageView btn_back;
    String Get_Screen;
    /**
     * Length in milliseconds, set once the player is prepared; it is the seek bar's maximum and
     * the end point seekrunnable compares against.
     */
    int duration = 0;
    /**
     * Created on the main thread, so seekrunnable runs there and may touch the views directly.
     */
    Handler handler = new Handler();
    /**
     * The toggle's own record of play state: onclickplayvideo and the completion listener flip it,
     * and onPause clears it.
     */
    boolean isPlay = false;
    /**
     * Shared by the back, delete, share and Instagram buttons: a tap within 1000 ms of the last
     * accepted tap on any of them is dropped, e.g. share accepted at 5000 ms, then delete at 5600
     * ms is ignored.
     */
    private long mLastClickTime = 0;
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onPause() {
        // Only a playing video needs stopping; the tick loop is cancelled and the button reset so
        // the UI and isPlay agree with the paused player. The share, delete and Instagram handlers
        // also call this directly to halt playback before leaving.
        if (videoview.isPlaying()) {
            videoview.pause();
            handler.removeCallbacks(seekrunnable);
            btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
            btnPlayVideo.setVisibility(View.VISIBLE);
            isPlay = false;

        }
        super.onPause();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_videoplayer);
        // The banner needs ad_view_container, which exists only after setContentView.
        loadBanner();
        btn_instagram = findViewById(R.id.btn_instagram);
        extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString("song");
            way = extras.getInt("way");

        }

        // Falls back to "1" when the extra is absent.
        Get_Screen = extras.getString("isfrommain", "1");
        preferences = new Help.AppPreferences(this);
        videoview = findViewById(R.id.videoView11);
        seekVideo = findViewById(R.id.sbVideo);
        rl_videoplayer = findViewById(R.id.rl_videoplayer);
        seekVideo.setOnSeekBarChangeListener(this);
        tvStartVideo = findViewById(R.id.tvStartVideo);
        tvEndVideo = findViewById(R.id.tvEndVideo);
        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        btn_back = findViewById(R.id.btn_back);
        videoview.setVideoURI(Uri.fromFile(new File(videoPath)));
        // Positions the player at 100 ms before any play tap.
        videoview.seekTo(100);
        videoview.setAutoRotation(false);
        // Any failure of the MediaStore lookup is ignored, and shareuri then stays unset; Delete
        // then finds the row by its path alone.
        try {
            // A failed lookup leaves shareuri null; Delete then falls back to the whole video
            // collection.
            GetVideo(getApplicationContext(), videoPath);
        } catch (Exception e) {
        }

        //**********Instgram Share Button**********//
        btn_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce shared with the other buttons through mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onPause();
                if (isAppInstalled("com.instagram.android")) {
                    File file = new File(videoPath);
                    // From API 23 up the file is passed as a content URI from the FileProvider
                    // authority "video.crop.create.provider", which must be declared and cover the
                    // file's folder or getUriForFile throws; older versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                        Uri videoUri = FileProvider.getUriForFile(VideoPlayerEU.this, "video.crop.create.provider", file);
                        share.setType("video/*");
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share video using"));
                    } else {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                        Uri videoUri = Uri.fromFile(file);
                        share.setType("video/*");
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share video using"));
                    }
                } else {
                    File file = new File(videoPath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                        Uri videoUri = FileProvider.getUriForFile(VideoPlayerEU.this, "video.crop.create.provider", file);
                        share.setType("video/*");
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share video using"));
                    } else {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                        Uri videoUri = Uri.fromFile(file);
                        share.setType("video/*");
                        share.setPackage("com.instagram.android");
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share video using"));
                    }
                }
            }
        });
        //************ Video Player **********//
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled to the player.
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration is in milliseconds and becomes the bar's maximum, so a progress value
                // is a play position that seekTo accepts unchanged.
                duration = videoview.getDuration();
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to the start and stops ticking; flipping isPlay from true to false lets
                // the next tap start playback again.
                btnPlayVideo.setBackgroundResource(R.drawable.vidplay);
                btnPlayVideo.setVisibility(View.VISIBLE);
                videoview.seekTo(0);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                isPlay = !isPlay;
            }
        });
        // The same toggle serves the button and a tap anywhere on the player layout.
        btnPlayVideo.setOnClickListener(onclickplayvideo);
        rl_videoplayer.setOnClickListener(onclickplayvideo);
        //************ BACK Button Click ***********//
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Going through onBackPressed makes the back button follow the same rating and
                // counter flow as the system back key.
                onBackPressed();

            }
        });
        //************ Delete Button On Click ***********//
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
        //************ Share Button On Click ***********//
        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Share();
            }
        });
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        Typeface tyFace = Typeface.createFromAsset(getAssets(), "arial.ttf");
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tyFace);
        tvStartVideo.setTypeface(tyFace);
        tvEndVideo.setTypeface(tyFace);
        //******* COMMON SIZES *******//
        Help.setSize(btn_back, 90, 90, false);
        Help.setMargin(btn_back, 40, 0, 0, 0, false);
        Help.setSize(btnPlayVideo, 90, 90, false);
        Help.setSize(btn_instagram, 532, 130, false);
        Help.setSize(btnShare, 90, 90, false);
        Help.setSize(btnDelete, 90, 90, false);
        Help.setMargin(btnShare, 30, 0, 0, 0, false);

    }

    //************ OnClickPlayVideo ***********//
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("", "play status " + isPlay);
            if (!isPlay) {
                videoview.start();
                // The first tick runs 200 ms after start, then seekrunnable reposts itself.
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
     * Polls every 200 ms while the player is playing, moving the bar and elapsed label. When the
     * player is not playing at a tick, it fills the bar to duration, shows the total time (125000
     * ms shows "02:05") and stops the loop.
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
                // Exact equality with the prepared duration ends the loop; any other position
                // schedules the next tick.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player; the setProgress calls from seekrunnable also
        // land here and must not seek back into the video.
        if (fromUser) {
            videoview.seekTo(progress);
            try {
                tvStartVideo.setText("" + formatTimeUnit(progress));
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

    /**
     * The argument is in milliseconds. Minutes are not capped at 59: 125000 gives
     * "02:05" and 3725000 gives "62:05". The body throws no ParseException; the clause only makes
     * callers catch it.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        // Seconds are total seconds less those in whole minutes: 125000 ms gives 2 minutes and 125
        // − 120 = 5 seconds.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))

        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result under this code closes the player.
        if (requestCode == RESULT_FROM_SHARE) {
            finish();
        }

    }

    /**
     * Finds MediaStore video rows whose DATA column contains videoPath anywhere, since the pattern
     * is wrapped in % on both sides, newest _id first. The first row's id is appended to the
     * external video URI and kept in shareuri for Delete. A % or _ inside the path also acts as a
     * LIKE wildcard. managedQuery ties the cursor to this activity's lifecycle.
     */
    public void GetVideo(Context context, String videoPath) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = managedQuery(uri,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.ALBUM},
                MediaStore.Video.Media.DATA + "  like ?",
                new String[]{"%" + videoPath + "%"},
                " _id DESC");
        // An empty result leaves shareuri unchanged.
        if (c.moveToFirst()) {
            String id = ContentUtill.getId(c);

            Uri videoUri = Uri.withAppendedPath(uri, id);
            Log.e("", "===Video View" + videoUri);
            shareuri = videoUri;
        }
    }

    //************ Share ***********//
    private void Share() {
        // Playback is paused before the chooser covers the screen.
        onPause();
        // Any failure, such as a FileProvider mismatch or no app for the chooser, is swallowed and
        // the screen stays as it was.
        try {
            File file = new File(videoPath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Uri videoUri = FileProvider.getUriForFile(VideoPlayerEU.this, "video.crop.create.provider", file);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(share, "Share video using"));
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
                Uri videoUri = Uri.fromFile(file);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        } catch (Exception e) {
        }
    }

    //************ Delete ***********//
    public void Delete() {
        // Pauses first, then asks for confirmation in a transparent dialog.
        onPause();
        final Dialog dialog = new Dialog(VideoPlayerEU.this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.deletedialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView btnNo = dialog.findViewById(R.id.btnno);
        ImageView btnYes = dialog.findViewById(R.id.btnyes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is removed when the file is already missing; the dialog just closes.
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                    try {
                        // Removes MediaStore rows whose DATA equals the path exactly, inside the
                        // row found by GetVideo when there is one, otherwise across the whole
                        // external video collection. The scan then updates the media index for the
                        // path.
                        getContentResolver().delete(shareuri != null ? shareuri : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, new String[]{"video/*"}, null);
                        // Only way values 0 and 1 close the player after deleting; a failure in
                        // the resolver or scan is swallowed, and the file stays deleted.
                        if (way == 0) {
                            finish();
                        } else if (way == 1) {
                            // Playback is paused before finishing.
                            if (videoview.isPlaying()) {
                                if (videoview != null) {
                                    videoview.pause();
                                }
                            }
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        LinearLayout lnLay = dialog.findViewById(R.id.mainLay);
        Help.setSize(lnLay, 920, 692, false);
        ImageView imgCenter = dialog.findViewById(R.id.center_img);
        Help.setSize(imgCenter, 176, 142, false);
        Help.setMargin(imgCenter, 0, 50, 0, 50, false);
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "arialbd.ttf"));
        TextView dialog_text = dialog.findViewById(R.id.text);
        dialog_text.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        Help.setSize(btnYes, 348, 114, false);
        Help.setSize(btnNo, 348, 114, false);
        Help.setMargin(btnYes, 50, 0, 0, 0, false);
        dialog.show();

    }

    /**
     * Assigned in RatingLayout when the dialog is built; PressClick must not run before that.
     */
    ImageView star1, star2, star3, star4, star5;
    int unpressedStarRes = R.drawable.unpress_star;
    int pressedStarRes = R.drawable.press_star;

    /**
     * 1 when the last tapped star was the fourth or fifth, else 0.
     */
    int highRating;
    /**
     * 0 until the first star tap; it is only ever set to 1 afterwards.
     */
    int starChosen = 0;

    /**
     * Paints the five stars from the given drawables and records the choice. isHigh is 1 for four
     * or five stars and 0 otherwise, and ratenow reads it later.
     */
    public void PressClick(int one, int two, int three, int four, int five, int isHigh) {
        starChosen = 1;
        highRating = isHigh;

        star1.setImageResource(one);
        star2.setImageResource(two);
        star3.setImageResource(three);
        star4.setImageResource(four);
        star5.setImageResource(five);

    }

    /**
     * Shows the rating dialog on some back presses and otherwise leaves through ClickBack. A
     * stored "rate" other than 0 skips the dialog for good. Otherwise the static Utl.BC_RATE
     * counts presses: the dialog appears when it is 0, and other presses count 1, 2, 3 and wrap at
     * 4 to 0, so presses 1, 5, 9 and so on show it.
     */
    public void RatingLayout(final Context context) {
        if (Utl.get_INT(context, "rate", 0) == 0) {
            if (Utl.BC_RATE == 0) {
                Utl.BC_RATE++;
                final Dialog xDialog = new Dialog(context);
                xDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                xDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Not cancelable, so only "not now" or "rate now" close it.
                xDialog.setCancelable(false);
                xDialog.setContentView(R.layout.dialog_rating);

                RelativeLayout popuplay;
                ImageView notnow, ratenow;

                popuplay = xDialog.findViewById(R.id.popuplay);
                notnow = xDialog.findViewById(R.id.notnow);
                ratenow = xDialog.findViewById(R.id.ratenow);
                star1 = xDialog.findViewById(R.id.star1);
                star2 = xDialog.findViewById(R.id.star2);
                star3 = xDialog.findViewById(R.id.star3);
                star4 = xDialog.findViewById(R.id.star4);
                star5 = xDialog.findViewById(R.id.star5);


                ResizeHelper.getHeightAndWidth(VideoPlayerEU.this);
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
                        // starChosen becomes 1 only after a star has been tapped. Until then "rate
                        // now" just asks for a choice and keeps the dialog open.
                        if (starChosen == 1) {

                            // A high rating stores "rate" = 1 so later back presses skip the
                            // dialog, then opens the store app by market URI, falling back to the
                            // web URL if no app handles it.
                            if (highRating == 1) {

                                Utl.save_INT(context, "rate", 1);
                                ClickBack();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName())));
                                } catch (Exception e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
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

                // Each star paints itself and the stars before it as pressed; only the fourth and
                // fifth pass 1 as the high-rating flag.
                star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressedStarRes, unpressedStarRes, unpressedStarRes, unpressedStarRes, unpressedStarRes, 0);
                    }
                });
                star2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressedStarRes, pressedStarRes, unpressedStarRes, unpressedStarRes, unpressedStarRes, 0);
                    }
                });
                star3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressedStarRes, pressedStarRes, pressedStarRes, unpressedStarRes, unpressedStarRes, 0);
                    }
                });
                star4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressedStarRes, pressedStarRes, pressedStarRes, pressedStarRes, unpressedStarRes, 1);
                    }
                });
                star5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PressClick(pressedStarRes, pressedStarRes, pressedStarRes, pressedStarRes, pressedStarRes, 1);
                    }
                });
                xDialog.show();

            } else {
                Utl.BC_RATE++;
                if (Utl.BC_RATE == 4) {
                    Utl.BC_RATE = 0;
                }
                // The counter walks 1, 2, 3 and then wraps to 0, so the fourth press after a
                // dialog brings it back next time.
                ClickBack();
            }
        } else {
            ClickBack();
        }
    }

    /**
     * Pauses playback, then advances the count kept by preferences and decides whether to finish.
     * Count 1 becomes 2 and the activity stays. Count 2 becomes 3 and finishes only once the FFC
     * flag is set. Count 5 resets to 1, sets the flag and finishes. Any other count is incremented
     * and the activity finishes, e.g. 3 becomes 4.
     */
    private void ClickBack() {
        Utils.isFromScreen = 0;
        if (videoview.isPlaying()) {
            if (videoview != null) {
                videoview.pause();
            }
        }
        int count = preferences.getCount();
        if (count != 1) {
            if (count != 2) {
                if (count != 5) {
                    preferences.setCount(1 + count);
                    finish();
                } else {
                    preferences.setCount(1);
                    preferences.setFFC(true);
                    finish();
                }
            } else if (count == 2) {
                preferences.setCount(1 + count);
                if (preferences.getFFC()) {
                    finish();
                }
            }
        } else {
            preferences.setCount(1 + count);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes directly; RatingLayout and ClickBack decide.
        RatingLayout(VideoPlayerEU.this);
    }

    /**
     * Marks "isDone" in the private "consentpreff" preferences, which isConsentDone reads,
     * defaulting to false until this runs.
     */
    void setPref() {
        final SharedPreferences.Editor edit = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        edit.putBoolean("isDone", true);
        edit.apply();
    }

    boolean isConsentDone() {
        final SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return pref.getBoolean("isDone", false);
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // Throws NameNotFoundException when the package is absent, which becomes false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        // The unit id comes from the static field on MySplash; the view is placed in its container
        // before size and request are set.
        adView.setAdUnitId(MySplash.banner_admob_videoplayer_eu);
        adContainerView.addView(adView);

        // The ad size must be set before loadAd is called.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(VideoPlayerEU.this);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Builds an anchored adaptive banner as wide as the screen in dp for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp, e.g. 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
