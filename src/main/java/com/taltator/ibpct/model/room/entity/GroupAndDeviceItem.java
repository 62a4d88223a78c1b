/*
 * Builds device-list rows from bound devices, their channels, groups, IP-direct devices and SN
 * devices through the overloaded static generate factories. Each factory fills a fresh item and
 * stamps it with the tag from the matching generateTag overload. A tag is the String hash of a
 * "group;device;channel" key, so the same record always maps to the same int. Items then carry UI
 * flags, stored as 0/1 ints behind boolean accessors, and generatePlayerItem turns a row into a
 * PlayerItem for the logged-in user.
 */
package com.taltator.ibpct.model.room.entity;

import android.text.TextUtils;

import androidx.room.Entity;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.player.PlayerItem;

/**
 * 设备列表每一项
 */
@Entity(primaryKeys = {"dataTag"})
public class GroupAndDeviceItem {
    /**
     * Image type codes set by the factories; the numbers are IPC 1, NVR 2, WIFI NVR 4, and an item
     * no factory gives an image type keeps the field default 0.
     */
    public static final int IPC_IMAGE_TYPE = 1;
    public static final int WIFI_NVR_IMAGE_TYPE = 4;
    public static final int NVR_IMAGE_TYPE = 2;
    /**
     * Only generate(DeviceGroup) sets showStatus, to SHOW_STATUS_SHOW; every other item keeps the
     * default 0, which equals SHOW_STATUS_HIDE.
     */
    public static final int SHOW_STATUS_SHOW = 1;
    public static final int SHOW_STATUS_HIDE = 0;

    /**
     * Strings stored in deviceType; the factories choose between the IPC and NVR values with
     * isIPC().
     */
    public static final String WIFI_NVR_DEVICE_TYPE = "WIFI_NVR";
    public static final String NVR_DEVICE_TYPE = "NVR";
    public static final String IPC_DEVICE_TYPE = "IPC";
    /**
     * Values for deviceSource, which generatePlayerItem passes on as the PlayerItem source: groups
     * 4, bound devices and their channels 1, IP-direct devices 2, SN devices 3.
     */
    public static final int GROUP_SOURCE = 4;
    public static final int BIND_DEVICE_SOURCE = 1;
    public static final int IP_DEVICE_SOURCE = 2;
    public static final int SN_DEVICE_SOURCE = 3;

    /**
     * Tag for a whole bound device: the key ends in channel -1, so it differs from the keys of
     * that device's channel rows unless a channel is itself -1. Example: cateId 5 and deviceId
     * "A1" give "5;A1;-1", whose hashCode() is the tag; null input gives 0.
     */
    public static int generateTag(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return 0;
        }
        return (deviceInfo.getCateId() + ";" + deviceInfo.getDeviceId() + ";" + -1).hashCode();
    }

    /**
     * Tag for one channel of a bound device, keyed as cateId;deviceId;channel, e.g. "5;A1;2";
     * equal inputs always give equal tags, and null gives 0.
     */
    public static int generateTag(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return 0;
        }
        return (channelInfo.getCateId() + ";" + channelInfo.getDeviceId() + ";" + channelInfo.getChannel()).hashCode();
    }

    public static int generateTag(DeviceGroup group) {
        if (group == null) {
            return 0;
        }
        // Group key has an empty device part and channel -1, e.g. group 7 gives "7;;-1".
        return (group.getGroupId() + ";" + "" + ";" + -1).hashCode();
    }

    /**
     * Uses "-1" in place of a group id, matching the groupId -1 set by the IP-direct factory;
     * ipcChannel is kept as given.
     */
    public static int generateTag(IpDirectDevice ipDirectDevice, int ipcChannel) {
        if (ipDirectDevice == null) {
            return 0;
        }
        return ("-1" + ";" + ipDirectDevice.getDeviceId() + ";" + ipcChannel).hashCode();
    }

    /**
     * Same key layout as the IP-direct overload, so an SN device and an IP-direct device with
     * equal id and channel get equal tags.
     */
    public static int generateTag(SNDeviceInfo deviceInfo, int ipcChannel) {
        if (deviceInfo == null) {
            return 0;
        }
        return ("-1" + ";" + deviceInfo.getDeviceId() + ";" + ipcChannel).hashCode();
    }


    /**
     * Row for a whole bound device with channel -1 and the group taken from cateId. Online is 1
     * only when the status string is exactly "1"; null or any other value gives 0, since
     * TextUtils.equals accepts null.
     */
    public static GroupAndDeviceItem generate(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        GroupAndDeviceItem groupAndDeviceItem = new GroupAndDeviceItem();
        groupAndDeviceItem.setDeviceId(deviceInfo.getDeviceId());
        groupAndDeviceItem.setDeviceName(deviceInfo.getDeviceName());
        groupAndDeviceItem.setChannel(-1);
        groupAndDeviceItem.setGroupId(deviceInfo.getCateId());
        groupAndDeviceItem.setDeviceOnline(TextUtils.equals("1", deviceInfo.getDeviceStatus()) ? 1 : 0);
        groupAndDeviceItem.setDeviceType(deviceInfo.isIPC() ? IPC_DEVICE_TYPE : NVR_DEVICE_TYPE);
        groupAndDeviceItem.setDeviceSource(BIND_DEVICE_SOURCE);
        groupAndDeviceItem.setDataTag(generateTag(deviceInfo));
        groupAndDeviceItem.setDeviceImageType(deviceInfo.isIPC() ? IPC_IMAGE_TYPE : NVR_IMAGE_TYPE);
        // Overrides the image type chosen just above; the deviceType string stays what isIPC()
        // picked.
        if (deviceInfo.getDevType() == 2) {//WIFI NVR
            groupAndDeviceItem.setDeviceImageType(WIFI_NVR_IMAGE_TYPE);
        }
        groupAndDeviceItem.setDeviceModel(deviceInfo.getDeviceModel());
        return groupAndDeviceItem;
    }


    /**
     * Row for one channel of a bound device. Online comes from the caller, not the channel;
     * deviceType stays null, deviceModel keeps its empty default, and the image is always IPC.
     */
    public static GroupAndDeviceItem generate(ChannelInfo channelInfo, int deviceOnline) {
        if (channelInfo == null) {
            return null;
        }
        GroupAndDeviceItem groupAndDeviceItem = new GroupAndDeviceItem();
        groupAndDeviceItem.setDeviceId(channelInfo.getDeviceId());
        groupAndDeviceItem.setChannel(channelInfo.getChannel());
        groupAndDeviceItem.setDeviceName(channelInfo.getChannelName());
        groupAndDeviceItem.setGroupId(channelInfo.getCateId());
        groupAndDeviceItem.setDeviceOnline(deviceOnline);
        groupAndDeviceItem.setDeviceSource(BIND_DEVICE_SOURCE);
        groupAndDeviceItem.setDataTag(generateTag(channelInfo));
        groupAndDeviceItem.setDeviceImageType(IPC_IMAGE_TYPE);
        return groupAndDeviceItem;
    }


    /**
     * Header row for a group. Empty deviceId and channel -1 match the group tag key, deviceOnline
     * keeps its default -1 and deviceImageType its default 0.
     */
    public static GroupAndDeviceItem generate(DeviceGroup group) {
        if (group == null) {
            return null;
        }
        GroupAndDeviceItem groupAndDeviceItem = new GroupAndDeviceItem();
        groupAndDeviceItem.setGroupId(group.getGroupId());
        groupAndDeviceItem.setGroupName(group.getGroupName());
        groupAndDeviceItem.setDeviceId("");
        groupAndDeviceItem.setChannel(-1);
        groupAndDeviceItem.setDeviceSource(GROUP_SOURCE);
        groupAndDeviceItem.setDataTag(generateTag(group));
        groupAndDeviceItem.setShowStatus(SHOW_STATUS_SHOW);
        return groupAndDeviceItem;
    }

    /**
     * Row for a whole IP-direct device (ipcChannel < 0) or one of its channels (ipcChannel >= 0).
     * Group id is fixed at -1 and online is always 1.
     */
    public static GroupAndDeviceItem generate(IpDirectDevice ipDirectDevice, int ipcChannel) {
        if (ipDirectDevice == null) {
            return null;
        }
        GroupAndDeviceItem groupAndDeviceItem = new GroupAndDeviceItem();
        groupAndDeviceItem.setDeviceId(ipDirectDevice.getDeviceId());
        // Channel rows append "CH" and the number, e.g. "Gate" with channel 3 becomes "GateCH3";
        // channel 0 counts too and gives "GateCH0".
        if (ipcChannel >= 0) {
            groupAndDeviceItem.setDeviceName(ipDirectDevice.getDeviceName() + "CH" + ipcChannel);
        } else {
            groupAndDeviceItem.setDeviceName(ipDirectDevice.getDeviceName());
        }
        groupAndDeviceItem.setChannel(ipcChannel);
        groupAndDeviceItem.setGroupId(-1);
        groupAndDeviceItem.setDeviceOnline(1);
        groupAndDeviceItem.setDeviceType(ipDirectDevice.isIPC() ? IPC_DEVICE_TYPE : NVR_DEVICE_TYPE);
        groupAndDeviceItem.setDeviceSource(IP_DEVICE_SOURCE);
        groupAndDeviceItem.setDataTag(generateTag(ipDirectDevice, ipcChannel));
        // A channel row always gets the IPC image, even under an NVR; only the whole-device row
        // depends on isIPC().
        if (ipcChannel >= 0) {
            groupAndDeviceItem.setDeviceImageType(IPC_IMAGE_TYPE);
        } else {
            groupAndDeviceItem.setDeviceImageType(ipDirectDevice.isIPC() ? IPC_IMAGE_TYPE : NVR_IMAGE_TYPE);
        }
        return groupAndDeviceItem;
    }


    /**
     * Built the same way as the IP-direct overload except for the input type and the source value
     * 3.
     */
    public static GroupAndDeviceItem generate(SNDeviceInfo deviceInfo, int ipcChannel) {
        if (deviceInfo == null) {
            return null;
        }
        GroupAndDeviceItem groupAndDeviceItem = new GroupAndDeviceItem();
        groupAndDeviceItem.setDeviceId(deviceInfo.getDeviceId());
        if (ipcChannel >= 0) {
            groupAndDeviceItem.setDeviceName(deviceInfo.getDeviceName() + "CH" + ipcChannel);
        } else {
            groupAndDeviceItem.setDeviceName(deviceInfo.getDeviceName());
        }
        groupAndDeviceItem.setChannel(ipcChannel);
        groupAndDeviceItem.setGroupId(-1);
        groupAndDeviceItem.setDeviceOnline(1);
        groupAndDeviceItem.setDeviceType(deviceInfo.isIPC() ? IPC_DEVICE_TYPE : NVR_DEVICE_TYPE);
        groupAndDeviceItem.setDeviceSource(SN_DEVICE_SOURCE);
        groupAndDeviceItem.setDataTag(generateTag(deviceInfo, ipcChannel));
        if (ipcChannel >= 0) {
            groupAndDeviceItem.setDeviceImageType(IPC_IMAGE_TYPE);
        } else {
            groupAndDeviceItem.setDeviceImageType(deviceInfo.isIPC() ? IPC_IMAGE_TYPE : NVR_IMAGE_TYPE);
        }
        return groupAndDeviceItem;
    }


    /**
     * Identity tag from generateTag, set by every factory.
     */
    private int dataTag;
    //分组Id
    private long groupId;
    //设备在线数量
    private int deviceTotal;
    //服务状态
    private String serviceStatus;
    //分组名
    private String groupName;
    //设备在线状态
    private int deviceOnline = -1;
    //设备Id
    private String deviceId;
    //通道号
    private int channel;
    //设备名
    private String deviceName;
    /**
     * 排序ID
     */
    private long orderId;
    /**
     * 设备图片类型
     */
    private int deviceImageType = 0;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备来源，绑定设备，sn搜索，ip直连设备
     */
    private int deviceSource;
    /**
     * 为1时，代表为当前播放项
     */
    public int playing = 0;
    /**
     * 收藏
     */
    public int favorite = 0;

    /**
     * 显示状态，隐藏0/显示1
     */
    public int showStatus = 0;

    /**
     * 展开状态， 0 未展开， 1 展开
     */
    public int expandStatus = 0;

    /**
     * 编辑状态是否选择，0 未选中， 1 选中
     */
    public int chooseStatus = 0;

    /**
     * Empty by default; only generate(DeviceInfo) copies a model in.
     */
    private String deviceModel = "";

    /**
     * PlayerItem device type is 1 only for a whole-device row (channel -1) whose image type is
     * IPC. Whole-device NVR or WIFI NVR rows and every channel row get 3. The user id comes from
     * Repository.
     */
    public PlayerItem generatePlayerItem(String playType) {
        PlayerItem playerItem = new PlayerItem();
        playerItem.setDeviceId(getDeviceId());
        // Clamps the channel to at least 1: a whole-device row's -1 becomes 1, channel 0 also
        // becomes 1, and 2 stays 2.
        playerItem.setChannel(Math.max(getChannel(), 1));
        // Only -1 counts as a whole-device row here; any other negative channel takes the channel
        // branch.
        if (getChannel() == -1) {
            if (getDeviceImageType() == IPC_IMAGE_TYPE) {
                playerItem.setDeviceType(1);
            } else {
                playerItem.setDeviceType(3);
            }
        } else {
            playerItem.setDeviceType(3);
        }
        playerItem.setUserId(Repository.getInstance().getCurrentLoginUserId());
        playerItem.setPlayType(playType);
        playerItem.setSource(getDeviceSource());
        playerItem.setDeviceModel(deviceModel);
        // A channel is titled as its home card titles it: the device's name and the channel.
        playerItem.setTitle(getChannel() == -1 || getDeviceSource() != BIND_DEVICE_SOURCE ? deviceName : AppDatabaseIml.getInstance().getAppDatabase().deviceDao()
                .queryBindDevice(playerItem.getUserId(), getDeviceId()).getDeviceName() + " CH" + getChannel());
        return playerItem;
    }

    /**
     * Prints only identity fields; name, channel and the UI flags are left out.
     */
    @Override
    public String toString() {
        return "GroupAndDeviceItem{" +
                "dataTag=" + dataTag +
                ", groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", orderId=" + orderId +
                '}';
    }

    public int getChannel() {
        return channel;
    }

    public int getDataTag() {
        return dataTag;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceImageType() {
        return deviceImageType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceOnline() {
        return deviceOnline;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getDeviceTotal() {
        return deviceTotal;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public int getShowStatus() {
        return showStatus;
    }

    /**
     * Flag readers compare the public int with 1, so any other value written straight to the field
     * reads as false.
     */
    public boolean isChooseStatus() {
        return chooseStatus == 1;
    }

    public boolean isExpandStatus() {
        return expandStatus == 1;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public boolean isPlaying() {
        return playing == 1;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Boolean setters store only 1 or 0, the values the readers expect.
     */
    public void setChooseStatus(boolean chooseStatus) {
        this.chooseStatus = chooseStatus ? 1 : 0;
    }

    public void setDataTag(int dataTag) {
        this.dataTag = dataTag;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceImageType(int deviceImageType) {
        this.deviceImageType = deviceImageType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceOnline(int deviceOnline) {
        this.deviceOnline = deviceOnline;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setDeviceTotal(int deviceTotal) {
        this.deviceTotal = deviceTotal;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExpandStatus(boolean expandStatus) {
        this.expandStatus = expandStatus ? 1 : 0;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing ? 1 : 0;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }
}
