/*
 * Cuts one video, whose path comes from Help.mVideoPath. A VideoView plays the clip while a
 * VideoSliceSeekBar picks the start and end in milliseconds. onPrepared sizes both seek bars to
 * the clip's duration. While playing, a 10 ms handler loop in seekUpdation moves the progress bar
 * and pauses at the right thumb. Tapping done shows a progress dialog through TestAsync, which
 * hands the selection to TrimVideo. FFmpeg cuts that range into a timestamped MP4, and its
 * callback either opens VideoPlayer through Next or closes the dialog with an error toast.
 */
package video.crop.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import video.crop.create.view.TimeLineView;

public class TrimActivity extends Activity {
    TimeLineView timeLineView;
    ImageView play_pause, videoThumb,back,done;
    VideoView videoView;
    TextView start_time, end_time,right_pointer,left_pointer,title,txt_title;
    SeekBar player_seek;
    VideoSliceSeekBar seek_bar;
    String path;
    RelativeLayout center_lay,play_lay;
    ProgressDialog progressforvideo;
    Activity mContext;

    /**
     * Shared by the back and done buttons, so an accepted tap on either one blocks both for a
     * second.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);

        // Non-cancelable, so the user cannot dismiss it while FFmpeg runs. It is shown in
        // TestAsync.onPreExecute and dismissed on each FFmpeg outcome.
        progressforvideo = new ProgressDialog(TrimActivity.this);
        progressforvideo.setMessage("Making Video...");
        progressforvideo.setCancelable(false);

        mContext = this;
        Help.setFullScreen(this);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the last accepted one. elapsedRealtime is used
                // because it does not jump when the wall clock is changed.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                // Calls the activity's own onPause, which shows the thumbnail and stops playback
                // before the cut starts.
                onPause();
                TestAsync testAsync = new TestAsync();
                testAsync.execute();
            }
        });

        // path must be set before init and setClick, because both of them load it.
        path = Help.mVideoPath;

        // init must run before setClick and setLay, which use the views it finds.
        init();
        setClick();
        setLay();
    }

    private void setLay() {

        title.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        start_time.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        end_time.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        right_pointer.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        left_pointer.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        Help.setSize(back,90,90,false);
        Help.setSize(done,90,90,false);

        Help.setSize(center_lay,980,980,false);
        Help.setMargin(center_lay,0,50,0,50,false);
        Help.setSize(play_pause,90,90,false);

        Help.setSize(play_lay,988,170,false);

    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        left_pointer = findViewById(R.id.left_pointer);
        right_pointer = findViewById(R.id.right_pointer);
        seek_bar = findViewById(R.id.seek_bar);
        timeLineView = findViewById(R.id.timeLineView);
        play_pause = findViewById(R.id.play_pause);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        player_seek = findViewById(R.id.player_seek);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);

        // The thumbnail load also tests whether the file is readable: if Glide cannot decode the
        // path, the screen closes. Returning false leaves Glide's default handling in place, so on
        // success the bitmap still lands in videoThumb.
        Glide.with(mContext).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Help.Toast(mContext,"Fail to Load");
                onBackPressed();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                // The timeline strip is built only after the thumbnail has shown that the file
                // loads.
                timeLineView.setVideo(Uri.parse(path));

                return false;
            }
        }).into(videoThumb);
    }

    void setClick() {
        videoView.setVideoPath(path);



        // Every length here is in milliseconds from getDuration. Both seek bars share that scale,
        // so thumb values can be passed straight to seekTo.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                right_pointer.setText(duration(mediaPlayer.getDuration()));
                end_time.setText(Help.getDuration(mediaPlayer.getDuration()));

                seek_bar.setMaxValue(mediaPlayer.getDuration());

                player_seek.setMax(mediaPlayer.getDuration());


                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mediaPlayer.getDuration());
                // A minimum gap of 0 lets the two thumbs meet.
                seek_bar.setProgressMinDiff(0);

                // A zero duration means the player could not read a length. The bars have already
                // been set by this point, but the screen closes.
                if (mediaPlayer.getDuration() == 0) {
                    Help.Toast(mContext,"Video Not Supported");
                    onBackPressed();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false marks the error as not handled, which leaves VideoView's default
                // response in place.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                play_pause.setImageResource(R.drawable.vidplay);

            }
        });

        seek_bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Any thumb drag hides the still frame, previews the left edge and keeps
                // player_seek in step with it.
                videoThumb.setVisibility(View.GONE);
                videoView.seekTo(leftThumb);
                player_seek.setProgress(leftThumb);
                start_time.setText(Help.getDuration(leftThumb));
                // The pointer labels use duration() for HH:mm:ss.SSS, while start_time and
                // end_time use Help.getDuration.
                right_pointer.setText(duration(rightThumb));
                left_pointer.setText(duration(leftThumb));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Play always restarts from the left thumb, not from the point where playback was
                // paused.
                if (videoView.isPlaying()) {

                    stopplay();

                } else {

                    int leftProgress = seek_bar.getLeftProgress();

                    videoView.seekTo(leftProgress);

                    // The polling loop starts before start(), so its first pass sees the position
                    // just sought to.
                    seekUpdation();

                    videoThumb.setVisibility(View.GONE);
                    videoView.start();

                    play_pause.setImageResource(R.drawable.vidpause);

                }


            }
        });

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags trigger a seek. The setProgress calls in seekUpdation and in the
                // slice listener therefore do not feed back into seekTo.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The thumbnail covers the paused VideoView.
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {

        // Stops playback and releases the player before the activity finishes.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        finish();
        super.onBackPressed();
    }

    //handler to change seekBarTimeLine position
    Handler seekHandler = new Handler();
    /**
     * Re-enters seekUpdation. Each pass posts this runnable again, so the loop lasts until
     * stopplay clears the handler.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    public void seekUpdation() {

        // While the position is below the right thumb, this updates the label and the bar and
        // reschedules itself 10 ms later. Once the position reaches the right thumb, it pauses, so
        // playback ends at the end of the selection.
        if (videoView.getCurrentPosition() < seek_bar.getRightProgress()) {

            player_seek.setMax(videoView.getDuration());
            String timeStr = Help.getDuration(videoView.getCurrentPosition());
            start_time.setText(timeStr);
            player_seek.setProgress(videoView.getCurrentPosition());
            seekHandler.postDelayed(run, 10);
        } else {

            stopplay();
        }
    }

    void stopplay() {
        // A null token removes every pending run, which ends the seekUpdation loop.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.vidplay);
        seek_bar.removeVideoStatusThumb();
    }

    /**
     * Formats milliseconds as HH:mm:ss.SSS by treating them as an instant after the epoch in UTC,
     * so no zone offset is added; 75500 gives 00:01:15.500. HH rolls over, so 24 hours or more
     * wraps back to 00.
     */
    String duration(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    public void TrimVideo(final String videoPath) {
        // Output goes to Help.getFolderPath, with a file name built from the current time to the
        // second.
        File file = new File(Help.getFolderPath(mContext));
        file.mkdirs();


        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String formattedDate = df.format(c.getTime());

        final String outputPath = file.getAbsolutePath() + "/Trim_"+formattedDate+".mp4";



        File oldfile = new File(outputPath);
        // If a file from the same second exists, it is removed. The -y flag in the command would
        // also overwrite it.
        if (oldfile.exists()) oldfile.delete();


        // Example: thumbs at 5000 and 12000 give start 00:00:05.000 and length 00:00:07.000, which
        // FFmpeg reads as -ss and -t.
        String start = duration(seek_bar.getLeftProgress());
        String length = duration(seek_bar.getRightProgress() - seek_bar.getLeftProgress());

        // Because -ss comes before -i, FFmpeg seeks the input before decoding. The video is
        // re-encoded with mpeg4, and the audio is set to two channels at 22050 Hz.
        final String[] complexCommand = {"-ss", start, "-y", "-i", videoPath, "-t", length, "-vcodec","mpeg4","-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050","-preset","ultrafast",outputPath};

        Help.showLog("Start CUT");

        // executeAsync returns at once, and the result arrives later in apply with a returnCode.
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                Log.d("TAG", "apply:Call  "+returnCode);

                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");

                    // On success, Next dismisses the dialog after starting the player.
                    Next(outputPath);
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressforvideo.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    Help.showLog("ERROR");
                    // The toast and the dismiss are posted to the UI thread through runOnUiThread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Help.Toast(mContext,"Saved Failed");
                            progressforvideo.dismiss();
                        }
                    });
                }
            }
        });
    }

    void Next(String videoPath) {
        // The broadcast asks the media scanner to index the new file so that gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(videoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);


        Intent intent = new Intent(TrimActivity.this, VideoPlayer.class);
        Bundle bundle = new Bundle();
        // Passes the trimmed file's path under "song", together with the "way" and "isfrommain"
        // flags.
        bundle.putString("song", videoPath);
        bundle.putInt("way", 0);
        intent.putExtra("isfrommain", "1");
        intent.putExtras(bundle);
        startActivity(intent);

        progressforvideo.dismiss();
        // finish removes the trim screen, so pressing back in the player does not return here.
        finish();


    }

    /**
     * Shows the progress dialog on the UI thread in onPreExecute, then calls TrimVideo from
     * doInBackground. Its result string is only logged.
     */
    class TestAsync extends AsyncTask<Void,Integer,String> {
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressforvideo.show();
            Log.d(TAG + " PreExceute","On pre Exceute......");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG + " DoINBackGround", "On doInBackground...");

        // Uses non-short-circuit &, so both sides are evaluated. The trim runs only when the
        // selection differs from the whole clip; otherwise no callback follows, so the dialog is
        // closed here (dismiss may be called from any thread).
        boolean wholeClip = seek_bar.getLeftProgress() == 0 & seek_bar.getRightProgress() == seek_bar.getMax();

        if (!wholeClip) {
            TrimVideo(path);
        } else {
            progressforvideo.dismiss();
        }
            // Returns while FFmpeg may still be running, so onPostExecute does not mark the end of
            // the cut.
            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG + " onPostExecute","" + result);
        }
    }
}
