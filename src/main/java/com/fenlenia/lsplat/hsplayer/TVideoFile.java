/*
 * A recording span from a device's file search, as handed to
 * OnInfoListener.playbackSearchRecordFiles, with public Calendar bounds that the building code
 * sets directly.
 */
package com.fenlenia.lsplat.hsplayer;

import java.util.Calendar;

/**
 * One recording found on the device, from startTime to endTime.
 */
public class TVideoFile {

    public Calendar startTime;
    public Calendar endTime;
    private int fileType;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Returns epoch ms; throws NullPointerException if startTime was never set.
     */
    public long getStartTime() {
        return startTime.getTimeInMillis();
    }

    public long getEndTime() {
        return endTime.getTimeInMillis();
    }
}
