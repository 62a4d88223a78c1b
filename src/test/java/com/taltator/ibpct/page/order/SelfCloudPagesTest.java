/*
 * Drives the self-service cloud package page and the cloud video list after logging in through
 * CloudTestSupport, whose waitFor is given suppliers that yield null until the awaited state is
 * reached. The package test checks the tier rows and prices, that paying first requires the
 * agreement link, and the payment URL built for one pay type. It also checks that two orders
 * through another pay type appear as unpaid records, and that the free trial chosen with no pay
 * type becomes the current package. The video test plays a day's motion detection clip and expects
 * the day before to be empty. pay is the shared dialog step.
 */
package com.taltator.ibpct.page.order;

import static com.taltator.ibpct.page.cloud.CloudTestSupport.logIn;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.row;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.started;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.text;
import static com.taltator.ibpct.page.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.CloudPayDialogFragment;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.media.ViewVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SelfCloudPagesTest {

    @Test
    public void thePackagePageShowsTheTiersAndOnlyTheFreePackageStarts() throws Exception {
        String userId = logIn();
        // started receives a lambda that calls SelfCloudPackageActivity.start with the device id
        // and channel 3, and the activity is built from the intent it returns.
        ActivityController<SelfCloudPackageActivity> controller = Robolectric.buildActivity(SelfCloudPackageActivity.class,
                started(from -> SelfCloudPackageActivity.start(from, "BV20000002", 3))).setup();
        SelfCloudPackageActivity activity = controller.get();
        View page = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.package_recyclerview);
        // The free trial row appearing marks the package list as loaded.
        waitFor(() -> row(list, R.id.package_item_name, "7-day loop, free trial"));
        // Before any purchase the status reads service_none and the current package name is "--".
        assertEquals(activity.getString(R.string.service_none), text(page, R.id.package_status));
        assertEquals("--", text(page, R.id.current_package_name));
        assertEquals("Basic", text(page, R.id.motion_detection_layout));
        assertEquals("2.99", text(page, R.id.real_pay_price));
        // The all-day recording category is opened and awaited by its 30-day row before the motion
        // detection category is clicked again.
        activity.findViewById(R.id.video_recording_throughout_the_day_layout).performClick();
        waitFor(() -> row(list, R.id.package_item_name, "30-day loop, 1 month"));
        activity.findViewById(R.id.motion_detection_layout).performClick();

        // This first pay click comes before the protocol link is clicked, so it must only raise
        // the pay_agree_tips toast; pay is called after the link has been clicked.
        activity.findViewById(R.id.to_pay).performClick();
        waitFor(() -> activity.getString(R.string.pay_agree_tips).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        activity.findViewById(R.id.protocol_link).performClick();
        pay(activity, R.id.pay_paypal);
        Intent payPal = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), payPal.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows what was built; the expected
        // part carries the logged-in user id, device BV20000002, channel 3 and package id B30.
        assertTrue(payPal.getStringExtra("url_k"), payPal.getStringExtra("url_k").contains("/home/self-order/paypal?user_id=" + userId + "&device_id=BV20000002&channel=3&csp_id=B30&"));

        // WeChat, twice: each order is made, the pay client answers cancelled, and both stay unpaid rows.
        pay(activity, R.id.pay_wechat);
        pay(activity, R.id.pay_wechat);
        // The title's right-hand text reads cloud_service_record, and clicking it starts the
        // records page, which is built here from that intent.
        assertEquals(activity.getString(R.string.cloud_service_record), activity.getCustomTitleView().getTitleRightContentTextView().getText().toString());
        activity.getCustomTitleView().getTitleRightContentTextView().performClick();
        SelfCloudPackageRecordActivity records = Robolectric.buildActivity(SelfCloudPackageRecordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView orders = records.findViewById(R.id.record_recyclerview);
        // Waits until the 7-day row exists and exactly two rows are laid out, then takes the
        // second row to check its status.
        View order = waitFor(() -> row(orders, R.id.record_name, "7-day loop, 1 month") != null && orders.getChildCount() == 2 ? orders.getChildAt(1) : null);
        assertEquals(records.getString(R.string.order_unpaid), text(order, R.id.record_status));
        // Cycling the page through pause, stop, start and resume makes it refresh on resume; the
        // status must still be service_none, so unpaid orders activate nothing.
        controller.pause().stop().start().resume();
        waitFor(() -> activity.getString(R.string.service_none).equals(text(page, R.id.package_status)) ? true : null);

        // The free trial row is chosen and pay gets 0, so no pay type is clicked in the dialog;
        // the status then becomes card_using with the trial as the current package.
        row(list, R.id.package_item_name, "7-day loop, free trial").performClick();
        pay(activity, 0);
        waitFor(() -> activity.getString(R.string.card_using).equals(text(page, R.id.package_status)) ? true : null);
        assertEquals("7-day loop, free trial", text(page, R.id.current_package_name));
    }

    @Test
    public void theCloudVideoListShowsADaysVideosAndPlaysOne() throws Exception {
        logIn();
        SelfCloudVideoListActivity activity = Robolectric.buildActivity(SelfCloudVideoListActivity.class,
                started(from -> SelfCloudVideoListActivity.start(from, "BV10000001", -1))).setup().get();
        // The seeded alarm is 20 minutes old, so just after midnight it is on the day before.
        Calendar now = Calendar.getInstance();
        // Before 00:25 the list is moved back a day, where a 20-minute-old alarm falls; at 00:10,
        // for example, it was seeded at 23:50 the day before, and the extra 5 minutes give some
        // margin.
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) < 25) {
            activity.findViewById(R.id.previous_day).performClick();
        }
        RecyclerView list = activity.findViewById(R.id.video_recyclerview);
        // The row whose video_type reads Motion detection is clicked, and the next started intent
        // must open ViewVideoActivity with a url_k ending in .m3u8.
        waitFor(() -> row(list, R.id.video_type, "Motion detection")).performClick();
        Intent play = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ViewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url_k"), play.getStringExtra("url_k").endsWith(".m3u8"));

        // One more day back is expected to have no videos, so the empty view must show.
        activity.findViewById(R.id.previous_day).performClick();
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE ? true : null);
    }

    /**
     * Opens the dialog with to_pay and waits for the fragment tagged choose_pay_type and its view.
     * It clicks the option with payTypeId unless that is 0, confirms with dialog_sure, and returns
     * only once the fragment is gone, so the caller continues on the page without the dialog.
     */
    private static void pay(SelfCloudPackageActivity activity, int payTypeId) {
        activity.findViewById(R.id.to_pay).performClick();
        CloudPayDialogFragment dialog = waitFor(() -> (CloudPayDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose_pay_type"));
        View view = waitFor(dialog::getView);
        if (payTypeId != 0) {
            view.findViewById(payTypeId).performClick();
        }
        view.findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("choose_pay_type") == null ? true : null);
    }
}
