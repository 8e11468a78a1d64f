/*
 * Sizes a VideoView so the video keeps its aspect ratio inside the space the parent offers.
 * setVideoURI reads the stored width, height and rotation from the file's metadata before passing
 * the Uri to VideoView, and setVideoSize can set the size directly. onMeasure then shrinks one
 * axis so the measured box has the video's proportions. Until both dimensions are above zero,
 * onMeasure keeps the size that getDefaultSize gives.
 */
package video.crop.create;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
    /**
     * Rotation in degrees from the metadata. It stays 0 below API 17, where the rotation key is
     * not read.
     */
    private int rotation = 0;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs)  {
        super(context, attrs);

    }
    /**
     * True only once both dimensions are positive. onMeasure applies the same test before it fits
     * the box.
     */
    public boolean hasVideoSize() {
        return mVideoWidth > 0 && mVideoHeight > 0;
    }

    private int mVideoWidth,mVideoHeight;
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        Log.i("@@@av", "setVideoSize" + width +"x"+height);
    }


    @Override
    public void setVideoURI(Uri uri) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Width and height are taken as stored in the file. A nonzero rotation that is a
                // multiple of 90 swaps them, so a 1920x1080 clip tagged 90 becomes 1080 wide and
                // 1920 tall. Any other rotation leaves the earlier size. A missing key or a number
                // that cannot be parsed throws into the empty catch, which keeps whatever size was
                // set before.
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (rotation == 0) {
                    mVideoWidth =  Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } else if (rotation%90 == 0){
                    mVideoWidth =  Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                }

            }


        } catch (Exception e) {

        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // Runs after release whether or not reading the metadata failed, so playback is set up
        // even when the size stays unknown.
        super.setVideoURI(uri);

    }

    /**
     * L'altezza del video dipende dal video. Creo un video view che forza il ridimensionamento
     * in stile "fitCenter", mantenendo l'aspect ratio.
     */
    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("@@@av", "onMeasure widthMeasureSpec:" + widthMeasureSpec +",heightMeasureSpec:"+ heightMeasureSpec);

        // When the spec is UNSPECIFIED, getDefaultSize falls back to the video size. Otherwise it
        // uses the spec size. Padding is then removed from both, and added back around the fitted
        // size below.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplication compares aspect ratios without dividing. A 1920x1080 video in
            // 1080x1920 space gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607
            // and width stays 1080. Equal ratios change nothing. Integer division rounds the
            // corrected side down.
            if (mVideoWidth * height > width * mVideoHeight ) {
                Log.i("@@@av","video too tall, correcting");
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight ) {
                Log.i("@@@av","video too wide, correcting");
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        Log.i("@@@av","setting size: " + width +"x"+height);

        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

}
