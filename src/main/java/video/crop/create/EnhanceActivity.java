/*
 * Reads the clip path from Help.mVideoPath into path and shows its first frame with Glide. A tap
 * on Done passes path to EnhanceVideo, which builds a timestamped output name and starts ffmpeg
 * asynchronously. The ffmpeg callback dismisses the progress dialog whatever the result. On
 * success it hands the file to Next, which has it scanned and opens VideoPlayer in place of this
 * screen.
 */
package video.crop.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the first frame of the clip at Help.mVideoPath. Done writes a copy with more contrast,
 * saturation and sharpness and opens it in VideoPlayer.
 */
public class EnhanceActivity extends Activity {
    ImageView back, done, videoThumb;
    TextView title;
    String path;
    ProgressDialog progressforvideo;
    Activity mContext;

    /**
     * Shared by the back and done buttons, so a tap on either blocks both for one second.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance);

        // The dialog cannot be cancelled, so it stays up until the ffmpeg callback dismisses it.
        progressforvideo = new ProgressDialog(EnhanceActivity.this);
        progressforvideo.setMessage("Making Video...");
        progressforvideo.setCancelable(false);

        mContext = this;
        Help.setFullScreen(this);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        videoThumb = findViewById(R.id.videoThumb);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap at 5000 ms of elapsed time stores 5000. A tap at 5600 is dropped
                // because 600 < 1000, while a tap at 6000 goes through.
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
                // path is read when Done is tapped, not when the listener is attached, so it
                // already holds the value assigned further down in onCreate.
                EnhanceVideo(path);
            }
        });

        path = Help.mVideoPath;

        Glide.with(mContext).asBitmap().load(path).into(videoThumb);

        Help.setSize(back, 90, 90, false);
        Help.setSize(done, 90, 90, false);
        // Sizes scale with the screen width. On a 720-pixel-wide screen the thumbnail becomes
        // 720*980/1080 = 653 pixels square and each button 60.
        Help.setSize(videoThumb, 980, 980, false);
    }

    public void EnhanceVideo(String videoPath) {
        // mkdirs returns false when the folder already exists, and that result is not checked.
        File file = new File(Help.getFolderPath(mContext));
        file.mkdirs();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String formattedDate = df.format(c.getTime());

        // The name only has one-second resolution. Two runs in the same second get the same name,
        // and "-y" makes ffmpeg overwrite the earlier file.
        final String outputPath = file.getAbsolutePath() + "/Enhance_" + formattedDate + ".mp4";

        // eq raises contrast and saturation, unsharp sharpens with a 5x5 luma matrix. The sound
        // is copied as it is.
        String[] complexCommand = {"-y", "-i", videoPath, "-vf", "eq=contrast=1.1:saturation=1.3,unsharp=5:5:0.8",
                "-vcodec", "mpeg4", "-b:v", "2097152", "-c:a", "copy", outputPath};

        progressforvideo.show();
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                Log.d("TAG", "apply:Call  " + returnCode);
                progressforvideo.dismiss();
                // A cancelled run ends with no toast. Any other non-success code shows "Saved
                // Failed".
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Next(outputPath);
                } else if (returnCode != Config.RETURN_CODE_CANCEL) {
                    Help.Toast(mContext, "Saved Failed");
                }
            }
        });
    }

    void Next(String videoPath) {
        // Asks the media scanner to index the new file so galleries can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(videoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);

        // VideoPlayer gets the path under "song", the int 0 under "way", and the string "1" under
        // "isfrommain".
        Intent intent = new Intent(EnhanceActivity.this, VideoPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putString("song", videoPath);
        bundle.putInt("way", 0);
        intent.putExtra("isfrommain", "1");
        intent.putExtras(bundle);
        startActivity(intent);

        // Finishing here takes this screen off the back stack, so Back in the player does not
        // return to the pre-enhance view.
        finish();
    }
}
