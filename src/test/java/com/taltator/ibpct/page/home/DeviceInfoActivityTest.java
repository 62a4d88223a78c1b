/*
 * Tests the device details screen against the cloud stub. Each test starts with a fresh login and
 * a second group named Garden, and WorkManager runs the group refresh and then the device-list
 * refresh, so the camera's binding is stored before any screen opens. open() starts the home
 * device tab, clicks a row's more button and builds the details activity from the intent that
 * click started. The tests cover renaming, moving to a group and deleting; the settings and share
 * entries for each device kind; the firmware check and upgrade; and sharing two recorder channels
 * with a second account, who then plays them.
 */
package com.taltator.ibpct.page.home;

import static com.taltator.ibpct.page.home.HomeTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.mellaza.player.protocol.SimulatedDeviceReset;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.BtvApiService;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;
import com.taltator.ibpct.page.device.config.wifi.WifiNvrConfigActivity;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerManager;
import com.taltator.ibpct.worker.RefreshDeviceListWork;
import com.taltator.ibpct.worker.RefreshGroupWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    /**
     * Serial numbers of the camera and the recorder in the cloud data. The screens are reached by
     * display name through LiveTestUtil; these constants are compared with what the screens and
     * the cloud report.
     */
    private static final String CAMERA = "BV10000001";
    private static final String RECORDER = "BV20000002";

    private final Application app = RuntimeEnvironment.getApplication();
    private BtvApiService api;
    private String userId;

    @Before
    public void setUp() throws Exception {
        // The devices live as long as the JVM; each test meets them at the data's firmware.
        SimulatedDeviceReset.reset();
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        api = Repository.getInstance().getBtvApiService();
        userId = Repository.getInstance().getCurrentLoginUserId();
        // A second group to move a device to.
        api.createGroup("Garden").execute();
        // The device-list refresh runs only after the group refresh finishes, because it is
        // chained with then() rather than enqueued separately.
        WorkManager.getInstance(app).beginWith(new OneTimeWorkRequest.Builder(RefreshGroupWork.class).build())
                .then(new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build()).enqueue();
        // Polls until the camera's bind row can be read from the local database, so tests start
        // only once the device sync has stored it.
        waitFor(() -> AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(userId, CAMERA));
    }

    /** The details of a device, opened by "more" on its row in the home list. */
    private DeviceInfoActivity open(String deviceName) {
        // Each call starts a new HomeActivity. A second open in the same test therefore reads the
        // device again from the list, rather than reusing an earlier details screen.
        HomeActivity home = HomeTestUtil.startHome(HomeActivity.TAB_DEVICE);
        LiveTestUtil.card(home, deviceName).findViewById(R.id.home_device_item_more).performClick();
        // Robolectric records started intents rather than launching them, so the details activity
        // is built and set up from the recorded intent.
        return Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(DeviceInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(DeviceInfoActivity activity, String tag) {
        // The 300 ms idle lets the dialog fragment's transaction run before the lookup by tag. If
        // the tag is still missing, the cast chain throws a NullPointerException.
        HomeTestUtil.idle(300);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void detailsRenameMoveToAGroupAndDelete() throws Exception {
        DeviceInfoActivity activity = open(LiveTestUtil.RECORDER);
        // The name and version are polled because they arrive after setup. Type, serial and status
        // are asserted directly once the name is shown.
        waitFor(() -> "Shop recorder".equals(text(activity, R.id.current_device_name)));
        assertEquals("NVR-N404", text(activity, R.id.device_type_content));
        assertEquals(RECORDER, text(activity, R.id.device_sn_content));
        assertEquals(activity.getString(R.string.on_line), text(activity, R.id.device_status_content));
        waitFor(() -> "V4.1.1.241001".equals(text(activity, R.id.current_version)));

        activity.findViewById(R.id.device_name_layout).performClick();
        HomeTestUtil.idle(300);
        // The rename editor is a dialog fragment with its own content view, so its edit field and
        // sure button are found through requireView.
        View editor = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("editor_device_name")).requireView();
        ((EditText) editor.findViewById(R.id.dialog_edit)).setText("Back office");
        editor.findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "Back office".equals(text(activity, R.id.current_device_name)));

        activity.findViewById(R.id.device_group_layout).performClick();
        HomeTestUtil.idle(300);
        ViewGroup options = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose_group")).requireView().findViewById(R.id.dialog_options);
        // Clicks each TextView child whose text is Garden and skips the other children. The group
        // created in setUp supplies this option.
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (option instanceof TextView && "Garden".equals(((TextView) option).getText().toString())) {
                option.performClick();
            }
        }
        waitFor(() -> "Garden".equals(text(activity, R.id.current_group_name)));

        activity.findViewById(R.id.delete_device).performClick();
        dialog(activity, "device_delete").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes after the delete. The cloud's device list is then read directly to
        // check that no entry carries the recorder's serial.
        waitFor(activity::isFinishing);
        for (DeviceInfo device : api.getDeviceList().execute().body().getData()) {
            assertTrue(!RECORDER.equals(device.getDeviceId()));
        }
    }

    @Test
    public void settingsAndShareEntriesOpenTheirScreens() {
        DeviceInfoActivity recorder = open(LiveTestUtil.RECORDER);
        waitFor(() -> "Shop recorder".equals(text(recorder, R.id.current_device_name)));
        // For the recorder the title's right text reads as the settings entry. Its target differs
        // by device kind: NewNvrConfigActivity for the recorder, IPCDeviceConfigurationActivity
        // for the camera and WifiNvrConfigActivity for the wifi recorder.
        assertTrue(recorder.getCustomTitleView().getTitleRightContentTextView().isShown());
        assertEquals(recorder.getString(R.string.setting_title), recorder.getCustomTitleView().getTitleRightContentTextView().getText().toString());
        recorder.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertEquals(NewNvrConfigActivity.class.getName(), waitFor(() -> shadowOf(recorder).getNextStartedActivity()).getComponent().getClassName());
        recorder.findViewById(R.id.device_share_layout).performClick();
        // Sharing opens the channel chooser for the recorder, but goes straight to
        // ShareMenuActivity for the camera.
        assertEquals(ShareChooseChannelActivity.class.getName(), waitFor(() -> shadowOf(recorder).getNextStartedActivity()).getComponent().getClassName());

        DeviceInfoActivity camera = open(LiveTestUtil.CAMERA);
        waitFor(() -> "Front door".equals(text(camera, R.id.current_device_name)));
        camera.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertEquals(IPCDeviceConfigurationActivity.class.getName(), waitFor(() -> shadowOf(camera).getNextStartedActivity()).getComponent().getClassName());
        camera.findViewById(R.id.device_share_layout).performClick();
        assertEquals(ShareMenuActivity.class.getName(), waitFor(() -> shadowOf(camera).getNextStartedActivity()).getComponent().getClassName());

        DeviceInfoActivity wifiRecorder = open(LiveTestUtil.WIFI_RECORDER);
        // The wifi recorder's displayed name equals the LiveTestUtil constant it is found by.
        waitFor(() -> LiveTestUtil.WIFI_RECORDER.equals(text(wifiRecorder, R.id.current_device_name)));
        wifiRecorder.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertEquals(WifiNvrConfigActivity.class.getName(), waitFor(() -> shadowOf(wifiRecorder).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void firmwareCheckOffersTheCloudsLatestAndTheUpgradeKeepsIt() {
        // Runs once for each device kind, with the firmware version its details show first and the
        // newest version the cloud offers.
        upgradeAndCheckAgain(LiveTestUtil.CAMERA, "V2.2.0.240601", "V2.3.0.250101");
        upgradeAndCheckAgain(LiveTestUtil.RECORDER, "V4.1.1.241001", "V4.1.2.250101");
    }

    /** Details offer the latest firmware, the upgrade takes it, and a check after it finds nothing newer. */
    private void upgradeAndCheckAgain(String deviceName, String current, String latest) {
        DeviceInfoActivity device = open(deviceName);
        waitFor(() -> current.equals(text(device, R.id.current_version)));
        device.findViewById(R.id.device_version_layout).performClick();
        // Waits for the version dialog fragment to exist; dialog() then idles again before reading
        // its message.
        waitFor(() -> device.getSupportFragmentManager().findFragmentByTag("show_device_version"));
        AlertDialog dialog = dialog(device, "show_device_version");
        // Only the end of the message is checked, so the text before the offered version can
        // change without breaking the test.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith(latest));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 5000 ms idle gives the upgrade time to finish before the toast is read. ShadowToast
        // is reset afterwards, so the later toast check cannot match this toast.
        HomeTestUtil.idle(5000);
        assertEquals(device.getString(R.string.update_tip), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // A new details screen must show the latest version. A second version tap then raises the
        // new_version toast.
        DeviceInfoActivity upgraded = open(deviceName);
        waitFor(() -> latest.equals(text(upgraded, R.id.current_version)));
        upgraded.findViewById(R.id.device_version_layout).performClick();
        waitFor(() -> upgraded.getString(R.string.new_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingTwoRecorderChannelsCountsTheFriendWhoSeesJustThose() throws Exception {
        // The friend's new account is both the share target and, later, the login whose view of
        // the recorder is checked.
        String friend = HomeTestUtil.newAccount();
        DeviceInfoActivity recorder = open(LiveTestUtil.RECORDER);
        // Waits for the share count to be filled in before asserting that it starts at 0.
        waitFor(() -> !text(recorder, R.id.current_share_num).isEmpty());
        assertEquals("0", text(recorder, R.id.current_share_num));
        recorder.findViewById(R.id.device_share_layout).performClick();
        ShareChooseChannelActivity choose = Robolectric.buildActivity(ShareChooseChannelActivity.class,
                waitFor(() -> shadowOf(recorder).getNextStartedActivity())).setup().get();
        ListView channels = choose.findViewById(R.id.share_channel_list);
        // Checks list positions 0 and 2. The friend later sees these as channels 1 and 3, so each
        // channel number here is its position plus one.
        channels.setItemChecked(0, true);
        channels.setItemChecked(2, true);
        choose.findViewById(R.id.share_channel_next).performClick();
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        ((EditText) menu.findViewById(R.id.share_account)).setText(friend);
        menu.findViewById(R.id.share_to_account).performClick();
        // The share menu finishing ends the share step. A new details screen then has to reach a
        // count of 1.
        waitFor(menu::isFinishing);
        DeviceInfoActivity shared = open(LiveTestUtil.RECORDER);
        waitFor(() -> "1".equals(text(shared, R.id.current_share_num)));

        // The friend has the recorder in the shared group (1), with channels 1 and 3 only.
        HomeTestUtil.logIn(friend);
        HomeActivity home = HomeTestUtil.startHome(HomeActivity.TAB_DEVICE);
        // The card is looked up each time: the list may rebind its views while the friend's list comes in.
        waitFor(() -> ("2" + home.getString(R.string.home_nvr_ipc_camera_size)).equals(
                ((TextView) LiveTestUtil.card(home, LiveTestUtil.RECORDER).findViewById(R.id.channel_size_layout)).getText().toString()));
        // Reads what the friend's sync stored for the recorder. The category id is 1, and the
        // second channel entry, at index 1, is channel 3.
        BindDeviceInfo seen = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDeviceInfo(Repository.getInstance().getCurrentLoginUserId(), RECORDER);
        assertEquals(1, seen.deviceInfo.getCateId());
        assertEquals(3, seen.channelInfoList.get(1).getChannel());

        // Tapping the card plays the two shared channels, one screen a page: 1 on the first, 3 on the next.
        LiveTestUtil.card(home, LiveTestUtil.RECORDER).performClick();
        ActivityController<PlayerActivity> live = Robolectric.buildActivity(PlayerActivity.class, waitFor(() -> shadowOf(home).getNextStartedActivity())).setup();
        for (int position = 0; position < 2; position++) {
            // Copies the loop index into an effectively final local, so the lambdas below can
            // capture it.
            int screen = position;
            // Screen index 0 must play channel 1 and index 1 channel 3, following screen * 2 + 1.
            // The end_page click moves to the next page before the next pass.
            PlayerIml player = waitFor(() -> PlayerManager.getInstance().queryPlayerIml(LiveTestUtil.livePlayType(), screen));
            // Polls until bit 4 of the play state is set, and only then reads the channel.
            waitFor(() -> (player.getPlayState() & 4) > 0);
            assertEquals(screen * 2 + 1, player.getPlayData().getChannel());
            live.get().findViewById(R.id.end_page).performClick();
        }
        // Takes the player activity through pause, stop and destroy, then pauses 1500 ms before
        // the test returns.
        live.pause().stop().destroy();
        LiveTestUtil.pause(1500);
    }
}
