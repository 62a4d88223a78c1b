/*
 * Holds a channel's microphone switch, speaker volume with the bounds read from the reply, and the
 * speaker alarm support flag, all filled through fill and written back in full by toJson.
 */
package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * Microphone and speaker of a Wi-Fi recorder channel.
 */
public class WifiSound extends WifiJsonParam {
    private boolean speakerAlarmIsSupport;
    private boolean micEnable;
    private int speakerVolume;
    private int speakerVolumeMin;
    private int speakerVolumeMax;

    public static WifiSound parse(JSONObject json) {
        return fill(new WifiSound(), json);
    }

    public boolean isSpeakerAlarmIsSupport() {
        return speakerAlarmIsSupport;
    }

    public boolean isMicEnable() {
        return micEnable;
    }

    public void setMicEnable(boolean micEnable) {
        this.micEnable = micEnable;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    /**
     * Stores the value as given; the min and max are not applied here.
     */
    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public int getSpeakerVolumeMin() {
        return speakerVolumeMin;
    }

    public int getSpeakerVolumeMax() {
        return speakerVolumeMax;
    }
}
