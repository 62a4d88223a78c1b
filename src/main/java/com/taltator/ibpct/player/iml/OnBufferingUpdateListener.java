package com.taltator.ibpct.player.iml;

/**
 * Connection progress of a starting stream, in percent.
 */
public interface OnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
