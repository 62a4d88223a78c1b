/*
 * Room row that puts one device channel at one screen position of a play list, keyed by play type
 * and position. Besides its stored fields, it resolves what a player needs to reach the device.
 * getAccount and getDeviceConfig fill missing credentials from the current login user's bound
 * device record. getDeviceConfig also builds one device config per channel key and keeps it in a
 * map shared by every instance.
 */
package com.taltator.ibpct.player;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.taltator.ibpct.device.BVIPCConfigInfo;
import com.taltator.ibpct.device.ChannelNewConfigInfo;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.wifi.WifiNvrChannelConfig;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a play list ("<user>;<play type>"), at a screen position.
 */
@Entity(primaryKeys = {"playType", "position"})
public class PlayerItem {
    // Shared by all instances and guarded by locking on itself. A key names a device channel, so
    // entries at different positions or play types that show the same channel get the same config
    // object.
    private static final Map<String, IDeviceConfig> deviceConfigMap = new HashMap<>();

    // Part of the primary key, so it starts as an empty string rather than null.
    @NonNull
    private String playType = "";

    private int position;

    private String userId;

    private String deviceId;

    // Counted from 1: getDeviceConfig passes channel - 1 to the per-channel configs.
    private int channel;

    // Type 3 selects a per-channel config in getDeviceConfig; every other value gets a
    // BVIPCConfigInfo without a channel index.
    private int deviceType;

    private int source;

    private String deviceModel;

    private String account;

    private String password;

    private String title;

    private String eventId;

    private long searchStartTime;

    private long searchEndTime;

    private long groupId;

    // Read only for type 3 devices, where 2 picks WifiNvrChannelConfig and any other value picks
    // ChannelNewConfigInfo; it is also part of the config key.
    private int devTypeBindDeviceParams;

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The entry's account; an entry without one holds the bound device's local user, the user
     * its config logs in with.
     */
    public String getAccount() {
        // The found local user is written back into the field, so later calls skip the query. With
        // no bound device the field stays empty and each call queries again. Only the account is
        // filled here, never the password.
        if (TextUtils.isEmpty(account)) {
            DeviceInfo deviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            if (deviceInfo != null) {
                account = deviceInfo.getLocalUser();
            }
        }
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getSearchStartTime() {
        return searchStartTime;
    }

    public void setSearchStartTime(long searchStartTime) {
        this.searchStartTime = searchStartTime;
    }

    public long getSearchEndTime() {
        return searchEndTime;
    }

    public void setSearchEndTime(long searchEndTime) {
        this.searchEndTime = searchEndTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getDevTypeBindDeviceParams() {
        return devTypeBindDeviceParams;
    }

    public void setDevTypeBindDeviceParams(int devTypeBindDeviceParams) {
        this.devTypeBindDeviceParams = devTypeBindDeviceParams;
    }

    /**
     * The settings of this entry's camera or recorder channel, one object per device and channel
     * for every entry that shows it. Credentials missing from the entry come from the bound device.
     */
    public IDeviceConfig getDeviceConfig() {
        // For example, device "A", channel 2, type 3 and params 0 give "A;2;3;0". Credentials are
        // not part of the key, so the config built first for a channel keeps its user and password
        // for later entries too.
        String key = deviceId + ";" + channel + ";" + deviceType + ";" + devTypeBindDeviceParams;
        // The lookup and the put happen under one lock, so two threads asking for the same key
        // cannot build two configs.
        synchronized (deviceConfigMap) {
            IDeviceConfig deviceConfig = deviceConfigMap.get(key);
            if (deviceConfig == null) {
                String user = account;
                String pwd = password;
                // Reads the raw fields, not getAccount. The database is queried only when the user
                // or password is empty, and each empty one is filled separately from the bound
                // device's local user and password.
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                    DeviceInfo deviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
                    if (deviceInfo != null) {
                        user = TextUtils.isEmpty(user) ? deviceInfo.getLocalUser() : user;
                        pwd = TextUtils.isEmpty(pwd) ? deviceInfo.getPassword() : pwd;
                    }
                }
                if (deviceType != 3) {
                    deviceConfig = new BVIPCConfigInfo(deviceId, user, pwd, null, 0, false);
                } else if (devTypeBindDeviceParams == 2) {
                    // For example, channel 1 on a type 3 device with params 2 gives a
                    // WifiNvrChannelConfig for channel index 0.
                    deviceConfig = new WifiNvrChannelConfig(false, deviceId, channel - 1, user, pwd, null, 0, false);
                } else {
                    deviceConfig = new ChannelNewConfigInfo(false, deviceId, channel - 1, user, pwd, null, 0, false);
                }
                deviceConfigMap.put(key, deviceConfig);
            }
            return deviceConfig;
        }
    }
}
