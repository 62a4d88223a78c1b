/*
 * Turns a device's capability report, a JSON object grouped into named sections, into a flat set
 * of booleans and integer levels that the rest of the app reads through getters. Both parse
 * overloads return null for missing or unreadable input. The string form only builds a JSONObject
 * and hands it to the object form. The object form walks a fixed list of section names and uses
 * reflection to match each section's keys against this class's own field names, so the Java field
 * names are the JSON keys. One key that cannot be a Java identifier is mapped by hand, and the
 * filled object is logged before it is returned.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import com.taltator.ibpct.tools.KLog;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fresh instance has every flag false and every level 0. Parse only raises flags to true or
 * overwrites levels, so anything a device does not report stays at those defaults.
 */
public class DeviceLocalCapability {
    /**
     * The eight boolean fields share their names with the section keys parse looks for. Each
     * becomes true only when that section is present as a JSON object, and parse never sets one
     * back to false.
     */
    private boolean system; //系统信息
    private boolean network; //网络配置
    private boolean video; //视频配置
    private boolean image;//图像配置
    private boolean storage; //存储配置
    private boolean event; //事件配置
    private boolean smart; //智能事件
    private boolean ptz; //扩展配置
    /**
     * Every int field from here on is filled from a section key spelled exactly like the field
     * name, with the same letter case, through optInt. A key that is absent from every section
     * leaves the field at 0.
     */
    private int supportSmartEvent;  // 智能事件
    private int supportOnlineUpgrade;
    private int supportPtzDirection;
    private int supportPtzStep;
    private int supportZoom;
    private int supportFocus;
    private int supportOperture;
    private int supportOnekeyFocus;
    private int supportLenInit;
    private int supportPreset;
    private int supportCruise;
    private int supportMotionDetection;
    private int supportPrivacyMask;
    private int supportVideoTamper;
    private int supportRoi;
    private int supportIoInput;
    private int supportIoOutput;
    private int supportAppType;
    /**
     * Parse finds keys by field name, so this field is filled only from the key
     * supportPlatfromType spelled exactly as here. Renaming it, or any other field, would quietly
     * stop it from being read.
     */
    private int supportPlatfromType;
    private int supportHik;
    private int supportXm;
    private int supportDdns;
    private int supportFtp;
    private int supportSmtp;
    private int supportPppoe;
    private int supportGb28181;
    private int supportAlarmEventStream;
    private int supportWifi;
    private int supportSnmp;
    private int supportRtspEncrypt;
    private int supportBvEncrypt;
    private int supportIpv6;
    /**
     * This is separate from the ptz flag. The ptz flag says the section exists, while this holds
     * the value of the supportPtz key, which may come from any processed section.
     */
    private int supportPtz;
    private int supportRs485;
    private int supportAudioIn;
    private int supportAudioOut;
    private int supportOsdVectorFont;
    private int supportWaterMark;
    /**
     * Parse fills this from that key in its own branch, outside the reflective loop, because a
     * Java field name cannot contain '+'. A key literally named supportSmartPlug would also be
     * picked up by the loop.
     */
    private int supportSmartPlug; // 对应设备字段 "supportSmart+"
    private int supportRecord;
    private int supportScreenshot;
    private int supportPictureManagement;
    private int supportCloudStorage;
    private int supportFaceSnapDetection; // 人脸抓拍
    private int supportPosition3D;//三轴定位能力
    private int supportThirdStream;//多码流
    private int supportItemLegacyDetection;//物品遗留
    private int supportItemPickingDetection;//物品盗取
    private int supportPeopleStayDetection;//人员逗留
    private int supportPeopleGatheringDetection;//人员聚集
    private int supportRegionalIntrusionDetection;//区域
    private int supportCrossBorderDetection;//拌线
    private int supportSceneChangeDetection;//场景变更
    private int supportVehicleDetection;//机动车
    private int supportIpeye;//ipeye能力
    private int supportAudioAlarm;//音频报警
    private int supportWdr;//支持宽动态
    private int supportLdc;//支持LDC
    private int supportDnr;//支持DNR
    private int supportMirror;//支持翻转
    private int supportRotateAngle;//支持90、180、270旋转
    private int supportImageAdjustment;//图像调整
    private int supportExposure;//支持曝光
    private int supportWhiteBalance; //支持白平衡
    private int supportDayNightMode;//支持日夜模式 切换
    private int supportBacklight; //支持背光
    private int supportDefog;//支持去雾
    private int supportOpertureMode;// 支持光圈模式
    private int supportSLInhibition;//支持特殊光抑制
    private int supportRegionEntranceDetection;//区域入侵
    private int supportRegionExitingDetection;//区域离开
    private int supportFocusConfiguration; //聚焦设置

    /**
     * Returns null for null or empty text, and also for text that is not a JSON object, because
     * the JSONException is swallowed. Callers therefore cannot tell a blank report from a
     * malformed one.
     */
    public static DeviceLocalCapability parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            // TextUtils.isEmpty only catches null or zero length. A string of spaces passes this
            // check, then fails in the JSONObject constructor and still ends in null.
            return null;
        }
        try {
            // The constructor throws when the text is not a JSON object, for example a top-level
            // array, and that case lands in the catch below.
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parse(jsonObject);
        } catch (JSONException e) {

        }
        // This line is reached only after the catch has run.
        return null;
    }

    /**
     * Returns null only for null input, so an empty object still gives a non-null instance with
     * every default. Sections are handled in the fixed order of the name array below. A key found
     * in more than one section keeps the value from the later section: supportPtz set to 0 under
     * system and to 1 under ptz ends as 1.
     */
    public static DeviceLocalCapability parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Each call builds a new instance, so separate parses never share state.
        DeviceLocalCapability capability = new DeviceLocalCapability();
        // getDeclaredFields returns this class's own fields, private ones included, and no
        // inherited fields. The set calls below are made from inside this class, which is what
        // gives them access to these private fields.
        Field[] deviceFiels = DeviceLocalCapability.class.getDeclaredFields();
        // Only these eight top-level keys are examined, and any other top-level key is ignored.
        // Each name is also the name of a boolean field that is set to true below.
        String [] classFileds = new String[]{"system","network","video","image","storage","event","smart","ptz"};
        String supportSmartKey = "supportSmart+";
        for (String classFiled : classFileds) {
            if (!jsonObject.has(classFiled)) {
                // For a missing section, its flag stays false and none of its keys are read.
                continue;
            }
            JSONObject classObj = jsonObject.optJSONObject(classFiled);
            // A section that exists but is not an object, such as a number or an array, is skipped
            // here. Its flag stays false and its contents are not read.
            if (classObj == null) {
                continue;
            }
            // isSegment stops the name comparison once the section's own flag field has been found
            // and set. Field names are unique, so at most one field can match anyway.
            boolean isSegment = false;
            // This is handled outside the field loop because no field name can contain '+'. If
            // several sections carry this key, the last one in array order wins.
            if (classObj.has(supportSmartKey)) {  //操作特殊的smart字段
                capability.supportSmartPlug = classObj.optInt(supportSmartKey);
            }
            // Every declared field is checked against the current section, so a support key is
            // accepted in whichever section it appears; it does not have to sit in a particular
            // section. For example, {"video":{"supportWdr":2},"ptz":{"supportZoom":1}} gives
            // video=true, ptz=true, supportWdr=2, supportZoom=1 and leaves every other value at
            // its default.
            for (Field field :deviceFiels) {
                if (!isSegment && TextUtils.equals(field.getName(),classFiled)) {
                    isSegment = true;
                    try {
                        // Reflection unboxes the true into the primitive boolean field. This is
                        // the only place a section flag is written.
                        field.set(capability,true);
                    }catch (IllegalAccessException e){

                    }
                }
                // Matching is exact and case-sensitive on the field name. The value goes through
                // optInt, so 3, 3.7 and "3" all store 3, while true or "yes" store 0.
                if (classObj.has(field.getName())) {
                    try {
                        // An IllegalAccessException is dropped without a trace and the loop moves
                        // on to the next field, so one failed set does not abort the rest of the
                        // parse.
                        field.set(capability,classObj.optInt(field.getName()));
                    }catch (IllegalAccessException e){

                    }
                }
            }
        }
        // Every non-null result is logged before it is returned, including one built from an empty
        // object.
        KLog.d("debug DeviceLocalCapability value = " + capability.toString());
        return capability;
    }

    @Override
    public String toString() {
        // The fields are listed by hand rather than by reflection. A new field shows up here only
        // if it is added to this chain, and the output follows the chain's order, not the order of
        // declaration.
        return "DeviceLocalCapability{" +
                "system=" + system +
                ", network=" + network +
                ", video=" + video +
                ", image=" + image +
                ", storage=" + storage +
                ", event=" + event +
                ", smart=" + smart +
                ", ptz=" + ptz +
                ", supportOnlineUpgrade=" + supportOnlineUpgrade +
                ", supportPlatfromType=" + supportPlatfromType +
                ", supportAppType=" + supportAppType +
                ", supportIpv6=" + supportIpv6 +
                ", supportHik=" + supportHik +
                ", supportXm=" + supportXm +
                ", supportDdns=" + supportDdns +
                ", supportFtp=" + supportFtp +
                ", supportSmtp=" + supportSmtp +
                ", supportPppoe=" + supportPppoe +
                ", supportGb28181=" + supportGb28181 +
                ", supportWifi=" + supportWifi +
                ", supportSnmp=" + supportSnmp +
                ", supportRtspEncrypt=" + supportRtspEncrypt +
                ", supportBvEncrypt=" + supportBvEncrypt +
                ", supportAudioIn=" + supportAudioIn +
                ", supportAudioOut=" + supportAudioOut +
                ", supportThirdStream=" + supportThirdStream +
                ", supportWaterMark=" + supportWaterMark +
                ", supportSmartPlug=" + supportSmartPlug +
                ", supportAudioAlarm=" + supportAudioAlarm +
                ", supportImageAdjustment=" + supportImageAdjustment +
                ", supportExposure=" + supportExposure +
                ", supportOpertureMode=" + supportOpertureMode +
                ", supportDayNightMode=" + supportDayNightMode +
                ", supportWhiteBalance=" + supportWhiteBalance +
                ", supportMirror=" + supportMirror +
                ", supportRotateAngle=" + supportRotateAngle +
                ", supportWdr=" + supportWdr +
                ", supportDnr=" + supportDnr +
                ", supportLdc=" + supportLdc +
                ", supportDefog=" + supportDefog +
                ", supportBacklight=" + supportBacklight +
                ", supportSLInhibition=" + supportSLInhibition +
                ", supportOsdVectorFont=" + supportOsdVectorFont +
                ", supportRecord=" + supportRecord +
                ", supportScreenshot=" + supportScreenshot +
                ", supportPictureManagement=" + supportPictureManagement +
                ", supportIpeye=" + supportIpeye +
                ", supportCloudStorage=" + supportCloudStorage +
                ", supportMotionDetection=" + supportMotionDetection +
                ", supportPrivacyMask=" + supportPrivacyMask +
                ", supportVideoTamper=" + supportVideoTamper +
                ", supportRoi=" + supportRoi +
                ", supportIoInput=" + supportIoInput +
                ", supportIoOutput=" + supportIoOutput +
                ", supportSmartEvent=" + supportSmartEvent +
                ", supportRegionalIntrusionDetection=" + supportRegionalIntrusionDetection +
                ", supportCrossBorderDetection=" + supportCrossBorderDetection +
                ", supportSceneChangeDetection=" + supportSceneChangeDetection +
                ", supportItemLegacyDetection=" + supportItemLegacyDetection +
                ", supportItemPickingDetection=" + supportItemPickingDetection +
                ", supportPeopleStayDetection=" + supportPeopleStayDetection +
                ", supportPeopleGatheringDetection=" + supportPeopleGatheringDetection +
                ", supportVehicleDetection=" + supportVehicleDetection +
                ", supportPtz=" + supportPtz +
                ", supportPtzDirection=" + supportPtzDirection +
                ", supportPtzStep=" + supportPtzStep +
                ", supportZoom=" + supportZoom +
                ", supportFocus=" + supportFocus +
                ", supportOperture=" + supportOperture +
                ", supportOnekeyFocus=" + supportOnekeyFocus +
                ", supportLenInit=" + supportLenInit +
                ", supportPreset=" + supportPreset +
                ", supportCruise=" + supportCruise +
                ", supportPosition3D=" + supportPosition3D +
                ", supportRs485=" + supportRs485 +
                ", supportFocusConfiguration=" + supportFocusConfiguration +
                ", supportRegionEntranceDetection=" + supportRegionEntranceDetection +
                ", supportRegionExitingDetection=" + supportRegionExitingDetection +
                ", supportAlarmEventStream=" + supportAlarmEventStream +
                ", supportFaceSnapDetection=" + supportFaceSnapDetection +
                '}';
    }

    /**
     * Getters return the raw level that parse stored, or 0 when no processed section had the key.
     * Nothing here gives nonzero values a meaning, so callers decide how to interpret them.
     */
    public int getSupportAlarmEventStream() {
        return supportAlarmEventStream;
    }

    public int getSupportAppType() {
        return supportAppType;
    }

    public int getSupportAudioAlarm() {
        return supportAudioAlarm;
    }

    public int getSupportAudioIn() {
        return supportAudioIn;
    }

    public int getSupportAudioOut() {
        return supportAudioOut;
    }

    public int getSupportBacklight() {
        return supportBacklight;
    }

    public int getSupportBvEncrypt() {
        return supportBvEncrypt;
    }

    public int getSupportCloudStorage() {
        return supportCloudStorage;
    }

    public int getSupportCrossBorderDetection() {
        return supportCrossBorderDetection;
    }

    public int getSupportCruise() {
        return supportCruise;
    }

    public int getSupportDayNightMode() {
        return supportDayNightMode;
    }

    public int getSupportDdns() {
        return supportDdns;
    }

    public int getSupportDefog() {
        return supportDefog;
    }

    public int getSupportDnr() {
        return supportDnr;
    }

    public int getSupportExposure() {
        return supportExposure;
    }

    /**
     * Like the other levels, this can come from any of the eight sections, not only from event or
     * smart.
     */
    public int getSupportFaceSnapDetection() {
        return supportFaceSnapDetection;
    }

    public int getSupportFocus() {
        return supportFocus;
    }

    public int getSupportFocusConfiguration() {
        return supportFocusConfiguration;
    }

    public int getSupportFtp() {
        return supportFtp;
    }

    public int getSupportGb28181() {
        return supportGb28181;
    }

    public int getSupportHik() {
        return supportHik;
    }

    public int getSupportImageAdjustment() {
        return supportImageAdjustment;
    }

    public int getSupportIoInput() {
        return supportIoInput;
    }

    public int getSupportIoOutput() {
        return supportIoOutput;
    }

    public int getSupportIpeye() {
        return supportIpeye;
    }

    public int getSupportIpv6() {
        return supportIpv6;
    }

    public int getSupportItemLegacyDetection() {
        return supportItemLegacyDetection;
    }

    public int getSupportItemPickingDetection() {
        return supportItemPickingDetection;
    }

    public int getSupportLdc() {
        return supportLdc;
    }

    public int getSupportLenInit() {
        return supportLenInit;
    }

    public int getSupportMirror() {
        return supportMirror;
    }

    public int getSupportMotionDetection() {
        return supportMotionDetection;
    }

    public int getSupportOnekeyFocus() {
        return supportOnekeyFocus;
    }

    public int getSupportOnlineUpgrade() {
        return supportOnlineUpgrade;
    }

    public int getSupportOperture() {
        return supportOperture;
    }

    public int getSupportOpertureMode() {
        return supportOpertureMode;
    }

    public int getSupportOsdVectorFont() {
        return supportOsdVectorFont;
    }

    public int getSupportPeopleGatheringDetection() {
        return supportPeopleGatheringDetection;
    }

    public int getSupportPeopleStayDetection() {
        return supportPeopleStayDetection;
    }

    public int getSupportPictureManagement() {
        return supportPictureManagement;
    }

    public int getSupportPlatfromType() {
        return supportPlatfromType;
    }

    public int getSupportPosition3D() {
        return supportPosition3D;
    }

    public int getSupportPppoe() {
        return supportPppoe;
    }

    public int getSupportPreset() {
        return supportPreset;
    }

    public int getSupportPrivacyMask() {
        return supportPrivacyMask;
    }

    public int getSupportPtz() {
        return supportPtz;
    }

    public int getSupportPtzDirection() {
        return supportPtzDirection;
    }

    public int getSupportPtzStep() {
        return supportPtzStep;
    }

    public int getSupportRecord() {
        return supportRecord;
    }

    public int getSupportRegionEntranceDetection() {
        return supportRegionEntranceDetection;
    }

    public int getSupportRegionExitingDetection() {
        return supportRegionExitingDetection;
    }

    public int getSupportRegionalIntrusionDetection() {
        return supportRegionalIntrusionDetection;
    }

    public int getSupportRoi() {
        return supportRoi;
    }

    public int getSupportRotateAngle() {
        return supportRotateAngle;
    }

    public int getSupportRs485() {
        return supportRs485;
    }

    public int getSupportRtspEncrypt() {
        return supportRtspEncrypt;
    }

    public int getSupportSLInhibition() {
        return supportSLInhibition;
    }

    public int getSupportSceneChangeDetection() {
        return supportSceneChangeDetection;
    }

    public int getSupportScreenshot() {
        return supportScreenshot;
    }

    public int getSupportSmartEvent() {
        return supportSmartEvent;
    }

    /**
     * Holds the "supportSmart+" value from the last section that had it, or 0 if no section did.
     */
    public int getSupportSmartPlug() {
        return supportSmartPlug;
    }

    public int getSupportSmtp() {
        return supportSmtp;
    }

    public int getSupportSnmp() {
        return supportSnmp;
    }

    public int getSupportThirdStream() {
        return supportThirdStream;
    }

    public int getSupportVehicleDetection() {
        return supportVehicleDetection;
    }

    public int getSupportVideoTamper() {
        return supportVideoTamper;
    }

    public int getSupportWaterMark() {
        return supportWaterMark;
    }

    public int getSupportWdr() {
        return supportWdr;
    }

    public int getSupportWhiteBalance() {
        return supportWhiteBalance;
    }

    public int getSupportWifi() {
        return supportWifi;
    }

    public int getSupportXm() {
        return supportXm;
    }

    public int getSupportZoom() {
        return supportZoom;
    }

    /**
     * These flags show only whether the matching section was present as an object, not what it
     * contained. An empty "event" object still makes this true.
     */
    public boolean isEvent() {
        return event;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isNetwork() {
        return network;
    }

    public boolean isPtz() {
        return ptz;
    }

    public boolean isSmart() {
        return smart;
    }

    public boolean isStorage() {
        return storage;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Setters write the field directly and are not used by parse, which writes through reflection,
     * so changing a setter does not change parsing.
     */
    public void setEvent(boolean event) {
        this.event = event;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

    public void setPtz(boolean ptz) {
        this.ptz = ptz;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    /**
     * A value set here lasts on this instance only. The next parse builds a new object from the
     * report and does not touch this one.
     */
    public void setSupportAlarmEventStream(int supportAlarmEventStream) {
        this.supportAlarmEventStream = supportAlarmEventStream;
    }

    public void setSupportAppType(int supportAppType) {
        this.supportAppType = supportAppType;
    }

    public void setSupportAudioAlarm(int supportAudioAlarm) {
        this.supportAudioAlarm = supportAudioAlarm;
    }

    public void setSupportAudioIn(int supportAudioIn) {
        this.supportAudioIn = supportAudioIn;
    }

    public void setSupportAudioOut(int supportAudioOut) {
        this.supportAudioOut = supportAudioOut;
    }

    public void setSupportBacklight(int supportBacklight) {
        this.supportBacklight = supportBacklight;
    }

    public void setSupportBvEncrypt(int supportBvEncrypt) {
        this.supportBvEncrypt = supportBvEncrypt;
    }

    public void setSupportCloudStorage(int supportCloudStorage) {
        this.supportCloudStorage = supportCloudStorage;
    }

    public void setSupportCrossBorderDetection(int supportCrossBorderDetection) {
        this.supportCrossBorderDetection = supportCrossBorderDetection;
    }

    public void setSupportCruise(int supportCruise) {
        this.supportCruise = supportCruise;
    }

    public void setSupportDayNightMode(int supportDayNightMode) {
        this.supportDayNightMode = supportDayNightMode;
    }

    public void setSupportDdns(int supportDdns) {
        this.supportDdns = supportDdns;
    }

    public void setSupportDefog(int supportDefog) {
        this.supportDefog = supportDefog;
    }

    public void setSupportDnr(int supportDnr) {
        this.supportDnr = supportDnr;
    }

    public void setSupportExposure(int supportExposure) {
        this.supportExposure = supportExposure;
    }

    public void setSupportFaceSnapDetection(int supportFaceSnapDetection) {
        this.supportFaceSnapDetection = supportFaceSnapDetection;
    }

    public void setSupportFocus(int supportFocus) {
        this.supportFocus = supportFocus;
    }

    public void setSupportFocusConfiguration(int supportFocusConfiguration) {
        this.supportFocusConfiguration = supportFocusConfiguration;
    }

    public void setSupportFtp(int supportFtp) {
        this.supportFtp = supportFtp;
    }

    public void setSupportGb28181(int supportGb28181) {
        this.supportGb28181 = supportGb28181;
    }

    public void setSupportHik(int supportHik) {
        this.supportHik = supportHik;
    }

    public void setSupportImageAdjustment(int supportImageAdjustment) {
        this.supportImageAdjustment = supportImageAdjustment;
    }

    public void setSupportIoInput(int supportIoInput) {
        this.supportIoInput = supportIoInput;
    }

    public void setSupportIoOutput(int supportIoOutput) {
        this.supportIoOutput = supportIoOutput;
    }

    public void setSupportIpeye(int supportIpeye) {
        this.supportIpeye = supportIpeye;
    }

    public void setSupportIpv6(int supportIpv6) {
        this.supportIpv6 = supportIpv6;
    }

    public void setSupportItemLegacyDetection(int supportItemLegacyDetection) {
        this.supportItemLegacyDetection = supportItemLegacyDetection;
    }

    public void setSupportItemPickingDetection(int supportItemPickingDetection) {
        this.supportItemPickingDetection = supportItemPickingDetection;
    }

    public void setSupportLdc(int supportLdc) {
        this.supportLdc = supportLdc;
    }

    public void setSupportLenInit(int supportLenInit) {
        this.supportLenInit = supportLenInit;
    }

    public void setSupportMirror(int supportMirror) {
        this.supportMirror = supportMirror;
    }

    public void setSupportMotionDetection(int supportMotionDetection) {
        this.supportMotionDetection = supportMotionDetection;
    }

    public void setSupportOnekeyFocus(int supportOnekeyFocus) {
        this.supportOnekeyFocus = supportOnekeyFocus;
    }

    public void setSupportOnlineUpgrade(int supportOnlineUpgrade) {
        this.supportOnlineUpgrade = supportOnlineUpgrade;
    }

    public void setSupportOperture(int supportOperture) {
        this.supportOperture = supportOperture;
    }

    public void setSupportOpertureMode(int supportOpertureMode) {
        this.supportOpertureMode = supportOpertureMode;
    }

    public void setSupportOsdVectorFont(int supportOsdVectorFont) {
        this.supportOsdVectorFont = supportOsdVectorFont;
    }

    public void setSupportPeopleGatheringDetection(int supportPeopleGatheringDetection) {
        this.supportPeopleGatheringDetection = supportPeopleGatheringDetection;
    }

    public void setSupportPeopleStayDetection(int supportPeopleStayDetection) {
        this.supportPeopleStayDetection = supportPeopleStayDetection;
    }

    public void setSupportPictureManagement(int supportPictureManagement) {
        this.supportPictureManagement = supportPictureManagement;
    }

    public void setSupportPlatfromType(int supportPlatfromType) {
        this.supportPlatfromType = supportPlatfromType;
    }

    public void setSupportPosition3D(int supportPosition3D) {
        this.supportPosition3D = supportPosition3D;
    }

    public void setSupportPppoe(int supportPppoe) {
        this.supportPppoe = supportPppoe;
    }

    public void setSupportPreset(int supportPreset) {
        this.supportPreset = supportPreset;
    }

    public void setSupportPrivacyMask(int supportPrivacyMask) {
        this.supportPrivacyMask = supportPrivacyMask;
    }

    public void setSupportPtz(int supportPtz) {
        this.supportPtz = supportPtz;
    }

    public void setSupportPtzDirection(int supportPtzDirection) {
        this.supportPtzDirection = supportPtzDirection;
    }

    public void setSupportPtzStep(int supportPtzStep) {
        this.supportPtzStep = supportPtzStep;
    }

    public void setSupportRecord(int supportRecord) {
        this.supportRecord = supportRecord;
    }

    public void setSupportRegionEntranceDetection(int supportRegionEntranceDetection) {
        this.supportRegionEntranceDetection = supportRegionEntranceDetection;
    }

    public void setSupportRegionExitingDetection(int supportRegionExitingDetection) {
        this.supportRegionExitingDetection = supportRegionExitingDetection;
    }

    public void setSupportRegionalIntrusionDetection(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    /**
     * Writes the same field as setSupportRegionalIntrusionDetection above.
     */
    public void setSupportRegionalIntrusionDetectionus(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    public void setSupportRoi(int supportRoi) {
        this.supportRoi = supportRoi;
    }

    public void setSupportRotateAngle(int supportRotateAngle) {
        this.supportRotateAngle = supportRotateAngle;
    }

    public void setSupportRs485(int supportRs485) {
        this.supportRs485 = supportRs485;
    }

    public void setSupportRtspEncrypt(int supportRtspEncrypt) {
        this.supportRtspEncrypt = supportRtspEncrypt;
    }

    public void setSupportSLInhibition(int supportSLInhibition) {
        this.supportSLInhibition = supportSLInhibition;
    }

    public void setSupportSceneChangeDetection(int supportSceneChangeDetection) {
        this.supportSceneChangeDetection = supportSceneChangeDetection;
    }

    public void setSupportScreenshot(int supportScreenshot) {
        this.supportScreenshot = supportScreenshot;
    }

    public void setSupportSmartEvent(int supportSmartEvent) {
        this.supportSmartEvent = supportSmartEvent;
    }

    /**
     * This setter is not used by parse either; the "supportSmart+" branch assigns the field
     * directly.
     */
    public void setSupportSmartPlug(int supportSmartPlug) {
        this.supportSmartPlug = supportSmartPlug;
    }

    public void setSupportSmtp(int supportSmtp) {
        this.supportSmtp = supportSmtp;
    }

    public void setSupportSnmp(int supportSnmp) {
        this.supportSnmp = supportSnmp;
    }

    public void setSupportThirdStream(int supportThirdStream) {
        this.supportThirdStream = supportThirdStream;
    }

    public void setSupportVehicleDetection(int supportVehicleDetection) {
        this.supportVehicleDetection = supportVehicleDetection;
    }

    public void setSupportVideoTamper(int supportVideoTamper) {
        this.supportVideoTamper = supportVideoTamper;
    }

    public void setSupportWaterMark(int supportWaterMark) {
        this.supportWaterMark = supportWaterMark;
    }

    public void setSupportWdr(int supportWdr) {
        this.supportWdr = supportWdr;
    }

    public void setSupportWhiteBalance(int supportWhiteBalance) {
        this.supportWhiteBalance = supportWhiteBalance;
    }

    public void setSupportWifi(int supportWifi) {
        this.supportWifi = supportWifi;
    }

    public void setSupportXm(int supportXm) {
        this.supportXm = supportXm;
    }

    public void setSupportZoom(int supportZoom) {
        this.supportZoom = supportZoom;
    }

    /**
     * With setVideo below, this completes the setters for the eight section flags. Setting one
     * true does not make any of that section's levels nonzero.
     */
    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
