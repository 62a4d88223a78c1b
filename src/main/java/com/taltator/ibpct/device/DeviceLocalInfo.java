/*
 * Builds a DeviceLocalInfo from the device-info JSON object and keeps only the firmware version; a
 * null object gives null.
 */
package com.taltator.ibpct.device;

import org.json.JSONObject;

/**
 * A device's own description (/api/system/device-info): its firmware version.
 */
public class DeviceLocalInfo {
    private String firmwareVersion;

    public static DeviceLocalInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        final DeviceLocalInfo info = new DeviceLocalInfo();
        // A missing key gives an empty string rather than null.
        info.firmwareVersion = jsonObject.optString("firmwareVersion");
        return info;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
