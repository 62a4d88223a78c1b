package com.taltator.ibpct.view.timebar;

/**
 * One recording on the playback timeline: its start and end (ms) and the device's file type.
 */
public class TimerShaftRegionItem {

    private final long startTime;
    private final long endTime;
    private final int fileType;

    public TimerShaftRegionItem(long startTime, long endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }
}
