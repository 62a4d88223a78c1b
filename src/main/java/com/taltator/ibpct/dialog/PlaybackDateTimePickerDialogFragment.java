package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.tools.LanguageManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the day and time to play back from. A month calendar marks the days that hold
 * recordings: the page hands in a 31-character mask for the month of the date it set, '1' at
 * index d-1 when day d has recordings (the mask may arrive while the dialog is open). Sure hands
 * the chosen day at the chosen hour and minute to the listener.
 */
public class PlaybackDateTimePickerDialogFragment extends BaseDialogFragment {

    public interface DateTimePickerListener {
        void onValue(long millis);
    }

    private final Calendar date = Calendar.getInstance();
    private final Calendar chooseDate = Calendar.getInstance();
    private final Calendar showMonth = Calendar.getInstance();
    private String dataInMonth;
    private DateTimePickerListener listener;

    private TextView monthTextView;
    private ViewGroup daysLayout;

    public void setListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    /**
     * The date the page is on: it is chosen, its month shown, and the mask belongs to its month.
     */
    public void setDate(long millis) {
        date.setTimeInMillis(millis);
        chooseDate.setTimeInMillis(millis);
        showMonth.setTimeInMillis(millis);
        if (daysLayout != null) {
            showDays();
        }
    }

    public void setDataInMonth(String dataInMonth) {
        this.dataInMonth = dataInMonth;
        if (daysLayout != null) {
            showDays();
        }
    }

    /**
     * True when the mask marks the day (1-based) as holding recordings.
     */
    static boolean hasRecord(String mask, int day) {
        return mask != null && day >= 1 && day <= mask.length() && mask.charAt(day - 1) == '1';
    }

    protected int getLayoutId() {
        return R.layout.dialog_playback_date_picker;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        monthTextView = view.findViewById(R.id.calendar_month);
        daysLayout = view.findViewById(R.id.calendar_days);
        view.findViewById(R.id.calendar_last_month).setOnClickListener(v -> {
            showMonth.add(Calendar.MONTH, -1);
            showDays();
        });
        view.findViewById(R.id.calendar_next_month).setOnClickListener(v -> {
            showMonth.add(Calendar.MONTH, 1);
            showDays();
        });

        ViewGroup weekLayout = view.findViewById(R.id.calendar_week);
        String[] weekdays = new DateFormatSymbols(LanguageManager.getAppLocal()).getShortWeekdays();
        int firstDayOfWeek = Calendar.getInstance(LanguageManager.getAppLocal()).getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView weekView = newCell();
            weekView.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            weekLayout.addView(weekView);
        }

        NumberPicker hourPicker = view.findViewById(R.id.hour_picker);
        NumberPicker minPicker = view.findViewById(R.id.min_picker);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(chooseDate.get(Calendar.HOUR_OF_DAY));
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setValue(chooseDate.get(Calendar.MINUTE));

        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            Calendar value = (Calendar) chooseDate.clone();
            value.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            value.set(Calendar.MINUTE, minPicker.getValue());
            value.set(Calendar.SECOND, 0);
            value.set(Calendar.MILLISECOND, 0);
            dismiss();
            if (listener != null) {
                listener.onValue(value.getTimeInMillis());
            }
        });
        showDays();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        monthTextView = null;
        daysLayout = null;
    }

    /**
     * Lays the shown month out in weeks. Each day cell carries its day number as tag; it is
     * activated when it holds recordings and selected when it is the chosen day.
     */
    private void showDays() {
        monthTextView.setText(String.format(Locale.US, "%04d-%02d", showMonth.get(Calendar.YEAR), showMonth.get(Calendar.MONTH) + 1));
        daysLayout.removeAllViews();
        boolean maskMonth = isSameMonth(showMonth, date);
        Calendar first = (Calendar) showMonth.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = Calendar.getInstance(LanguageManager.getAppLocal()).getFirstDayOfWeek();
        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int dayCount = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < offset + dayCount; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(requireContext());
                daysLayout.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView dayView = newCell();
            week.addView(dayView);
            if (cell < offset) {
                continue;
            }
            final int day = cell - offset + 1;
            dayView.setText(String.valueOf(day));
            dayView.setTag(day);
            dayView.setActivated(maskMonth && hasRecord(dataInMonth, day));
            dayView.setSelected(isSameMonth(showMonth, chooseDate) && chooseDate.get(Calendar.DAY_OF_MONTH) == day);
            dayView.setOnClickListener(v -> {
                chooseDate.set(showMonth.get(Calendar.YEAR), showMonth.get(Calendar.MONTH), day);
                showDays();
            });
        }
        // Pads the last week so its cells keep the width of the others.
        while (week != null && week.getChildCount() < 7) {
            week.addView(newCell());
        }
    }

    private TextView newCell() {
        TextView textView = new TextView(requireContext());
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight((int) (36 * getResources().getDisplayMetrics().density));
        textView.setTextColor(getResources().getColorStateList(R.color.ui_option_text, null));
        textView.setBackgroundResource(R.drawable.ui_day_background);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    private static boolean isSameMonth(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
    }
}
