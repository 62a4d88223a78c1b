package com.fenlenia.lsplat.btv.player.bean;

/**
 * The last record search reply of a playback player.
 */
public class SearchTimeResult {

    private JniResponseBean response;

    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }
}
