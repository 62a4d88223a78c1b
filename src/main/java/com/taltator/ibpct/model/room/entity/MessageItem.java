/*
 * Represents one alarm message mapped from JSON by Gson. @SerializedName binds snake_case keys
 * such as am_id and device_id, while unannotated fields like type, pic and channel map by their
 * own names. Most string fields start as empty strings, channel as "0", and keep those defaults
 * when the JSON omits the key. getSubType pulls the first entry from subtypeValue, which holds a
 * JSON array as text.
 */
package com.taltator.ibpct.model.room.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

public class MessageItem {
    @SerializedName("am_id")
    private long amId;
    /**
     * 关联userId
     */
    private String userId;

    @SerializedName("device_id")
    private String deviceId = "";
    @SerializedName("device_name")
    private String deviceName = "";
    @SerializedName("is_read")
    private int isRead;
    @SerializedName("create_time")
    private long createTime;
    private String type = "";

    @SerializedName("device_model")
    private String deviceModel = "";
    /**
     * Channel is kept as text defaulting to "0", not as an int.
     */
    private String channel = "0";
    @SerializedName("event_id")
    private String eventId = "";

    private String pic = "";
    /**
     * subtypes holds a list while subtypeValue holds text that getSubType parses; they are set
     * separately and nothing keeps them in step.
     */
    private List<String> subtypes;
    private String subtypeValue;

    /**
     * 该属性仅用于app消息
     */
    private int chooseSttausInApp = 0;

    /**
     * Returns the first element of subtypeValue parsed as a JSON array, e.g. ["motion","person"]
     * gives "motion". Null, empty or unparsable text and an empty array all give "".
     */
    public String getSubType() {
        if (!TextUtils.isEmpty(subtypeValue)) {
            try {
                JSONArray jsonArray = new JSONArray(subtypeValue);
                if (jsonArray.length() > 0) {
                    // optString returns a non-string first element as text, e.g. [3] gives "3".
                    return jsonArray.optString(0);
                }
            } catch (Exception e) {
                // A parse error is only printed; the method then falls through to the empty
                // result.
                e.printStackTrace();
            }
        }
        return "";
    }

    public long getAmId() {
        return amId;
    }

    public String getChannel() {
        return channel;
    }

    public int getChooseSttausInApp() {
        return chooseSttausInApp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEventId() {
        return eventId;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getPic() {
        return pic;
    }

    public String getSubtypeValue() {
        return subtypeValue;
    }

    public List<String> getSubtypes() {
        return subtypes;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAmId(long amId) {
        this.amId = amId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChooseSttausInApp(int chooseSttausInApp) {
        this.chooseSttausInApp = chooseSttausInApp;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSubtypeValue(String subtypeValue) {
        this.subtypeValue = subtypeValue;
    }

    public void setSubtypes(List<String> subtypes) {
        this.subtypes = subtypes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
