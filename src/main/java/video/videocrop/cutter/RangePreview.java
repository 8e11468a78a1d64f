/*
 * Shows a clip's thumbnails between two handle margins and lets the user drag a start and an end
 * handle to choose a range in whole seconds. The setters must be called before build, which reads
 * the clip's length on the calling thread, sets the range and starts a thread that fills the
 * thumbnails array. Replacing that array, in build or release, stops that thread. onDraw and
 * onTouchEvent both convert between seconds and pixels through toX and toSeconds, and each range
 * change made by a drag is reported to the listener.
 */
package video.videocrop.cutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * A strip of thumbnails of a clip with two handles that select a range, in whole seconds. The
 * strip spans the whole clip; the range starts at 0 and is never longer than the max duration.
 */
public class RangePreview extends View {

    public interface OnRangeChangeListener {
        void onRangeChange(int startValue, int endValue, int duration);
    }

    private Uri videoUri;
    /**
     * Longest allowed range in seconds; it also caps the initial end.
     */
    private int maxDuration;
    private int numberOfThumbnails = 1;
    /**
     * The clip's length in milliseconds.
     */
    private long clipDuration;
    private int start, end;
    /**
     * Replacing this array tells the previous build's decoding thread to stop after its current
     * frame.
     */
    private volatile Bitmap[] thumbnails = new Bitmap[0];
    /**
     * 1 while the start handle is dragged, 2 while the end handle is, 0 otherwise.
     */
    private int dragged = 0;
    private OnRangeChangeListener listener;

    private float handleWidth;
    private Paint dimPaint = new Paint();
    private Paint handlePaint = new Paint();
    private RectF dst = new RectF();

    public RangePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels. Each handle is this wide, and the strip is inset by this much at both
        // ends.
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.parseColor("#AA000000"));
        handlePaint.setColor(Color.WHITE);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setNumberOfThumbnailsWithinViewBounds(int number) {
        numberOfThumbnails = number;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedStartValue() {
        return start;
    }

    public int getSelectedEndValue() {
        return end;
    }

    public int getSelectedDuration() {
        return end - start;
    }

    /**
     * Reads the clip's length, selects its start up to the max duration, and decodes the
     * thumbnails on a background thread.
     */
    public void build() {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), videoUri);
        clipDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        start = 0;
        // Integer division drops the part second: an 8500 ms clip with a max of 30 s ends at 8.
        end = (int) Math.min(clipDuration / 1000, maxDuration);

        final Bitmap[] frames = new Bitmap[numberOfThumbnails];
        thumbnails = frames;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each thumbnail shows the frame at the middle of its part of the clip.
                for (int i = 0; i < frames.length && thumbnails == frames; i++) {
                    // clipDuration is in milliseconds, so multiplying by 1000 gives the
                    // microseconds getFrameAtTime expects.
                    long timeUs = clipDuration * 1000 * (2 * i + 1) / (2 * frames.length);
                    frames[i] = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    postInvalidate();
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        }).start();
        invalidate();
    }

    /**
     * Stops the decoding and drops the thumbnails.
     */
    public void release() {
        // A running decode loop ends because its own array no longer matches this one.
        thumbnails = new Bitmap[0];
        invalidate();
    }

    private float toX(int seconds) {
        // Maps seconds onto the strip between the handle margins: with width 1000, handleWidth 36
        // and a 10000 ms clip, 5 s gives 36 + 928 × 0.5 = 500.
        return handleWidth + (getWidth() - 2 * handleWidth) * seconds * 1000f / clipDuration;
    }

    private int toSeconds(float x) {
        // Inverse of toX, rounded to the nearest second: 500 px gives back 5.
        return Math.round((x - handleWidth) * clipDuration / 1000f / (getWidth() - 2 * handleWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap[] frames = thumbnails;
        float stripWidth = getWidth() - 2 * handleWidth;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                dst.set(handleWidth + stripWidth * i / frames.length, 0,
                        handleWidth + stripWidth * (i + 1) / frames.length, getHeight());
                canvas.drawBitmap(frames[i], null, dst, null);
            }
        }
        // Before build the length is 0, and toX would divide by it.
        if (clipDuration == 0) {
            return;
        }
        float startX = toX(start);
        float endX = toX(end);
        // Dims the strip outside the range, then draws bars along the range's top and bottom and a
        // handle just outside each of its ends.
        canvas.drawRect(handleWidth, 0, startX, getHeight(), dimPaint);
        canvas.drawRect(endX, 0, getWidth() - handleWidth, getHeight(), dimPaint);
        float line = handleWidth / 3;
        canvas.drawRect(startX, 0, endX, line, handlePaint);
        canvas.drawRect(startX, getHeight() - line, endX, getHeight(), handlePaint);
        canvas.drawRect(startX - handleWidth, 0, startX, getHeight(), handlePaint);
        canvas.drawRect(endX, 0, endX + handleWidth, getHeight(), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clipDuration == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Measures the distance to the middle of each handle; the start handle is drawn
                // left of startX and the end handle right of endX. A touch more than three handle
                // widths from both is not taken, and a tie goes to the end handle.
                float toStart = Math.abs(x - (toX(start) - handleWidth / 2));
                float toEnd = Math.abs(x - (toX(end) + handleWidth / 2));
                if (Math.min(toStart, toEnd) > handleWidth * 3) {
                    return false;
                }
                dragged = toStart < toEnd ? 1 : 2;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int seconds = toSeconds(x);
                int newStart = start;
                int newEnd = end;
                if (dragged == 1) {
                    // The start is held between 0 and one second before the end, then raised so
                    // the range is at most maxDuration: end 20, max 15 and a drag to 2 give 5.
                    newStart = Math.max(0, Math.min(seconds, end - 1));
                    newStart = Math.max(newStart, end - maxDuration);
                } else if (dragged == 2) {
                    // The end is held between one second after the start and the clip's last whole
                    // second, then kept within maxDuration of the start.
                    newEnd = (int) Math.min(clipDuration / 1000, Math.max(seconds, start + 1));
                    newEnd = Math.min(newEnd, start + maxDuration);
                }
                // The listener hears only real changes, not every move that stays within the same
                // second.
                if (newStart != start || newEnd != end) {
                    start = newStart;
                    end = newEnd;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChange(start, end, end - start);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
