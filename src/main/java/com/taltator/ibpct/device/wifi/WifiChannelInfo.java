/*
 * Holds the model, wireless MAC and firmware version of the camera on a Wi-Fi recorder channel.
 * parse returns whatever the inherited fill makes of a new instance and the given JSON, and the
 * getters only read the fields.
 */
package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * The camera behind a Wi-Fi recorder channel: model, wireless MAC, firmware.
 */
public class WifiChannelInfo extends WifiJsonParam {
    private String model;
    private String wirelessMac;
    private String firmwareVersion;

    public static WifiChannelInfo parse(JSONObject json) {
        return fill(new WifiChannelInfo(), json);
    }

    public String getModel() {
        return model;
    }

    public String getWirelessMac() {
        return wirelessMac;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
