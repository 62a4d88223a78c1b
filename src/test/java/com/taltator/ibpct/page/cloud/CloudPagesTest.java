/*
 * Drives the cloud screens end to end under Robolectric, with a fresh account created and logged
 * in through CloudTestSupport. The first test checks the device list's service status per device
 * and per recorder channel, and that its taps start the video-list and package pages with the
 * right extras. The second test goes through the goods page: switching tabs, picking a currency in
 * the pay options dialog, the payment URL sent to the web page, taking the free trial, then the
 * records page and closing with Back. Views are found by their text in laid-out list rows, and
 * every asynchronous step is waited for.
 */
package com.taltator.ibpct.page.cloud;

import static com.taltator.ibpct.page.cloud.CloudTestSupport.row;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.started;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.text;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.order.SelfCloudPackageActivity;
import com.taltator.ibpct.page.order.SelfCloudVideoListActivity;
import com.taltator.ibpct.view.CustomTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudPagesTest {

    @Test
    public void theCloudListShowsEachChannelsServiceAndOpensItsVideosAndPackages() throws Exception {
        CloudTestSupport.logIn();
        // started(...) captures the intent that CloudDeviceListActivity.start sends, so the
        // activity is created with the same extras the app passes.
        CloudDeviceListActivity activity = Robolectric.buildActivity(CloudDeviceListActivity.class, started(CloudDeviceListActivity::start)).setup().get();
        RecyclerView list = activity.findViewById(R.id.device_recyclerView);

        waitFor(() -> row(list, R.id.device_name, "Front door"));
        // The refresh the page starts rebuilds the list once more; taps wait until that has settled.
        int[] settled = {0};
        // Each waitFor round idles 20 ms of main-looper time and sleeps 10 ms. Returning null
        // until the 100th call therefore just waits about 2 s of looper time for the rebuild.
        waitFor(() -> ++settled[0] == 100 ? true : null);
        // The row is looked up again after the rebuild, since the earlier view may have been
        // replaced.
        View ipcRow = waitFor(() -> row(list, R.id.device_name, "Front door"));
        assertEquals(activity.getString(R.string.service_none), text(ipcRow, R.id.service_status));
        View nvrRow = row(list, R.id.device_name, "Shop recorder");
        // The recorder row has no cart button; packages are bought from the IPC row's cart.
        assertEquals(View.GONE, nvrRow.findViewById(R.id.shop_car).getVisibility());
        // Channel rows are not listed before the recorder is expanded.
        assertNull(row(list, R.id.device_name, "CH2"));

        // The recorder opens to its channels, each with its own service.
        nvrRow.performClick();
        View channelRow = waitFor(() -> row(list, R.id.device_name, "CH2"));
        assertEquals(activity.getString(R.string.service_none), text(channelRow, R.id.service_status));
        channelRow.performClick();
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfCloudVideoListActivity.class.getName(), videos.getComponent().getClassName());
        // The extra carries the tapped channel row's number, 2.
        assertEquals(2, videos.getIntExtra("device_CH_mark", 0));

        row(list, R.id.device_name, "Front door").findViewById(R.id.shop_car).performClick();
        Intent packages = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfCloudPackageActivity.class.getName(), packages.getComponent().getClassName());
        // The package page is opened for the IPC's device id.
        assertEquals("BV10000001", packages.getStringExtra("device_mark"));
    }

    @Test
    public void theGoodsPageListsEachTabsGoodsAndTakesTheFreeGift() throws Exception {
        String userId = CloudTestSupport.logIn();
        CloudPackageActivity activity = Robolectric.buildActivity(CloudPackageActivity.class, started(from -> CloudPackageActivity.start(from, "BV10000001", -1))).setup().get();
        RecyclerView list = activity.findViewById(R.id.package_recyclerview);

        // Motion recording first, with the free trial shown at 0; the all-day tab has its own goods.
        View freeRow = waitFor(() -> row(list, R.id.package_item_name, "7-day loop, free trial"));
        assertEquals("0", text(freeRow, R.id.money_num));
        assertEquals("2.99", text(row(list, R.id.package_item_name, "7-day loop, 1 month"), R.id.money_num));
        // The motion goods are titled by their storage cycle, the package's 7-day loop.
        assertNotNull(row(list, R.id.seven_days_storage_cycle, activity.getString(R.string.seven_days_storage_cycle, "7")));
        // No current package before anything is bought.
        assertEquals(activity.getString(R.string.none), text(activity.getWindow().getDecorView(), R.id.current_package));
        activity.findViewById(R.id.video_recording_throughout_the_day_layout).performClick();
        waitFor(() -> row(list, R.id.package_item_name, "30-day loop, 1 month"));
        // Switching to the all-day tab replaces the motion goods entirely.
        assertNull(row(list, R.id.package_item_name, "7-day loop, free trial"));

        // A paid item goes to the PayPal page; nothing changes here.
        activity.findViewById(R.id.activate_now).performClick();
        // waitFor only stops on a non-null value, so the boolean check is mapped to true or null.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("pay_options") != null ? true : null);
        // Choosing CNY shows the CNY total at the bottom; USD is chosen back for PayPal.
        ViewGroup payOptions = activity.getSupportFragmentManager().findFragmentByTag("pay_options").requireView().findViewById(R.id.dialog_options);
        // The bottom bar is the parent of the activate button and holds the currency symbol.
        View bottom = (View) activity.findViewById(R.id.activate_now).getParent();
        // Each option tap updates the bottom bar at once, with no wait needed.
        payOptions.getChildAt(1).performClick();
        assertEquals(activity.getMoneySymbol(2), text(bottom, R.id.money_type));
        payOptions.getChildAt(0).performClick();
        assertEquals(activity.getMoneySymbol(1), text(bottom, R.id.money_type));
        activity.getSupportFragmentManager().findFragmentByTag("pay_options").requireView().findViewById(R.id.dialog_sure).performClick();
        // The web page is started only after the confirm step has been handled, so its intent is
        // waited for.
        Intent payPal = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WebActivity.class.getName(), payPal.getComponent().getClassName());
        // The URL carries the logged-in user, device BV10000001, channel 1 and goods id A30; the
        // message argument prints the actual URL if the check fails.
        assertTrue(payPal.getStringExtra("url_k"), payPal.getStringExtra("url_k").contains("/home/order/paypal?user_id=" + userId + "&device_id=BV10000001&channel=1&pfe_id=A30&"));

        activity.findViewById(R.id.motion_detection_layout).performClick();
        ((View) waitFor(() -> row(list, R.id.package_item_name, "7-day loop, free trial")).findViewById(R.id.package_item_name).getParent()).performClick();
        activity.findViewById(R.id.activate_now).performClick();
        waitFor(() -> "7-day loop, free trial".equals(text(activity.getWindow().getDecorView(), R.id.current_package)) ? true : null);
        // Once the gift is taken, the current package shows it and the activate button reads as
        // renew.
        assertEquals(activity.getString(R.string.renew_now), text(activity.getWindow().getDecorView(), R.id.activate_now));

        // The goods record page lists the gift.
        activity.<CustomTitleView>findViewById(R.id.title_view).getTitleRightContentTextView().performClick();
        // The title bar's right text starts the records page, which is then built from that
        // intent.
        CloudStorageCloudServiceGoodsRecordActivity records = Robolectric.buildActivity(CloudStorageCloudServiceGoodsRecordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> row(records.findViewById(R.id.record_recyclerview), R.id.record_name, "7-day loop, free trial"));

        // The page's own title bar: its Back closes the page.
        activity.<CustomTitleView>findViewById(R.id.title_view).getLeftBackView().performClick();
        assertTrue(activity.isFinishing());
    }
}
