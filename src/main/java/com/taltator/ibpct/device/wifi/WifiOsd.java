/*
 * Holds a channel's on-screen display settings as filled from a reply, with each chosen value
 * beside an int[] list of the values the device offers. Only the chosen values and the logo flag
 * have setters, so toJson sends the offered lists back as they were read. A list missing from the
 * reply stays null and is left out.
 */
package com.taltator.ibpct.device.wifi;

import org.json.JSONObject;

/**
 * On-screen display of a Wi-Fi recorder channel: logo, name and time positions, rotation, mirror.
 */
public class WifiOsd extends WifiJsonParam {
    private boolean logoEnable;
    private int cameraNamePostion;
    private int[] cameraNamePostionList;
    private int timePostion;
    private int[] timePostionList;
    private int rotateAngle;
    private int[] rotateAngleList;
    private int mirrorMode;
    private int[] mirrorModeList;

    public static WifiOsd parse(JSONObject json) {
        return fill(new WifiOsd(), json);
    }

    public boolean isLogoEnable() {
        return logoEnable;
    }

    public void setLogoEnable(boolean logoEnable) {
        this.logoEnable = logoEnable;
    }

    public int getCameraNamePostion() {
        return cameraNamePostion;
    }

    public void setCameraNamePostion(int cameraNamePostion) {
        this.cameraNamePostion = cameraNamePostion;
    }

    /**
     * Returns the stored array itself, so changing its entries changes what toJson writes.
     */
    public int[] getCameraNamePostionList() {
        return cameraNamePostionList;
    }

    public int getTimePostion() {
        return timePostion;
    }

    public void setTimePostion(int timePostion) {
        this.timePostion = timePostion;
    }

    public int[] getTimePostionList() {
        return timePostionList;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int[] getRotateAngleList() {
        return rotateAngleList;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int[] getMirrorModeList() {
        return mirrorModeList;
    }
}
