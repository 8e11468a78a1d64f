/*
 * Shows a video's first frame over a blurred copy inside a box sized to a chosen aspect ratio,
 * then has FFmpeg render the whole video the same way and opens the result in VideoPlayer. The
 * Glide load in init fills both the sharp preview and the blurred background. Ratio buttons and
 * the custom dialog go through setSize and ResizeView, which commit ratioX and ratioY only when
 * the fitted box is large enough. The done button runs TestAsync, which calls BlurVideo; on an
 * FFmpeg failure BlurVideo runs once more with a second filter layout before giving up.
 */
package video.crop.create;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import video.crop.create.view.FastBlur;

public class NoCropActivity extends AppCompatActivity {

    /**
     * Kept as the activity itself so the Glide listener, FFmpeg callback and dialogs can toast,
     * broadcast and post to the UI thread.
     */
    Activity mContext;


    ImageView back, done;
    TextView title, txt_blur, txt_radius;

    HorizontalScrollView hsv;
    RelativeLayout main, inner_lay;


    /**
     * r11, r169, r916, r189 and r918 apply 1:1, 16:9, 9:16, 18:9 and 9:18 in their click handlers;
     * blur_img holds the blurred background and img the sharp frame.
     */
    ImageView blur_img, img, custom, r11, r169, r916, r189, r918;

    /**
     * The committed aspect ratio, written only by ResizeView after its minimum-size check and
     * passed to BlurVideo as xx and yy.
     */
    int ratioX, ratioY;
    /**
     * Filled in onCreate from Help; BlurVideo checks myWH[0] on the first attempt and myWH[1] on
     * the retry to decide whether to scale the source.
     */
    int myWH[], fps;
    String path;
    SeekBar seek_blur;
    /**
     * Mutable copy of the loaded frame that every blur pass reads from, so each new radius starts
     * from the sharp image rather than an already blurred one.
     */
    Bitmap mBitmap;
    /**
     * Last values parsed in the custom dialog; if parsing throws, the field keeps what it held
     * before.
     */
    int x, y;
    /**
     * Makes ResizeView show the custom button as pressed; the preset handlers clear it and the
     * dialog's OK sets it before calling setSize.
     */
    boolean fromCustom;

    /**
     * Shared by back and done, so a tap on either blocks both for one second.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_crop);

        mContext = this;
        Help.setFullScreen(this);

        // Built once here and reused: TestAsync shows it, and it is dismissed in Next, on a
        // cancelled run, or when the retry also fails.
        progressforvideo = new ProgressDialog(NoCropActivity.this);
        progressforvideo.setMessage("Making Video...");
        progressforvideo.setCancelable(false);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                NoCropActivity.this.onBackPressed();
            }
        });

        done.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Each save starts with the first filter layout; only a failure inside BlurVideo moves
            // on to the retry layout.
            isRetry = false;

            new TestAsync().execute();

        });

        // Must be set before init, because init starts the Glide load from path.
        path = Help.mVideoPath;
        init();
        setClick();
        setLay();
        myWH = Help.getVideoResolution(path);
        fps = Help.getFrameRate(path);
        Help.showLog("" + ((myWH[2] / 1000) * fps));

    }

    private void init() {
        main = findViewById(R.id.main);
        inner_lay = findViewById(R.id.inner_lay);

        hsv = findViewById(R.id.hsv);
        blur_img = findViewById(R.id.blur_img);
        img = findViewById(R.id.img);
        custom = findViewById(R.id.custom);
        r11 = findViewById(R.id.r11);
        r169 = findViewById(R.id.r169);
        r916 = findViewById(R.id.r916);
        r189 = findViewById(R.id.r189);
        r918 = findViewById(R.id.r918);

        txt_blur = findViewById(R.id.txt_blur);
        txt_radius = findViewById(R.id.txt_radius);

        seek_blur = findViewById(R.id.seek_blur);

        // Caching is turned off, so the file is read fresh on every load.
        Glide.with(mContext).asBitmap().load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                try {
                    // On failure the file is handed to the media scanner before the toast, and the
                    // screen is left through onBackPressed.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(path));
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);
                    Help.Toast(mContext, "Fail to Load");
                    onBackPressed();
                } catch (Exception e1) {
                }
                // Returning false lets Glide go on with its own failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                // The copy is mutable and owned by this activity, apart from the bitmap Glide
                // places into img.
                mBitmap = bitmap.copy(bitmap.getConfig(), true);
                // The first preview uses radius 25, before the seek bar has been moved.
                new AsyncBlurImage(mBitmap, 25).execute();


                // The preview starts square, matching the 1:1 default set in ratioX and ratioY.
                Help.setSize(inner_lay, 1080, 1080, false);
                return false;
            }
        }).into(img);

        // Matches the square box set once the image is ready, so the dialog and a save before any
        // ratio tap both use 1:1.
        ratioX = 1;
        ratioY = 1;
    }

    private void setClick() {
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custom_dialog();
            }
        });

        r11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before setSize so ResizeView does not mark the custom button as pressed.
                fromCustom = false;
                setSize(1, 1);
                r11.setImageResource(R.drawable.squre_presed);
            }
        });

        r169.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCustom = false;
                setSize(16, 9);
                r169.setImageResource(R.drawable.sixteen_9_presed);
            }
        });

        r916.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCustom = false;
                setSize(9, 16);
                r916.setImageResource(R.drawable.nine_16_presed);
            }
        });

        r189.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCustom = false;
                setSize(18, 9);
                r189.setImageResource(R.drawable.eighteen_9_press);
            }
        });

        r918.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCustom = false;
                setSize(9, 18);
                r918.setImageResource(R.drawable.nine_18_press);
            }
        });

        seek_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the label changes while dragging; BlurVideo later reads this text as
                    // the sigma, so the saved blur follows the label.
                    txt_radius.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur is rebuilt once, on release, instead of on every progress step.
                new AsyncBlurImage(mBitmap, seekBar.getProgress()).execute();
            }
        });
    }

    /**
     * Resets all six ratio buttons to unpressed; ResizeView calls this before marking the chosen
     * one.
     */
    void unpressAll() {
        custom.setImageResource(R.drawable.custom_unpressed);
        r11.setImageResource(R.drawable.squre_unpresed);
        r169.setImageResource(R.drawable.sixteen_9_unpresed);
        r916.setImageResource(R.drawable.nine_16_unpresed);
        r189.setImageResource(R.drawable.eighteen_9_unpress);
        r918.setImageResource(R.drawable.nine_18_unpress);
    }

    /**
     * Turns a ratio into a 720-wide reference box, e.g. 16:9 gives 720 / 1.777 = 405 and 9:16
     * gives 720 / 0.5625 = 1280, then lets ResizeView fit that shape into main.
     */
    void setSize(int a, int b) {
        int ir;
        ir = (int) ((float) 720 / ((float) a / (float) b));
        ResizeView(main, inner_lay, 720, ir, a, b);
    }

    private void setLay() {
        title.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        txt_blur.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        Help.setSize(back, 90, 90, false);
        Help.setSize(done, 90, 90, false);

        Help.setSize(hsv, 1080, 200, false);

        Help.setSize(custom, 216, 200, false);
        Help.setSize(r11, 216, 200, false);
        Help.setSize(r169, 216, 200, false);
        Help.setSize(r916, 216, 200, false);
        Help.setSize(r189, 216, 200, false);
        Help.setSize(r918, 216, 200, false);
    }

    /**
     * Builds an FFmpeg filter that splits the video, scales and crops one copy to the xx:yy frame,
     * blurs it, and overlays the other copy in the centre, then runs it asynchronously into the
     * app folder.
     */
    void BlurVideo(String inputPath, int xx, int yy) {
        File dir = new File(Help.getFolderPath(mContext));
        dir.mkdirs();
        Calendar mCalendar = Calendar.getInstance();
        // Names have one-second precision, so two saves in the same second map to the same path;
        // an existing file there is deleted first.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String date = mSimpleDateFormat.format(mCalendar.getTime());

        final String opath = dir.getAbsolutePath() + "/No_Crop_" + date + ".mp4";
        File fdelete = new File(opath);
        if (fdelete.exists()) {
            fdelete.delete();
        }
        // The sigma comes from the label text rather than the seek bar, so it keeps whatever the
        // label last showed.
        String sigma = txt_radius.getText().toString();
        String cmd;
        // isRetry is set after a failed first attempt; the retry scales the source explicitly
        if (isRetry) {
            if (myWH[1] > 1280) {
                int w = inner_lay.getWidth();
                if (Help.width > 720) w = (w * 720) / Help.width;
                // The background is w wide and w*yy/xx high. For w = 1080, Help.width = 1080,
                // 16:9: w becomes 720, the copy is scaled to 405 high, cropped to 720 wide, and
                // the original is scaled to 720 wide on top.
                cmd = "split[original][copy];" + "[original]scale=" + w + ":-1[v];" + "[copy]scale=-1:" + "" + w + "*" + yy + "/" + xx + ",crop=w=ih*" + xx + "/" + yy + ",gblur=sigma=" + sigma + "[blurred];[blurred][v]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2";
            } else {
                // The copy is scaled to source-width*yy/xx high and cropped to ih*xx/yy wide, so
                // the background keeps the source width and the original is overlaid at its own
                // size.
                cmd = "split[original][copy];" + "[copy]scale=-1:" + "iw*" + yy + "/" + xx + ",crop=w=ih*" + xx + "/" + yy + ",gblur=sigma=" + sigma + "[blurred];[blurred][original]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2";
            }
        } else {
            // The first attempt fits the background to the original's height; the retry layout
            // fits it to the width.
            if (myWH[0] > 720) {
                int h = inner_lay.getHeight();
                if (Help.width > 720) h = (h * 720) / Help.width;
                // With h = 607, Help.width = 1080 and 16:9: h becomes 404, the copy is scaled to
                // 404*16/9 wide and cropped to height iw*9/16, and the original scaled to 404 high
                // sits in the middle.
                cmd = "split[original][copy];" + "[original]scale=-1:" + h + "[v];" + "[copy]scale=" + "" + h + "*" + xx + "/" + yy + ":-1,crop=h=iw*" + yy + "/" + xx + ",gblur=sigma=" + sigma + "[blurred];[blurred][v]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2";
            } else {
                // The copy is scaled to source-height*xx/yy wide and cropped to iw*yy/xx high, so
                // the background keeps the source height and the original is overlaid unscaled.
                cmd = "split[original][copy];" + "[copy]scale=ih*" + xx + "/" + yy + ":-1" + ",crop=h=iw*" + yy + "/" + xx + ",gblur=sigma=" + sigma + "[blurred];[blurred][original]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2";
            }
        }


        // Video is re-encoded with libx264 at the ultrafast preset while the audio stream is
        // copied unchanged.
        String[] command = {"-i", inputPath, "-vf", cmd, "-c:v", "libx264", "-c:a", "copy", "-preset", "ultrafast", opath};
        Help.showLog("Start Blur");

        // The callback runs when FFmpeg finishes, after TestAsync has already ended.
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    Help.showLog("Success Blur");
                    // On success Next runs straight from the callback, closing the dialog and
                    // finishing the activity.
                    Next(opath);
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                    progressforvideo.dismiss();
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    Help.showLog("ERROR");

                    // Retry and toast are posted to the UI thread, since the retry reads view
                    // sizes and label text.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Removes whatever the failed run left at its output path, before
                                // a retry in the same second can write to that same path.
                                new File(opath).delete();
                            } catch (Exception e) {
                            }

                            // Allows exactly one retry: the first failure sets isRetry and
                            // rebuilds the command, a second failure shows the toast and closes
                            // the dialog.
                            if (!isRetry) {
                                isRetry = true;
                                BlurVideo(inputPath, xx, yy);
                            } else {
                                Help.Toast(mContext, "Saved Failed");
                                progressforvideo.dismiss();
                            }
                        }
                    });


                }
            }
        });

    }

    /**
     * Registers the output with the media scanner, opens VideoPlayer on it, and finishes this
     * screen.
     */
    void Next(String opath) {

        MediaScannerConnection.scanFile(mContext, new String[]{opath}, new String[]{"video/*"}, null);

        Intent i = new Intent(NoCropActivity.this, VideoPlayer.class);
        Bundle b = new Bundle();
        b.putString("song", opath);
        // VideoPlayer gets the file under "song", 0 under "way" and the string "1" under
        // "isfrommain".
        b.putInt("way", 0);
        i.putExtra("isfrommain", "1");
        i.putExtras(b);
        startActivity(i);
        progressforvideo.dismiss();
        finish();
    }

    /**
     * Chooses the filter layout in BlurVideo; done resets it to false and a first failure sets it
     * to true.
     */
    boolean isRetry = false;

    /**
     * Fits a width:height box inside mainLay by shrinking one side of mainLay's current size. If
     * main is 1080x1200 and 16:9 gives 720x405, ir = 405*1080/720 = 607, which fits under 1200, so
     * the box is 1080x607; 720x1280 gives ir = 720*1200/1280 = 675, so the box is 675x1200.
     */
    void ResizeView(View mainLay, View box, int width, int height, int ratioX, int ratioY) {
        int iw = mainLay.getWidth();
        int ih = mainLay.getHeight();
        if (width >= height) {
            int ir = (height * iw) / width;
            // If the scaled height would exceed mainLay, height is capped instead and the width
            // shrinks in proportion; the portrait branch below mirrors this.
            if (ir > ih) {
                iw = (iw * ih) / ir;
            } else {
                ih = ir;
            }
        } else {
            int ir = (width * ih) / height;
            if (ir > iw) {
                ih = (ih * iw) / ir;
            } else {
                iw = ir;
            }
        }
        // If a side falls below Help.w(540), the ratio is rejected and ratioX, ratioY, the button
        // images and the layout are all left as they were.
        if (iw < Help.w(540)) {
            Help.Toast(mContext, "Please select another Ratio");
            return;
        } else if (ih < Help.w(540)) {
            Help.Toast(mContext, "Please select another Ratio");
            return;
        }

        // The ratio is stored only after the size check passes, so a rejected ratio never reaches
        // BlurVideo.
        this.ratioX = ratioX;
        this.ratioY = ratioY;

        unpressAll();
        if (fromCustom) {
            custom.setImageResource(R.drawable.custom_press);
        }
        // The new box is centred inside its parent at the fitted size.
        RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(iw, ih);
        relative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        box.setLayoutParams(relative);
    }

    /**
     * Dialog for a free ratio, pre-filled with the committed ratioX and ratioY; tapping the
     * backdrop or cancel closes it without changes.
     */
    void custom_dialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.pop_custom);
        RelativeLayout main = dialog.findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        Help.setSize(mainLay, 920, 690, false);

        final EditText ratio_x = dialog.findViewById(R.id.ratio_x);
        final EditText ratio_y = dialog.findViewById(R.id.ratio_y);
        ratio_x.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        ratio_y.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
        ratio_x.setSelectAllOnFocus(true);
        ratio_y.setSelectAllOnFocus(true);
        Help.setSize(ratio_x, 366, 148, false);
        Help.setSize(ratio_y, 366, 148, false);
        Help.setMargin(ratio_y, 50, 0, 0, 0, false);

        ImageView ok = dialog.findViewById(R.id.ok);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        Help.setSize(ok, 348, 114, false);
        Help.setSize(cancel, 348, 114, false);
        Help.setMargin(cancel, 50, 0, 0, 0, false);

        ratio_x.setText("" + ratioX);
        ratio_y.setText("" + ratioY);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ix = ratio_x.getText().toString();
                String iy = ratio_y.getText().toString();
                Log.i("zoomba", "onClick: " + ix + "  " + iy);
                // An empty X or Y shows a toast and keeps the dialog open; both must be non-empty
                // before setSize runs.
                if (ix.length() > 0) {
                    try {
                        x = Integer.parseInt(ix);
                    } catch (Exception ex) {
                    }
                    if (iy.length() > 0) {
                        try {
                            y = Integer.parseInt(iy);
                        } catch (Exception ex) {
                        }
                        // Set before setSize so ResizeView marks the custom button when it accepts
                        // the ratio; the dialog closes even if ResizeView rejects it.
                        fromCustom = true;
                        setSize(x, y);
                        dialog.dismiss();
                    } else {
                        Help.Toast(mContext, "Invalid Y Value");
                    }
                } else {
                    Help.Toast(mContext, "Invalid X Value");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ProgressDialog progressforvideo;

    @Override
    public void onBackPressed() {
        Utils.isFromScreen = 0;
        super.onBackPressed();
    }

    /**
     * Shows the progress dialog on the UI thread, then calls BlurVideo with the committed ratio
     * from a background thread.
     */
    class TestAsync extends AsyncTask<Void, Integer, String> {
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressforvideo.show();
            Log.d(TAG + " PreExceute", "On pre Exceute......");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d(TAG + " DoINBackGround", "On doInBackground...");

            // BlurVideo only builds the command and starts ffmpeg asynchronously, so this task
            // ends before encoding does. The progress dialog stays up until Next finishes the
            // activity, or the run is cancelled or its retry fails too.
            BlurVideo(path, ratioX, ratioY);
            return "You are at PostExecute";
        }

        protected void onProgressUpdate(Integer... a) {
            super.onProgressUpdate(a);
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + a[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d(TAG + " onPostExecute", "" + result);
        }
    }



    /**
     * Blurs a bitmap off the UI thread and puts the result into blur_img.
     */
    private class AsyncBlurImage extends AsyncTask<Void, Void, Bitmap> {
        Bitmap mBitmap;
        int mRadius;

        public AsyncBlurImage(Bitmap bitmap, int radius) {
            mBitmap = bitmap;

            // Radii under 1 become 1, so a seek bar at 0 still blurs with radius 1.
            if (radius < 1) {
                radius = 1;
            }
            mRadius = radius;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return FastBlur.blur(mBitmap, mRadius, false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the previous background in place.
            if (bitmap != null) {
                blur_img.setImageBitmap(bitmap);
            }
        }
    }

}
