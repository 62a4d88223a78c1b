package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

/**
 * Attributes of a compared or captured face, as the device reports them.
 */
public class FaceAttrInfo {

    private JSONObject attr;

    public static FaceAttrInfo prease(JSONObject jsonObject) {
        FaceAttrInfo faceAttrInfo = new FaceAttrInfo();
        faceAttrInfo.attr = jsonObject;
        return faceAttrInfo;
    }

    @Override
    public String toString() {
        return "FaceAttrInfo" + attr;
    }
}
