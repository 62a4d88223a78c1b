package com.fenlenia.lsplat.wechatpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WeChat payment SDK wrapper. Billing can't be had here, so every payment ends unpaid:
 * the listener is told the user cancelled.
 */
public class JPay {

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String error_msg);

        void onPayCancel();
    }

    public static JPay getIntance(Activity activity) {
        return new JPay();
    }

    public void toPay(String payInfo, JPayListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onPayCancel);
    }
}
