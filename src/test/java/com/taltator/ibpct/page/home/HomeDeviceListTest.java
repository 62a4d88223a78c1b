package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.BtvApiService;
import com.taltator.ibpct.page.user.LoginActivity;
import com.taltator.ibpct.stub.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Home tab 0 lists the devices of the account logged in on the running app; "more" opens a
 * device's details.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceListTest {

    @Test
    public void aLoginInTheRunningAppListsItsDevicesAndMoreOpensTheDetails() throws Exception {
        HomeTestUtil.startCloud();
        HomeActivity home = HomeTestUtil.startHome(HomeActivity.TAB_DEVICE);
        // Logged out (after the list's first load), a pull to refresh fails and the spinner stops.
        SwipeRefreshLayout refresh = home.findViewById(R.id.device_list_refresh);
        HomeTestUtil.waitFor(() -> home.findViewById(R.id.device_list_empty).getVisibility() == View.VISIBLE);
        // What the layout does at the end of a pull (its animation, which calls the listener, does not run here).
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        HomeTestUtil.waitFor(() -> !refresh.isRefreshing());

        // Then a login on the app's login page, HomeActivity still running.
        String email = "list" + System.nanoTime() + "@example.org";
        BtvApiService api = Repository.getInstance().getBtvApiService();
        assertEquals(0, api.registerEmailCode(email, "secret12", "US").execute().body().getCode());
        assertEquals(0, api.register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.to_login).performClick();
        HomeTestUtil.waitFor(() -> shadowOf(login).getNextStartedActivity());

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
