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
 * Picks the playback speed. The player's rate codes are 1, 2, 4, 8 and 16 for 1x to 16x, and
 * 128 plus the divisor for slow play: 130 = 1/2x, 132 = 1/4x, 136 = 1/8x. The current rate is
 * marked; a tap hands the chosen code to the listener.
 */
public class SelectSpeedMultiplierFragment extends BaseDialogFragment {

    public interface SelectSpeedMultiplierListener {
        void toSelectSpeedMultiplier(int rate);
    }

    static final int[] RATES = new int[]{136, 132, 130, 1, 2, 4, 8, 16};

    private int rate = 1;
    private SelectSpeedMultiplierListener listener;

    public void setListener(SelectSpeedMultiplierListener listener) {
        this.listener = listener;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * The label of a rate code: "1/8x" for 136, "2x" for 2.
     */
    static String rateText(int rate) {
        if (rate > 128) {
            return "1/" + (rate - 128) + "x";
        }
        return rate + "x";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_speed_multiplier, container, false);
        ViewGroup ratesLayout = view.findViewById(R.id.dialog_options);
        for (int item : RATES) {
            TextView rateView = (TextView) inflater.inflate(R.layout.item_horizontal_screen_speed_doubling_selection, ratesLayout, false);
            rateView.setText(rateText(item));
            rateView.setActivated(item == rate);
            rateView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.toSelectSpeedMultiplier(item);
                } else {
                    dismiss();
                }
            });
            ratesLayout.addView(rateView);
        }
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
