/*
 * Holds a Wi-Fi recorder channel's detection settings: which detectors are on, the area grid, the
 * sensitivity, the week schedule, and the alarm sound and light. A screen edits them through the
 * setters before toJson turns the object back into JSON. parse lets the inherited fill set the
 * fields and then builds the custom sound list itself; toJson adds that list to what the inherited
 * toJson produces. The sensitivity choices, sound type choices and volume range have no setters
 * here, so parsing is the only way they change.
 */
package com.taltator.ibpct.device.wifi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detection of a Wi-Fi recorder channel: what it detects, where (18 rows of 22 bits), how
 * sensitively, when (per week day [start, end] minutes) and how it alarms.
 */
public class WifiDetectionInfo extends WifiJsonParam {
    private int channel;
    /**
     * Boxed, unlike the other detector switches, so isPetEnable can return null when nothing set
     * it. setPetEnable always stores a non-null value.
     */
    private Boolean petEnable;
    private boolean vehicleEnable;
    private boolean humanEnable;
    private boolean motionEnable;
    /**
     * Per the class description, this is the detection grid of 18 rows of 22 bits. setArea keeps
     * the caller's array itself, so later changes to that array show up here.
     */
    private long[] area;
    private int sensitivity;
    private int[] sensitivityList;
    /**
     * Indexed by week day, then by range, each range being [start, end] in minutes of the day; for
     * example, [[0, 1440]] for one day covers the whole day.
     */
    private int[][][] schedule;
    private boolean alarmSoundEnable;
    private boolean alarmLightEnable;
    /**
     * The volume has its own range, but setAlarmSoundVolume does not clamp: a value above
     * alarmSoundVolumeMax is stored as given.
     */
    private int alarmSoundVolume;
    private int alarmSoundVolumeMin;
    private int alarmSoundVolumeMax;
    private int alarmSoundType;
    private int[] alarmSoundTypeList;
    private List<CustomAlarmSoundType> customAlarmSoundTypeList;

    public static WifiDetectionInfo parse(JSONObject json) {
        // When fill returns null, the sound list is skipped and null is returned.
        final WifiDetectionInfo info = fill(new WifiDetectionInfo(), json);
        final JSONArray sounds = json == null ? null : json.optJSONArray("customAlarmSoundTypeList");
        if (info != null && sounds != null) {
            // The list is always rebuilt here, replacing whatever fill left in the field. An
            // element that is not an object is passed on as null, and whatever
            // CustomAlarmSoundType.parse returns for it is added.
            info.customAlarmSoundTypeList = new ArrayList<>();
            for (int i = 0; i < sounds.length(); i++) {
                info.customAlarmSoundTypeList.add(CustomAlarmSoundType.parse(sounds.optJSONObject(i)));
            }
        }
        return info;
    }

    @Override
    public JSONObject toJson() {
        // With a null list, the key is left as the inherited toJson wrote it; otherwise the
        // rebuilt array overwrites it.
        final JSONObject json = super.toJson();
        if (customAlarmSoundTypeList != null) {
            final JSONArray sounds = new JSONArray();
            for (CustomAlarmSoundType sound : customAlarmSoundTypeList) {
                sounds.put(sound.toJson());
            }
            try {
                json.put("customAlarmSoundTypeList", sounds);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public Boolean isPetEnable() {
        return petEnable;
    }

    public void setPetEnable(boolean petEnable) {
        this.petEnable = petEnable;
    }

    public boolean isVehicleEnable() {
        return vehicleEnable;
    }

    public void setVehicleEnable(boolean vehicleEnable) {
        this.vehicleEnable = vehicleEnable;
    }

    public boolean isHumanEnable() {
        return humanEnable;
    }

    public void setHumanEnable(boolean humanEnable) {
        this.humanEnable = humanEnable;
    }

    public boolean isMotionEnable() {
        return motionEnable;
    }

    public void setMotionEnable(boolean motionEnable) {
        this.motionEnable = motionEnable;
    }

    public long[] getArea() {
        return area;
    }

    public void setArea(long[] area) {
        this.area = area;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getSensitivityList() {
        return sensitivityList;
    }

    public int[][][] getSchedule() {
        return schedule;
    }

    public void setSchedule(int[][][] schedule) {
        this.schedule = schedule;
    }

    public boolean isAlarmSoundEnable() {
        return alarmSoundEnable;
    }

    public void setAlarmSoundEnable(boolean alarmSoundEnable) {
        this.alarmSoundEnable = alarmSoundEnable;
    }

    public boolean isAlarmLightEnable() {
        return alarmLightEnable;
    }

    public void setAlarmLightEnable(boolean alarmLightEnable) {
        this.alarmLightEnable = alarmLightEnable;
    }

    public int getAlarmSoundVolume() {
        return alarmSoundVolume;
    }

    public void setAlarmSoundVolume(int alarmSoundVolume) {
        this.alarmSoundVolume = alarmSoundVolume;
    }

    public int getAlarmSoundVolumeMin() {
        return alarmSoundVolumeMin;
    }

    public int getAlarmSoundVolumeMax() {
        return alarmSoundVolumeMax;
    }

    public int getAlarmSoundType() {
        return alarmSoundType;
    }

    public void setAlarmSoundType(int alarmSoundType) {
        this.alarmSoundType = alarmSoundType;
    }

    public int[] getAlarmSoundTypeList() {
        return alarmSoundTypeList;
    }

    /**
     * Returns the live list, so changes made to it appear in the next toJson.
     */
    public List<CustomAlarmSoundType> getCustomAlarmSoundTypeList() {
        return customAlarmSoundTypeList;
    }
}
