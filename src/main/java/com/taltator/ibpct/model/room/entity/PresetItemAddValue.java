package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PresetItemAddValue {
    /**
     * A new object has 0 here, which tells Room to assign the next id on insert. After insert, the
     * generated value must be set back by the caller if the object is kept.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Stored as a bare long. Room does not check here that a matching record exists, so the writer
     * must keep it in step.
     */
    private long ptzCruiseChildId;

    /**
     * Another bare long reference, with no foreign key declared on the entity.
     */
    private long presetItemHashId;

    /**
     * Room needs a non-null value for this column, so it starts as an empty string instead of
     * null.
     */
    @NonNull
    private String deviceId = "";

    private int channel;

    private int presetIdx;

    private int position;

    private int cruiseIdx;

    private String presetNameValue;

    /**
     * The int flags (enablePreset, readOnly, enable) default to 0 on a new object until their
     * setters are called.
     */
    private int enablePreset;

    private int readOnly;

    private int enable;

    /**
     * Plain int with no range check in this class; whatever the setter receives is stored.
     */
    private int speed;

    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPtzCruiseChildId() {
        return ptzCruiseChildId;
    }

    public void setPtzCruiseChildId(long ptzCruiseChildId) {
        this.ptzCruiseChildId = ptzCruiseChildId;
    }

    public long getPresetItemHashId() {
        return presetItemHashId;
    }

    public void setPresetItemHashId(long presetItemHashId) {
        this.presetItemHashId = presetItemHashId;
    }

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCruiseIdx() {
        return cruiseIdx;
    }

    public void setCruiseIdx(int cruiseIdx) {
        this.cruiseIdx = cruiseIdx;
    }

    public String getPresetNameValue() {
        return presetNameValue;
    }

    public void setPresetNameValue(String presetNameValue) {
        this.presetNameValue = presetNameValue;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
