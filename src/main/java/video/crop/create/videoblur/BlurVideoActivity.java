/*
 * Lets the user mark a rectangle over a playing video and writes a new MP4 in which either that
 * rectangle or everything around it is blurred, using mobile-ffmpeg. Each onResume finds
 * videoFrame and calls setView, which binds views, reads the path from the "videofilename" extra,
 * prepares the VideoView and wires the buttons. Once the player is prepared, setMyData sizes the
 * CropImageView to the displayed video and records the video's pixel size. On done,
 * setRealPosition converts the crop edges to video pixels, TestAsync turns them into a width,
 * height and top-left offset, and make runs FFmpeg; on success Next opens VideoPlayer and
 * finishes. The crop values pass between these steps through shared fields, not parameters, so
 * setRealPosition must run before the task starts.
 */
package video.crop.create.videoblur;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import video.crop.create.Help;
import video.crop.create.R;
import video.crop.create.Utils;
import video.crop.create.VideoPlayer;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

public class BlurVideoActivity extends Activity {
    private Bitmap blankBitmap;
    CropImageView cropImageView;
    AudioManager audioManager;
    /**
     * Blur mode read by make: 1 blurs inside the crop rectangle, and any other value (0 at start,
     * 2 from the background button) blurs outside it.
     */
    int bType;
    ImageView b_blur;
    ImageView bimg;
    ImageView blur;
    int currentPosition;
    int currentVolume;
    ImageView custom;
    ImageView done;
    String endTime;
    FFmpeg fFmpeg;
    ImageView f_blur;
    RelativeLayout videoFrame;
    ImageView iv_play;
    ImageView landscape;
    int leftBottomX;
    int leftBottomY;
    int leftTopX;
    int leftTopY;
    android.widget.RelativeLayout.LayoutParams cropLayoutParams;
    Context mContext;
    String path;
    ImageView portrait;
    ProgressDialog progressforvideo;
    int rightBottomX;
    int rightBottomY;
    int rightTopX;
    int rightTopY;
    /**
     * Only 90 and 270 pick the swapped-axis branches in setRealPosition and the tasks; every other
     * value, including the default 0, treats the video as unrotated.
     */
    int rotationDegree;
    int screenWidth;
    SeekBar seekbar1;
    ImageView square;
    String startTime;
    /**
     * Crop edges in video pixels, written by setRealPosition and read by the encoding tasks.
     */
    int tempBottom;
    int tempLeft;
    int tempRight;
    int tempTop;
    /**
     * videoWidth and videoHeight are copied from video_width and video_height inside setMyData's
     * delayed runnable, and then copied again into oVWidth and oVHeight.
     */
    int videoHeight;
    int videoLength;
    VideoView videoView;
    int videoWidth;
    int video_height;
    int video_width;
    TextView tv_ends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The dialog cannot be cancelled, so it stays up until make's FFmpeg callback dismisses
        // it; TestAsync.onPreExecute shows it.
        this.progressforvideo = new ProgressDialog(this);
        this.progressforvideo.setMessage("Making Video...");
        this.progressforvideo.setCancelable(false);
    }

    /**
     * Shared by backclick and the done button, so one 1000 ms guard covers both: a back tap within
     * a second of an accepted done tap is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Takes a View so it can be bound as a click handler.
     */
    public void backclick(View view) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        onBackPressed();
    }

    /**
     * Runs on every onResume, so views are looked up again, listeners replaced, and the video path
     * set and prepared again each time the screen returns.
     */
    public void setView() {
        this.mContext = this;
        this.path = getIntent().getStringExtra("videofilename");
        this.screenWidth = Utils.getScreenWidth();
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.blur = findViewById(R.id.blur);
        this.custom = findViewById(R.id.custom);
        this.square = findViewById(R.id.square);
        this.portrait = findViewById(R.id.portrait);
        this.landscape = findViewById(R.id.landscap);
        this.done = findViewById(R.id.done);
        this.iv_play = findViewById(R.id.iv_play);
        this.tv_ends = findViewById(R.id.ends);
        this.seekbar1 = findViewById(R.id.seekBar1);
        this.bimg = findViewById(R.id.ivScreen);
        this.videoView = findViewById(R.id.videoview);
        this.f_blur = findViewById(R.id.f_blur);
        this.b_blur = findViewById(R.id.b_blur);
        this.cropImageView = findViewById(R.id.cropperView);
        this.blankBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
        // Failures here are swallowed, so the sizing and listeners below still get set up.
        try {
            initVideoView();
        } catch (Exception ignored) {
        }
        Help.setSize(f_blur, 442, 130, false);
        Help.setSize(b_blur, 442, 130, false);
        Help.setSize(findViewById(R.id.bordlay), 1080, 130, false);
        // The icon shows the action the next tap will take: vidplay while paused, vidpause while
        // playing.
        this.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BlurVideoActivity.this.videoView.isPlaying()) {
                    BlurVideoActivity.this.iv_play.setImageResource(R.drawable.vidplay);
                    BlurVideoActivity.this.videoView.pause();
                    return;
                }
                BlurVideoActivity.this.iv_play.setImageResource(R.drawable.vidpause);
                BlurVideoActivity.this.videoView.start();
            }
        });
        // The seek bar works in whole seconds because onPrepared sets its max to the duration
        // divided by 1000.
        this.seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (BlurVideoActivity.this.videoView != null) {
                    BlurVideoActivity.this.videoView.start();
                }
                // Converts seconds back to milliseconds for seekTo; progress 75 seeks to 75000 ms.
                BlurVideoActivity.this.videoView.seekTo(BlurVideoActivity.this.seekbar1.getProgress() * 1000);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (BlurVideoActivity.this.videoView != null) {
                    BlurVideoActivity.this.videoView.pause();
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Custom frees the crop box; the other three buttons fix its ratio by width then height:
        // square 1:1, landscape 2:1 (twice as wide as high), portrait 1:2.
        this.custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurVideoActivity.this.cropImageView.setFixedAspectRatio(false);
            }
        });
        this.square.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BlurVideoActivity.this.cropImageView.setFixedAspectRatio(true);
                BlurVideoActivity.this.cropImageView.setAspectRatio(1, 1);
            }
        });
        this.landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurVideoActivity.this.cropImageView.setFixedAspectRatio(true);
                BlurVideoActivity.this.cropImageView.setAspectRatio(2, 1);
            }
        });
        this.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurVideoActivity.this.cropImageView.setFixedAspectRatio(true);
                BlurVideoActivity.this.cropImageView.setAspectRatio(1, 2);
            }
        });

        // The buttons show the chosen blur: background at start (bType 0 takes the outside-blur
        // command), and foreground again after a resume once it has been chosen.
        this.b_blur.setImageResource(this.bType == 1 ? R.drawable.background_button : R.drawable.background_press_button);
        this.f_blur.setImageResource(this.bType == 1 ? R.drawable.foreground_press_button : R.drawable.foreground_button);

        // Foreground sets bType 1, so make blurs inside the rectangle; background sets 2, so make
        // blurs outside it.
        this.f_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurVideoActivity.this.bType = 1;
                BlurVideoActivity.this.b_blur.setImageResource(R.drawable.background_button);
                BlurVideoActivity.this.f_blur.setImageResource(R.drawable.foreground_press_button);
            }
        });
        this.b_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurVideoActivity.this.bType = 2;
                BlurVideoActivity.this.b_blur.setImageResource(R.drawable.background_press_button);
                BlurVideoActivity.this.f_blur.setImageResource(R.drawable.foreground_button);
            }
        });
        this.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - BlurVideoActivity.this.mLastClickTime < 1000) {
                    return;
                }
                BlurVideoActivity.this.mLastClickTime = SystemClock.elapsedRealtime();
                // Pauses first so the crop box is read against a still frame. setRealPosition must
                // come before TestAsync because its doInBackground reads the temp edge fields that
                // setRealPosition writes.
                BlurVideoActivity.this.videoView.pause();
                BlurVideoActivity.this.setRealPosition();
                // Setting the flag keeps onWindowFocusChanged from running its one-time scaling
                // when the progress dialog takes focus.
                BlurVideoActivity.this.bitmapScaled = true;
                new TestAsync().execute();
            }
        });
    }

    /**
     * Sizes the shape buttons against a 1080 by 1920 layout grid scaled to the real display. On a
     * 720 by 1280 screen each button is 720*216/1080 = 144 px wide and 1280*200/1920 = 133 px
     * high, with a left margin of 20*720/1080 = 13 px. All four buttons share one LayoutParams
     * instance.
     */
    public void setSize() {
        Utl.SetUILinear(this, this.blur, 216, 200, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 216) / 1080, (getResources().getDisplayMetrics().heightPixels * 200) / 1920);
        lp.setMargins((20 * getResources().getDisplayMetrics().widthPixels) / 1080, 0, 0, 0);
        this.custom.setLayoutParams(lp);
        this.square.setLayoutParams(lp);
        this.portrait.setLayoutParams(lp);
        this.landscape.setLayoutParams(lp);
    }

    // Scales the bitmap to fit the video frame while keeping the video's aspect ratio
    public Bitmap bitmapResize(Bitmap mBitmap) {
        // The result is the largest size with the video's aspect ratio that fits inside
        // videoFrame, with integer division rounding down.
        int screenHeight;
        int screenWidth;
        int RelativeWidth = this.videoFrame.getWidth();
        int RelativeHeight = this.videoFrame.getHeight();
        if (this.video_width >= this.video_height) {
            // Landscape or square video: the width is filled first. A 1920x1080 video in a
            // 1080x1200 frame gives temp = 1080*1080/1920 = 607, which fits, so the result is
            // 1080x607.
            int temp = (this.video_height * RelativeWidth) / this.video_width;
            if (temp > RelativeHeight) {
                // The height would overflow, so the width is scaled down to fit. The same video in
                // a 1080x500 frame gives temp 607 > 500, so the result is 1080*500/607 = 889 by
                // 500.
                screenWidth = (RelativeWidth * RelativeHeight) / temp;
                screenHeight = RelativeHeight;
            } else {
                screenWidth = RelativeWidth;
                screenHeight = temp;
            }
        } else {
            // Portrait video: the height is filled first. A 1080x1920 video in a 1080x1200 frame
            // gives temp2 = 1080*1200/1920 = 675, so the result is 675x1200. A zero video
            // dimension makes this division throw, which setMyData's catch handles.
            int temp2 = (this.video_width * RelativeHeight) / this.video_height;
            if (temp2 > RelativeWidth) {
                screenHeight = (RelativeWidth * RelativeHeight) / temp2;
                screenWidth = RelativeWidth;
            } else {
                screenHeight = RelativeHeight;
                screenWidth = temp2;
            }
        }
        return Bitmap.createScaledBitmap(mBitmap, screenWidth, screenHeight, true);
    }

    /**
     * Called from the VideoView's onPrepared with that player, so the video size is known before
     * it is read.
     */
    void setMyData(MediaPlayer mp) {
        this.video_height = mp.getVideoHeight();
        this.video_width = mp.getVideoWidth();
        // The one-second delay gives videoFrame time to lay out before its size is read. The catch
        // block runs the same steps once more; if they fail again (such as a zero video size), that
        // is logged and the crop view stays as it was.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // This bitmap exists only so bitmapResize can compute the displayed size. The
                    // crop view then gets a blank bitmap of that displayed size, so the crop edges
                    // are measured in displayed pixels, matching what setRealPosition expects.
                    Bitmap videoSizeBitmap = Bitmap.createBitmap(BlurVideoActivity.this.video_width, BlurVideoActivity.this.video_height, Bitmap.Config.ARGB_8888);
                    Bitmap resizedBitmap = BlurVideoActivity.this.bitmapResize(videoSizeBitmap);
                    BlurVideoActivity.this.cropLayoutParams = (RelativeLayout.LayoutParams) BlurVideoActivity.this.cropImageView.getLayoutParams();
                    BlurVideoActivity.this.videoWidth = BlurVideoActivity.this.video_width;
                    BlurVideoActivity.this.videoHeight = BlurVideoActivity.this.video_height;
                    BlurVideoActivity.this.cropLayoutParams.width = resizedBitmap.getWidth();
                    BlurVideoActivity.this.cropLayoutParams.height = resizedBitmap.getHeight();
                    BlurVideoActivity.this.cropImageView.setImageBitmap(null);
                    // Centres the crop view over the video the same way it is displayed.
                    BlurVideoActivity.this.cropLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    BlurVideoActivity.this.cropImageView.setLayoutParams(BlurVideoActivity.this.cropLayoutParams);
                    Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    BlurVideoActivity.this.cropImageView.setImageBitmap(cropBitmap);
                    // setRealPosition scales to these values. They stay 0 until this runnable
                    // succeeds.
                    BlurVideoActivity.this.oVWidth = BlurVideoActivity.this.videoWidth;
                    BlurVideoActivity.this.oVHeight = BlurVideoActivity.this.videoHeight;
                } catch (Exception e) {
                    try {
                        Bitmap videoSizeBitmap = Bitmap.createBitmap(BlurVideoActivity.this.video_width, BlurVideoActivity.this.video_height, Bitmap.Config.ARGB_8888);
                        Bitmap resizedBitmap = BlurVideoActivity.this.bitmapResize(videoSizeBitmap);
                        BlurVideoActivity.this.cropLayoutParams = (RelativeLayout.LayoutParams) BlurVideoActivity.this.cropImageView.getLayoutParams();
                        BlurVideoActivity.this.videoWidth = BlurVideoActivity.this.video_width;
                        BlurVideoActivity.this.videoHeight = BlurVideoActivity.this.video_height;
                        BlurVideoActivity.this.cropLayoutParams.width = resizedBitmap.getWidth();
                        BlurVideoActivity.this.cropLayoutParams.height = resizedBitmap.getHeight();
                        BlurVideoActivity.this.cropImageView.setImageBitmap(null);
                        BlurVideoActivity.this.cropLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        BlurVideoActivity.this.cropImageView.setLayoutParams(BlurVideoActivity.this.cropLayoutParams);
                        Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        BlurVideoActivity.this.cropImageView.setImageBitmap(cropBitmap);
                        BlurVideoActivity.this.oVWidth = BlurVideoActivity.this.videoWidth;
                        BlurVideoActivity.this.oVHeight = BlurVideoActivity.this.videoHeight;
                    } catch (Exception e2) {
                        Log.e("JJ", e2.toString());
                    }
                }
            }
        }, 1000);
        Log.e("999999", video_width + ":" + video_height);
    }

    /**
     * Sets the video path and measures the clip, then registers the prepare and completion
     * listeners that start playback and the seek bar loop.
     */
    private void initVideoView() {
        this.videoView.setVideoPath(this.path);
        try {
            this.endTime = getTimeForTrackFormat(this.videoView.getDuration(), true);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.path);
            retriever.release();
        } catch (Exception ignored) {
        }
        // videoLength in ms is used only for the progress percentage logged while encoding. The
        // player is only asked for it and released; create returns null for an unreadable path.
        MediaPlayer player = MediaPlayer.create(this.mContext, Uri.parse(this.path));
        if (player != null) {
            this.videoLength = player.getDuration();
            player.release();
        }
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    BlurVideoActivity.this.setMyData(mediaPlayer);
                    // Max and label are in whole seconds. For 3725 s: hours 1, minutes 62 - 60 =
                    // 2, seconds 3725 - 3600 - 120 = 5, giving "1:02:05".
                    BlurVideoActivity.this.seekbar1.setMax(BlurVideoActivity.this.videoView.getDuration() / 1000);
                    int duration = BlurVideoActivity.this.videoView.getDuration() / 1000;
                    int duration_hours = duration / 3600;
                    int duration_minutes = (duration / 60) - (duration_hours * 60);
                    int duration_seconds = (duration - (duration_hours * 3600)) - (duration_minutes * 60);
                    BlurVideoActivity.this.tv_ends.setText(String.format("%d:%02d:%02d", duration_hours, duration_minutes, duration_seconds));
                } catch (Exception e) {
                    Log.e("JJ", e.toString());
                }
                // Runs even if the setup above threw, so playback and the seek bar loop always
                // start once the player is prepared.
                BlurVideoActivity.this.SeekUpdation();
                BlurVideoActivity.this.videoView.start();
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the icon so the next tap on iv_play restarts playback.
                BlurVideoActivity.this.iv_play.setImageResource(R.drawable.vidplay);
            }
        });
    }

    /**
     * Moves the seek bar to the current second and reposts itself every 1000 ms through run for as
     * long as videoView is non-null, until onPause removes run.
     */
    public void SeekUpdation() {
        if (this.videoView != null) {
            int currentSeconds = this.videoView.getCurrentPosition() / 1000;
            int duration_hours = currentSeconds / 3600;
            int duration_minutes = (currentSeconds / 60) - (duration_hours * 60);
            int duration_seconds = (currentSeconds - (duration_hours * 3600)) - (duration_minutes * 60);
            String.format("%d:%02d:%02d", duration_hours, duration_minutes, duration_seconds);
            // Progress is in seconds, matching the max set in onPrepared.
            this.seekbar1.setProgress(currentSeconds);
            this.handler.postDelayed(this.run, 1000);
        }
    }

    /**
     * Holds the last value passed to getTimeForTrackFormat.
     */
    static int temptime;

    /**
     * Formats milliseconds as hours:minutes:seconds; seconds always get two digits, and hours and
     * minutes are padded only when display is true. For 3725000 ms: hours 1, minutes 62 (shown as
     * 62 % 60 = 2), seconds (3725000 - 3720000)/1000 = 5, giving "01:02:05" with display and
     * "1:2:05" without. Hours are not taken modulo anything, so 100 hours prints as "100".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display) {
        temptime = timeInMills;
        int hours = timeInMills / 3600000;
        int minutes = timeInMills / 60000;
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;
        String time = "" + ((display && hours < 10) ? "0" : "") + hours + ":";
        time = time + (((display && minutes % 60 < 10) ? "0" : "") + (minutes % 60)) + ":";
        if (seconds < 10) {
            time = time + "0" + seconds;
        } else {
            time = time + seconds;
        }
        return time;
    }

    /**
     * Created when the activity is constructed on the main thread, so the reposted run executes on
     * the UI thread, where seekbar1 may be touched.
     */
    Handler handler = new Handler();
    /**
     * If done is tapped before setMyData's delayed runnable has set these, setRealPosition scales
     * by zero and every temp edge comes out 0.
     */
    int oVHeight = 0;
    int oVWidth = 0;

    // Maps the crop rectangle from view coordinates to video pixel coordinates
    public void setRealPosition() {
        float originalvideoWidth = (float) this.oVWidth;
        float originalvideoHeight = (float) this.oVHeight;
        float viewWidth;
        float viewHeight;
        // For a quarter-turn rotation the stored width and height are swapped before scaling,
        // since the view shows the video turned.
        if (this.rotationDegree == 90 || this.rotationDegree == 270) {
            originalvideoWidth = (float) this.oVHeight;
            originalvideoHeight = (float) this.oVWidth;
            viewWidth = this.cropImageView.getWidth();
            viewHeight = this.cropImageView.getHeight();
            this.tempLeft = (int) (Edge.LEFT.getCoordinate() * originalvideoWidth / viewWidth);
            this.tempRight = (int) (Edge.RIGHT.getCoordinate() * originalvideoWidth / viewWidth);
            this.tempTop = (int) (Edge.TOP.getCoordinate() * originalvideoHeight / viewHeight);
            this.tempBottom = (int) (Edge.BOTTOM.getCoordinate() * originalvideoHeight / viewHeight);
            return;
        }
        viewWidth = this.cropImageView.getWidth();
        viewHeight = this.cropImageView.getHeight();
        this.tempLeft = (int) (Edge.LEFT.getCoordinate() * originalvideoWidth / viewWidth);
        this.tempRight = (int) (Edge.RIGHT.getCoordinate() * originalvideoWidth / viewWidth);
        this.tempTop = (int) (Edge.TOP.getCoordinate() * originalvideoHeight / viewHeight);
        this.tempBottom = (int) (Edge.BOTTOM.getCoordinate() * originalvideoHeight / viewHeight);
    }

    /**
     * Lets SeekUpdation repost itself through the handler; onPause removes this same instance to
     * stop the loop.
     */
    Runnable run = new Runnable() {
        public void run() {
            BlurVideoActivity.this.SeekUpdation();
        }
    };

    /**
     * Does the same corner math and output naming as TestAsync and hands off to make, but shows no
     * progress dialog. Its onPostExecute only records the input file's extension.
     */
    public class CompressTask extends AsyncTask<Void, Void, Void> {
        String inputFileName;
        private int orientation;
        private String outputformat;

        @Override
        public Void doInBackground(Void... params) {

            int w, h;
            // At 90 degrees the axes are swapped: x comes from the top and bottom edges and y from
            // the left and right edges.
            if (BlurVideoActivity.this.rotationDegree == 90) {
                BlurVideoActivity.this.leftTopX = BlurVideoActivity.this.tempTop;
                BlurVideoActivity.this.leftTopY = BlurVideoActivity.this.tempLeft;

                BlurVideoActivity.this.rightTopX = BlurVideoActivity.this.tempTop;
                BlurVideoActivity.this.rightTopY = BlurVideoActivity.this.tempRight;

                BlurVideoActivity.this.leftBottomX = BlurVideoActivity.this.tempBottom;
                BlurVideoActivity.this.leftBottomY = BlurVideoActivity.this.tempLeft;

                BlurVideoActivity.this.rightBottomX = BlurVideoActivity.this.tempBottom;
                BlurVideoActivity.this.rightBottomY = BlurVideoActivity.this.tempRight;

                w = BlurVideoActivity.this.leftBottomX - BlurVideoActivity.this.leftTopX;
                h = BlurVideoActivity.this.rightTopY - BlurVideoActivity.this.leftTopY;
                Log.v("wat90", "" + w);
                Log.v("hat90", "" + h);

                // Mirrors y across the stored height. With oVHeight 1080, tempLeft 100 and
                // tempRight 400: h = 300, so leftTopY = 1080 - 400 = 680.
                BlurVideoActivity.this.leftTopY = BlurVideoActivity.this.oVHeight - (BlurVideoActivity.this.leftTopY + h);
            } else if (BlurVideoActivity.this.rotationDegree == 270) {
                BlurVideoActivity.this.leftTopX = BlurVideoActivity.this.tempTop;
                BlurVideoActivity.this.leftTopY = BlurVideoActivity.this.tempLeft;

                BlurVideoActivity.this.rightTopX = BlurVideoActivity.this.tempTop;
                BlurVideoActivity.this.rightTopY = BlurVideoActivity.this.tempRight;

                BlurVideoActivity.this.leftBottomX = BlurVideoActivity.this.tempBottom;
                BlurVideoActivity.this.leftBottomY = BlurVideoActivity.this.tempLeft;

                BlurVideoActivity.this.rightBottomX = BlurVideoActivity.this.tempBottom;
                BlurVideoActivity.this.rightBottomY = BlurVideoActivity.this.tempRight;

                w = BlurVideoActivity.this.leftBottomX - BlurVideoActivity.this.leftTopX;
                h = BlurVideoActivity.this.rightTopY - BlurVideoActivity.this.leftTopY;
                Log.v("wat270", "" + w);
                Log.v("hat270", "" + h);

                // At 270 degrees x is mirrored across the stored width instead, and y is reset to
                // tempLeft unchanged.
                BlurVideoActivity.this.leftTopX = BlurVideoActivity.this.oVWidth - (BlurVideoActivity.this.leftTopX + w);
                BlurVideoActivity.this.leftTopY = BlurVideoActivity.this.tempLeft;

            } else {
                // Unrotated: the corners map straight across, and w and h are the edge
                // differences.
                BlurVideoActivity.this.leftTopX = BlurVideoActivity.this.tempLeft;
                BlurVideoActivity.this.leftTopY = BlurVideoActivity.this.tempTop;

                BlurVideoActivity.this.rightTopX = BlurVideoActivity.this.tempRight;
                BlurVideoActivity.this.rightTopY = BlurVideoActivity.this.tempTop;

                BlurVideoActivity.this.leftBottomX = BlurVideoActivity.this.tempLeft;
                BlurVideoActivity.this.leftBottomY = BlurVideoActivity.this.tempBottom;

                BlurVideoActivity.this.rightBottomX = BlurVideoActivity.this.tempRight;
                BlurVideoActivity.this.rightBottomY = BlurVideoActivity.this.tempBottom;

                w = BlurVideoActivity.this.rightTopX - BlurVideoActivity.this.leftTopX;
                h = BlurVideoActivity.this.leftBottomY - BlurVideoActivity.this.leftTopY;
            }

            inputFileName = BlurVideoActivity.this.path;

            // mkdir creates only the last folder level, so the Pictures directory must already
            // exist for the output to be written.
            File file = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + "VideoCropBlack");
            if (!file.exists()) {
                file.mkdir();
            }

            String outputFolder = Environment.getExternalStorageDirectory() + "/Pictures/" + "VideoCropBlack";

            // Names the file Vid_ddMM_HHmmss.mp4, so two runs within the same second produce the
            // same name.
            String outputfile = outputFolder + "/Vid_" + new SimpleDateFormat("ddMM_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";

            // make only starts FFmpeg asynchronously, so this returns before encoding has
            // finished.
            make(inputFileName, outputfile, w + "", h + "", BlurVideoActivity.this.leftTopX + "", leftTopY + "");

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            outputformat = BlurVideoActivity.this.path.substring(BlurVideoActivity.this.path.lastIndexOf(".") + 1);
        }
    }

    // Blurs either the selected region (bType 1) or everything outside it, then opens the result
    public void make(String inputFileName, String outputName, String w, String h, String leftTopX, String leftTopY) {
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics newStatistics) {
                // Logs progress as time divided by videoLength times 100; 15000 ms into a 60000 ms
                // clip logs 25. When videoLength is 0 the value is only logged, as infinity or
                // NaN.
                Log.d(com.arthenica.mobileffmpeg.Config.TAG, "Video Length: " +( (Float.parseFloat(String.valueOf(newStatistics.getTime()))/(float)videoLength) * 100));
                Log.d(com.arthenica.mobileffmpeg.Config.TAG, (String.format("frame: %d, time: %d", newStatistics.getVideoFrameNumber(), Integer.valueOf(newStatistics.getTime()))));
                Log.d(com.arthenica.mobileffmpeg.Config.TAG, (String.format("Quality: %f, time: %f", Float.valueOf(newStatistics.getVideoQuality()), Float.valueOf(newStatistics.getVideoFps()))));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // Inside blur: crop the rectangle, blur it with boxblur radius 10, and overlay it back at
        // the same offset, so only that region is softened. "0:a?" maps the audio when there is
        // any, and "-c:a copy" passes it through unencoded. "+faststart" puts the index at the
        // front of the MP4 so playback can begin before the whole file is read.
        String[] blurInsideCommand = new String[]{"-i", inputFileName, "-filter_complex", "[0:v]crop=" + w + ":" + h + ":" + leftTopX + ":" + leftTopY + ",boxblur=10[fg];[0:v][fg]overlay=" + leftTopX + ":" + leftTopY + "[v]", "-map", "[v]", "-map", "0:a?", "-c:v", "libx264", "-c:a", "copy", "-movflags", "+faststart", outputName};
        // Outside blur: the whole frame is blurred as the background, and the sharp crop is laid
        // back on top at the same offset, so only the area around the rectangle ends up blurred.
        // The overlay output has no label, so ffmpeg adds it to the output alongside the mapped
        // audio.
        String[] blurOutsideCommand = new String[]{"-i", inputFileName, "-filter_complex", "[0:v]boxblur=10[bg];[0:v]crop=" + w + ":" + h + ":" + leftTopX + ":" + leftTopY + "[fg];[bg][fg]overlay=" + leftTopX + ":" + leftTopY, "-map", "0:a?", "-c:v", "libx264", "-c:a", "copy", "-movflags", "+faststart", outputName};

        // Any bType other than 1 selects the outside-blur command.
        FFmpeg.executeAsync((bType == 1) ? blurInsideCommand : blurOutsideCommand,
                new ExecuteCallback() {

                    @Override
                    public void apply(long executionId, int returnCode) {
                        // The progress dialog closes either way. Only success moves on to the
                        // player; cancel and failure are just logged, and the screen stays usable.
                        progressforvideo.dismiss();
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            Log.i(Config.TAG, "Async command execution completed successfully.");
                            Next(outputName);
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            Log.i(Config.TAG, "Async command execution cancelled by user.");
                        } else {
                            Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        }
                    }
                });

    }


    /**
     * Scans the new file into the media store as video, then opens VideoPlayer with the output
     * path under "song", "way" 0 and "isfrommain" "1". finish takes this screen off the back
     * stack.
     */
    void Next(final String outputName) {

        MediaScannerConnection.scanFile(mContext, new String[]{outputName}, new String[]{"video/*"}, null);
        Intent intent = new Intent(BlurVideoActivity.this, VideoPlayer.class);

        Bundle bundleLinks = new Bundle();
        bundleLinks.putString("song", outputName);
        bundleLinks.putInt("way", 0);

        intent.putExtra("isfrommain", "1");
        intent.putExtras(bundleLinks);
        startActivity(intent);

        finish();
    }

    /**
     * Set only to true, in onWindowFocusChanged and on done, so the scaling there runs at most
     * once.
     */
    boolean bitmapScaled = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!bitmapScaled) {
            Bitmap.createScaledBitmap(blankBitmap, videoView.getWidth(), videoView.getHeight(), false);
            bitmapScaled = true;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /** Stops the seek bar updates; onResume's setView prepares the video again and restarts them. */
    @Override
    protected void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.run);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.videoFrame = findViewById(R.id.flv);
        setView();
        setSize();
    }

    /**
     * Shows the progress dialog on the UI thread and then, in the background, derives the crop
     * rectangle from the temp edges and starts make. The dialog is dismissed in make's FFmpeg
     * callback rather than in onPostExecute, because encoding continues after doInBackground
     * returns.
     */
    class TestAsync extends AsyncTask<Void, Integer, String> {
        String TAG = getClass().getSimpleName();
        String inputFileName;
        private int orientation;
        private String outputformat;

        protected void onPreExecute() {
            super.onPreExecute();
            progressforvideo.show();
            Log.d(TAG + " PreExceute", "On pre Exceute......");
        }

        protected String doInBackground(Void... arg0) {

            Log.d(TAG + " DoINBackGround", "On doInBackground...");

            int w, h;
            // Same rotation handling as CompressTask: 90 degrees mirrors y across oVHeight, 270
            // mirrors x across oVWidth, and anything else copies the edges straight across.
            if (rotationDegree == 90) {
                leftTopX = tempTop;
                leftTopY = tempLeft;

                rightTopX = tempTop;
                rightTopY = tempRight;

                leftBottomX = tempBottom;
                leftBottomY = tempLeft;

                rightBottomX = tempBottom;
                rightBottomY = tempRight;

                w = leftBottomX - leftTopX;
                h = rightTopY - leftTopY;
                Log.v("wat90", "" + w);
                Log.v("hat90", "" + h);

                leftTopY = oVHeight - (leftTopY + h);
            } else if (rotationDegree == 270) {
                leftTopX = tempTop;
                leftTopY = tempLeft;

                rightTopX = tempTop;
                rightTopY = tempRight;

                leftBottomX = tempBottom;
                leftBottomY = tempLeft;

                rightBottomX = tempBottom;
                rightBottomY = tempRight;

                w = leftBottomX - leftTopX;
                h = rightTopY - leftTopY;
                Log.v("wat270", "" + w);
                Log.v("hat270", "" + h);

                leftTopX = oVWidth - (leftTopX + w);
                leftTopY = tempLeft;

            } else {
                leftTopX = tempLeft;
                leftTopY = tempTop;

                rightTopX = tempRight;
                rightTopY = tempTop;

                leftBottomX = tempLeft;
                leftBottomY = tempBottom;

                rightBottomX = tempRight;
                rightBottomY = tempBottom;

                w = rightTopX - leftTopX;
                h = leftBottomY - leftTopY;
            }

            inputFileName = path;

            File file = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + "VideoCropBlack");
            if (!file.exists()) {
                file.mkdir();
            }

            String outputFolder = Environment.getExternalStorageDirectory() + "/Pictures/" + "VideoCropBlack";

            // Output goes to Pictures/VideoCropBlack under external storage, named
            // Vid_ddMM_HHmmss.mp4.
            String outputfile = outputFolder + "/Vid_" + new SimpleDateFormat("ddMM_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";

            make(inputFileName, outputfile, w + "", h + "", leftTopX + "", leftTopY + "");

            // The returned string is only logged in onPostExecute.
            return "You are at PostExecute";
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG + " onPostExecute", "" + result);
        }
    }
}
