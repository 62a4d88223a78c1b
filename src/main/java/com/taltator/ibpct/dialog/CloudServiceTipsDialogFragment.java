/*
 * Inflates the cloud service note and wires its sure button to dismiss; nothing is set or kept
 * between shows.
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
 * A note about the cloud service, closed with its button.
 */
public class CloudServiceTipsDialogFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_service_tips_layout, container, false);
        // No listener of its own hears this button; the base dismiss listener still fires on
        // close.
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> dismiss());
        return view;
    }
}
