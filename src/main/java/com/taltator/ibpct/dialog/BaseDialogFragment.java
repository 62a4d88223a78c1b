package com.taltator.ibpct.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs. The pages build a dialog once and show it again and again, so a
 * show() while it is still on screen is ignored; a dismiss listener hears every close.
 * The dialog's window lays a layout's root out as match_parent, so its layout_width/height are
 * lost; each dialog layout's root repeats them as minWidth/minHeight.
 */
public class BaseDialogFragment extends DialogFragment {

    public interface onDismissListener {
        void onDismissCallback(DialogFragment fragment);
    }

    private onDismissListener onDismissListener;

    public void setOnDismissListener(onDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (isAdded() || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismissCallback(this);
        }
    }
}
