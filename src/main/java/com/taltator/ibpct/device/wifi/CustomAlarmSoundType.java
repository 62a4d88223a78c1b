package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * An alarm sound the user recorded on the device: its type number and name.
 */
public class CustomAlarmSoundType extends WifiJsonParam {
    private int type;
    private String name;

    public static CustomAlarmSoundType parse(JSONObject json) {
        return fill(new CustomAlarmSoundType(), json);
    }
}
