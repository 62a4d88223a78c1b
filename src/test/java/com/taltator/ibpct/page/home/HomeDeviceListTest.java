package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home tab 0 lists the account's devices; "more" opens a device's details.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceListTest {

    @Test
    public void devicesAreListedAndMoreOpensTheDetails() throws Exception {
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        HomeActivity home = HomeTestUtil.startHome(HomeActivity.TAB_DEVICE);
        RecyclerView list = home.findViewById(R.id.device_list_recyclerView);
        LiveTestUtil.row(list, R.id.device_name, LiveTestUtil.CAMERA);
        View recorder = LiveTestUtil.row(list, R.id.device_name, LiveTestUtil.RECORDER);
        assertEquals("4" + home.getString(R.string.home_nvr_ipc_camera_size), ((TextView) recorder.findViewById(R.id.channel_size_layout)).getText().toString());

        recorder.findViewById(R.id.home_device_item_more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BV20000002", intent.getStringExtra("device_id_k"));
    }
}
