/*
 * A plain holder for one preset: its device id, channel, preset index, name and two int flags.
 * Values are set and read only through the setters and getters, with no parsing or checks, so any
 * int is accepted for the index and flags.
 */
package com.taltator.ibpct.device;

/**
 * One PTZ preset of a device channel.
 */
public class PresetItem {
    private String deviceId;
    private int channel;
    private int presetIdx;
    private String presetName;
    /**
     * An int, unlike the boolean enablePreset of PtzCruiseChild, so callers compare it with
     * numbers.
     */
    private int enablePreset;
    private int readOnly;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPresetIdx() {
        return presetIdx;
    }

    public void setPresetIdx(int presetIdx) {
        this.presetIdx = presetIdx;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public int getEnablePreset() {
        return enablePreset;
    }

    public void setEnablePreset(int enablePreset) {
        this.enablePreset = enablePreset;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }
}
