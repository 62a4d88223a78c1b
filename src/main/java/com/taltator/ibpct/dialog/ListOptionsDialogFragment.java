package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One setting's choices with the current value marked. One dialog serves several settings: the
 * request code set before each show comes back with the chosen position. Without a listener of
 * its own it answers the hosting activity when that implements OptionsListener.
 */
public class ListOptionsDialogFragment extends BaseDialogFragment {

    public interface OptionsListener {
        void onOption(int position, int requestCode);
    }

    private List<?> optionsList = new ArrayList<>();
    private Object currentValue;
    private int requestCode;
    private OptionsListener listener;

    /**
     * The choices (shown as text) and the current value, marked where a choice reads the same.
     */
    public void setOptionsList(List<?> optionsList, Object currentValue) {
        this.optionsList = optionsList == null ? new ArrayList<>() : optionsList;
        this.currentValue = currentValue;
    }

    public List<?> getOptionsList() {
        return optionsList;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    private OptionsListener getOptionsListener() {
        if (listener != null) {
            return listener;
        }
        return getActivity() instanceof OptionsListener ? (OptionsListener) getActivity() : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.btv_list_options_layout, container, false);
        ViewGroup optionsLayout = view.findViewById(R.id.dialog_options);
        for (int i = 0; i < optionsList.size(); i++) {
            TextView optionView = (TextView) inflater.inflate(R.layout.options_item_layout, optionsLayout, false);
            String text = String.valueOf(optionsList.get(i));
            optionView.setText(text);
            optionView.setActivated(currentValue != null && TextUtils.equals(text, String.valueOf(currentValue)));
            final int position = i;
            optionView.setOnClickListener(v -> {
                dismiss();
                OptionsListener optionsListener = getOptionsListener();
                if (optionsListener != null) {
                    optionsListener.onOption(position, requestCode);
                }
            });
            optionsLayout.addView(optionView);
        }
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
