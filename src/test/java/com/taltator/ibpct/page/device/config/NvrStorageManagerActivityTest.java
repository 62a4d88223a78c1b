/*
 * Drives the recorder's storage screen through Robolectric and formats each of its two listed
 * disks. openStorage goes from a host activity to the recorder's config menu and then to the
 * storage screen, and it returns only after both disk rows are bound. The test selects a disk,
 * confirms the "format_sd" dialog and polls the free-space label until it shows the new value. It
 * then reopens the screen to check that the first disk's value holds in a new instance. tearDown
 * closes the databases after each test.
 */
package com.taltator.ibpct.page.device.config;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NvrStorageManagerActivityTest {

    /**
     * Waits for the menu's storage entry to be enabled before clicking it, because a click on a
     * disabled view does nothing. It then waits for exactly two disk rows, so callers can index
     * children 0 and 1.
     */
    private NvrStorageManagerActivity openStorage() {
        Activity host = ConfigScreens.host();
        NewNvrConfigActivity.start(host, ConfigScreens.RECORDER);
        NewNvrConfigActivity menu = ConfigScreens.next(host, NewNvrConfigActivity.class);
        ConfigScreens.await(() -> menu.findViewById(R.id.storage_manager).isEnabled());
        menu.findViewById(R.id.storage_manager).performClick();
        NvrStorageManagerActivity screen = ConfigScreens.next(menu, NvrStorageManagerActivity.class);
        ConfigScreens.await(() -> disks(screen).getChildCount() == 2);
        return screen;
    }

    private static RecyclerView disks(NvrStorageManagerActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * Reads the leftover label of row 0. This assumes the row is bound, which the two-row wait in
     * openStorage ensures.
     */
    private static String freeOfFirstDisk(NvrStorageManagerActivity screen) {
        return ((TextView) disks(screen).getChildAt(0).findViewById(R.id.leftover)).getText().toString();
    }

    @After
    public void tearDown() {
        ConfigScreens.closeDatabases();
    }

    @Test
    public void formattedDiskShowsEmptyAgain() {
        // The recorder is bound first, because openStorage reaches the storage screen through the
        // recorder's config menu.
        ConfigScreens.bindRecorder();
        NvrStorageManagerActivity screen = openStorage();
        String before = freeOfFirstDisk(screen);
        assertEquals(screen.getString(R.string.card_active) + ": 250 GB", before);

        // The title's right text is clicked before the row, and only then does the format button
        // act on that disk. The assertion after the format shows the title reads edit again.
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
        disks(screen).getChildAt(0).performClick();
        screen.findViewById(R.id.format).performClick();
        // The confirmation is a DialogFragment found by tag, so the test waits for it to exist
        // before pressing its positive button.
        ConfigScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("format_sd") != null);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("format_sd");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String full = screen.getString(R.string.card_active) + ": 1.00 TB";
        // The first disk goes from 250 GB free to 1.00 TB. The label is polled because it changes
        // after the confirm click, not during it.
        ConfigScreens.await(() -> full.equals(freeOfFirstDisk(screen)));
        assertEquals(screen.getString(R.string.edit), screen.getCustomTitleView().getTitleRightContentTextView().getText().toString());

        // On the same screen, the second disk is the one formatted next.
        screen.getCustomTitleView().getTitleRightContentTextView().performClick();
        disks(screen).getChildAt(1).performClick();
        screen.findViewById(R.id.format).performClick();
        ConfigScreens.await(() -> screen.getSupportFragmentManager().findFragmentByTag("format_sd") != null);
        confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("format_sd");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String second = screen.getString(R.string.card_active) + ": 2.00 TB";
        // The second row's label is read at index 1 and must reach 2.00 TB.
        ConfigScreens.await(() -> second.equals(((TextView) disks(screen).getChildAt(1).findViewById(R.id.leftover)).getText().toString()));
        screen.finish();

        // A newly opened screen still shows 1.00 TB for the first disk, so the formatted value
        // outlives the finished activity.
        assertEquals(full, freeOfFirstDisk(openStorage()));
    }
}
