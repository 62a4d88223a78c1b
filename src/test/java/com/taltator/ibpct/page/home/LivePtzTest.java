/*
 * Robolectric tests of the camera's PTZ panel on the live page. They move the head with the drag
 * handle, add, rename, call and delete a preset, and set up a cruise over one preset, then start
 * and stop it. Results are read back from the simulated camera by device requests, mostly on the
 * ptz-ctrl path through tilt(). setUp resets the simulated devices first, because the tests count
 * tilt steps from the starting position, and tearDown closes any page a test opened.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellaza.player.protocol.SimulatedDeviceReset;
import com.taltator.ibpct.R;
import com.taltator.ibpct.worker.DeviceSDKWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * PTZ on the camera: moves with the handle, presets (add, rename, go to, delete), cruises.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePtzTest {
    private static final String CAMERA_ID = "BV10000001";
    private static final String PTZ_CTRL = "/api/image/ptz-ctrl";
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() {
        // Earlier tests in this JVM may have moved the camera's head or set its presets.
        SimulatedDeviceReset.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    /**
     * Drags the handle from 0,0 to 0,-60 and lets go; in these tests each call raises the reported
     * tilt by one, from 0 to 1, then to 2.
     */
    private static void moveUp(View handle) {
        LiveTestUtil.touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        LiveTestUtil.touch(handle, MotionEvent.ACTION_MOVE, 0, -60);
        LiveTestUtil.touch(handle, MotionEvent.ACTION_UP, 0, -60);
    }

    /**
     * Reads the tilt field of the camera's channel 0 reply on the PTZ control path; optInt gives 0
     * when the field is absent.
     */
    private static int tilt() {
        return LiveTestUtil.deviceReply(CAMERA_ID, 0, PTZ_CTRL).optInt("tilt");
    }

    /**
     * Waits for the edit_preset_name dialog in the live fragment's child manager and for its view,
     * types the name and confirms. Callers then find the row by that name.
     */
    private static void editName(LiveFragment fragment, String name) {
        DialogFragment dialog = LiveTestUtil.waitFor(() -> (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("edit_preset_name"));
        View view = LiveTestUtil.waitFor(dialog::getView);
        ((EditText) view.findViewById(R.id.dialog_edit)).setText(name);
        view.findViewById(R.id.dialog_sure).performClick();
    }

    @Test
    public void handleMovesAndPresetsAreAddedRenamedUsedAndDeleted() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.CAMERA);
        PlayerActivity activity = controller.get();
        LiveFragment fragment = LiveTestUtil.fragment(activity);
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.play_ptz).isEnabled());
        activity.findViewById(R.id.play_ptz).performClick();
        View handle = activity.findViewById(R.id.ptz_ctrl_handle_def);
        moveUp(handle);
        LiveTestUtil.waitFor(() -> tilt() == 1);

        activity.findViewById(R.id.menu_preset_item).performClick();
        RecyclerView list = activity.findViewById(R.id.ptz_menu_recyclerView);
        // An unset preset is listed under the preset label and its number. Setting it at tilt 1
        // lets the later call return the head to 1.
        View first = LiveTestUtil.row(list, R.id.preset_name, activity.getString(R.string.ptz_Preset_id) + " 1");
        first.findViewById(R.id.preset_setting).performClick();
        editName(fragment, "Gate");
        View gate = LiveTestUtil.row(list, R.id.preset_name, "Gate");
        // Renaming keeps the same preset and changes only its label, from Gate to Door.
        gate.findViewById(R.id.rename_item).performClick();
        editName(fragment, "Door");
        View door = LiveTestUtil.row(list, R.id.preset_name, "Door");

        activity.findViewById(R.id.menu_ptz_item).performClick();
        moveUp(handle);
        // The head moves on to tilt 2; calling Door then brings it back to 1, the tilt it had when
        // the preset was set.
        LiveTestUtil.waitFor(() -> tilt() == 2);
        activity.findViewById(R.id.menu_preset_item).performClick();
        // The row is found again rather than reusing the earlier view, as the list may have
        // rebound its views after the menu switch.
        door = LiveTestUtil.row(list, R.id.preset_name, "Door");
        door.findViewById(R.id.main_menu_preset).performClick();
        LiveTestUtil.waitFor(() -> tilt() == 1);

        door.findViewById(R.id.delete_item).performClick();
        DialogFragment warning = LiveTestUtil.waitFor(() -> (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("del_preset"));
        // The button is awaited too, since getDialog and getButton give null until the dialog has
        // been created and shown.
        LiveTestUtil.waitFor(() -> ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Once the delete is confirmed, the row is back under the default preset label with its
        // set button visible, like any unset preset.
        View unset = LiveTestUtil.row(list, R.id.preset_name, activity.getString(R.string.ptz_Preset_id) + " 1");
        assertEquals(View.VISIBLE, unset.findViewById(R.id.preset_setting).getVisibility());
    }

    @Test
    public void cruiseRunsThroughTheChosenPresetAndStartsAndStops() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.CAMERA);
        PlayerActivity activity = controller.get();
        LiveFragment fragment = LiveTestUtil.fragment(activity);
        LiveTestUtil.waitFor(() -> activity.findViewById(R.id.play_ptz).isEnabled());
        activity.findViewById(R.id.play_ptz).performClick();
        activity.findViewById(R.id.menu_preset_item).performClick();
        RecyclerView list = activity.findViewById(R.id.ptz_menu_recyclerView);
        // Preset 1 is set as Gate, so the cruise dialog has a preset to choose.
        LiveTestUtil.row(list, R.id.preset_name, activity.getString(R.string.ptz_Preset_id) + " 1").findViewById(R.id.preset_setting).performClick();
        editName(fragment, "Gate");
        LiveTestUtil.row(list, R.id.preset_name, "Gate");

        activity.findViewById(R.id.menu_cruise_item).performClick();
        View cruise = LiveTestUtil.row(list, R.id.cruise_text, activity.getString(R.string.ptz_cruise_id) + " 1");
        cruise.performClick();
        DialogFragment dialog = LiveTestUtil.waitFor(() -> (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("cruise_dia"));
        View dialogView = LiveTestUtil.waitFor(dialog::getView);
        LiveTestUtil.row(dialogView.findViewById(R.id.cruise_preset_list), R.id.cruise_preset_name, "Gate").performClick();
        dialogView.findViewById(R.id.dialog_sure).performClick();
        // The cruise is read back with a raw cmd_get_param request for cruise index 1 on the
        // ptz-cruise path; the check passes once the reply names preset 1.
        LiveTestUtil.waitFor(() -> {
            String reply = DeviceSDKWork.request(CAMERA_ID, "{\"cmd\":\"cmd_get_param\",\"device_id\":\"" + CAMERA_ID
                    + "\",\"channel_id\":0,\"channel\":0,\"httpSDKParam\":{\"url\":\"/api/image/ptz-cruise\",\"action\":\"get\",\"data\":{\"cruiseIdx\":1}}}", 1);
            return reply != null && reply.contains("\"presetIdx\":1");
        });

        // The row is found again after the dialog has closed.
        cruise = LiveTestUtil.row(list, R.id.cruise_text, activity.getString(R.string.ptz_cruise_id) + " 1");
        cruise.findViewById(R.id.to_start_ptz).performClick();
        // to_start_ptz sets the cruising field in the PTZ reply to 1, and xun_hang_stop then sets
        // it to -1.
        LiveTestUtil.waitFor(() -> LiveTestUtil.deviceReply(CAMERA_ID, 0, PTZ_CTRL).optInt("cruising") == 1);
        activity.findViewById(R.id.xun_hang_stop).performClick();
        LiveTestUtil.waitFor(() -> LiveTestUtil.deviceReply(CAMERA_ID, 0, PTZ_CTRL).optInt("cruising") == -1);
    }
}
