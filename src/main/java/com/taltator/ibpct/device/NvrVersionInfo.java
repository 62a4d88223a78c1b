/*
 * Reads a recorder's running firmware and the newest firmware it found from one JSON object; a
 * null object gives null.
 */
package com.taltator.ibpct.device;

import org.json.JSONObject;

/**
 * A recorder's firmware: the one it runs and the newest one it found.
 */
public class NvrVersionInfo {
    private String newfirmware;
    private String currentfirmware;

    public static NvrVersionInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        final NvrVersionInfo info = new NvrVersionInfo();
        info.newfirmware = jsonObject.optString("newfirmware");
        // A missing key gives an empty string rather than null, for both fields.
        info.currentfirmware = jsonObject.optString("currentfirmware");
        return info;
    }

    public String getNewfirmware() {
        return newfirmware;
    }

    public String getCurrentfirmware() {
        return currentfirmware;
    }
}
