/*
 * Robolectric tests of the home screen with a local CloudServer running. The first test checks
 * that the manifest's launcher resolves to HomeActivity and that the four tabs are visible. It
 * then checks that tapping the user tab switches to TAB_USER and adds the fragment tagged
 * "home_tab_3". The second test recreates the activity after a tab switch and checks that only one
 * restored fragment is visible and that the user tab still works.
 */
package com.taltator.ibpct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltator.ibpct.page.home.HomeActivity;
import com.taltator.ibpct.stub.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app's start (README): the cloud stand-in is started and the app pointed at it, then the manifest's
 * launcher is launched the way Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherShowsTheFourTabs() {
        // The returned port is used only in the printed message below.
        int port = CloudServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Only the first match is checked, so a second launcher activity would not fail this
        // assertion.
        assertEquals(HomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup() drives the activity through create, start, resume and visible, so the tab views
        // exist before findViewById.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.home_tab_device, R.id.home_tab_message, R.id.home_tab_media, R.id.home_tab_user}) {
            TextView tab = activity.findViewById(id);
            assertEquals(View.VISIBLE, tab.getVisibility());
            shown.append(" [").append(tab.getText()).append(']');
        }
        System.out.println("HomeActivity started against the cloud stand-in on 127.0.0.1:" + port + "; tabs:" + shown);
        activity.findViewById(R.id.home_tab_user).performClick();
        assertEquals(HomeActivity.TAB_USER, activity.getCurrentTab());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home_tab_3"));
        assertTrue(((MyApplication) activity.getApplication()).checkActivity(HomeActivity.class));
    }

    @Test
    public void recreatedHomeShowsOneTab() {
        CloudServer.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.home_tab_user).performClick();
        // recreate() saves state and rebuilds the activity, and the fragment manager restores the
        // earlier tab fragments. That restore is what the count of visible fragments below checks.
        controller.recreate();
        HomeActivity activity = controller.get();
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown += fragment.isHidden() ? 0 : 1;
        }
        assertEquals("the restored tabs stay under the one shown", 1, shown);
        activity.findViewById(R.id.home_tab_user).performClick();
        assertEquals(HomeActivity.TAB_USER, activity.getCurrentTab());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("home_tab_3").isHidden());
    }
}
