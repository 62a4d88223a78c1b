package com.taltator.ibpct.view.timebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.home.PlaybackFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback timeline. The play time sits under the centre line; the recordings of the day
 * are drawn as bars (timed recordings in one colour, event recordings in another) over an hour
 * scale. Dragging moves the time under the line: the listener hears the time while dragging and
 * the new position when the finger lifts (let go over a gap, it moves on to the next
 * recording's start). Pinching, or setZoom(1..5), shows 24, 12, 6, 2 or 1 hours across.
 * While the finger is down the player's progress does not move the bar.
 */
public class TimerShaftBar extends View {

    public interface TimerShaftBarListener {
        void onTimerShaftBarPosChanged(Calendar pos);

        void onCurrentTimeChanged(long newTime);

        void onTimerShaftBarDown();
    }

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;
    /** Time shown across the whole width, per zoom level 1..5. */
    private static final long[] SPANS = new long[]{24 * HOUR, 12 * HOUR, 6 * HOUR, 2 * HOUR, HOUR};
    /** Distance between labelled ticks, per zoom level. */
    private static final long[] STEPS = new long[]{2 * HOUR, HOUR, 30 * MINUTE, 10 * MINUTE, 5 * MINUTE};
    /** The record type of timed (scheduled) recordings, as PlaybackFragment names them. */
    private static final int TIMING_FILE_TYPE = PlaybackFragment.TIMING;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleGestureDetector;
    private final boolean landscape;
    private final List<TimerShaftRegionItem> items = new ArrayList<>();
    private TimerShaftBarListener listener;

    private long currentTime = System.currentTimeMillis();
    private int zoom = 1;
    private float scaleFactor = 1f;
    private boolean touching;
    private boolean moved;
    private boolean scaling;
    private float lastX;
    private boolean refreshPlayTimeWithPlayer = true;

    public TimerShaftBar(Context context) {
        this(context, null);
    }

    public TimerShaftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimerShaftBar);
        landscape = typedArray.getInt(R.styleable.TimerShaftBar_currentMode, 0) == 1;
        typedArray.recycle();
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                scaleFactor = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each 1.5x of spreading (or pinching) moves one zoom level.
                scaleFactor *= detector.getScaleFactor();
                if (scaleFactor > 1.5f) {
                    setZoom(zoom + 1);
                    scaleFactor = 1f;
                } else if (scaleFactor < 1 / 1.5f) {
                    setZoom(zoom - 1);
                    scaleFactor = 1f;
                }
                return true;
            }
        });
    }

    public void setTimerShaftLayoutListener(TimerShaftBarListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the next play time from the player move the bar again (after a drag).
     */
    public void setRefereshPlayTimeWithPlayer() {
        refreshPlayTimeWithPlayer = true;
    }

    /**
     * The player's progress. Ignored while the user holds the bar.
     */
    public void setPlayCalendar(Calendar calendar) {
        if (touching || !refreshPlayTimeWithPlayer) {
            return;
        }
        currentTime = calendar.getTimeInMillis();
        invalidate();
    }

    /**
     * Moves the bar to a new time (a new day was chosen), even while it is held.
     */
    public void resetCalendar(Calendar calendar) {
        currentTime = calendar.getTimeInMillis();
        invalidate();
    }

    public void setTimeShaftItems(List<TimerShaftRegionItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        invalidate();
    }

    /**
     * Zoom level 1 (24 hours across) to 5 (1 hour across); other values are brought into range.
     */
    public void setZoom(int zoom) {
        this.zoom = Math.max(1, Math.min(SPANS.length, zoom));
        invalidate();
    }

    public int getZoomValue() {
        return zoom;
    }

    private float msPerPixel() {
        return getWidth() == 0 ? 0 : (float) SPANS[zoom - 1] / getWidth();
    }

    private float timeToX(long time) {
        return getWidth() / 2f + (time - currentTime) / msPerPixel();
    }

    /**
     * The recording holding the time, or null over a gap.
     */
    TimerShaftRegionItem regionAt(long time) {
        for (TimerShaftRegionItem item : items) {
            if (time >= item.getStartTime() && time <= item.getEndTime()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Where a drag let go at a time plays from: the time itself inside a recording, else the
     * start of the next recording, else the time itself when none follows.
     */
    long playableTime(long time) {
        if (regionAt(time) != null) {
            return time;
        }
        long next = Long.MAX_VALUE;
        for (TimerShaftRegionItem item : items) {
            if (item.getStartTime() > time && item.getStartTime() < next) {
                next = item.getStartTime();
            }
        }
        return next == Long.MAX_VALUE ? time : next;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                touching = true;
                moved = false;
                scaling = false;
                lastX = event.getX();
                if (listener != null) {
                    listener.onTimerShaftBarDown();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling || event.getPointerCount() > 1) {
                    lastX = event.getX();
                    return true;
                }
                float dx = event.getX() - lastX;
                lastX = event.getX();
                if (dx != 0) {
                    moved = true;
                    refreshPlayTimeWithPlayer = false;
                    // Dragging the scale to the right brings earlier times under the line.
                    currentTime -= (long) (dx * msPerPixel());
                    invalidate();
                    if (listener != null) {
                        listener.onCurrentTimeChanged(currentTime);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (moved && !scaling) {
                    currentTime = playableTime(currentTime);
                    invalidate();
                    if (listener != null) {
                        Calendar pos = Calendar.getInstance();
                        pos.setTimeInMillis(currentTime);
                        listener.onTimerShaftBarPosChanged(pos);
                    }
                }
                moved = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        canvas.drawColor(landscape ? 0x99000000 : 0xFFF5F5F5);
        int textColor = landscape ? 0xFFFFFFFF : 0xFF333333;

        long span = SPANS[zoom - 1];
        long firstTime = currentTime - span / 2;
        long lastTime = currentTime + span / 2;

        // Recordings: the lower half of the bar.
        for (TimerShaftRegionItem item : items) {
            if (item.getEndTime() < firstTime || item.getStartTime() > lastTime) {
                continue;
            }
            paint.setColor(item.getFileType() == TIMING_FILE_TYPE ? 0xFF4A90E2 : 0xFFF5A623);
            canvas.drawRect(Math.max(0, timeToX(item.getStartTime())), height / 2f,
                    Math.min(width, timeToX(item.getEndTime())), height, paint);
        }

        // The scale: a labelled tick each step, a short one half way between.
        long step = STEPS[zoom - 1];
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(firstTime);
        tick.set(Calendar.HOUR_OF_DAY, 0);
        tick.set(Calendar.MINUTE, 0);
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        long dayStart = tick.getTimeInMillis();
        long halfStep = step / 2;
        long time = dayStart + ((firstTime - dayStart) / halfStep) * halfStep;
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        // A label is drawn only where it clears the last drawn one by a small gap.
        float labelEnd = -Float.MAX_VALUE;
        for (; time <= lastTime; time += halfStep) {
            float x = timeToX(time);
            boolean major = (time - dayStart) % step == 0;
            canvas.drawLine(x, 0, x, major ? height / 4f : height / 8f, paint);
            if (major) {
                tick.setTimeInMillis(time);
                String label = String.format(Locale.US, "%02d:%02d", tick.get(Calendar.HOUR_OF_DAY), tick.get(Calendar.MINUTE));
                float labelWidth = paint.measureText(label);
                float labelStart = x - labelWidth / 2;
                if (labelStart >= labelEnd) {
                    canvas.drawText(label, labelStart, height / 4f + paint.getTextSize(), paint);
                    labelEnd = labelStart + labelWidth + paint.getTextSize() / 2;
                }
            }
        }

        // The play time line.
        paint.setColor(0xFFE02020);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }
}
