/*
 * Room row keyed by screen position, holding that position's playback progress time as a long,
 * separate from the full PlayData row, which has a field of the same name.
 */
package com.taltator.ibpct.player;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PlaybackProcess {
    @PrimaryKey
    private int position;

    private long playbackProcessTime;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getPlaybackProcessTime() {
        return playbackProcessTime;
    }

    public void setPlaybackProcessTime(long playbackProcessTime) {
        this.playbackProcessTime = playbackProcessTime;
    }
}
