/*
 * Holds one device added by IP address or by local network search: its ip and port, login account
 * and password, channel count, add time and how it was added. GroupAndDeviceItem.generate reads
 * its id, name and isIPC() to build list rows for the device and its channels.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * ip直连设备
 */
@Entity(primaryKeys = {"deviceId"})
public class IpDirectDevice {
    /**
     * Values for the source field; the setter does not limit source to them.
     */
    public static final int SOURCE_SEARCH_LOCAL = 1;
    public static final int SOURCE_IP_ADD = 2;
    /**
     * Strings for the type field; isIPC() decides from the channel count instead, so type and
     * isIPC() can disagree when set inconsistently.
     */
    public static final String DEVICE_TYPE_NVR = "NVR";
    public static final String DEVICE_TYPE_IPC = "IPC";

    /**
     * 关联用户id
     */
    private String userId;

    /**
     * 设备ID
     */
    @NonNull
    private String deviceId;

    /**
     * 设备名
     */
    private String deviceName;

    /**
     * ip地址
     */
    private String ip;

    /**
     * 端口
     */
    private int port;

    /**
     * 登录账号
     */
    private String account;

    /**
     * 登录密码
     */
    private String password;

    /**
     * 设备类型 NVR/IPC
     */
    private String type;

    /**
     * 通道数量
     */
    private int channelNum;
    /**
     * 添加设备时间
     */
    private long createTime;
    /**
     * 添加方式，1，局域网搜索添加 2，ip添加
     */
    private int source;

    /**
     * A device counts as IPC exactly when it reports one channel: channelNum 1 gives true, while
     * 0, 4 or 16 give false. The type string is not read.
     */
    public boolean isIPC(){
        return getChannelNum() == 1;
    }


    /**
     * Leaves out account, password, type, source and createTime, so logging an instance does not
     * print the stored password.
     */
    @Override
    public String toString() {
        return "IpDirectDevice{" +
                "userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", channelNum=" + channelNum +
                '}';
    }

    public String getAccount() {
        return account;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
