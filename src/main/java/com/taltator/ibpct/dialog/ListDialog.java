/*
 * Copies the options in with setOptionsList; onCreateView then inflates one row per entry into the
 * options container, and each row dismisses the dialog and reports its index. An empty list leaves
 * only cancel.
 */
package com.taltator.ibpct.dialog;

import android.os.Bundle;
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
 * A plain list of choices. A tap closes the dialog and tells the listener the row's position.
 */
public class ListDialog extends BaseDialogFragment {

    public interface OptionsListener {
        void onOption(int position, int requestCode);
    }

    private final List<String> optionsList = new ArrayList<>();
    private OptionsListener listener;

    public void setOptionsList(List<String> optionsList) {
        // The list is copied, so later changes to the caller's list do not show.
        this.optionsList.clear();
        this.optionsList.addAll(optionsList);
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_options_layout, container, false);
        ViewGroup optionsLayout = view.findViewById(R.id.dialog_options);
        for (int i = 0; i < optionsList.size(); i++) {
            // Inflated without attaching so the call returns the row itself rather than the
            // container; the row is added below.
            TextView optionView = (TextView) inflater.inflate(R.layout.options_item_layout, optionsLayout, false);
            optionView.setText(optionsList.get(i));
            final int position = i;
            optionView.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    // The request code is always 0 here.
                    listener.onOption(position, 0);
                }
            });
            optionsLayout.addView(optionView);
        }
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
