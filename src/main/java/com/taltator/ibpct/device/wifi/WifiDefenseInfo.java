package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * One alarm linkage (notification, email, buzzer or camera) of a Wi-Fi recorder channel.
 */
public class WifiDefenseInfo extends WifiJsonParam {
    private int channel;
    private boolean enable;

    public static WifiDefenseInfo parse(JSONObject json, int channel) {
        final WifiDefenseInfo info = fill(new WifiDefenseInfo(), json);
        if (info != null) {
            info.channel = channel;
        }
        return info;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
