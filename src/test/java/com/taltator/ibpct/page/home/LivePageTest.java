package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The live page's jobs from the home list on the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    @Test
    public void cameraCardOpensTheLivePageThatPlaysIt() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.CAMERA);
        PlayerActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.play_title);
        HomeTestUtil.waitFor(() -> LiveTestUtil.CAMERA.equals(title.getText().toString()));
        assertTrue(activity.findViewById(R.id.screenshot).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portrait_layout).getVisibility());
    }
}
