/*
 * Holds the player's scaling mode, decoding choice, screens per page, aspect ratio and default
 * stream as one Room row.
 */
package com.taltator.ibpct.player;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Player settings (single row id 2006); a new object holds the defaults.
 */
@Entity
public class PlayerConfig {
    /**
     * The id is public and preset, so a caller that builds a new object addresses the same row
     * without setting it.
     */
    @PrimaryKey
    public int id = 2006;

    private int videoScalingMode;

    private int hardwareDecode;

    /**
     * Defaults are four screens per page and a 16:9 ratio (about 1.778). Scaling mode, hardware
     * decode and default stream start at 0.
     */
    private int pageSize = 4;

    private float screenAspectRatio = 16f / 9f;

    private int defaultStream;

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getHardwareDecode() {
        return hardwareDecode;
    }

    public void setHardwareDecode(int hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public float getScreenAspectRatio() {
        return screenAspectRatio;
    }

    public void setScreenAspectRatio(float screenAspectRatio) {
        this.screenAspectRatio = screenAspectRatio;
    }

    public int getDefaultStream() {
        return defaultStream;
    }

    public void setDefaultStream(int defaultStream) {
        this.defaultStream = defaultStream;
    }
}
