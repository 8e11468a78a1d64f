/*
 * Lets the user pick a square crop area and a time range on a video, then passes both to the
 * export step. onCreate stores the path from the intent's videofilename extra in CropVideo's
 * static state, reads the video's width, height and rotation, and looks up a MediaStore Uri for
 * the file. prepareVideo plays that Uri and builds the RangePreview thumbnails. After layout, it
 * sizes the CropImageView to the video's aspect ratio. On the create button, setRealPosition
 * converts the cropper's edges to video pixels and the range labels to milliseconds and stores
 * them in CropVideo. ProgressActivity is then started, and this activity and CropVideo.mContext
 * finish.
 */
package video.crop.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import video.extra.util.ContentUtill;
import video.videocrop.cutter.RangePreview;

public class Insta extends Activity {
    private RangePreview mRangePreview;
    private Uri mVideoURI;
    private VideoView videoView;
    ImageView btn_back, btn_createvideo;
    private TextView toolbar_title;
    private TextView textName;
    Button btn_cut;
    CropImageView cropView;
    Bitmap bm;
    /**
     * Video size in pixels. The layout step may swap these to match the view's orientation, and
     * onPrepared fills them from the player when the metadata gave none.
     */
    int oVWidth, oVHeight;
    int rotationDegree;
    ImageView ivScreen;
    private TextView tvMin, tvMax;
    private TextView tvDuration;
    ImageButton imgbtn_reset;
    File videoFile;
    boolean focusedOnce = false;
    RelativeLayout imm;
    boolean ok = false;
    /**
     * Shared by the back and create buttons: a tap within 1000 ms of the last accepted tap on
     * either button is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insta);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
        btn_cut = findViewById(R.id.btn_cut);
        textName = findViewById(R.id.textfilename);
        toolbar_title = findViewById(R.id.toolbar_title);
        ivScreen = findViewById(R.id.ivScreen);
        ivScreen.setVisibility(View.GONE);

        cropView = findViewById(R.id.cropperView);
        cropView.setVisibility(View.VISIBLE);
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.trann);

        Bundle extras = getIntent().getExtras();

        CropVideo.videoPlayerState.setFilename(extras.getString("videofilename"));

        CropVideo.videopath = extras.getString("videofilename");
        // Shows only the part after the last slash, so /sdcard/a/clip.mp4 shows clip.mp4.
        String name[] = extras.getString("videofilename").split("/");
        textName.setText(name[name.length - 1]);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If a read throws, every field not yet set keeps its current value, which is 0 at this
        // point. rotationDegree then stays 0, and onPrepared later takes width and height from the
        // player.
        try {
            retriever.setDataSource(CropVideo.videoPlayerState.getFilename());
            oVWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            oVHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                rotationDegree = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            else
                rotationDegree = 0;

        } catch (Exception e) {
            Log.i("zoomba", "onCreate: " + e.toString());
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        Log.e("", "Video Path:" + CropVideo.videopath);
        RelativeLayout rl = findViewById(R.id.main);


        // The file itself, unless the MediaStore has a row for it.
        mVideoURI = Uri.fromFile(new File(CropVideo.videopath));
        try {
            // Sets mVideoURI from the MediaStore. If no row matches or the query throws, mVideoURI
            // stays the file's Uri.
            SearchVideo(Insta.this.getApplicationContext(), CropVideo.videopath);
        } catch (Exception e) {
        }

        videoView = findViewById(R.id.videoView1);
        tvMin = findViewById(R.id.tv_min);
        tvMax = findViewById(R.id.tv_max);
        tvDuration = findViewById(R.id.tv_duration);
        mRangePreview = findViewById(R.id.range_preview);
        prepareVideo(mVideoURI);
        btn_createvideo = findViewById(R.id.btn_createvideo);
        btn_createvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The crop and range are written to CropVideo before ProgressActivity is started
                // and before either activity finishes.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                setRealPosition();
                Intent in = new Intent(Insta.this, ProgressActivity.class);
                Insta.this.startActivity(in);
                if (CropVideo.mContext != null) {
                    CropVideo.mContext.finish();
                }
                Insta.this.finish();
            }
        });


        imgbtn_reset = findViewById(R.id.imgbtn_reset);
        imgbtn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases the current thumbnails before prepareVideo rebuilds from mVideoURI.
                // That runs onPrepared again, which resets the range labels and the crop view.
                mRangePreview.release();
                prepareVideo(mVideoURI);
            }
        });

        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("", "Button clicked");
            }
        });

        setLay();
    }

    private void setLay() {
        // Applies the arial.ttf asset font to the title, the file name and the three time labels,
        // then sets fixed sizes through Help.setSize.
        Typeface face = Typeface.createFromAsset(getAssets(), "arial.ttf");
        toolbar_title.setTypeface(face);
        textName.setTypeface(face);

        Typeface face1 = Typeface.createFromAsset(getAssets(), "arial.ttf");
        tvMin.setTypeface(face1);
        tvMax.setTypeface(face1);
        Typeface face2 = Typeface.createFromAsset(getAssets(), "arial.ttf");
        tvDuration.setTypeface(face2);
        Help.setSize(btn_back, 90, 90, false);
        Help.setSize(btn_createvideo, 90, 90, false);
        Help.setSize(mRangePreview, 1080, 200, false);

    }

    /**
     * For any rotation, each Edge coordinate in crop-view pixels is scaled by the video size over
     * the crop view size. For example, a crop view 1080 px wide over a video 1920 px wide maps a
     * left edge at 270 to 270*1920/1080 = 480. oVWidth and oVHeight are used as the layout step
     * left them, swapped there if the video's orientation differed from the view's.
     */
    private void setRealPosition() {
        if (rotationDegree == 90 || rotationDegree == 270) {

            float scaleWidth = oVWidth;
            float scaleHeight = oVHeight;
            float width = cropView.getWidth();
            float height = cropView.getHeight();
            CropVideo.cropLeft = (int) (Edge.LEFT.getCoordinate() * scaleWidth / width);
            CropVideo.cropRight = (int) (Edge.RIGHT.getCoordinate() * scaleWidth / width);
            CropVideo.cropTop = (int) (Edge.TOP.getCoordinate() * scaleHeight / height);
            CropVideo.cropBottom = (int) (Edge.BOTTOM.getCoordinate() * scaleHeight / height);
        } else {
            float scaleWidth = oVWidth;
            float scaleHeight = oVHeight;
            float width = cropView.getWidth();
            float height = cropView.getHeight();
            CropVideo.cropLeft = (int) (Edge.LEFT.getCoordinate() * scaleWidth / width);
            CropVideo.cropRight = (int) (Edge.RIGHT.getCoordinate() * scaleWidth / width);
            CropVideo.cropTop = (int) (Edge.TOP.getCoordinate() * scaleHeight / height);
            CropVideo.cropBottom = (int) (Edge.BOTTOM.getCoordinate() * scaleHeight / height);

        }


        // The labels hold mm:ss text, so start and stop come out as whole seconds in milliseconds;
        // 00:12 gives 12000.
        CropVideo.videoPlayerState.setStart((int) parseDate(tvMin.getText().toString()));
        CropVideo.videoPlayerState.setStop((int) parseDate(tvMax.getText().toString()));
    }

    long parseDate(String sDate) {
        try {
            // Parsing in UTC makes the result the offset from the epoch, which is the duration
            // itself, so 01:05 gives 65000. Any parse error returns 0.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            java.util.Date dDate = sdf.parse(sDate);
            return dDate.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!focusedOnce) {
            focusedOnce = true;

        }
    }

    private void prepareVideo(Uri uri) {
        this.mVideoURI = uri;
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Metadata that gave no size leaves oVWidth or oVHeight at 0; the player's size
                // stands in, so the crop fit below does not divide by zero.
                if (oVWidth == 0 || oVHeight == 0) {
                    oVWidth = mp.getVideoWidth();
                    oVHeight = mp.getVideoHeight();
                }
                // Looping keeps the preview playing. Range changes only seek the player; they do
                // not limit playback to the range.
                mp.setLooping(true);
                mp.start();
                mRangePreview.setVisibility(View.VISIBLE);
                mRangePreview.setVideoURI(mVideoURI);
                // Range values here are seconds. secondsToMillis turns them into milliseconds for the
                // labels and for seeking.
                mRangePreview.setMaxDuration(30);
                mRangePreview.setNumberOfThumbnailsWithinViewBounds(7);
                mRangePreview.build();
                tvMin.setText("" + formatTimeUnit(secondsToMillis(mRangePreview.getSelectedStartValue())));
                tvMax.setText("" + formatTimeUnit(secondsToMillis(mRangePreview.getSelectedEndValue())));
                tvDuration.setText("" + formatTimeUnit(secondsToMillis(mRangePreview.getSelectedDuration())));
                // Each drag updates all three labels, whose text setRealPosition later parses
                // back, and seeks the player to the new start. Seek failures are ignored.
                mRangePreview.setOnRangeChangeListener(new RangePreview.OnRangeChangeListener() {
                    @Override
                    public void onRangeChange(int startValue, int endValue, int duration) {

                        tvMin.setText("" + formatTimeUnit(secondsToMillis(startValue)));
                        tvDuration.setText("" + formatTimeUnit(secondsToMillis(duration)));
                        tvMax.setText("" + formatTimeUnit(secondsToMillis(endValue)));

                        try {

                            videoView.seekTo(secondsToMillis(startValue));
                        } catch (Exception e) {
                        }
                    }
                });


                final RelativeLayout v = findViewById(R.id.main);
                // Posted to the container so it runs after layout, when the VideoView and the
                // container report real sizes.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        int actualH = videoView.getHeight();
                        int actualW = videoView.getWidth();

                        // swap the video size when its orientation differs from the view's
                        int viewOrientation = actualW > actualH ? 1 : 2;
                        // 1 means landscape; 2 means portrait or square. After a swap the two
                        // values agree, so preparing again at the same view size does not swap
                        // back.
                        int videoOrientation = oVWidth > oVHeight ? 1 : 2;
                        if (viewOrientation != videoOrientation) {
                            int vt = oVWidth;
                            oVWidth = oVHeight;
                            oVHeight = vt;
                        }

                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
                        int width = v.getWidth();
                        int height = v.getHeight();
                        // fit the crop view into the container keeping the video's aspect ratio
                        if (oVWidth >= oVHeight) {
                            // Example: a 1920x1080 video in a 1080x1500 container gives scaledHeight = 607.
                            // That fits, so the crop area becomes 1080x607. If scaledHeight exceeded the
                            // height, the width would shrink instead.
                            int scaledHeight = (oVHeight * width) / oVWidth;
                            if (scaledHeight > height) {
                                width = width * height / scaledHeight;
                            } else {
                                height = scaledHeight;
                            }
                        } else {
                            // The portrait case mirrors the one above. A 1080x1920 video in a
                            // 1080x1500 container gives scaledWidth = 1080*1500/1920 = 843, which
                            // fits, so the crop area is 843x1500.
                            int scaledWidth = oVWidth * height / oVHeight;
                            if (scaledWidth > width) {
                                height = height * width / scaledWidth;
                            } else {
                                width = scaledWidth;
                            }
                        }
                        p.width = width;
                        p.height = height;
                        // A blank bitmap of exactly the crop area's size gives the cropper an
                        // image to frame. Its coordinates then match the area laid over the video.
                        Bitmap b = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
                        cropView.setImageBitmap(b);
                        cropView.setLayoutParams(p);
                        cropView.setFixedAspectRatio(true);
                        // Posted so it runs after the crop view's layout at its new size. Set
                        // before that, the cropper fits the square to its still empty image and
                        // keeps a 40 px wide strip.
                        cropView.post(new Runnable() {
                            @Override
                            public void run() {
                                cropView.setAspectRatio(1, 1);
                            }
                        });


                    }
                });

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
    protected void onDestroy() {
        super.onDestroy();
        // Also released on reset, before each rebuild.
        mRangePreview.release();
    }

    /**
     * Minutes do not wrap at 60: 65000 ms gives 01:05 and 3600000 ms gives 60:00. parseDate reads
     * this mm:ss text back into milliseconds.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Matches rows whose DATA path contains s anywhere, so % or _ in the path act as LIKE
     * wildcards. Each row overwrites mVideoURI, so with the descending _ID order the last row
     * visited wins, which is the one with the smallest _ID. With no rows, mVideoURI is left as it
     * was. A null cursor throws, and onCreate's catch absorbs that.
     */
    public void SearchVideo(Context context, String s) {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selections[] = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media._ID};
        Cursor cursor = managedQuery(videoUri, selections, MediaStore.MediaColumns.DATA + "  like ?", new String[]{"%" + s + "%"}, " " + MediaStore.Audio.Media._ID + " DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);

        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {

                // The Uri is the external video collection plus the id that ContentUtill.getId
                // reads from the current row.
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getId(cursor));
                String title = cursor.getString(cursor
                        .getColumnIndex("_data"));

                Long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

                Log.e("", "Video URi" + uri);
                mVideoURI = uri;
                cursor.moveToNext();

            }
        }
    }


    /**
     * Uses int arithmetic, so inputs above 2147483 seconds overflow.
     */
    public int secondsToMillis(int seconds) {
        return seconds * 1000;
    }


}
