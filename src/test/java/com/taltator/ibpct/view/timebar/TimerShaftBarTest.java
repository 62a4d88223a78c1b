/*
 * Drags a TimerShaftBar that has two recordings and checks the times it reports.
 * onCurrentTimeChanged values go into dragging and onTimerShaftBarPosChanged values go into
 * released, so the lists keep the order of the reports. Each drag starts from wherever the
 * previous one left the bar. This covers mapping pixels to time, landing on the next recording
 * from a gap, drawing the colour of a recording type, capping the zoom, and moving the bar by
 * player progress.
 */
package com.taltator.ibpct.view.timebar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.taltator.ibpct.page.home.PlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Native graphics mode makes bitmap.getPixel return what the bar actually drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerShaftBarTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private final List<Long> dragging = new ArrayList<>();
    private final List<Long> released = new ArrayList<>();

    /**
     * One move goes straight to the end point, so each drag yields a single onCurrentTimeChanged
     * value.
     */
    private void drag(TimerShaftBar bar, float fromX, float toX) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void dragMovesTheTimeUnderTheLineAndLandsOnARecording() {
        TimerShaftBar bar = new TimerShaftBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.layout(0, 0, 1000, 100);
        // At zoom 1 the bar spans 24 hours over 1000 px, which is 86,400 ms per pixel.
        bar.setZoom(1);
        // A fixed instant keeps every expected time exact.
        long now = 1_800_000_000_000L;
        bar.resetCalendar(at(now));
        // The TIMING recording runs from now − 2 h to now − 1 h and the MOTION one from now + 1 h
        // to now + 2 h, leaving a two-hour gap around now.
        bar.setTimeShaftItems(Arrays.asList(
                new TimerShaftRegionItem(now - 2 * HOUR, now - HOUR, PlaybackFragment.TIMING),
                new TimerShaftRegionItem(now + HOUR, now + 2 * HOUR, PlaybackFragment.MOTION_DETECTION)));
        bar.setTimerShaftLayoutListener(new TimerShaftBar.TimerShaftBarListener() {
            @Override
            public void onTimerShaftBarPosChanged(Calendar pos) {
                released.add(pos.getTimeInMillis());
            }

            @Override
            public void onCurrentTimeChanged(long newTime) {
                dragging.add(newTime);
            }

            @Override
            public void onTimerShaftBarDown() {
            }
        });

        // 24 hours over 1000 px: dragging 62.5 px to the right goes back 1.5 hours, into the
        // first recording.
        drag(bar, 500, 562.5f);
        assertEquals(Arrays.asList(now - 3 * HOUR / 2), dragging);
        assertEquals(Arrays.asList(now - 3 * HOUR / 2), released);
        // The timed recording under the line is drawn in the timed colour, not the alarm one.
        Bitmap bitmap = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // The pixel 10 px left of the centre line, near the bottom, lies inside the first
        // recording.
        assertEquals(0xFF4A90E2, bitmap.getPixel(490, 90));

        // 83.333 px to the left ends 0.5 h after now, over the gap: it plays from the next
        // recording's start.
        drag(bar, 500, 500 - 2 * HOUR / 86_400f);
        assertEquals(now + HOUR, (long) released.get(1));

        // Player progress moves the bar again after the drag; at zoom 5 one hour spans 1000 px.
        bar.setRefereshPlayTimeWithPlayer();
        bar.setPlayCalendar(at(now));
        // A zoom of 9 is capped, and the value read back is 5.
        bar.setZoom(9);
        assertEquals(5, bar.getZoomValue());
        // At zoom 5, 250 px is a quarter of an hour. Dragging left from the player time now gives
        // now + 15 min.
        drag(bar, 500, 250);
        assertEquals(now + HOUR / 4, (long) dragging.get(dragging.size() - 1));
        // Nothing is asserted here: drawing at the new zoom only has to complete without throwing.
        bar.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)));
    }
}
