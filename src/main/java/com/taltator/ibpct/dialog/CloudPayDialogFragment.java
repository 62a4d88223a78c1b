/*
 * Shows a package summary built from values set before show: setFreeMode and setPrice fill fields
 * that onCreateView turns into the title, the price text and the option rows. The two pay-type
 * rows act as one switch held in payType, and choosePayType keeps their highlight in step with
 * that field. Values set after the view exists are not shown until the view is created again.
 */
package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

/**
 * Confirms a cloud package: its name, service cycle and price, and the way to pay (1 PayPal,
 * 2 WeChat; a CNY price starts on WeChat). A free package shows no price and no way to pay.
 * Confirm closes the dialog and hands the pay type to the listener.
 */
public class CloudPayDialogFragment extends BaseDialogFragment {

    public interface OnCompleteListener {
        void onComplete(int payType);
    }

    private boolean free;
    private double price;
    private int currency;
    private String name;
    private String serviceCycle;
    /**
     * Starts at 1 and survives between shows, so a reopened dialog keeps the last choice unless
     * setPrice resets it.
     */
    private int payType = 1;
    private OnCompleteListener listener;

    private View paypalView;
    private View wechatView;

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public boolean isFree() {
        return free;
    }

    public void setFreeMode(boolean free) {
        this.free = free;
    }

    /**
     * currency 2 is CNY, anything else USD.
     */
    public void setPrice(double price, int currency, String name, String serviceCycle) {
        this.price = price;
        this.currency = currency;
        this.name = name;
        this.serviceCycle = serviceCycle;
        this.payType = currency == 2 ? 2 : 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_cloud_dialog_layout, container, false);
        ((TextView) view.findViewById(R.id.pay_name)).setText(TextUtils.isEmpty(serviceCycle) ? name : name + " / " + serviceCycle);
        TextView priceTextView = view.findViewById(R.id.pay_price);
        // Any currency but 2 is passed to the price helper as 1.
        priceTextView.setText(free ? getString(R.string.pay_free) : PayOptionsDialogFragment.priceText(price, currency == 2 ? 2 : 1));
        // A free package still hands payType to the listener on confirm, even with the options
        // hidden.
        view.findViewById(R.id.dialog_options).setVisibility(free ? View.GONE : View.VISIBLE);
        paypalView = view.findViewById(R.id.pay_paypal);
        wechatView = view.findViewById(R.id.pay_wechat);
        paypalView.setOnClickListener(v -> choosePayType(1));
        wechatView.setOnClickListener(v -> choosePayType(2));
        choosePayType(payType);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onComplete(payType);
            }
        });
        return view;
    }

    private void choosePayType(int payType) {
        this.payType = payType;
        paypalView.setActivated(payType == 1);
        wechatView.setActivated(payType == 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are dropped with the hierarchy because this fragment object is kept and shown
        // again; choosePayType is only reached from a live hierarchy.
        paypalView = null;
        wechatView = null;
    }
}
