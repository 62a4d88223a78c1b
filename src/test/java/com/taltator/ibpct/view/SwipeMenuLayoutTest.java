/*
 * Builds a 300 by 50 SwipeMenuLayout row from a full-width content view and two 80 px menu views,
 * then drags it horizontally and reads scrollX. A scrollX of 160 is the fully open menu and 0 is
 * closed. The test checks three things: a short drag springs back, a long drag opens the menu, and
 * disabling swipe closes the menu and ignores later drags.
 */
package com.taltator.ibpct.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuLayoutTest {

    /**
     * Down, a midpoint move, the end move and up, all at y 10. Idling the main looper for a second
     * lets any settling scroll finish before the caller reads scrollX.
     */
    private void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipingLeftPastHalfTheMenuOpensItAndDisablingClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeMenuLayout row = new SwipeMenuLayout(context);
        row.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        // The two 80 px children together make the 160 px menu width that is expected when the
        // menu is open.
        row.addView(new View(context), new ViewGroup.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(new View(context), new ViewGroup.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
        new FrameLayout(context).addView(row);
        // Exact 300 by 50 specs give each child a measured width before the layout call.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 300, 50);

        // 60 px is less than half of the 160 px menu: it springs back.
        drag(row, 250, 190);
        assertEquals(0, row.getScrollX());

        // 100 px is more than half of 160, so the row settles fully open.
        drag(row, 250, 150);
        assertEquals(160, row.getScrollX());

        row.setSwipeEnable(false);
        // No looper idle runs before this read, so disabling has to close the menu at once.
        assertEquals(0, row.getScrollX());
        // Even a 200 px drag leaves the row shut once swipe is off.
        drag(row, 250, 50);
        assertEquals(0, row.getScrollX());
    }
}
