/*
 * Room entity for a recorded talkback clip: the user, the device mask, the file path, the name,
 * the length and a time. Room reaches the private fields through the getters and setters below.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A recorded talkback message.
 */
@Entity
public class AudioMicRecord {
    /**
     * Leave it at 0 on insert and Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String userId;

    private String deviceMask;

    /**
     * The row holds only the file's path, not the audio itself.
     */
    private String path;

    private String name;

    private long duration;

    private long time;

    /**
     * Room reads and writes each private field through its matching getter and setter, so both
     * must keep their names.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceMask() {
        return deviceMask;
    }

    public void setDeviceMask(String deviceMask) {
        this.deviceMask = deviceMask;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
