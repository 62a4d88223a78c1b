/*
 * Robolectric tests of the live page opened from the home list on the simulated camera and
 * recorder. On the camera they cover screenshot, record, sound and close or reconnect. On the
 * recorder they cover grid paging, the stream switch and screen size, the prompt after a wrong
 * device password, and the channel chooser that refills the grid. Each test opens PlayerActivity
 * through LiveTestUtil.openLive and stores the controller for tearDown to close; a test that
 * closes the page itself sets the field to null so it is not closed twice. Screens are checked
 * through LiveTestUtil.playState by screen index and through the toggle buttons' drawable levels.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.DeviceDao;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.player.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The live page's jobs from the home list on the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    /**
     * These device ids are matched against play items, chooser rows and stored device bindings.
     */
    private static final String CAMERA_ID = "BV10000001";
    private static final String RECORDER_ID = "BV20000002";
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
        // The camera's screen is recognised by the title showing the camera's name.
        LiveTestUtil.waitFor(() -> LiveTestUtil.CAMERA.equals(title.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.portrait_layout).getVisibility());

        // Screenshot: the result window tells a picture was saved.
        View resultWindow = activity.findViewById(R.id.media_result_window);
        TextView resultText = activity.findViewById(R.id.record_or_screenshot);
        // The screenshot click is made only after the button becomes enabled.
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.screenshot).isEnabled());
        activity.findViewById(R.id.screenshot).performClick();
        LiveTestUtil.waitFor(() -> resultWindow.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.screenshot_file_saved), resultText.getText().toString());

        // Record: start shows the recording level, stop shows the saved video.
        ImageView record = activity.findViewById(R.id.record);
        record.performClick();
        // The test expects record level 2 while recording and level 1 after stopping. Stopping
        // shows the saved-video text in the same result window the screenshot used.
        LiveTestUtil.waitFor(() -> record.getDrawable().getLevel() == 2);
        record.performClick();
        LiveTestUtil.waitFor(() -> activity.getString(R.string.record_file_saved).equals(resultText.getText().toString())
                && record.getDrawable().getLevel() == 1);

        // Sound on and off.
        ImageView voice = activity.findViewById(R.id.voice);
        voice.performClick();
        // The sound toggle goes from level 2 back to level 1 across the two clicks.
        LiveTestUtil.waitFor(() -> voice.getDrawable().getLevel() == 2);
        voice.performClick();
        LiveTestUtil.waitFor(() -> voice.getDrawable().getLevel() == 1);

        // Close all, then reconnect all.
        TextView playClose = activity.findViewById(R.id.play_close);
        playClose.performClick();
        // After Close all, screen 0's state is exactly 1 and the button reads Reconnect all. A
        // second click brings the 4 bit back and the text back to Close all.
        LiveTestUtil.waitFor(() -> LiveTestUtil.playState(0) == 1 && activity.getString(R.string.reconnect_all).equals(playClose.getText().toString()));
        playClose.performClick();
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0 && activity.getString(R.string.close_all).equals(playClose.getText().toString()));

        // Close all again, then play the one screen from its own button.
        playClose.performClick();
        LiveTestUtil.waitFor(() -> LiveTestUtil.playState(0) == 1);
        // A closed screen shows the add button inside the player view; the test pauses 1200 ms
        // before clicking it.
        View screenButton = activity.findViewById(R.id.hs_player_view).findViewById(R.id.add_video_img);
        LiveTestUtil.waitFor(() -> screenButton.getVisibility() == View.VISIBLE);
        LiveTestUtil.pause(1200);
        screenButton.performClick();
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0);

        // The result window's timed hide may run after the page is left.
        LiveFragment fragment = LiveTestUtil.fragment(activity);
        LiveTestUtil.close(controller);
        controller = null;
        fragment.animationDismissView(resultWindow);
    }

    @Test
    public void recorderGridPagesSwitchesTheStreamAndChangesSize() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        TextView pageSize = activity.findViewById(R.id.page_size_text);
        // At first the recorder's four channels sit one per page: 1/4, then 2/4 after end_page,
        // where screen index 1 must start.
        LiveTestUtil.waitFor(() -> "1/4".equals(pageSize.getText().toString()));
        activity.findViewById(R.id.end_page).performClick();
        LiveTestUtil.waitFor(() -> "2/4".equals(pageSize.getText().toString()));
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(1) & 4) > 0);

        ImageView stream = activity.findViewById(R.id.stream_switch);
        LiveTestUtil.waitFor(stream::isEnabled);
        // The level before the click is kept, so the check needs only a change, not a particular
        // stream.
        int level = stream.getDrawable().getLevel();
        stream.performClick();
        LiveTestUtil.waitFor(() -> stream.getDrawable().getLevel() != level);

        // After the size menu opens, choosing hs_player_screen_4 puts all four channels on one
        // page, shown as 1/1.
        activity.findViewById(R.id.screen_size_layout).performClick();
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.hs_player_action_2).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.hs_player_screen_4).performClick();
        LiveTestUtil.waitFor(() -> "1/1".equals(pageSize.getText().toString()));
        // The first screen, stopped when its page was left, plays again with the others.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0 && (LiveTestUtil.playState(3) & 4) > 0);
    }

    @Test
    public void wrongDevicePasswordIsAskedForAndTheNewOneLogsIn() throws Exception {
        DeviceDao deviceDao = AppDatabaseIml.getInstance().getAppDatabase().deviceDao();
        String[] userId = new String[1];
        // The lambda given to openLive stores a wrong password for the recorder's binding. The
        // user id goes through a one-element array because a lambda cannot assign a captured
        // local, only change an element.
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER, () -> {
            userId[0] = Repository.getInstance().getCurrentLoginUserId();
            deviceDao.setDevicePassword(userId[0], RECORDER_ID, "old-password");
        });
        PlayerActivity activity = controller.get();
        LiveFragment fragment = LiveTestUtil.fragment(activity);
        // The dialog is found by its change_password tag in the live fragment's child manager. Its
        // view is awaited separately, as the fragment can exist before its view does.
        DialogFragment dialog = LiveTestUtil.waitFor(() -> (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("change_password"));
        View dialogView = LiveTestUtil.waitFor(dialog::getView);
        // The user field starts with the device's local user.
        assertEquals("admin", ((EditText) dialogView.findViewById(R.id.dialog_edit)).getText().toString());
        ((EditText) dialogView.findViewById(R.id.dialog_edit_two)).setText(" admin123 ");
        // The password is typed with spaces around it; the last check expects it to be stored
        // trimmed, as admin123.
        dialogView.findViewById(R.id.dialog_sure).performClick();

        // Screen 0 starting, and the stored binding then holding admin123, shows the new password
        // was used and saved.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0);
        LiveTestUtil.waitFor(() -> "admin123".equals(deviceDao.queryBindDevice(userId[0], RECORDER_ID).getPassword()));
    }

    @Test
    public void topMenuChoosesTheChannelsThatFillTheGrid() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        activity.findViewById(R.id.top_end_menu).performClick();
        Intent intent = LiveTestUtil.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        // The chooser covers the live page: it stops and its window hides, as on a device.
        controller.pause().stop();
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
        // Robolectric does not launch the queued intent, so the chooser activity is built from it
        // here.
        DeviceListActivity chooser = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.device_choose_recyclerView);
        // The recorder's four channels start chosen; the camera takes channel 1's place.
        chooserRow(list, CAMERA_ID, -1).performClick();
        LiveTestUtil.waitFor(() -> chosenRows() == 5);
        chooserRow(list, RECORDER_ID, 1).performClick();
        LiveTestUtil.waitFor(() -> chosenRows() == 4);
        chooser.findViewById(R.id.device_choose_ok).performClick();
        LiveTestUtil.waitFor(chooser::isFinishing);
        // After OK finishes the chooser, the live page is restarted, resumed and made visible
        // again, undoing the earlier pause, stop and hide.
        controller.restart().resume();
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        List<PlayerItem> playList = AppDatabaseIml.getInstance().getAppDatabase().playerDao().queryPlayList2(LiveTestUtil.livePlayType());
        // The live list again holds four items: the camera first, then recorder channel 2, titled
        // with the recorder name plus CH2.
        assertEquals(4, playList.size());
        assertEquals(CAMERA_ID, playList.get(0).getDeviceId());
        assertEquals(LiveTestUtil.RECORDER + " CH2", playList.get(1).getTitle());
        // Back on the live page the first screen plays the camera.
        LiveTestUtil.waitFor(() -> {
            PlayerIml player = PlayerManager.getInstance().queryPlayerIml(LiveTestUtil.livePlayType(), 0);
            return player != null && CAMERA_ID.equals(player.getDevice().getDeviceId()) && (player.getPlayState() & 4) > 0;
        });
        TextView title = activity.findViewById(R.id.play_title);
        LiveTestUtil.waitFor(() -> LiveTestUtil.CAMERA.equals(title.getText().toString()));
    }

    /**
     * Counts the rows in the runtime group-and-device list whose choose status is set; the chooser
     * clicks are checked through this count.
     */
    private static long chosenRows() {
        return AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao().groupDeviceList()
                .stream().filter(GroupAndDeviceItem::isChooseStatus).count();
    }

    /**
     * Waits until one of the RecyclerView's attached children carries, in its tag, an item with
     * the given device id and channel. Children whose tag is not set are skipped.
     */
    private static View chooserRow(RecyclerView list, String deviceId, int channel) {
        return LiveTestUtil.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                GroupAndDeviceItem item = (GroupAndDeviceItem) list.getChildAt(i).getTag();
                if (item != null && deviceId.equals(item.getDeviceId()) && item.getChannel() == channel) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }
}
