/*
 * A plain holder for one cruise: its device id, channel, cruise index, position, maximum number of
 * presets, and the ordered list of stops. Nothing here checks the list against the maximum or the
 * index against any range.
 */
package com.taltator.ibpct.device;

import java.util.List;

/**
 * One PTZ cruise of a device channel: the presets it runs through, in order.
 */
public class PtzCruise {
    private String deviceId;
    private int channel;
    private int cruiseIdx;
    private int position;
    private int cruisePresetMax;
    /**
     * Stored and returned by reference, so changes a caller makes to the list are seen through
     * this object.
     */
    private List<PtzCruiseChild> cruisePresetList;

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

    public int getCruiseIdx() {
        return cruiseIdx;
    }

    public void setCruiseIdx(int cruiseIdx) {
        this.cruiseIdx = cruiseIdx;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCruisePresetMax() {
        return cruisePresetMax;
    }

    public void setCruisePresetMax(int cruisePresetMax) {
        this.cruisePresetMax = cruisePresetMax;
    }

    public List<PtzCruiseChild> getCruisePresetList() {
        return cruisePresetList;
    }

    public void setCruisePresetList(List<PtzCruiseChild> cruisePresetList) {
        this.cruisePresetList = cruisePresetList;
    }
}
