/*
 * Records which features a device channel supports, read by Gson from short JSON keys. Each flag
 * is an int that defaults to 0. Gson runs the default constructor and its field initializers, so a
 * key missing from the JSON leaves that feature at 0. deviceId has no annotation and is matched by
 * the key "deviceId".
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"deviceId", "channel"})
public class ChannelCapability {

    /**
     * The short keys map chitc to channelIntercomEnable, ma to channelAlertEnable, imgcfg to
     * channelImageConfigEnable, ptz to ptzEnable and ch to channel. Renaming a field is safe, but
     * changing a key breaks parsing.
     */
    @SerializedName(value = "chitc")
    private int channelIntercomEnable = 0;
    @SerializedName(value = "ma")
    private int channelAlertEnable = 0;
    @SerializedName(value = "imgcfg")
    private int channelImageConfigEnable = 0;
    @SerializedName(value = "ptz")
    private int ptzEnable = 0;
    @SerializedName(value = "ch")
    private int channel = 0;
    @NonNull
    private String deviceId;

    @Override
    public String toString() {
        return "ChannelCapability{" +
                "channelIntercomEnable=" + channelIntercomEnable +
                ", channelAlertEnable=" + channelAlertEnable +
                ", channelImageConfigEnable=" + channelImageConfigEnable +
                ", ptzEnable=" + ptzEnable +
                ", channel=" + channel +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    public int getChannel() {
        return channel;
    }

    public int getChannelAlertEnable() {
        return channelAlertEnable;
    }

    public int getChannelImageConfigEnable() {
        return channelImageConfigEnable;
    }

    public int getChannelIntercomEnable() {
        return channelIntercomEnable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPtzEnable() {
        return ptzEnable;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelAlertEnable(int channelAlertEnable) {
        this.channelAlertEnable = channelAlertEnable;
    }

    /**
     * The parameter name differs from the field, but this sets channelImageConfigEnable, the
     * imgcfg flag.
     */
    public void setChannelImageConfigEnable(int hasImgcfg) {
        this.channelImageConfigEnable = hasImgcfg;
    }

    public void setChannelIntercomEnable(int channelIntercomEnable) {
        this.channelIntercomEnable = channelIntercomEnable;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPtzEnable(int ptzEnable) {
        this.ptzEnable = ptzEnable;
    }
}
