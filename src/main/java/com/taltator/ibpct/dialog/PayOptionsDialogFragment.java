/*
 * The price and currency live in fields that the page can set at any time, either before the view
 * exists or while it is showing. showPrice draws them only while the views exist, and onCreateView
 * calls it once the options are built. onDestroyView drops the views, so a later setPrice only
 * stores the values. Tapping a currency never changes moneyType here; only the page's setPrice
 * answer does. So the marked option and the currency paid in are always the ones the page last
 * confirmed.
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

import java.util.Locale;

/**
 * Shows a package's price and lets the user switch the currency (1 USD, 2 CNY) before paying.
 * Choosing a currency asks the page for that currency's price (it answers with setPrice); pay
 * closes the dialog and hands the shown currency to the listener.
 */
public class PayOptionsDialogFragment extends BaseDialogFragment {

    public interface PayOptionsListener {
        void onChoosePayType(int moneyType);

        void toPay(int moneyType);
    }

    private double price;
    /**
     * Defaults to 1 (USD) until the page calls setPrice.
     */
    private int moneyType = 1;
    private PayOptionsListener listener;

    private TextView priceTextView;
    private View usdView;
    private View cnyView;

    public void setListener(PayOptionsListener listener) {
        this.listener = listener;
    }

    public void setPrice(double price, int moneyType) {
        this.price = price;
        this.moneyType = moneyType;
        showPrice();
    }

    /**
     * The price with its currency sign: "$9.90" for USD, "¥9.90" for CNY.
     */
    static String priceText(double price, int moneyType) {
        // Locale.US keeps '.' as the decimal separator, so 9.9 with type 2 gives "¥9.90". Any type
        // other than 2 gets "$".
        return String.format(Locale.US, "%s%.2f", moneyType == 2 ? "¥" : "$", price);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_options_layout, container, false);
        priceTextView = view.findViewById(R.id.pay_price);
        ViewGroup optionsLayout = view.findViewById(R.id.dialog_options);
        usdView = addOption(inflater, optionsLayout, "USD", 1);
        cnyView = addOption(inflater, optionsLayout, "CNY", 2);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // Passes the currency last set by setPrice, which is not always the option most
                // recently tapped.
                listener.toPay(moneyType);
            }
        });
        showPrice();
        return view;
    }

    private View addOption(LayoutInflater inflater, ViewGroup optionsLayout, String name, int type) {
        TextView optionView = (TextView) inflater.inflate(R.layout.pay_options_item, optionsLayout, false);
        optionView.setText(name);
        // This only asks the page for a price; the highlight and moneyType wait for the page's
        // setPrice call.
        optionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoosePayType(type);
            }
        });
        optionsLayout.addView(optionView);
        return optionView;
    }

    private void showPrice() {
        // The views are null before onCreateView and after onDestroyView. The values stay stored
        // and are drawn when the view is built.
        if (priceTextView == null) {
            return;
        }
        priceTextView.setText(priceText(price, moneyType));
        // Any type other than 2 marks USD, which matches priceText's "$" fallback.
        usdView.setActivated(moneyType != 2);
        cnyView.setActivated(moneyType == 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceTextView = null;
        usdView = null;
        cnyView = null;
    }
}
