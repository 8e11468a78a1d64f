/*
 * Shows a full-screen wait screen and starts CompressTask as soon as it is created. CompressTask's
 * constructor builds a non-cancelable ProgressDialog, builds a timestamped MP4 path under
 * Pictures/folder_name on external storage, and creates that folder. Its background and post steps
 * do no work. The other methods are standalone helpers: a millisecond formatter, checks on a child
 * Process, the path of an ffmpeg binary in app storage, a consent flag kept in shared preferences,
 * and a network check.
 */
package video.crop.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.itangqi.waveloadingview.WaveLoadingView;

import pl.droidsonroids.gif.GifImageView;

public class TrimProgress extends Activity {


    public static File f1;
    Activity mContext;
    WaveLoadingView mWaveLoadingView;
    GifImageView save_gif;
    TextView progress_txt,txt_pw;
    int last = 0;
    String fileName;
    /**
     * Matches text such as time=00:01:15.50, where "time=" is followed by two-digit hour, minute
     * and second fields and two more digits.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    long start;
    String cmd;
    long end;
    boolean isFlagNotification = false;
    String TAG = "ProgressActivity";
    ProgressDialog progress;

    File fileFolder;


    String outputfile, outputName;


    int leftTopX, leftTopY, rightTopX, rightTopY, leftBottomX, leftBottomY, rightBottomX, rightBottomY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_progress);

        mContext = this;

        progress_txt = findViewById(R.id.progress_txt);
        txt_pw = findViewById(R.id.txt_pw);
        save_gif = findViewById(R.id.save_gif);

        // The task's constructor runs here on the UI thread, before the views below are sized.
        new CompressTask().execute();

        Help.setSize(save_gif,300,300,false);
        Help.setMargin(save_gif,0,0,0,0,false);

        progress_txt.setTypeface(Typeface.createFromAsset(getAssets(),"arial.ttf"));
        txt_pw.setTypeface(Typeface.createFromAsset(getAssets(),"arial.ttf"));


    }

    /**
     * Same conversion as TrimActivity.duration: 75500 ms gives 00:01:15.500, formatted in UTC.
     */
    String duration(long time) {

        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    public void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so a throw
     * means not finished. A null process counts as finished.
     */
    public boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Builds the path only; nothing here checks that the file exists.
     */
    public String getFFmpeg(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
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
        super.onBackPressed();
    }

    void setPref() {
        // Writes the flag that isConsentDone reads to the private "consentpreff" file. apply saves
        // it in the background.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Returns false until setPref has run.
        return preferences.getBoolean("isDone", false);
    }

    String[] command2;
    String outPutPath;
    boolean homePressed = false;

    private class CompressTask extends AsyncTask<Void, Void, Void> {

        String  inputFileName;

        /**
         * Runs on the thread that creates the task, here the UI thread inside onCreate. The dialog
         * is stored in the activity field progress but is not shown here.
         */
        public CompressTask() {

            progress = new ProgressDialog(TrimProgress.this);
            progress.setMessage("Please Wait");
            progress.setCancelable(false);


            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            String formattedDate = df.format(c.getTime());


            // The second-resolution timestamp gives each run a new file name.
            outputfile = Environment.getExternalStorageDirectory().getPath() + "/Pictures/" + getResources().getString(R.string.folder_name) + "/video_" + formattedDate + ".mp4";
            fileFolder = new File(Environment.getExternalStorageDirectory().getPath() +
                    "/Pictures/" + getResources().getString(R.string.folder_name));


            Log.d("TAG", "CompressTask: CallCompress "+ fileFolder.exists() + " :: " +fileFolder.getAbsolutePath());
            // mkdirs also creates any missing parent directories.
            if (!fileFolder.exists())
                fileFolder.mkdirs();

            new File(outputfile);


        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);

        }

        @Override
        protected Void doInBackground(Void... unused) {


            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or when it is present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
