/*
 * Setters store the title, hints, default texts, length limit and request data before the dialog
 * is shown, and onViewCreated copies them into the views. The two default-text setters also write
 * straight into the fields while the view exists. Sure reads both fields and closes only when
 * there is no listener or the listener returns true, so a rejected pair stays on screen to be
 * corrected. Both the cancel button and a cancel by back or outside tap report requestData through
 * cancel. The view references are cleared in onDestroyView.
 */
package com.taltator.ibpct.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

/**
 * Asks for two values (a device's user name and password). Sure hands both to the listener and
 * closes only when it accepts them. Cancel, back or a tap outside tell the listener which request
 * (the request data the page set) was turned down.
 */
public class TwoEditValueDialogFragment extends BaseDialogFragment {

    public interface EditValueListener {
        boolean onEditValue(String value, String twoValue);

        void cancel(String requestData);
    }

    private String title;
    private String editTextHint;
    private String editTwoTextHint;
    private String defaultEditName;
    private String defaultTwoEditName;
    private int twoEditMaxInputLength;
    private String requestData;
    private EditValueListener listener;

    private EditText editText;
    private EditText twoEditText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public void setEditTwoTextHint(String editTwoTextHint) {
        this.editTwoTextHint = editTwoTextHint;
    }

    public void setTwoEditMaxInputLength(int twoEditMaxInputLength) {
        this.twoEditMaxInputLength = twoEditMaxInputLength;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setDefaultEditName(String defaultEditName) {
        this.defaultEditName = defaultEditName;
        // While the view exists the new text also goes on screen. Before that it is only stored,
        // and onViewCreated applies it.
        if (editText != null) {
            editText.setText(defaultEditName);
        }
    }

    public void setDefaultTwoEditName(String defaultTwoEditName) {
        this.defaultTwoEditName = defaultTwoEditName;
        if (twoEditText != null) {
            twoEditText.setText(defaultTwoEditName);
        }
    }

    public void setListener(EditValueListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.two_edit_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        titleTextView.setText(title);
        // A null or empty title hides the title row instead of showing it blank.
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        editText = view.findViewById(R.id.dialog_edit);
        twoEditText = view.findViewById(R.id.dialog_edit_two);
        editText.setHint(editTextHint);
        editText.setText(defaultEditName);
        twoEditText.setHint(editTwoTextHint);
        // Zero or a negative value leaves the second field unlimited. With 16, input is cut to 16
        // characters. The filter is set before the default text so that text is cut too.
        if (twoEditMaxInputLength > 0) {
            twoEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(twoEditMaxInputLength)});
        }
        twoEditText.setText(defaultTwoEditName);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            // dismiss() does not cancel the dialog, so onCancel does not run here and the listener
            // hears about this cancel only once, from the next line.
            dismiss();
            if (listener != null) {
                listener.cancel(requestData);
            }
        });
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            // A false return keeps the dialog open with both texts as entered.
            if (listener == null || listener.onEditValue(editText.getText().toString(), twoEditText.getText().toString())) {
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // This runs for back and outside taps, which close the dialog without the cancel button.
        super.onCancel(dialog);
        if (listener != null) {
            listener.cancel(requestData);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the default-text setters store values only once the view is gone.
        editText = null;
        twoEditText = null;
    }
}
