/*
 * Holds the two thumb positions and the playing position as values from 0 to maxValue. It converts
 * them to pixels with toX and back with toProgress, over a bar inset by one thumb radius on each
 * side. A touch down selects the nearer thumb. Each move clamps the new value and sets it through
 * the setters, which redraw and notify the listener. Touch up or cancel clears the selection. The
 * setters themselves do no clamping; only a drag keeps the minimum gap and the duration limit.
 */
package video.crop.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that selects a range of a clip, in milliseconds from 0 to the max value.
 * A thin marker shows the playing position while videoPlayingProgress is being called.
 */
public class VideoSliceSeekBar extends View {

    /**
     * With these defaults the two thumbs start at both ends, so the whole bar is selected.
     */
    private int maxValue = 100;
    /**
     * The smallest gap a drag may leave between the thumbs, in the same units as maxValue.
     */
    private int progressMinDiff = 0;
    private int leftProgress = 0;
    private int rightProgress = 100;
    /**
     * The longest range allowed; 0 means no limit.
     */
    private int duration = 0;
    /**
     * Only drawn while videoStatusShown is true, which videoPlayingProgress sets and
     * removeVideoStatusThumb clears.
     */
    private int videoProgress;
    private boolean videoStatusShown = false;
    /**
     * While true, onTouchEvent returns false for every event. The setters still change the thumbs
     * from code.
     */
    private boolean blocked = false;
    /**
     * 1 while the left thumb is dragged, 2 while the right one is, 0 otherwise.
     */
    private int selectedThumb = 0;
    private SeekBarChangeListener listener;

    /**
     * These are scaled by screen density. At density 2 the thumbs are 20 pixels in radius and the
     * bar is 12 pixels tall.
     */
    private float thumbRadius;
    private float barHeight;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 6 * density;
        barPaint.setColor(Color.parseColor("#55FFFFFF"));
        spanPaint.setColor(Color.parseColor("#FF4081"));
        thumbPaint.setColor(Color.WHITE);
        markerPaint.setColor(Color.YELLOW);
        markerPaint.setStrokeWidth(2 * density);
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMax() {
        return maxValue;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * There is no clamping and no check for an unchanged value, so each call redraws and calls the
     * listener. A drag calls it only when the value really changes.
     */
    public void setLeftProgress(int progress) {
        leftProgress = progress;
        notifyChange();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setRightProgress(int progress) {
        rightProgress = progress;
        notifyChange();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * The marker position is not clamped, so a value outside 0..maxValue draws the line beyond the
     * bar.
     */
    public void videoPlayingProgress(int progress) {
        videoStatusShown = true;
        videoProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoStatusShown = false;
        invalidate();
    }

    private void notifyChange() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    /**
     * Starting the bar one radius in lets a thumb at 0 or at maxValue be drawn whole inside the
     * padding.
     */
    private float barStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    /**
     * Example: padding 0, view width 1000 and radius 20 give barStart 20 and barWidth 960.
     * Progress 50 of 100 then maps to 20 + 960*50/100 = 500.
     */
    private float toX(int progress) {
        return barStart() + barWidth() * progress / maxValue;
    }

    /**
     * This is the inverse of toX. With the same numbers, x = 500 gives round(480*100/960) = 50. A
     * touch left of barStart gives a negative value, which the move handling clamps.
     */
    private int toProgress(float x) {
        return Math.round((x - barStart()) * maxValue / barWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float leftX = toX(leftProgress);
        float rightX = toX(rightProgress);
        // The draw order puts the full bar first, then the selected span, the marker, and the
        // thumbs on top.
        canvas.drawRect(barStart(), cy - barHeight / 2, barStart() + barWidth(), cy + barHeight / 2, barPaint);
        canvas.drawRect(leftX, cy - barHeight / 2, rightX, cy + barHeight / 2, spanPaint);
        if (videoStatusShown) {
            float x = toX(videoProgress);
            canvas.drawLine(x, cy - thumbRadius, x, cy + thumbRadius, markerPaint);
        }
        // The dragged thumb is drawn 1.2 times larger, for example 24 pixels instead of 20.
        canvas.drawCircle(leftX, cy, selectedThumb == 1 ? thumbRadius * 1.2f : thumbRadius, thumbPaint);
        canvas.drawCircle(rightX, cy, selectedThumb == 2 ? thumbRadius * 1.2f : thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch more than three radii from both thumbs is not consumed. With radius 20,
                // a touch 61 pixels from each is rejected and no drag follows.
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                if (Math.min(toLeft, toRight) > thumbRadius * 3) {
                    return false;
                }
                // On a tie, a thumb pushed to the right end is taken as the left one, so it can
                // still be moved.
                if (toLeft < toRight || (toLeft == toRight && rightProgress >= maxValue)) {
                    selectedThumb = 1;
                } else {
                    selectedThumb = 2;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int progress = toProgress(x);
                if (selectedThumb == 1) {
                    // For the left thumb the clamps apply in order: 0, then rightProgress -
                    // progressMinDiff, then the duration limit. Example: right 8000, minDiff 1000,
                    // duration 5000, dragged to 1000 gives 1000, then 1000, then max(1000, 3000) =
                    // 3000.
                    progress = Math.max(progress, 0);
                    progress = Math.min(progress, rightProgress - progressMinDiff);
                    if (duration > 0) {
                        progress = Math.max(progress, rightProgress - duration);
                    }
                    if (progress != leftProgress) {
                        setLeftProgress(progress);
                    }
                } else if (selectedThumb == 2) {
                    // For the right thumb the clamps mirror the left. Example: max 10000, left
                    // 2000, minDiff 1000, duration 5000, dragged to 9000 gives 9000, then 9000,
                    // then min(9000, 7000) = 7000.
                    progress = Math.min(progress, maxValue);
                    progress = Math.max(progress, leftProgress + progressMinDiff);
                    if (duration > 0) {
                        progress = Math.min(progress, leftProgress + duration);
                    }
                    if (progress != rightProgress) {
                        setRightProgress(progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection returns the thumb to its normal size on the next draw and
                // makes later moves change nothing.
                selectedThumb = 0;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, fall through to View's default handling.
        return super.onTouchEvent(event);
    }
}
