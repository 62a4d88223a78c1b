/*
 * Reads the IP address and MAC address strings from one network interface object. A null object
 * gives null, and a missing key gives an empty string.
 */
package com.taltator.ibpct.device.nvr;

import org.json.JSONObject;

/**
 * A recorder's network interface as /api/network/interfaces gives it.
 */
public class DevNetTcpIpInfo {
    private String ipAddress;
    private String macAddress;

    public static DevNetTcpIpInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        final DevNetTcpIpInfo info = new DevNetTcpIpInfo();
        info.ipAddress = jsonObject.optString("ipAddress");
        info.macAddress = jsonObject.optString("macAddress");
        return info;
    }
}
