/*
 * Builds and updates channel records from device JSON, adding channel-specific fields on top of
 * the base fields that BVDeviceInfo.refreshData fills in. Text input is first parsed into a
 * JSONObject. Empty or malformed text leaves an existing record untouched, or yields null when
 * creating a new one. Each field is written only when its key is present, so a partial JSON update
 * keeps the earlier values of the other fields.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BVChannelInfo extends BVDeviceInfo {

    private int channelLinkStatus;
    private String channel_name;
    private int channel_type;
    /**
     * Starts at -1 and keeps that value until a JSON containing code_type is applied.
     */
    private int code_type = -1;

    /**
     * The text overload passes clean=true to the base refresh, while the JSONObject-only overload
     * passes false; the base class decides what clean does.
     */
    public static void refreshData(BVChannelInfo nativeInfo, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            final JSONObject jsonData = new JSONObject(content);
            refreshData(nativeInfo, jsonData, true);
        } catch (JSONException e) {

        }
    }

    public static void refreshData(final BVChannelInfo nativeInfo, JSONObject jsonData) {
        refreshData(nativeInfo, jsonData, false);
    }

    public static void refreshData(final BVChannelInfo nativeInfo, JSONObject jsonData, boolean clean) {
        // Base fields are applied first, so the channel-specific keys below are read from the same
        // JSON afterwards.
        BVDeviceInfo.refreshData(nativeInfo, jsonData, clean);

        // The has() guards matter: without them, optInt and optString would overwrite fields with
        // 0 or an empty string whenever a key is absent.
        if (jsonData.has("channelLinkStatus")) {
            nativeInfo.setChannelLinkStatus(jsonData.optInt("channelLinkStatus"));
        }

        if (jsonData.has("code_type")) {
            nativeInfo.setCode_type(jsonData.optInt("code_type"));
        }

        if (jsonData.has("channel_type")) {
            nativeInfo.setChannel_type(jsonData.optInt("channel_type"));
        }

        if (jsonData.has("channel_name")) {
            nativeInfo.setChannel_name(jsonData.optString("channel_name"));
        }

        // The presence of motswitch alone marks motion detection as supported; its boolean value
        // then sets the on/off state.
        if (jsonData.has("motswitch")) {
            nativeInfo.setSupportMotDetOn(true);
            nativeInfo.setMotDetOn(jsonData.optBoolean("motswitch"));
        }
    }

    /**
     * Returns null for empty or unparsable text, never a half-filled record.
     */
    public static BVChannelInfo parseBVChannelInfo(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            final JSONObject jsonData = new JSONObject(content);

            return parseBVChannelInfo(jsonData);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * A fresh instance goes through the clean=false path, keeping code_type at -1 unless the JSON
     * supplies it.
     */
    public static BVChannelInfo parseBVChannelInfo(JSONObject jsonData) {
        final BVChannelInfo nativeInfo = new BVChannelInfo();

        refreshData(nativeInfo, jsonData);

        return nativeInfo;
    }

    public int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public int getCode_type() {
        return code_type;
    }

    public void setChannelLinkStatus(int channelLinkStatus) {
        this.channelLinkStatus = channelLinkStatus;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public void setCode_type(int code_type) {
        this.code_type = code_type;
    }
}
