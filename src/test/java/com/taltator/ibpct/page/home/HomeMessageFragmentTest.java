/*
 * Tests the message tab of HomeActivity against the cloud stub. The covered paths are the paged
 * event list with its event, date and device filters, the unread switch, each row's video, image,
 * playback and live views, marking all read, deleting in choose mode, the logged-out state, and
 * the first-use guide with the push-off banner. The helpers read the fields activity, root and
 * list, so startLoggedIn, or a test's own assignments, must set them first. waitForCount polls the
 * adapter's count and then idles. holder lays out a RecyclerView at a fixed size so that view
 * holders exist for the requested position.
 */
package com.taltator.ibpct.page.home;

import static com.taltator.ibpct.page.home.HomeTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.SelfMessageRequestBody;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.media.ViewImageActivity;
import com.taltator.ibpct.page.media.ViewVideoActivity;
import com.taltator.ibpct.page.media.device.PlaybackTimeActivity;
import com.taltator.ibpct.page.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class HomeMessageFragmentTest {

    /**
     * Set per test by startLoggedIn or directly. The helpers dereference them, so an unset field
     * makes them throw a NullPointerException.
     */
    private HomeActivity activity;
    private View root;
    private RecyclerView list;

    @Before
    public void setUp() {
        HomeTestUtil.startCloud();
    }

    private void startLoggedIn() throws Exception {
        HomeTestUtil.logIn();
        activity = HomeTestUtil.startHome(HomeActivity.TAB_MESSAGE);
        root = fragment().requireView();
        list = root.findViewById(R.id.recyclerView);
        // The cloud data gives this account two messages, so the list starts at two.
        waitForCount(2);
    }

    private Fragment fragment() {
        // The tab's fragment is found by the tag home_tab_ plus the tab index.
        return activity.getSupportFragmentManager().findFragmentByTag("home_tab_" + HomeActivity.TAB_MESSAGE);
    }

    private void waitForCount(int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // After the count matches, 1200 ms of idle lets the rows bind before they are read.
        HomeTestUtil.idle(1200);
    }

    private View row(int position) {
        return holder(list, position);
    }

    private static View holder(RecyclerView recyclerView, int position) {
        // Measuring and laying out the list at 480 by 1600 pixels makes it create view holders.
        // For a position that is absent or not laid out, findViewHolderForAdapterPosition returns
        // null, and reading itemView then throws a NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a filter panel and toggles one of its rows. */
    private void pick(int queryId, int position) {
        click(queryId);
        // The panel's rows are in menu_recyclerView, which is looked up only after the panel has
        // opened.
        holder(root.findViewById(R.id.menu_recyclerView), position).performClick();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // Each click is followed by 500 ms of idle, so that its posted work and fragment
        // transactions run before the next step.
        HomeTestUtil.idle(500);
    }

    private int unreadOnCloud() throws Exception {
        // Asks the cloud for unread messages (isRead 0), page 1 with 20 per page, and returns the
        // total the response reports.
        SelfMessageRequestBody body = new SelfMessageRequestBody();
        body.setIsRead(0);
        body.setPage_num(1);
        body.setPage_size(20);
        return Repository.getInstance().getBtvApiService().queryMessageList(body).execute().body().getData().total;
    }

    @Test
    public void pagedListWithItsFiltersAndTheUnreadSwitch() throws Exception {
        startLoggedIn();
        // The login's device and group sync (the login here stores the session only).
        String userId = Repository.getInstance().getCurrentLoginUserId();
        // Waits until the recorder's binding and at least one group are stored for this user
        // before the filters are used.
        waitFor(() -> AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(userId, "BV20000002"));
        waitFor(() -> !AppDatabaseIml.getInstance().getAppDatabase().deviceGroupDao().queryGroupList(userId).isEmpty());
        assertEquals("Front door", ((TextView) row(0).findViewById(R.id.device_name_text)).getText().toString());
        assertEquals("Motion detection", ((TextView) row(0).findViewById(R.id.event_type_text)).getText().toString());
        // The second row's read marker is visible, so that message starts unread.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.read_status).getVisibility());

        // Event: human only (the panel's seventh event, type 25: the recorder's alarm).
        pick(R.id.event_query, 6);
        click(R.id.success);
        // After success the list reloads with a single message, the recorder's alarm.
        waitForCount(1);
        assertEquals("Shop recorder", ((TextView) row(0).findViewById(R.id.device_name_text)).getText().toString());

        // Date: a week ago only, nothing then.
        pick(R.id.date_query, 7);
        click(R.id.success);
        waitForCount(0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_icon).getVisibility());
        // Picking the same date row again and cancelling, then picking the same event row again
        // and confirming, brings the list back to both messages.
        pick(R.id.date_query, 7);
        click(R.id.cancel);
        pick(R.id.event_query, 6);
        click(R.id.success);
        waitForCount(2);

        // Device: the recorder only (its row follows the camera's).
        click(R.id.device_query);
        RecyclerView menu = root.findViewById(R.id.menu_recyclerView);
        // The device panel fills its rows asynchronously, so the test waits for them before
        // choosing row 1.
        waitFor(() -> menu.getAdapter().getItemCount() > 0);
        holder(menu, 1).findViewById(R.id.device_list_item_choose).performClick();
        // The choice is written to the runtime database. Success is pressed only after the write,
        // so the filter reads the chosen device.
        waitFor(() -> AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao().getChooseItemSize() > 0);
        click(R.id.success);
        waitForCount(1);
        assertEquals("Shop recorder", ((TextView) row(0).findViewById(R.id.device_name_text)).getText().toString());

        // Unread only, once that message has been opened and so read.
        row(0).performClick();
        // Opening the row must leave exactly one message unread on the cloud. The lambda wraps the
        // checked exception, because the supplier cannot throw it.
        waitFor(() -> {
            try {
                return unreadOnCloud() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // With the device filter still on, unread-only shows nothing, because the recorder's
        // message has been opened; the all selector brings it back.
        click(R.id.not_read_selector);
        waitForCount(0);
        click(R.id.read_all_selector);
        waitForCount(1);
    }

    @Test
    public void anExpandedRowPlaysItsEventShowsItsImageAndCloudVideo() throws Exception {
        startLoggedIn();
        // Clicking row 0 expands it into a layout that holds playback_msg. row(0) is fetched again
        // after the idle because the bound view changes.
        row(0).performClick();
        HomeTestUtil.idle(500);
        View large = row(0);
        assertNotNull(large.findViewById(R.id.playback_msg));
        // The supplier returns null until the unread total is 1, so waitFor keeps polling;
        // intValue then checks the value it returned.
        assertEquals(1, waitFor(() -> {
            try {
                return unreadOnCloud() == 1 ? 1 : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).intValue());

        // The camera's alarm has a cloud video.
        large.findViewById(R.id.playback_msg).performClick();
        Intent video = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ViewVideoActivity.class.getName(), video.getComponent().getClassName());
        large.findViewById(R.id.event_image_view).performClick();
        Intent image = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());

        // The recorder's has none: its playback around the alarm time.
        row(1).performClick();
        HomeTestUtil.idle(500);
        // For the recorder's row, the same button opens PlaybackTimeActivity rather than the video
        // viewer.
        row(1).findViewById(R.id.playback_msg).performClick();
        Intent playback = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PlaybackTimeActivity.class.getName(), playback.getComponent().getClassName());
        // The recorder recorded around its alarm: the event plays.
        ActivityController<PlaybackTimeActivity> player = Robolectric.buildActivity(PlaybackTimeActivity.class, playback).setup();
        // Idling inside each poll advances the main looper, so the player can get to the state
        // where its pause control is visible.
        waitFor(() -> {
            HomeTestUtil.idle(100);
            return player.get().findViewById(R.id.exo_pause).getVisibility() == View.VISIBLE;
        });
        // Releases the playback activity before the live button is tried.
        player.pause().stop().destroy();
        row(1).findViewById(R.id.live_msg).performClick();
        Intent live = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void markAllReadThenDeleteInChooseMode() throws Exception {
        startLoggedIn();
        // title_right_view opens the top menu, which is a child dialog fragment of the tab's
        // fragment, tagged msg_top_menu.
        click(R.id.title_right_view);
        DialogFragment menu = (DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("msg_top_menu");
        menu.requireView().findViewById(R.id.menu_all_read).performClick();
        waitFor(() -> {
            try {
                return unreadOnCloud() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Both rows' read markers must be GONE once the list rebinds after mark all read.
        waitFor(() -> row(0).findViewById(R.id.read_status).getVisibility() == View.GONE && row(1).findViewById(R.id.read_status).getVisibility() == View.GONE);
        // Once the action has run, the menu fragment holds no dialog.
        assertNull(menu.getDialog());

        click(R.id.title_right_view);
        menu.requireView().findViewById(R.id.menu_edit).performClick();
        HomeTestUtil.idle(500);
        // Edit mode shows editor_group. A row click then marks the row as chosen, which the test
        // checks through the choose count in selfEventMsgDao.
        assertEquals(View.VISIBLE, root.findViewById(R.id.editor_group).getVisibility());
        row(1).performClick();
        String userId = Repository.getInstance().getCurrentLoginUserId();
        waitFor(() -> AppDatabaseIml.getInstance().getAppDatabase().selfEventMsgDao().getChooseSize(userId) == 1);
        click(R.id.delete_message);
        DialogFragment warning = (DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("delete_tips");
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the chosen second message leaves only the camera's, and editor_group is hidden
        // again.
        waitForCount(1);
        assertEquals("Front door", ((TextView) row(0).findViewById(R.id.device_name_text)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.editor_group).getVisibility());
    }

    @Test
    public void loggedOutShowsTheLoginLinkThenTheListOnceLoggedIn() throws Exception {
        // Nothing is logged in here, so the tab shows the login link. The later logIn has to make
        // the same fragment load the list without the activity restarting.
        activity = HomeTestUtil.startHome(HomeActivity.TAB_MESSAGE);
        root = fragment().requireView();
        HomeTestUtil.idle(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_login_empty).getVisibility());
        click(R.id.to_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        HomeTestUtil.logIn();
        // list is assigned here because this test does not use startLoggedIn.
        list = root.findViewById(R.id.recyclerView);
        waitForCount(2);
        assertEquals(View.GONE, root.findViewById(R.id.no_login_empty).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void firstUseGuideAndThePushOffBanner() {
        // Push is set off in the app config before the tab starts, and the banner checked after
        // the guide depends on that.
        AppDatabaseIml.getInstance().getAppDatabase().appConfigDao().setPushMsgEnable(0);
        activity = HomeTestUtil.startHome(HomeActivity.TAB_MESSAGE);
        root = fragment().requireView();
        // The guide's record loads on Room's thread.
        HomeTestUtil.waitFor(() -> root.findViewById(R.id.msg_page_tips_layout).getVisibility() == View.VISIBLE);
        click(R.id.next_1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.playback_step_2).getVisibility());
        click(R.id.next_2);
        assertEquals(View.GONE, root.findViewById(R.id.msg_page_tips_layout).getVisibility());
        waitFor(() -> {
            // Reads the guide's record with a raw query. The poll passes once the first PageTips
            // row's msg column is 1, and the cursor is closed on each poll.
            android.database.Cursor cursor = AppDatabaseIml.getInstance().getAppDatabase().query("SELECT msg FROM PageTips", null);
            boolean stored = cursor.moveToFirst() && cursor.getInt(0) == 1;
            cursor.close();
            return stored;
        });

        // The banner is waited for rather than asserted, because it may show only after the guide
        // closes.
        HomeTestUtil.waitFor(() -> root.findViewById(R.id.message_setting_layout).getVisibility() == View.VISIBLE);
        click(R.id.message_setting_layout);
        assertEquals(MessageSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // close_tips hides the banner.
        click(R.id.close_tips);
        assertEquals(View.GONE, root.findViewById(R.id.message_setting_layout).getVisibility());
    }
}
