/*
 * Robolectric tests of the app's dialog fragments, each shown on a small AppCompat activity.
 * show() commits the dialog, runs pending transactions and drains the main looper so the dialog's
 * view exists. Each test then drives clicks and checks what came back. The cases are the date
 * picker's chosen time, the edit dialog's accepted value and byte limit, the options dialog's
 * position and request code, and the password dialog's width and cancel callback.
 */
package com.taltator.ibpct.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.taltator.ibpct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A settings screen that answers option dialogs itself, as the config screens do. */
    public static class OptionsHost extends AppCompatActivity implements ListOptionsDialogFragment.OptionsListener {
        /**
         * Each answer is stored as {position, requestCode}, in call order.
         */
        final List<int[]> answers = new ArrayList<>();

        @Override
        public void onOption(int position, int requestCode) {
            answers.add(new int[]{position, requestCode});
        }
    }

    /**
     * Built fresh in setUp for each test, so answers never carry over between tests.
     */
    private OptionsHost activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(OptionsHost.class).setup().get();
    }

    /**
     * Without executePendingTransactions and idling the main looper, the dialog's view would not
     * be created yet and requireView() would throw.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.requireView();
    }

    @Test
    public void datePickerMarksRecordedDaysAndReturnsTheChosenTime() {
        PlaybackDateTimePickerDialogFragment picker = new PlaybackDateTimePickerDialogFragment();
        long[] value = new long[1];
        // A one-element array lets the lambda write the result.
        picker.setListener(millis -> value[0] = millis);
        // Preselects day 10 at 8:30, and the test later expects that day's tag to be selected.
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.MARCH, 10, 8, 30, 0);
        picker.setDate(date.getTimeInMillis());
        View view = show(picker);

        // The mask arrives after the picker is open: days 2 and 31 hold recordings.
        picker.setDataInMonth("0100000000000000000000000000001");
        // Day views are tagged with the day number. Mask character n-1 stands for day n, so index
        // 1 is day 2 and index 30 is day 31.
        assertFalse(view.findViewWithTag(1).isActivated());
        assertTrue(view.findViewWithTag(2).isActivated());
        assertTrue(view.findViewWithTag(31).isActivated());
        assertTrue(view.findViewWithTag(10).isSelected());

        // Choosing day 2 and then 21:05 replaces the preselected day and time. Seconds and
        // milliseconds are expected to be 0.
        view.findViewWithTag(2).performClick();
        ((NumberPicker) view.findViewById(R.id.hour_picker)).setValue(21);
        ((NumberPicker) view.findViewById(R.id.min_picker)).setValue(5);
        view.findViewById(R.id.dialog_sure).performClick();

        Calendar expected = Calendar.getInstance();
        expected.set(2026, Calendar.MARCH, 2, 21, 5, 0);
        // Calendar.getInstance keeps the current milliseconds, and set() leaves them in place, so
        // they are zeroed to match the picker's result.
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), value[0]);
    }

    @Test
    public void editDialogClosesOnlyWhenTheValueIsAccepted() {
        EditValueDialogFragment dialog = new EditValueDialogFragment();
        List<String> values = new ArrayList<>();
        dialog.setListener(value -> {
            values.add(value);
            // The listener rejects an empty value by returning false, which keeps the dialog open.
            return !value.isEmpty();
        });
        dialog.setMaxInputLength(20);
        dialog.setLengthByByte(true);
        View view = show(dialog);
        EditText editText = view.findViewById(R.id.dialog_edit);

        // Pressing Sure with an empty field still calls the listener with "", and the dialog stays
        // added.
        view.findViewById(R.id.dialog_sure).performClick();
        assertTrue(dialog.isAdded());

        // Seven 3-byte characters make 21 bytes: the seventh does not fit in 20.
        editText.setText("一二三四五六七");
        // The byte limit trims the text as soon as it is set, not when Sure is pressed.
        assertEquals("一二三四五六", editText.getText().toString());
        view.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both presses reached the listener, the rejected one first.
        assertEquals(Arrays.asList("", "一二三四五六"), values);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void optionsDialogAnswersTheHostWithItsRequestCode() {
        ListOptionsDialogFragment dialog = new ListOptionsDialogFragment();
        // A negative request code must come back unchanged in the host's answer.
        dialog.setRequestCode(-2147483605);
        // The second argument is the current value; its position (1 here) is the activated row.
        dialog.setOptionsList(Arrays.asList(10, 20, 30), 20);
        View view = show(dialog);
        android.view.ViewGroup options = view.findViewById(R.id.dialog_options);
        assertTrue(options.getChildAt(1).isActivated());
        assertFalse(options.getChildAt(0).isActivated());

        // Tapping the third row answers position 2 exactly once. The host activity gets the answer
        // even though no listener is set on the dialog.
        options.getChildAt(2).performClick();
        assertEquals(1, activity.answers.size());
        assertEquals(2, activity.answers.get(0)[0]);
        assertEquals(-2147483605, activity.answers.get(0)[1]);
    }

    @Test
    public void passwordDialogShowsAtItsLayoutsWidth() {
        View view = show(new TwoEditValueDialogFragment());
        // The width in pixels is divided by the density so it can be compared in dp.
        assertEquals(280, Math.round(view.getWidth() / activity.getResources().getDisplayMetrics().density));
    }

    @Test
    public void passwordDialogBackPressReportsTheCancelledRequest() {
        TwoEditValueDialogFragment dialog = new TwoEditValueDialogFragment();
        List<String> cancelled = new ArrayList<>();
        dialog.setListener(new TwoEditValueDialogFragment.EditValueListener() {
            @Override
            public boolean onEditValue(String value, String twoValue) {
                return true;
            }

            @Override
            public void cancel(String requestData) {
                cancelled.add(requestData);
            }
        });
        // This string must come back unchanged in cancel().
        dialog.setRequestData("dev1,2");
        show(dialog);
        // Cancelling the dialog is what a back press does, and it should reach the listener's
        // cancel().
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("dev1,2"), cancelled);
        // After the cancel and an idle looper the fragment is dismissed, so getDialog() returns
        // null.
        assertNull(dialog.getDialog());
    }
}
