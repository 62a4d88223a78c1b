/*
 * Supplies what the player library's IDevice asks for about one channel: identity and credentials
 * from the play list entry and the caller, plus settings the caller may change before playing. For
 * live play these are the stream (1 by default) and the reported device type, which VR mode
 * replaces. For playback they are the search window, the play time and the file type. The time
 * zone is worked out from the play time each time the player asks.
 */
package com.taltator.ibpct.player;

import com.fenlenia.lsplat.hsplayer.IDevice;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The device channel of one play list entry, as the player opens it. The platform id and the
 * serial number are both the device id, so the player's stream tag matches the proxy source's.
 * Channels are 1-based.
 */
public class HsDevice implements IDevice {

    /**
     * Device type of a VR camera; a device played in VR mode reports it.
     */
    private static final int VR_DEVICE_TYPE = 9;
    /**
     * Record file type that searches every recording.
     */
    private static final int ALL_FILE_TYPE = 200600;

    private final String deviceId;
    private final String deviceName;
    private final int channel;
    private final int source;
    private final int deviceType;
    private final String account;
    private String password;
    private final String ip;
    private final int port;
    private final String eventId;
    /**
     * When true, hsPlayerDeviceType reports VR_DEVICE_TYPE in place of the device's own type.
     */
    private boolean shouldUseVrMode = false;
    private int stream = 1;
    private long searchStartTime;
    private long searchEndTime;
    /**
     * Point where playback begins; the constructor sets it from the search start or from midnight,
     * and setPlayTime overrides it.
     */
    private long playTime;
    private int fileType = ALL_FILE_TYPE;

    /**
     * A play entry without a search window plays the current day from its start.
     */
    public HsDevice(PlayerItem item, String account, String password, String ip, int port) {
        this.deviceId = item.getDeviceId();
        this.deviceName = item.getTitle();
        this.channel = item.getChannel();
        this.source = item.getSource();
        this.deviceType = item.getDeviceType();
        this.account = account;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.eventId = item.getEventId();
        this.searchStartTime = item.getSearchStartTime();
        this.searchEndTime = item.getSearchEndTime();
        // A start of 0 or below means no window, so the play time falls back to 00:00:00.000 today
        // in the phone's time zone. For example, a device built at 15:42 plays from that day's
        // midnight.
        if (searchStartTime > 0) {
            playTime = searchStartTime;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            playTime = calendar.getTimeInMillis();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getChannel() {
        return channel;
    }

    public int getSource() {
        return source;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Account, address and port are final; among the credentials, only the password can be
     * replaced without building a new device.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setShouldUseVrMode(boolean shouldUseVrMode) {
        this.shouldUseVrMode = shouldUseVrMode;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Moving the search start leaves playTime where it is; call setPlayTime as well if playback
     * should begin at the new start.
     */
    public void setSearchStartTime(long searchStartTime) {
        this.searchStartTime = searchStartTime;
    }

    public void setSearchEndTime(long searchEndTime) {
        this.searchEndTime = searchEndTime;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    public int hsPlayerStream() {
        return stream;
    }

    @Override
    public int hsPlayerDeviceType() {
        return shouldUseVrMode ? VR_DEVICE_TYPE : deviceType;
    }

    @Override
    public int hsPlayerDevicePlatform() {
        return 1;
    }

    @Override
    public String hsPlayerDevicePlatformId() {
        return deviceId;
    }

    @Override
    public String hsPlayerDeviceSerialNumber() {
        return deviceId;
    }

    @Override
    public int hsPlayerDeviceChannel() {
        return channel;
    }

    @Override
    public String hsPlayerDeviceAccount() {
        return account;
    }

    @Override
    public String hsPlayerDevicePassword() {
        return password;
    }

    @Override
    public String hsPlayerDeviceIP() {
        return ip;
    }

    @Override
    public int hsPlayerDevicePort() {
        return port;
    }

    @Override
    public long hsPlaybackStartTime() {
        return searchStartTime;
    }

    @Override
    public long hsPlaybackEndTime() {
        return searchEndTime;
    }

    @Override
    public long hsPlaybackPlayTime() {
        return playTime;
    }

    @Override
    public int hsPlayerPlaybackFileType() {
        return fileType;
    }

    /**
     * Offset of the phone's time zone, in seconds, at the play time.
     */
    @Override
    public int hsPlaybackTimeZone() {
        // getOffset includes daylight saving at that instant and returns milliseconds, so UTC+8
        // gives 28800000 / 1000 = 28800. A play time of 0 or below uses the current time instead.
        return TimeZone.getDefault().getOffset(playTime > 0 ? playTime : System.currentTimeMillis()) / 1000;
    }

    @Override
    public String hsPlaybackEventId() {
        return eventId;
    }
}
