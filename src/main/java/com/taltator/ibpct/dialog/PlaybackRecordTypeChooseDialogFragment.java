package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

/**
 * Picks the kind of recordings the playback searches. The rows follow the type constants
 * 200600 (all) to 200612 (external alarm); the page passes its current type constant and gets
 * back the chosen row's label string resource, which is how it keeps the current type.
 */
public class PlaybackRecordTypeChooseDialogFragment extends BaseDialogFragment {

    public interface ChooseTypeListener {
        void onChooseType(int type);
    }

    /**
     * The first type constant; row i stands for FIRST_TYPE + i.
     */
    static final int FIRST_TYPE = 200600;

    static final int[] TYPE_NAMES = new int[]{
            R.string.all_type_event,
            R.string.alert_push,
            R.string.timing_type_event,
            R.string.outofbounds_type_event,
            R.string.area_type_event,
            R.string.config_enter_area,
            R.string.config_leave_area,
            R.string.wandering_type_event,
            R.string.people_gather_type_event,
            R.string.people_motion_type,
            R.string.pet_motion_type,
            R.string.car_shape_type_event,
            R.string.external_alarm_type_event,
    };

    private int currentType = FIRST_TYPE;
    private ChooseTypeListener listener;

    public void setListener(ChooseTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the row of a type constant (200600..200612).
     */
    public void setCurrentChoosePosition(int type) {
        this.currentType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_type_layout, container, false);
        ViewGroup typesLayout = view.findViewById(R.id.dialog_options);
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            TextView typeView = (TextView) inflater.inflate(R.layout.choose_record_type_item, typesLayout, false);
            final int nameRes = TYPE_NAMES[i];
            typeView.setText(nameRes);
            typeView.setActivated(FIRST_TYPE + i == currentType);
            typeView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChooseType(nameRes);
                } else {
                    dismiss();
                }
            });
            typesLayout.addView(typeView);
        }
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
