package com.fenlenia.lsplat.thirdpay;

import android.content.Context;

/**
 * Stand-in for the third-party payment client (the WeChat SDK holder). Billing can't be had here: it only
 * keeps what it is handed; JPay (also a stand-in) never reports a payment.
 */
public class ThirdPayClient {

    private static final ThirdPayClient INSTANCE = new ThirdPayClient();
    private Context appContext;
    private String weChatAppId;

    public static ThirdPayClient getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public void initWeChatClient(String appId) {
        weChatAppId = appId;
    }
}
