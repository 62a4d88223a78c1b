package com.taltator.ibpct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch whose state can also be set from the device's value without telling the
 * change listener (which would send the value straight back).
 */
public class MySwitchView extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public MySwitchView(Context context) {
        super(context);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Shows the state without calling the change listener.
     */
    public void setCheckedStatus(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
