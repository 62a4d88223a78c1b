/*
 * Drives a HandleView with synthetic touch events and records each listener call, in order, as a
 * string. The view is laid out at 300 by 300, so its centre is (150, 150). The first gesture
 * pushes the knob up, right, down and left in turn and expects one report per direction, then the
 * release. The second gesture is a tap near the centre and expects a centre click, then the
 * release.
 */
package com.taltator.ibpct.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandleViewTest {

    @Test
    public void pushingTheKnobReportsDirectionsAndATapIsACentreClick() {
        HandleView handleView = new HandleView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(handleView);
        // The view is laid out without being measured, so the touch coordinates below are in the
        // view's own 300 px square.
        handleView.layout(0, 0, 300, 300);
        List<String> calls = new ArrayList<>();
        handleView.setOnHandleOrientationListener(new HandleView.OnHandleOrientationListener() {
            @Override
            public void onOrientation(int orientation) {
                calls.add("dir" + orientation);
            }

            @Override
            public void centerClick() {
                calls.add("center");
            }

            @Override
            public void onTouchUp() {
                calls.add("up");
            }
        });

        // Every gesture starts by pressing exactly on the centre.
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        // 120 px straight up is expected to report direction 1.
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 150, 30, 0));
        // A 5 px nudge that is still upward must add nothing: the expected list has each direction
        // only once.
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 155, 35, 0));
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 290, 160, 0));
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_MOVE, 150, 290, 0));
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 150, 0));
        // Lifting at the left edge adds only "up", with no direction and no centre click.
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 6, MotionEvent.ACTION_UP, 10, 150, 0));
        assertEquals(Arrays.asList("dir1", "dir2", "dir3", "dir4", "up"), calls);

        calls.clear();
        // Down and up 10 px right of and 5 px above the centre, with no move between them: the
        // test expects this to count as a centre click.
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 7, MotionEvent.ACTION_DOWN, 160, 145, 0));
        handleView.dispatchTouchEvent(MotionEvent.obtain(0, 8, MotionEvent.ACTION_UP, 160, 145, 0));
        assertEquals(Arrays.asList("center", "up"), calls);
    }
}
