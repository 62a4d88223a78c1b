/*
 * Holds a channel's light mode and its light-alarm support flag, both read through fill; the flag
 * has no setter but toJson still writes it back.
 */
package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * Light of a Wi-Fi recorder channel.
 */
public class WifiLight extends WifiJsonParam {
    private boolean lightAlarmIsSupport;
    private int lightMode;

    public static WifiLight parse(JSONObject json) {
        return fill(new WifiLight(), json);
    }

    public boolean isLightAlarmIsSupport() {
        return lightAlarmIsSupport;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }
}
