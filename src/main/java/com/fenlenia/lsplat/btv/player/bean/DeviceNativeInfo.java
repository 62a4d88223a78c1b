package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

/**
 * Device information a doorbell or NVR reports with its login reply.
 */
public class DeviceNativeInfo {

    private final JSONObject info;

    private DeviceNativeInfo(JSONObject info) {
        this.info = info;
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static DeviceNativeInfo parse(String json) {
        try {
            return new DeviceNativeInfo(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DeviceNativeInfo" + info;
    }
}
