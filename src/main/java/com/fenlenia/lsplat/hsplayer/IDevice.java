package com.fenlenia.lsplat.hsplayer;

/**
 * A device channel as the player sees it. Channels are 1-based here; times are epoch ms and the
 * time zone is in seconds.
 */
public interface IDevice {

    int hsPlayerStream();

    int hsPlayerDeviceType();

    int hsPlayerDevicePlatform();

    String hsPlayerDevicePlatformId();

    String hsPlayerDeviceSerialNumber();

    int hsPlayerDeviceChannel();

    String hsPlayerDeviceAccount();

    String hsPlayerDevicePassword();

    String hsPlayerDeviceIP();

    int hsPlayerDevicePort();

    long hsPlaybackStartTime();

    long hsPlaybackEndTime();

    long hsPlaybackPlayTime();

    int hsPlayerPlaybackFileType();

    int hsPlaybackTimeZone();

    String hsPlaybackEventId();
}
