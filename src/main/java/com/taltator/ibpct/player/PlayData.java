/*
 * A Room row holding one screen position's player state. It records what plays there (device,
 * channel, source, title, play type), which streams are supported and which is current, and the
 * error codes. It also holds recording and talk start times, playback progress and rate, and
 * whether the screen is chosen or in VR mode. Every field is private and reached through a getter
 * and setter, and Room names each column after its field, so renaming a field changes the table.
 */
package com.taltator.ibpct.player;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * State of the player in one screen position.
 */
@Entity
public class PlayData {
    @PrimaryKey
    private int position;

    /**
     * Status, type, support and error values are plain ints whose meaning comes from the code that
     * writes them; this class checks none of them.
     */
    private int playStatus;

    private int playType;

    private String title;

    private int firstFrameEnable;

    private int currentStream;

    private int fluencySupport;

    private int bdSupport;

    private int hdSupport;

    private int highPpdChSupport;

    private long playbackProcessTime;

    private int playError;

    private int ctrlError;

    private long startRecordTime;

    private long startTalkTime;

    private int currentRate;

    private int currentPlaybackType;

    /**
     * Booleans such as isChoose and isVrMode are kept by Room as integer columns.
     */
    private boolean isChoose;

    private String recordFile;

    private boolean isVrMode;

    /**
     * deviceId, channel and source together name the device channel this position plays, the same
     * three kinds of value HsDevice takes from a play list entry.
     */
    private String deviceId;

    private int channel;

    private int source;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFirstFrameEnable() {
        return firstFrameEnable;
    }

    public void setFirstFrameEnable(int firstFrameEnable) {
        this.firstFrameEnable = firstFrameEnable;
    }

    public int getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

    public int getFluencySupport() {
        return fluencySupport;
    }

    public void setFluencySupport(int fluencySupport) {
        this.fluencySupport = fluencySupport;
    }

    public int getBdSupport() {
        return bdSupport;
    }

    public void setBdSupport(int bdSupport) {
        this.bdSupport = bdSupport;
    }

    public int getHdSupport() {
        return hdSupport;
    }

    public void setHdSupport(int hdSupport) {
        this.hdSupport = hdSupport;
    }

    public int getHighPpdChSupport() {
        return highPpdChSupport;
    }

    public void setHighPpdChSupport(int highPpdChSupport) {
        this.highPpdChSupport = highPpdChSupport;
    }

    public long getPlaybackProcessTime() {
        return playbackProcessTime;
    }

    public void setPlaybackProcessTime(long playbackProcessTime) {
        this.playbackProcessTime = playbackProcessTime;
    }

    public int getPlayError() {
        return playError;
    }

    public void setPlayError(int playError) {
        this.playError = playError;
    }

    public int getCtrlError() {
        return ctrlError;
    }

    public void setCtrlError(int ctrlError) {
        this.ctrlError = ctrlError;
    }

    public long getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(long startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public long getStartTalkTime() {
        return startTalkTime;
    }

    public void setStartTalkTime(long startTalkTime) {
        this.startTalkTime = startTalkTime;
    }

    public int getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(int currentRate) {
        this.currentRate = currentRate;
    }

    public int getCurrentPlaybackType() {
        return currentPlaybackType;
    }

    public void setCurrentPlaybackType(int currentPlaybackType) {
        this.currentPlaybackType = currentPlaybackType;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public boolean getIsVrMode() {
        return isVrMode;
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

    public void setVrMode(boolean vrMode) {
        this.isVrMode = vrMode;
    }
}
