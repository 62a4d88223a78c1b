package com.taltator.ibpct.player;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Screen layout of one play list ("<user>;<play type>"): screens per page, chosen screen, list length.
 */
@Entity
public class PlayRuntimeConfig {
    @PrimaryKey
    @NonNull
    private String playType = "";

    private int pageSize;

    private int lastPageSize;

    private int currentScreenPosition;

    private float screenAspectRatio;

    private int playListSize;

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getLastPageSize() {
        return lastPageSize;
    }

    public void setLastPageSize(int lastPageSize) {
        this.lastPageSize = lastPageSize;
    }

    public int getCurrentScreenPosition() {
        return currentScreenPosition;
    }

    public void setCurrentScreenPosition(int currentScreenPosition) {
        this.currentScreenPosition = currentScreenPosition;
    }

    public float getScreenAspectRatio() {
        return screenAspectRatio;
    }

    public void setScreenAspectRatio(float screenAspectRatio) {
        this.screenAspectRatio = screenAspectRatio;
    }

    public int getPlayListSize() {
        return playListSize;
    }

    public void setPlayListSize(int playListSize) {
        this.playListSize = playListSize;
    }

    /**
     * Page that holds the chosen screen, clamped to the last page (the same rule as
     * HsPlayerView.getToPage).
     */
    public int getCurrentPage() {
        return getToPage(currentScreenPosition);
    }

    /**
     * Page of the given screen position, clamped to the last page.
     */
    public int getToPage(int screenPosition) {
        if (pageSize == 0 || playListSize == 0) {
            return 0;
        }
        int toPage = screenPosition < pageSize ? 0 : screenPosition / pageSize;
        if (toPage < 0) {
            toPage = 0;
        }
        if (toPage >= maxPage()) {
            toPage = maxPage() - 1;
        }
        return toPage;
    }

    /**
     * Pages the play list fills, rounded up; one when either size is zero.
     */
    public int maxPage() {
        if (pageSize == 0 || playListSize == 0 || playListSize <= pageSize) {
            return 1;
        }
        return (int) Math.ceil((double) playListSize / (double) pageSize);
    }
}
