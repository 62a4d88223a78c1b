/*
 * Holds the settings of one video stream as plain fields, each with a getter and setter and no
 * checks, so any value, including a null list, is stored as given. The frame rate is kept in a
 * nested FrameRate holder with a total and a current value.
 */
package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * One video stream (main, sub, third) of a device: its resolutions, frame rate and quality.
 */
public class DeviceStream {
    /**
     * Getter and setter pass this list through as is, so changes made through either one change
     * this stream's list.
     */
    private List<String> resolution;
    private int now_resolution;
    private FrameRate frame_rate;
    /**
     * Stays 0 until set, like the other int fields here.
     */
    private int quality;

    public List<String> getResolution() {
        return resolution;
    }

    public void setResolution(List<String> resolution) {
        this.resolution = resolution;
    }

    public int getNow_resolution() {
        return now_resolution;
    }

    public void setNow_resolution(int now_resolution) {
        this.now_resolution = now_resolution;
    }

    public FrameRate getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(FrameRate frame_rate) {
        this.frame_rate = frame_rate;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Plain pair of ints with no check that the current rate stays within the total.
     */
    public static class FrameRate {
        private int totle_rate;
        private int now_rate;

        public int getTotle_rate() {
            return totle_rate;
        }

        public void setTotle_rate(int totle_rate) {
            this.totle_rate = totle_rate;
        }

        public int getNow_rate() {
            return now_rate;
        }

        public void setNow_rate(int now_rate) {
            this.now_rate = now_rate;
        }
    }
}
