package com.taltator.ibpct.dialog;

import com.taltator.ibpct.R;

/**
 * The playback date picker laid out for landscape: the calendar beside the time.
 */
public class HorizontalPlaybackDateTimePickerDialogFragment extends PlaybackDateTimePickerDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_horizontal_screen_playback_date_picker;
    }
}
