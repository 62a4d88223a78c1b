/*
 * Reads a channel capability object and keeps only supportHornVolume, which it looks for in the
 * system, video, image and event sections.
 */
package com.taltator.ibpct.device.nvr;

import com.taltator.ibpct.device.DeviceLocalCapability;

import org.json.JSONObject;

/**
 * Capability of one recorder channel; what the channel screens read of it is the horn volume.
 */
public class NVRDeviceLocalCapability extends DeviceLocalCapability {
    private int supportHornVolume;

    public static NVRDeviceLocalCapability parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        final NVRDeviceLocalCapability capability = new NVRDeviceLocalCapability();
        // The sections are checked in this order and a later match overwrites an earlier one. For
        // example, with 1 under "video" and 0 under "event" the result is 0; if no section has the
        // key it stays 0.
        final String[] segments = new String[]{"system", "video", "image", "event"};
        for (String segment : segments) {
            final JSONObject obj = jsonObject.optJSONObject(segment);
            if (obj != null && obj.has("supportHornVolume")) {
                capability.supportHornVolume = obj.optInt("supportHornVolume");
            }
        }
        return capability;
    }

    public int getSupportHornVolume() {
        return supportHornVolume;
    }
}
