/*
 * Room entity for one channel saved to a favourite group, linked to FavoriteGroup through
 * favoriteGroupId and listed per user in createTime order. Ids are generated, so the same device
 * and channel can be saved more than once.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * No foreign key is declared, so rows remain after their group is deleted until they are removed
 * by favoriteGroupId.
 */
@Entity
public class FavoriteDeviceItem {
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Holds a FavoriteGroup id; FavoriteAll gathers items by this value.
     */
    private long favoriteGroupId;

    private String userId;

    private String deviceId;

    private int channel;

    private int source;

    private String deviceName;

    /**
     * Sort key of favoriteDeviceItemList, oldest first.
     */
    private long createTime;

    /**
     * Room reaches each private field through its matching getter and setter.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFavoriteGroupId() {
        return favoriteGroupId;
    }

    public void setFavoriteGroupId(long favoriteGroupId) {
        this.favoriteGroupId = favoriteGroupId;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
