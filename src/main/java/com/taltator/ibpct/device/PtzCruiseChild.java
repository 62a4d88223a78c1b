package com.taltator.ibpct.device;

/**
 * One stop of a PTZ cruise: a preset, the speed to reach it and how long to stay.
 */
public class PtzCruiseChild {
    private int presetIdx;
    private int speed;
    private int presetDweelTime;
    private boolean enablePreset;

    public int getPresetIdx() {
        return presetIdx;
    }

    public void setPresetIdx(int presetIdx) {
        this.presetIdx = presetIdx;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPresetDweelTime() {
        return presetDweelTime;
    }

    public void setPresetDweelTime(int presetDweelTime) {
        this.presetDweelTime = presetDweelTime;
    }

    public boolean getEnablePreset() {
        return enablePreset;
    }

    public void setEnablePreset(boolean enablePreset) {
        this.enablePreset = enablePreset;
    }
}
