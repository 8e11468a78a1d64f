/*
 * Plays a picked video and overlays a crop rectangle on it, which can be free-form or fixed at
 * 1:1, 2:1 or 1:2. On done, it runs FFmpeg to write a blurred copy into a folder on external
 * storage. When the player is prepared, setMyData sizes the crop view to the video's on-screen
 * frame after a delay, and SeekUpdation starts a one-second polling loop that onDestroy ends. Done
 * runs setRealPosition, which maps the crop edges into video pixels in the temp fields;
 * CompressTask then turns those into a size and offset, and make runs the command and dismisses
 * the progress dialog from its callback. The oV sizes stay 0 until the delayed sizing has run.
 */
package video.crop.create.videoblur;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import video.crop.create.R;
import video.crop.create.Utils;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class BlurVideoActivity2 extends Activity {
    ImageView blur, custom, square, portrait, landscape, done,
    iv_play;
    SeekBar seekbar1;
    /**
     * Main-thread handler that carries the repeating SeekUpdation callback; onDestroy removes run
     * from it.
     */
    Handler handler = new Handler();
    AudioManager audioManager;
    int currentVolume;
    private Bitmap blankBitmap;
    TextView tv_ends;
    String path, startTime, endTime;
    int currentPosition;
    ImageView bimg;
    /**
     * Corners of the region in video pixels, filled by CompressTask from the temp fields according
     * to rotationDegree.
     */
    int leftTopX, leftTopY, rightTopX, rightTopY, leftBottomX, leftBottomY,
            rightBottomX, rightBottomY, rotationDegree;
    int videoWidth, videoHeight;
    /**
     * Video size copied in the delayed sizing step; while both are 0, setRealPosition maps every
     * edge to 0.
     */
    int oVWidth = 0, oVHeight = 0;
    /**
     * Crop edges in video pixels, written by setRealPosition on the main thread and read by
     * CompressTask on its background thread.
     */
    int tempLeft, tempTop, tempRight, tempBottom;
    FFmpeg fFmpeg;
    RelativeLayout flv;
    ProgressDialog pdialog;
    Context mContext;
    RelativeLayout.LayoutParams lp;
    CropImageView cropImageView;
    VideoView videoView;
    int screenWidth;
    /**
     * Picks the FFmpeg filter in make; the done button sets it to 2.
     */
    int bType;
    int video_width, video_height;
    /**
     * Keeps onWindowFocusChanged's scaling to a single run; the done button also sets it.
     */
    boolean bitmapScaled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        flv = findViewById(R.id.flv);

        // Not cancelable, so the user cannot dismiss it; only the three branches of make's
        // callback close it.
        pdialog = new ProgressDialog(this);
        pdialog.setMessage("Please wait...");
        pdialog.setCancelable(false);
        setView();
        setSize();
    }

    public void backclick(View v) {
        onBackPressed();
    }

    public void setView() {
        mContext = this;
        path = getIntent().getStringExtra("videofilename");
        screenWidth = Utils.getScreenWidth();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        blur = findViewById(R.id.blur);
        custom = findViewById(R.id.custom);
        square = findViewById(R.id.square);
        portrait = findViewById(R.id.portrait);
        landscape = findViewById(R.id.landscap);
        done = findViewById(R.id.done);
        iv_play = findViewById(R.id.iv_play);
        tv_ends = findViewById(R.id.ends);
        seekbar1 = findViewById(R.id.seekBar1);
        bimg = findViewById(R.id.ivScreen);
        videoView = findViewById(R.id.videoview);
        cropImageView = findViewById(R.id.cropperView);
        cropImageView.setVisibility(View.VISIBLE);
        blankBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
        initVideoView();
        // The crop overlay starts as a fixed square, the same state the square button restores.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(1, 1);

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    iv_play.setImageResource(R.drawable.vidplay);
                    videoView.pause();
                } else {
                    iv_play.setImageResource(R.drawable.vidpause);
                    videoView.start();
                }
            }
        });

        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                    if (videoView != null) {
                                                        videoView.pause();
                                                    }
                                                }

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                    if (videoView != null) {
                                                        videoView.start();
                                                    }
                                                    // The seek bar counts whole seconds, so progress is
                                                    // scaled to milliseconds: progress 12 seeks to 12000
                                                    // ms.
                                                    videoView.seekTo(seekbar1.getProgress() * 1000);
                                                }
                                            }
        );

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(false);
            }
        });
        square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 1);
            }
        });
        landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(2, 1);
            }
        });
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 2);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters here: setRealPosition must fill the temp fields before
                // CompressTask reads them on its worker thread.
                videoView.pause();
                bType = 2;
                pdialog.show();
                setRealPosition();
                bitmapScaled = true;
                new CompressTask().execute();
            }
        });
    }

    public void setSize() {
        // Sizes are scaled from a 1080x1920 reference. On a 720-wide screen a button is
        // 216*720/1080 = 144 px wide, and its left margin is 20*720/1080 = 13 px after integer
        // division.
        Utl.SetUILinear(BlurVideoActivity2.this, blur, 216, 200, 0);
        // One params object is shared by all four shape buttons, so they all get the same size and
        // margin.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 216 / 1080,
                        getResources().getDisplayMetrics().heightPixels * 200 / 1920);
        lp.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, 0, 0);
        custom.setLayoutParams(lp);
        square.setLayoutParams(lp);
        portrait.setLayoutParams(lp);
        landscape.setLayoutParams(lp);
    }

    /**
     * Fits the video's aspect ratio inside flv and returns bm scaled to that size. Example: a
     * 1920x1080 video in a 1080x1500 flv gives 1080x607. A 1080x1920 video takes the else branch
     * and gives 843x1500.
     */
    public Bitmap bitmapResize(Bitmap bm) {
        int final_videoHeight, final_videoWidth;
        int original_height = flv.getHeight();
        int original_width = flv.getWidth();

        // Wide or square video is first fitted to flv's width, then shrunk to its height if it is
        // too tall; tall video is fitted the other way round.
        if (video_width >= video_height) {
            final_videoWidth = video_width * original_width / video_width;
            final_videoHeight = video_height * original_width / video_width;
            if (final_videoHeight > original_height) {
                final_videoWidth = final_videoWidth * original_height / final_videoHeight;
                final_videoHeight = original_height;
            }
        } else {
            final_videoWidth = video_width * original_height / video_height;
            final_videoHeight = video_height * original_height / video_height;
            if (final_videoWidth > original_width) {
                final_videoHeight = final_videoHeight * original_width / final_videoWidth;
                final_videoWidth = original_width;
            }
        }
        return Bitmap.createScaledBitmap(bm, final_videoWidth, final_videoHeight, true);
    }

    void setMyData(final MediaPlayer mediaPlayer) {
        video_height = mediaPlayer.getVideoHeight();
        video_width = mediaPlayer.getVideoWidth();

        // bitmapResize reads flv's laid-out size, which is zero until a layout pass has run, so
        // this work is posted one second later. The catch runs it once more; a second failure, such
        // as a zero video size, is logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(video_width, video_height, Bitmap.Config.ARGB_8888);
                    Bitmap resizedBitmap = bitmapResize(bitmap);

                    // The crop view is resized to the fitted frame and centred, so its pixel space
                    // lines up with the picture the VideoView shows.
                    lp = ((RelativeLayout.LayoutParams) cropImageView.getLayoutParams());
                    videoWidth = video_width;
                    videoHeight = video_height;
                    lp.width = resizedBitmap.getWidth();
                    lp.height = resizedBitmap.getHeight();
                    cropImageView.setImageBitmap(null);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cropImageView.setLayoutParams(lp);
                    // An empty bitmap of the same size gives the cropper an image whose bounds
                    // match the view.
                    Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    cropImageView.setImageBitmap(cropBitmap);
                    // These sizes are set only when sizing succeeds, so a failed attempt leaves
                    // them at their previous values.
                    oVWidth = videoWidth;
                    oVHeight = videoHeight;
                } catch (Exception e) {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(video_width, video_height, Bitmap.Config.ARGB_8888);
                        Bitmap resizedBitmap = bitmapResize(bitmap);
                        lp = ((RelativeLayout.LayoutParams) cropImageView.getLayoutParams());
                        videoWidth = video_width;
                        videoHeight = video_height;
                        lp.width = resizedBitmap.getWidth();
                        lp.height = resizedBitmap.getHeight();
                        cropImageView.setImageBitmap(null);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        cropImageView.setLayoutParams(lp);
                        Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        cropImageView.setImageBitmap(cropBitmap);
                        oVWidth = videoWidth;
                        oVHeight = videoHeight;
                    } catch (Exception e2) {
                        Log.e("JJ", e2.toString());
                    }
                }
            }
        }, 1000);
        Log.e("999999", video_width + ":" + video_height);
    }

    // Maps the crop rectangle from view coordinates to video pixel coordinates
    public void setRealPosition() {
        // For 90 and 270 the displayed frame is the video turned on its side, so the stored width
        // and height are swapped before scaling.
        if (rotationDegree == 90 || rotationDegree == 270) {
            float videoW = oVHeight;
            float videoH = oVWidth;
            float viewWidth = cropImageView.getWidth();
            float viewHeight = cropImageView.getHeight();

            // Each edge is scaled from crop-view pixels to video pixels and truncated. Example: a
            // 1920x1080 video in a 1080x607 view with the left edge at 270 gives 1920*270/1080 =
            // 480, and a top edge of 100 gives 1080*100/607 = 177.
            tempLeft = (int) (videoW * Edge.LEFT.getCoordinate() / viewWidth);
            tempRight = (int) (videoW * Edge.RIGHT.getCoordinate() / viewWidth);
            tempTop = (int) (videoH * Edge.TOP.getCoordinate() / viewHeight);
            tempBottom = (int) (videoH * Edge.BOTTOM.getCoordinate() / viewHeight);

        } else {
            float videoW = oVWidth;
            float videoH = oVHeight;

            float viewWidth = cropImageView.getWidth();
            float viewHeight = cropImageView.getHeight();

            tempLeft = (int) (videoW * Edge.LEFT.getCoordinate() / viewWidth);
            tempRight = (int) (videoW * Edge.RIGHT.getCoordinate() / viewWidth);
            tempTop = (int) (videoH * Edge.TOP.getCoordinate() / viewHeight);
            tempBottom = (int) (videoH * Edge.BOTTOM.getCoordinate() / viewHeight);
        }
    }

    private void initVideoView() {
        videoView.setVideoPath(path);

        // Formats the duration read right after the path is set, before the player reports that it
        // is prepared.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }


        // Video size and duration are only reliable once the player is prepared, so sizing, the
        // seek bar range and the end label are all set here.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    setMyData(mediaPlayer);
                    // The seek bar range is the duration in whole seconds, matching the one-second
                    // unit used by SeekUpdation and onStopTrackingTouch.
                    seekbar1.setMax(videoView.getDuration() / 1000);
                    int finalTime = videoView.getDuration();
                    finalTime = finalTime / 1000;
                    int duration = finalTime;
                    // Splits whole seconds into h:mm:ss. Example: 3725 s gives hours 1, minutes 62
                    // - 60 = 2 and seconds 3725 - 3600 - 120 = 5, shown as 1:02:05.
                    int hours = duration / 3600;
                    int minutes = (duration / 60) - (hours * 60);
                    int seconds = duration - (hours * 60 * 60) - (minutes * 60);
                    tv_ends.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
                } catch (Exception e) {
                    Log.e("JJ", e.toString());
                }
                // Starts the progress loop before playback. It runs even if the block above threw,
                // because it sits outside the try.
                SeekUpdation();
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                iv_play.setImageResource(R.drawable.vidplay);
            }
        });
    }

    /**
     * Held in a field so that onDestroy can remove this exact pending callback.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            SeekUpdation();
        }
    };

    /**
     * Reposts itself every 1000 ms for as long as videoView is non-null, setting the seek bar to
     * the current position in whole seconds, until onDestroy removes run.
     */
    public void SeekUpdation() {
        if (videoView != null) {
            int mediaPos_new = videoView.getCurrentPosition();

            int finalTime = mediaPos_new;
            finalTime = finalTime / 1000;

            int duration1 = finalTime;
            int hours1 = duration1 / 3600;
            int minutes1 = (duration1 / 60) - (hours1 * 60);
            int seconds1 = duration1 - (hours1 * 60 * 60) - (minutes1 * 60);

            String.format("%d:%02d:%02d", hours1, minutes1, seconds1);

            // Progress is the whole-second position, so the thumb moves at most once per tick.
            seekbar1.setProgress(finalTime);
            handler.postDelayed(run, 1000);
        }
    }

    /**
     * Holds the last value passed to getTimeForTrackFormat.
     */
    static int temptime;

    /**
     * Formats milliseconds as h:m:ss, padding hours and minutes to two digits only when display is
     * true. Example: 3725000 ms with display gives 01:02:05, and without display gives 1:2:05.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display) {
        temptime = timeInMills;

        int hours = timeInMills / (1000 * 60 * 60);
        int minutes = timeInMills / (1000 * 60);
        // Minutes here is the total minute count, so seconds is the remainder below one minute,
        // and only minutes % 60 is printed.
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;

        String finalTimerString = ((display && hours < 10) ? "0" : "") + hours + ":"
                + ((display && minutes % 60 < 10) ? "0" : "") + (minutes % 60) + ":";

        if (seconds < 10) {
            finalTimerString = finalTimerString + "0" + seconds;
        } else {
            finalTimerString = finalTimerString + "" + seconds;
        }
        return finalTimerString;
    }

    /**
     * Turns the temp edges into a crop size and top-left offset for the current rotation, then
     * starts the FFmpeg run.
     */
    public class CompressTask extends AsyncTask<Void, Void, Void> {
        String inputFileName, outputformat;
        private int orientation;

        @Override
        public Void doInBackground(Void... voids) {
            int width = 0, height = 0;
            // At 90 the video's x axis follows the view's vertical axis, so X comes from the top
            // and bottom edges and Y from the left and right edges. Y is then flipped against
            // oVHeight so the offset is measured from the other side.
            if (rotationDegree == 90) {
                leftTopX = tempTop;
                leftTopY = tempLeft;
                rightTopX = tempTop;
                rightTopY = tempRight;
                leftBottomX = tempBottom;
                leftBottomY = tempLeft;
                rightBottomX = tempBottom;
                rightBottomY = tempRight;

                width = leftBottomX - leftTopX;
                height = rightTopY - leftTopY;

                Log.v("wat90", width + "");
                Log.v("hat90", height + "");

                // Example: oVHeight 1080, tempLeft 100 and height 300 give Y = 1080 - 400 = 680.
                leftTopY = oVHeight - (leftTopY + height);

            } else if (rotationDegree == 270) {
                leftTopX = tempTop;
                leftTopY = tempLeft;
                rightTopX = tempTop;
                rightTopY = tempRight;
                leftBottomX = tempBottom;
                leftBottomY = tempLeft;
                rightBottomX = tempBottom;
                rightBottomY = tempRight;

                width = leftBottomX - leftTopX;
                height = rightTopY - leftTopY;

                Log.v("wat270", width + "");
                Log.v("hat270", height + "");

                // At 270 the same axis swap is used, but X is flipped against oVWidth instead of
                // Y.
                leftTopX = oVWidth - (leftTopX + width);

            } else {
                leftTopX = tempLeft;
                leftTopY = tempTop;
                rightTopX = tempRight;
                rightTopY = tempTop;
                leftBottomX = tempLeft;
                leftBottomY = tempBottom;
                rightBottomX = tempRight;
                rightBottomY = tempBottom;

                // With no rotation the rectangle maps directly. Example: left 480, right 1440, top
                // 177 and bottom 900 give a 960x723 region at 480:177.
                width = rightTopX - leftTopX;
                height = leftBottomY - leftTopY;
            }

            inputFileName = path;
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!folder.exists()) {
                // mkdir creates only this last folder level under external storage.
                folder.mkdir();
            }
            String folderName = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            // The output is named from the day, month and time to the second, so two runs within
            // the same second get the same name.
            make(inputFileName, folderName + "/" + "Vid_" + new SimpleDateFormat("ddMM_HHmmss",
                            Locale.getDefault()).format(new Date()) + ".mp4",
                    width + "", height + "", leftTopX + "", leftTopY + "");
            // make only queues the command, so this returns before encoding ends; the dialog is
            // closed by make's callback, not by onPostExecute.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            outputformat = path.substring(path.lastIndexOf(".") + 1);
        }
    }

    public void make(String videoName, final String desVideoName,  String width, String height, String X, String Y) {
        String[] cmd;
        // Every argument is passed as its own array element, so the filter string needs no shell
        // quoting.
        if (bType == 1) {
            // Blurs only the cropped rectangle and overlays it back at the same X:Y, leaving the
            // rest of the frame sharp. "0:a?" maps the audio only when the video has any.
            cmd = new String[]{"-i", videoName, "-filter_complex",
                    "[0:v]crop=" + width + ":" + height + ":" + X + ":" + Y + ",boxblur=10[fg];[0:v][fg]overlay=" + X + ":" + Y + "[v]",
                    "-map", "[v]", "-map", "0:a?","-c:v", "libx264", "-c:a", "copy", "-movflags", "+faststart", desVideoName};
        } else {
            // Blurs the whole frame into bg, cuts the sharp rectangle into fg and lays fg back at
            // X:Y, so only the region stays sharp. The unlabeled filter output becomes the video
            // stream of the file, and "0:a?" adds audio only when there is any.
            cmd = new String[]{"-i", videoName, "-filter_complex", "[0:v]boxblur=10[bg];[0:v]crop=" + width + ":" + height + ":" + X + ":" + Y + "[fg];[bg][fg]overlay=" + X + ":" + Y,
                    "-map", "0:a?", "-c:v", "libx264", "-c:a", "copy", "-movflags", "+faststart", desVideoName};
        }

        // Video is re-encoded with libx264 while audio is copied unchanged, and +faststart moves
        // the index to the front of the MP4.
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // All three outcomes close the progress dialog, but only success tells the user;
                // cancel and failure are only logged.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Video Created Successfully", Toast.LENGTH_SHORT).show();
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    pdialog.dismiss();
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    pdialog.dismiss();
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Done also sets the flag, so after done this scaling is skipped on later focus changes.
        if (!bitmapScaled){
            Bitmap.createScaledBitmap(blankBitmap, videoView.getWidth(),
                    videoView.getHeight(), false);
            bitmapScaled=true;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once without stopping any FFmpeg run already started.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SeekUpdation reposts itself while videoView is non-null, which is always true here, so
        // removing run is what ends the loop.
        handler.removeCallbacks(run);
    }
}
