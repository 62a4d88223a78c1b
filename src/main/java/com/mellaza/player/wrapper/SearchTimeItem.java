/*
 * Holds one recorded segment found by a time search: its start and end times, its file type and a
 * separate total time. PlayerParams.getShortEventTime groups these items by file type and sums end
 * minus start for each type.
 */
package com.mellaza.player.wrapper;

public class SearchTimeItem {
    private long startTime;
    private long endTime;
    private int fileType;
    /**
     * Set on its own; nothing here derives it from startTime and endTime, and getShortEventTime
     * does not read it.
     */
    private long totalTime;
    
    public SearchTimeItem() {
    }
    
    @Override
    public String toString() {
        return "SearchTimeItem{startTime=" + this.startTime + ", endTime=" + this.endTime + ", fileType=" + this.fileType + ", totalTime=" + this.totalTime + '}';
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public int getFileType() {
        return this.fileType;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public long getTotalTime() {
        return this.totalTime;
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
