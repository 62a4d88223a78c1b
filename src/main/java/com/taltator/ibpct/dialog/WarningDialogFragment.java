package com.taltator.ibpct.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * A question with a title, a text, and sure/cancel. Sure tells the listener and closes. A page
 * may park an object on the dialog (the item the question is about) and read it back on sure.
 */
public class WarningDialogFragment extends BaseDialogFragment {

    public interface WarningDialogListener {
        void onWarningDialogSure();
    }

    private String title;
    private String content;
    private String positiveText;
    private Object cacheData;
    private WarningDialogListener warningDialogListener;

    public WarningDialogFragment() {
    }

    public WarningDialogFragment(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void setWarningDialogListener(WarningDialogListener warningDialogListener) {
        this.warningDialogListener = warningDialogListener;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * Changes the text, also on screen when the dialog is showing.
     */
    public void setWarningContent(String content) {
        this.content = content;
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setMessage(content);
        }
    }

    public void setCacheData(Object cacheData) {
        this.cacheData = cacheData;
    }

    public Object getCacheData() {
        return cacheData;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(content)
                .setPositiveButton(TextUtils.isEmpty(positiveText) ? getString(android.R.string.ok) : positiveText, (dialog, which) -> {
                    dismiss();
                    if (warningDialogListener != null) {
                        warningDialogListener.onWarningDialogSure();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
