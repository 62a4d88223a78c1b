/*
 * Builds the message page's title menu from its layout and gives each of the three items a click
 * handler that reports its position. When a listener is set, a tap only reports the position and
 * leaves the dialog open, so closing it is up to the listener. When no listener is set, a tap just
 * closes the menu.
 */
package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

/**
 * The message page's title menu: 0 edit (choose messages), 1 mark all read, 2 message settings.
 */
public class MessageMenuDialog extends BaseDialogFragment {

    public interface MenuClickListener {
        void onMenuClick(int position);
    }

    private MenuClickListener listener;

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_title_menu_layout, container, false);
        // The order of these ids sets the positions the listener gets: edit is 0, mark all read is
        // 1 and settings is 2.
        int[] items = new int[]{R.id.menu_edit, R.id.menu_all_read, R.id.menu_setting};
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            // Each item keeps its own copy of i, so every lambda reports its own position rather
            // than the final loop value.
            view.findViewById(items[i]).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuClick(position);
                } else {
                    dismiss();
                }
            });
        }
        return view;
    }
}
