/*
 * Parses one JSON string produced by the native layer into playback, device, record-time and face
 * fields, which callers then read through the getters. getPaserResponse stores the raw text first
 * and then copies each recognised key into its field. Fields whose keys are absent keep their -1
 * or empty defaults. Device and channel details are not parsed up front; deviceInfo and
 * channelInfo hand the stored raw text to their parsers when called.
 */
package com.fenlenia.lsplat.btv.player.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// ==========
// 内容：JNI 传回来的数据，经过处理后封装成以下 bean
// ==========
public class JniResponseBean {

    private String type;
    private String deviceId;
    /**
     * -1 means no code has been received yet. The face result types below overwrite it with 0 even
     * when the JSON carried a "code" value.
     */
    private int responseCode = -1;      // 函数状态
    private int dev_liveplay_code = -1;
    private int channelId;
    private int playerId;
    private int HD = -1;
    private int BD = -1;
    private int fluent = -1;
    private int percent = -1;
    private String jsonData;
    private Object appNat;
    private Object devNat;
    private int connType = -1;
    private int stream_id = -1;
    private int high_ppd_ch = -1;// 高压缩预览通道

    /**
     * Starts as an empty list rather than null, so reading it is safe when the response had no
     * "data" key; a "data" key replaces the list.
     */
    private List<RecordTimeBean> recordTimes = new ArrayList<>();

    public Object getAppNat() {
        return appNat;
    }

    public Object getDevNat() {
        return devNat;
    }

    public int getStream_id() {
        return stream_id;
    }

    public int getDev_liveplay_code() {
        return dev_liveplay_code;
    }

    public int getConnType() {
        return connType;
    }

    /**
     * Returns the same field as getHigh_ppd_ch.
     */
    public int getHighPpdCh() {
        return high_ppd_ch;
    }

    public int getHigh_ppd_ch() {
        return high_ppd_ch;
    }

    public String getJsonData() {
        return jsonData;
    }

    // 门铃或NVR设备（IPC 设备没有这些信息）
    public DeviceNativeInfo deviceInfo() {
        // Passes whatever raw text the last getPaserResponse call stored, even if that text failed
        // to parse as JSON.
        return DeviceNativeInfo.parse(jsonData);
    }

    // NVR 设备
    public NvrChannelInfo channelInfo() {
        return NvrChannelInfo.parse(jsonData);
    }


    private List<FaceParseInfo> faceInfos;
    private FaceAttrInfo faceAttrInfo;

    public void getPaserResponse(String result){
        // Stored before parsing, so the raw text stays available to deviceInfo and channelInfo
        // even when the JSON constructor throws.
        jsonData = result;
        JSONObject jObj;
        try {
            jObj = new JSONObject(result);
            // optString yields "" when "type" is missing, so the equals checks below do not meet a
            // null type.
            setType(jObj.optString("type"));
            // Each has() guard leaves a field untouched when its key is absent. If this bean is
            // reused, values from an earlier response survive. When a key is present but not a
            // number, optInt gives 0.
            if(jObj.has("code")){setResponseCode(jObj.optInt("code"));}// 函数状态返回值
            if(jObj.has("device_id")){setDeviceId(jObj.optString("device_id"));}
            if(jObj.has("channel_id")){setChannelId(jObj.optInt("channel_id"));}
            if (jObj.has("HD")){setHD(jObj.optInt("HD"));}
            if(jObj.has("BD")){setBD(jObj.optInt("BD"));}
            if(jObj.has("fluent")){setFluent(jObj.optInt("fluent"));}
            if(jObj.has("high_ppd_ch")){setHighPpdCh(jObj.optInt("high_ppd_ch"));}// 高压缩预览
            if(jObj.has("percent")){setPercent(jObj.optInt("percent"));}
            if (getType().equals("face_compare_result")){ //当前返回值是人脸比对数据，可能返回"face_capture_attr" 这个类型
                // Runs after the "code" read above, so for face types a received "code" is
                // replaced by 0.
                setResponseCode(0);// 函数状态返回值。 人脸不返回这个字段。这里为了统一定为成功。
                setFaceAttrInfo(FaceAttrInfo.prease(jObj));
            }
            if (getType().equals("face_capture_attr")){
                setResponseCode(0);// 函数状态返回值。 人脸不返回这个字段。这里为了统一定为成功。
                setFaceAttrInfo(FaceAttrInfo.prease(jObj));
            }
            if (getType().equals("face_framework_point")){ // 人脸框架
                setResponseCode(0);// 函数状态返回值。 人脸不返回这个字段。这里为了统一定为成功。
                // getJSONArray throws when "face_points_info" is missing. The catch then ends
                // parsing, so "data", "connType", "stream_id" and the NAT fields are never read.
                JSONArray faceArray = jObj.getJSONArray("face_points_info");
                List<FaceParseInfo> faceInfoList = new ArrayList<>();
                for (int i=0;i<faceArray.length();i++){
                    FaceParseInfo parseInfo = new FaceParseInfo();
                    JSONObject pointInfo = faceArray.getJSONObject(i);
                    // changeDataPoint maps every coordinate to 0, so a point with leftTopX 120 and
                    // rightBotX 200 still yields left 0 and right 0.
                    parseInfo.setTop(changeDataPoint(pointInfo.optInt("leftTopY"),false));
                    parseInfo.setBottom(changeDataPoint(pointInfo.optInt("rightBotY"),false));
                    parseInfo.setLeft(changeDataPoint(pointInfo.optInt("leftTopX"),true));
                    parseInfo.setRight(changeDataPoint(pointInfo.optInt("rightBotX"),true));
                    faceInfoList.add(parseInfo);
                }
                setFaceInfos(faceInfoList);
            }
            if(jObj.has("data")){
                setRecordTimes(RecordTimeBean.SyncRecordTime(jObj.optString("data")));
            }
            if(jObj.has("connType")){setConnType(jObj.optInt("connType"));}
            if(jObj.has("dev_liveplay_code")){setDev_liveplay_code(jObj.optInt("dev_liveplay_code"));}
            // Unlike the guarded keys, this is written on every call, so an absent "stream_id"
            // resets the field to -1 even on a reused bean.
            setStream_id(jObj.optInt("stream_id", -1));
            if(jObj.has("app_nat")){
                // optJSONObject returns null when the value is not a JSON object, so appNat can be
                // null even though the key exists.
                setAppNat(jObj.optJSONObject("app_nat"));
            }
            if(jObj.has("dev_nat")){
                setDevNat(jObj.optJSONObject("dev_nat"));
            }
        }catch (Exception e){
            // Exceptions are only printed. Fields assigned before the failing step keep their new
            // values, and later fields keep their old ones.
            e.printStackTrace();
        }
    }

    //人脸坐标转换，当前固定返回 0
    private int changeDataPoint(int origin,boolean isHorizontal){
        // The origin and isHorizontal arguments are ignored.
        return 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setHD(int HD) {
        this.HD = HD;
    }

    public int getHD() {
        return HD;
    }

    public void setFluent(int fluent) {
        this.fluent = fluent;
    }

    public int getFluent() {
        return fluent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setBD(int BD) {
        this.BD = BD;
    }

    public int getBD() {
        return BD;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * getPaserResponse never sets this field; only callers of this setter do.
     */
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public List<RecordTimeBean> getRecordTimes() {
        return recordTimes;
    }

    public void setRecordTimes(List<RecordTimeBean> recordTimes) {
        this.recordTimes = recordTimes;
    }

    public void setHighPpdCh(int high_ppd_ch) {
        this.high_ppd_ch = high_ppd_ch;
    }

    public void setDev_liveplay_code(int dev_liveplay_code) {
        this.dev_liveplay_code = dev_liveplay_code;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public void setAppNat(Object appNat) {
        this.appNat = appNat;
    }

    public void setDevNat(Object devNat) {
        this.devNat = devNat;
    }

    public List<FaceParseInfo> getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(List<FaceParseInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public FaceAttrInfo getFaceAttrInfo() {
        return faceAttrInfo;
    }

    public void setFaceAttrInfo(FaceAttrInfo faceAttrInfo) {
        this.faceAttrInfo = faceAttrInfo;
    }

    @Override
    public String toString() {
        // Leaves out jsonData, appNat, devNat, high_ppd_ch and playerId, so the logged text does
        // not show those values.
        return "JniResponseBean{" +
                "type='" + type + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", responseCode=" + responseCode +
                ", dev_liveplay_code=" + dev_liveplay_code +
                ", channelId=" + channelId +
                ", HD=" + HD +
                ", BD=" + BD +
                ", fluent=" + fluent +
                ", percent=" + percent +
                ", connType=" + connType +
                ", stream_id=" + stream_id +
                ", recordTimes=" + recordTimes +
                ", faceInfos=" + faceInfos +
                ", faceAttrInfo=" + faceAttrInfo +
                '}';
    }
}
