package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

/**
 * Picks a time of day as hour and minute. Hours run to 24 so the end of the day (24:00) can be
 * chosen. Sure returns the time with the request code set before the show; without a listener of
 * its own it answers the hosting activity when that implements OnChooseTimeListener.
 */
public class SelectHourMinDialogFragment extends BaseDialogFragment {

    public interface OnChooseTimeListener {
        void onChooseTime(int hour, int min, int position);
    }

    private int hour;
    private int min;
    private int requestCode;
    private OnChooseTimeListener listener;

    public void setInitTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setListener(OnChooseTimeListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_hou_min_dialog_layout, container, false);
        NumberPicker hourPicker = view.findViewById(R.id.hour_picker);
        NumberPicker minPicker = view.findViewById(R.id.min_picker);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(24);
        hourPicker.setValue(Math.max(0, Math.min(24, hour)));
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setValue(Math.max(0, Math.min(59, min)));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            dismiss();
            OnChooseTimeListener chooseTimeListener = listener;
            if (chooseTimeListener == null && getActivity() instanceof OnChooseTimeListener) {
                chooseTimeListener = (OnChooseTimeListener) getActivity();
            }
            if (chooseTimeListener != null) {
                // 24 means the end of the day, which has no minutes after it.
                int chosenHour = hourPicker.getValue();
                chooseTimeListener.onChooseTime(chosenHour, chosenHour == 24 ? 0 : minPicker.getValue(), requestCode);
            }
        });
        return view;
    }
}
