/*
 * Fills the view's width with evenly spaced frames of a video. A load starts from setVideo if the
 * view already has a size, or from onSizeChanged once it gets one with a video set. Each load
 * replaces the frames array, which both the decoding thread and onDraw read, and a thread whose
 * array has been replaced stops decoding.
 */
package video.crop.create.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * A strip of the clip's frames across the view's width, one frame per square-ish tile.
 */
public class TimeLineView extends View {

    private Uri videoUri;
    private volatile Bitmap[] frames = new Bitmap[0];
    private RectF dst = new RectF();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        if (getWidth() > 0 && getHeight() > 0) {
            loadFrames(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoUri != null && w > 0 && h > 0) {
            loadFrames(w, h);
        }
    }

    /**
     * Decodes the frames on a background thread, each at the middle of its part of the clip, and
     * redraws as each one arrives.
     */
    private void loadFrames(int width, int height) {
        // One tile per view height of width, and at least one: a 1080 by 120 view gets 9 tiles.
        final Bitmap[] strip = new Bitmap[Math.max(1, width / height)];
        frames = strip;
        final Uri uri = videoUri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getContext(), uri);
                // The duration metadata is in milliseconds, while getFrameAtTime takes
                // microseconds.
                long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < strip.length && frames == strip; i++) {
                    // Frame i is taken at the middle of the i-th of n equal parts: a 9 s clip with
                    // 3 tiles gives 1.5 s, 4.5 s and 7.5 s.
                    strip[i] = retriever.getFrameAtTime(durationUs * (2 * i + 1) / (2 * strip.length),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    postInvalidate();
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once so that a load starting mid-draw cannot swap the array under the loop; slots
        // still null have not been decoded yet and are skipped.
        Bitmap[] strip = frames;
        float tile = (float) getWidth() / strip.length;
        for (int i = 0; i < strip.length; i++) {
            if (strip[i] != null) {
                dst.set(tile * i, 0, tile * (i + 1), getHeight());
                canvas.drawBitmap(strip[i], null, dst, null);
            }
        }
    }
}
