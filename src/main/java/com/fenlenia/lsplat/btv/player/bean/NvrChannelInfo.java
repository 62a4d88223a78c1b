package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

/**
 * Channel information an NVR reports with its login reply.
 */
public class NvrChannelInfo {

    private final JSONObject info;

    private NvrChannelInfo(JSONObject info) {
        this.info = info;
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static NvrChannelInfo parse(String json) {
        try {
            return new NvrChannelInfo(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "NvrChannelInfo" + info;
    }
}
