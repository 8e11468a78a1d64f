/*
 * Crops a time range of a video with mobile-ffmpeg and shows the result once it is saved. onCreate
 * starts CompressTask. Its constructor runs first and sets up the dialog, a timestamped output
 * path and the output folder. Its background step reads the crop edges, the start time and the
 * duration from CropVideo's static fields and passes them to make(), which starts an asynchronous
 * FFmpeg run. The success callback registers the file with the media scanner. It then either posts
 * a notification or opens VideoPlayerEU directly, and finishes the activity. The fields progress,
 * outputfile and id are shared between the task and the callbacks, and onBackPressed uses id to
 * cancel the run.
 */
package video.crop.create;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.itangqi.waveloadingview.WaveLoadingView;

import pl.droidsonroids.gif.GifImageView;

import video.extra.util.FileUtils;

/**
 * Holds the crop geometry, the time range and the FFmpeg execution id. These are filled by
 * CompressTask and read by the FFmpeg callbacks.
 */
public class ProgressActivity extends Activity {
    File fileFolder;
    /**
     * Corner coordinates of the crop rectangle. Each corner pairs one of CropVideo's left or right
     * edges with its top or bottom edge.
     */
    int leftTopX;
    int rightTopX;
    int leftTopY;
    int rightTopY;
    int leftBottomX;
    int rightBottomX;
    int leftBottomY;
    int rightBottomY;
    /**
     * Start time and duration in whole seconds, parsed from the same strings that are passed to
     * FFmpeg.
     */
    long start;
    long end;
    /**
     * Last computed progress percentage. durationToProgress returns it for log lines that carry no
     * time stamp.
     */
    int last = 0;
    String cmd;
    ProgressDialog progress;
    /**
     * Matches "time=" followed by two-digit hours, minutes and seconds and two trailing digits, as
     * found in FFmpeg log lines.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    String fileName;
    /**
     * Same object as this. Used for toasts and for posting work with runOnUiThread.
     */
    Activity mContext;
    String outPutPath;
    /**
     * Execution id returned by FFmpeg.executeAsync. Whichever exec method ran last overwrites it,
     * and onBackPressed passes it to FFmpeg.cancel.
     */
    long id;
    String outputName;
    WaveLoadingView mWaveLoadingView;
    TextView progress_txt;
    GifImageView save_gif;
    TextView txt_pw;
    /**
     * Chooses how success is reported: a notification when true, otherwise VideoPlayerEU is
     * started directly.
     */
    boolean isFlagNotification = false;
    String TAG = "ProgressActivity";
    /**
     * Timestamped .mp4 path set in the CompressTask constructor. The success callbacks derive the
     * MIME type and outputVideoFile from it.
     */
    String outputfile;
    private String outputformat;
    String[] command2;
    /**
     * Static, so the last successful output stays reachable after this activity finishes.
     */
    public static File outputVideoFile;
    boolean homePressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_progress);

        mContext = this;

        progress_txt = findViewById(R.id.progress_txt);
        txt_pw = findViewById(R.id.txt_pw);
        save_gif = findViewById(R.id.save_gif);

        // The CompressTask constructor runs here on the UI thread, so progress and outputfile
        // exist before doInBackground or any callback reads them.
        new CompressTask().execute();

        Help.setSize(save_gif, 300, 300, false);
        Help.setMargin(save_gif, 0, 0, 0, 0, false);

        progress_txt.setTypeface(Typeface.createFromAsset(ProgressActivity.this.getAssets(), "arial.ttf"));
        txt_pw.setTypeface(Typeface.createFromAsset(ProgressActivity.this.getAssets(), "arial.ttf"));
    }


    /**
     * Turns an FFmpeg log line into a percentage of the clip length. When the line has several
     * time stamps, the last one wins. Example: "time=00:01:30.00" with a duration of 180000 gives
     * all = 180, totalSecond = 90 and progress 50.
     */
    private int durationToProgress(String msg) {
        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(msg);
        if (!TextUtils.isEmpty(msg) && msg.contains("time=")) {
            // getDuration() is divided by 1000, the same way CompressTask turns it into the
            // seconds passed to -t. A duration under 1000 makes all 0; the float division then
            // gives Infinity, which the int cast turns into Integer.MAX_VALUE.
            int all = CropVideo.videoPlayerState.getDuration() / 1000;
            int progress = 0;
            while (matcher.find()) {
                String group = matcher.group();
                int start = group.lastIndexOf('=');
                group = group.substring(start + 1);
                String[] hourMinuteSecond = group.split(":");
                // Hours times 3600, plus minutes times 60, plus fractional seconds. Example:
                // "00:01:30.50" gives 90.5.
                float totalSecond = Float.valueOf(hourMinuteSecond[0]) * 60 * 60 + Float.valueOf(hourMinuteSecond[1]) * 60 + Float.valueOf(hourMinuteSecond[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // The int cast truncates, so 49.9 percent is reported as 49.
                progress = (int) ((totalSecond * 100) / all);
            }
            last = progress;
            return progress;
        } else {
            Log.e("time", "not contain time " + msg);
        }
        return last;
    }


    /**
     * Builds FFmpeg arguments from string values. Start and duration are in seconds, and width,
     * height, x and y are in pixels. Example: start "5", duration "10", width 400, height 300, x
     * 40, y 60 give the filter "crop=w=400:h=300:x=40:y=60".
     */
    void make(String start, String duration, String video, String output, String width, String height, String x, String y) {
        // Arguments are joined with '&' so that split("&") on the next line turns them back into
        // an array.
        cmd = "-y&-ss&" + start + "&-t&" + duration + "&-i&" + video + "&-strict&experimental&-vf&crop=w=" + width + ":h=" + height + ":x=" + x + ":y=" + y + "&-r&15&-ab&128k&-vcodec&mpeg4&-acodec&copy&-b:v&2500k&-sample_fmt&s16&-ss&0&-t&" + duration + "&" + output;

        String[] command = cmd.split("&");

        command2 = new String[]{"-i", video, "-ss", start, "-to", duration, "-r", "25", "copy", "-preset", "ultrafast", output};
        Log.d(TAG, "make:Output " + output);
        // This is the array actually executed. -y overwrites an existing output. -ss and -t before
        // -i select the input range. The crop filter and -r 15 shape the video, and the second
        // "-ss 0 -t duration" limits the output to the same length.
        execFFmpegBinary(new String[]{"-y", "-ss", start, "-t", duration, "-i", video, "-strict", "experimental", "-vf", "crop=w=" + width + ":h=" + height + ":x=" + x + ":y=" + y, "-r", "15", "-ss", "0", "-t", duration, "-preset", "ultrafast", output});
    }

    public void destroyProcess(Process process) {
        // A null process is ignored.
        if (process != null) {
            process.destroy();
        }
    }

    public boolean isProcessCompleted(Process process) {
        // A null process is reported as completed.
        if (process == null) {
            return true;
        }
        try {
            // exitValue() throws while the process is still running
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }


    public String getFFmpeg(Context context) {
        // Path "<app files dir>/ffmpeg"; the method only builds the string.
        return context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
    }

    /**
     * Starts the command asynchronously and keeps its id for cancellation. The callback then
     * branches on the return code.
     */
    private void execFFmpegBinary(final String[] command) {
        id = FFmpeg.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                // Success path: dismiss the dialog, derive the MIME type, register the file with
                // the media scanner, then notify or open the player, and finally finish.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    progress.dismiss();

                    // The MIME type from the text after the last dot, e.g. "video/mp4" for
                    // ".../video_01_02_2024_10_00_00.mp4". It is handed to scanFile as its type
                    // argument.
                    outputformat = "video/" + outputfile.substring(outputfile.lastIndexOf(".") + 1);
                    outputVideoFile = new File(outputfile);

                    Log.d("TAG", "apply:File1 " + outputVideoFile + " : " + outputformat + " :: " + Uri.fromFile(outputVideoFile));
                    // scanFile gets the file's MIME type so the media store can index it. The
                    // broadcast that follows asks the scanner to scan the same file URI again.
                    MediaScannerConnection.scanFile(ProgressActivity.this, new String[]{outputVideoFile.getAbsolutePath()}, new String[]{outputformat}, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputVideoFile)));

                    if (isFlagNotification) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Notification channels are required from Android O onward. Creating a
                        // channel with an existing id again does not add a second channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannel(channel);
                        }

                        Intent resultIntent = new Intent(ProgressActivity.this, VideoPlayerEU.class);
                        resultIntent.putExtra("song", outputVideoFile.getAbsolutePath());
                        resultIntent.putExtra("way", 1);
                        // NEW_TASK together with CLEAR_TOP reuses an existing VideoPlayerEU in
                        // that task and clears the activities above it.
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ProgressActivity.this, "channel-01").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Cropped video is ready").setContentText("Tap to see your Created Video");

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ProgressActivity.this);
                        stackBuilder.addNextIntent(resultIntent);
                        // With request code 0 and FLAG_UPDATE_CURRENT, a later success updates the
                        // extras of the same pending intent instead of creating a new one.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);

                        // The fixed id 1 makes each new success replace the previous notification.
                        notificationManager.notify(1, builder.build());
                    } else {
                        Intent resultIntent = new Intent(ProgressActivity.this, VideoPlayerEU.class);
                        resultIntent.putExtra("song", outputVideoFile.getAbsolutePath());
                        resultIntent.putExtra("way", 1);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(resultIntent);
                    }

                    // Runs after either branch, so the activity closes whether a notification was
                    // posted or the player was started.
                    finish();

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    // The toast and the dialog dismissal are posted to the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Saved Failed", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same success and cancel handling as execFFmpegBinary. On failure it also shows a toast with
     * the raw return code before the posted "Saved Failed" toast.
     */
    private void execFFmpegBinarySecond(final String[] command) {
        id = FFmpeg.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    progress.dismiss();

                    outputformat = "video/" + outputfile.substring(outputfile.lastIndexOf(".") + 1);
                    outputVideoFile = new File(outputfile);

                    Log.d("TAG", "apply:File1 " + outputVideoFile + " : " + outputformat + " :: " + Uri.fromFile(outputVideoFile));
                    MediaScannerConnection.scanFile(ProgressActivity.this, new String[]{outputVideoFile.getAbsolutePath()}, new String[]{outputformat}, null);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputVideoFile)));

                    if (isFlagNotification) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannel(channel);
                        }

                        Intent resultIntent = new Intent(ProgressActivity.this, VideoPlayerEU.class);
                        resultIntent.putExtra("song", outputVideoFile.getAbsolutePath());
                        resultIntent.putExtra("way", 1);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ProgressActivity.this, "channel-01").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Cropped video is ready").setContentText("Tap to see your Created Video");

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ProgressActivity.this);
                        stackBuilder.addNextIntent(resultIntent);
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);

                        notificationManager.notify(1, builder.build());
                    } else {
                        Intent resultIntent = new Intent(ProgressActivity.this, VideoPlayerEU.class);
                        resultIntent.putExtra("song", outputVideoFile.getAbsolutePath());
                        resultIntent.putExtra("way", 1);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(resultIntent);
                    }

                    finish();

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Toast.makeText(mContext, "Error- " + returnCode, Toast.LENGTH_SHORT).show();
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Saved Failed", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the running FFmpeg execution is then cancelled by its
        // stored id.
        super.onBackPressed();

        FFmpeg.cancel(id);
    }

    void setPref() {
        // Stores the flag "isDone" in the private preferences file "consentpreff".
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences shared = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Returns false until setPref has stored the flag.
        return shared.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A device with no active network returns null here, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Prepares the output location in its constructor, on the thread that creates it.
     * doInBackground collects the crop and time parameters and starts FFmpeg. The onProgressUpdate
     * and onPostExecute overrides are empty, so completion is handled only by the FFmpeg
     * callbacks.
     */
    private class CompressTask extends AsyncTask<Void, Void, Void> {
        String inputFileName;

        public CompressTask() {
            progress = new ProgressDialog(ProgressActivity.this);
            progress.setMessage("Please Wait");
            progress.setCancelable(false);

            Calendar calendar = Calendar.getInstance();
            // The stamp has one-second resolution. Two tasks started in the same second get the
            // same path, and -y then overwrites the earlier file.
            SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            String stringDateTime = formatter.format(calendar.getTime());

            // Resolves to <external storage>/Pictures/<folder_name>/video_<stamp>.mp4 inside the
            // folder created below.
            outputfile = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.folder_name) + "/video_" + stringDateTime + ".mp4";

            fileFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.folder_name));

            Log.d("TAG", "CompressTask: CallCompress " + fileFolder.exists() + " :: " + fileFolder.getAbsolutePath());
            if (!fileFolder.exists()) {
                // mkdirs also creates any missing parent directories.
                fileFolder.mkdirs();
            }

            File file = new File(outputfile);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // CropVideo exposes only left, top, right and bottom edges, so each corner combines
            // two of them.
            leftTopX = CropVideo.cropLeft;
            leftTopY = CropVideo.cropTop;
            rightTopX = CropVideo.cropRight;
            rightTopY = CropVideo.cropTop;
            leftBottomX = CropVideo.cropLeft;
            leftBottomY = CropVideo.cropBottom;
            rightBottomX = CropVideo.cropRight;
            rightBottomY = CropVideo.cropBottom;

            // Example: left 40 and right 440 give width 400, and top 60 and bottom 360 give height
            // 300.
            int width = rightTopX - leftTopX;
            int height = leftBottomY - leftTopY;

            // Integer division drops the fraction, so a start of 2500 becomes "2".
            String rangeStart = String.valueOf((CropVideo.videoPlayerState.getStart() / 1000));
            String rangeEnd = String.valueOf((CropVideo.videoPlayerState.getDuration() / 1000));
            inputFileName = CropVideo.videopath;

            try {

                // The extension checks call FileUtils.getTargetFileName. Any exception from this
                // block, including one caused by a null path, is swallowed and execution goes on
                // to the next block.
                if (inputFileName.contains(".3gp") || inputFileName.contains(".3GP")) {
                    FileUtils.getTargetFileName(inputFileName.replace(".3gp", ".mp4"));
                } else if (inputFileName.contains(".flv") || inputFileName.contains(".FLv")) {
                    FileUtils.getTargetFileName(inputFileName.replace(".flv", ".mp4"));
                } else if (inputFileName.contains(".mov") || inputFileName.contains(".MOV")) {
                    FileUtils.getTargetFileName(inputFileName.replace(".mov", ".mp4"));
                } else if (inputFileName.contains(".wmv") || inputFileName.contains(".WMV")) {

                }

            } catch (Exception ignored) {

            }

            try {
                // Both strings come from String.valueOf of ints, so these parses succeed for them.
                start = Long.parseLong(rangeStart);
                end = Long.parseLong(rangeEnd);
                fileName = inputFileName;

                outputName = outputfile;

                // The crop offset is the top-left corner. Width, height and the coordinates are
                // passed as decimal strings.
                make(rangeStart, rangeEnd, inputFileName, outputfile, width + "", height + "", leftTopX + "", leftTopY + "");

            } catch (Exception e) {
                File file = new File(outputfile);
                Log.d(TAG, "doInBackground:Exception " + e.getMessage());
                if (file.exists()) {
                    file.delete();
                }
                finish();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

}
