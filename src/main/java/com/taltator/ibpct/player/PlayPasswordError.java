/*
 * Room row pairing a screen position, its primary key, with a play error code.
 */
package com.taltator.ibpct.player;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PlayPasswordError {
    @PrimaryKey
    private int position;

    /**
     * Kept apart from PlayData, which has its own playError column for the same position.
     */
    private int playError;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlayError() {
        return playError;
    }

    public void setPlayError(int playError) {
        this.playError = playError;
    }
}
