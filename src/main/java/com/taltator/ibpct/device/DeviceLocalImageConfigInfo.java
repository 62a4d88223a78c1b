/*
 * Holds the image-tuning capabilities and current values of one device or one NVR channel, built
 * from a device JSON reply by one of two factories. parse handles a directly connected device and
 * nvrChannelParse an NVR channel. Both rename some top-level section keys in the given JSONObject
 * to match this class's field names, then pass the object and seven section keys to the inherited
 * parseJsonValue. The isNvrChannel flag each factory sets decides which half of a paired field
 * (ledMode or fillMode, dnrLevel or dnrModel, and so on) the paired getters read; the scalar
 * setters write both halves. toJsonRuleString emits a fixed default JSON template whose key names
 * follow the same flag.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import com.taltator.ibpct.tools.KLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：图像调节设备信息
 */
public class DeviceLocalImageConfigInfo extends BaseDeviceLocalInfo {

    /**
     * 图像调节
     */
    private boolean imageAdjustment;

    /**
     * 曝光设置
     */
    private boolean exposure;

    /**
     * 日夜模式
     */
    private boolean dayNightModeHead;

    /**
     * 白平衡设置
     */
    private boolean whiteBalance;

    /**
     * 视频调整
     */
    private boolean videoAdjustment;

    /**
     * 图像增强
     */
    private boolean imageEnhance;

    /**
     * 背光
     */
    private boolean backlight;

    /**
     * Chooses between the device field names and the NVR channel field names in the paired
     * getters, the list setters and toJsonRuleString. Only the two factories set it, and there is
     * no setter, so an instance created with the constructor stays on the device names.
     */
    private boolean isNvrChannel = false;

    /**
     * Returns null for a null or empty string and for text that is not a JSON object, so callers
     * get null rather than an exception for any unusable input. Valid text is delegated to
     * parse(JSONObject).
     */
    public static DeviceLocalImageConfigInfo parse(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            return parse(new JSONObject(info));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Mutates the caller's JSONObject: after this call its "dayNightMode" key is gone. Callers
     * that reuse the object afterwards will see "dayNightModeHead" instead.
     */
    public static DeviceLocalImageConfigInfo parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        DeviceLocalImageConfigInfo localInfo = new DeviceLocalImageConfigInfo();
        localInfo.isNvrChannel = false;
        // Moves the "dayNightMode" section under "dayNightModeHead" so it matches the boolean
        // field of that name; the int field dayNightMode keeps the plain name. If the value is not
        // a JSON object, optJSONObject yields null, and put with null removes the key, so the
        // section ends up absent rather than renamed.
        if (object.has("dayNightMode")) {
            JSONObject jsonObject = object.optJSONObject("dayNightMode");
            object.remove("dayNightMode");
            try {
                object.put("dayNightModeHead", jsonObject);
            } catch (JSONException ignored) {

            }
        }
        // The seven keys are the names of this class's section booleans. The order is
        // imageAdjustment, exposure, dayNightModeHead, whiteBalance, videoAdjustment,
        // imageEnhance, backlight. The rename above has to happen first, or "dayNightModeHead"
        // would not be found in the object.
        parseJsonValue(localInfo, object, new String[]{"imageAdjustment", "exposure", "dayNightModeHead",
                "whiteBalance", "videoAdjustment", "imageEnhance", "backlight"});
        // Logs through toString, which prints only the device-side half of each paired field.
        KLog.d("debug DeviceLocalImageConfigInfo value = %s", localInfo);
        return localInfo;
    }


    /**
     * Same flow as parse(JSONObject), but it marks the result as an NVR channel. It also renames
     * the channel's "base" section to "imageAdjustment". As with parse, the passed object is
     * modified in place.
     */
    public static DeviceLocalImageConfigInfo nvrChannelParse(JSONObject object) {
        if (object == null) {
            return null;
        }
        DeviceLocalImageConfigInfo localInfo = new DeviceLocalImageConfigInfo();
        localInfo.isNvrChannel = true;
        if (object.has("dayNightMode")) {
            JSONObject jsonObject = object.optJSONObject("dayNightMode");
            object.remove("dayNightMode");
            try {
                object.put("dayNightModeHead", jsonObject);
            } catch (JSONException ignored) {

            }
        }
        // An NVR channel reports brightness, contrast, saturation and sharpness under "base".
        // Moving that section under "imageAdjustment" lets the shared key list below handle both
        // device kinds. A non-object "base" value is dropped in the same way as "dayNightMode".
        if (object.has("base")) {
            JSONObject jsonObject = object.optJSONObject("base");
            object.remove("base");
            try {
                object.put("imageAdjustment", jsonObject);
            } catch (JSONException ignored) {

            }
        }
        // Uses the same key list as parse; only the renames above differ between the two
        // factories.
        parseJsonValue(localInfo, object, new String[]{"imageAdjustment", "exposure", "dayNightModeHead",
                "whiteBalance", "videoAdjustment", "imageEnhance", "backlight"});
        KLog.d("debug NvrChannelLocalImageConfigInfo value = %s", localInfo);
        return localInfo;
    }

    /**
     * The field is a boxed Boolean that starts null. Once this has run,
     * isEnablePreventOverExposure never returns null.
     */
    public void setEnablePreventOverExposure(boolean enablePreventOverExposure) {
        this.enablePreventOverExposure = enablePreventOverExposure;
    }

    /**
     * As with the over-exposure flag, this replaces the initial null with a definite value for
     * isEnableLdc.
     */
    public void setEnableLdc(boolean enableLdc) {
        this.enableLdc = enableLdc;
    }


    /**
     * Writes both the device field and the NVR field, so isEnableStrongLightInhibition agrees
     * whichever kind the instance is. Turning inhibition on forces wideDynamicLevel to 0, which
     * keeps the two settings exclusive.
     */
    public void setEnableStrongLightInhibition(boolean enableStrongLightInhibition) {
        this.enableStrongLightInhibition = enableStrongLightInhibition;
        this.enableStrongLightInh = enableStrongLightInhibition;
        // For example, a level of 4 followed by setEnableStrongLightInhibition(true) leaves
        // wideDynamicLevel at 0. Passing false leaves the level untouched.
        if (enableStrongLightInhibition) {
            wideDynamicLevel = 0;
        }
    }

    /**
     * The other side of the exclusion. Any positive level clears both inhibition flags to false. A
     * level of 0 or -1 leaves the flags as they were, so setWideDynamicLevel(0) does not re-enable
     * inhibition.
     */
    public void setWideDynamicLevel(int wideDynamicLevel) {
        this.wideDynamicLevel = wideDynamicLevel;
        if (wideDynamicLevel > 0) {
            enableStrongLightInhibition = false;
            enableStrongLightInh = false;
        }
    }

    /**
     * Builds the JSON text from string pieces, not from the fields. Every value is a literal
     * default such as 128 for brightness or 360 for dawnTime. Only isNvrChannel and defogMode
     * affect the output, and they change which keys appear, never the values.
     */
    @Override
    public String toJsonRuleString() {
        // On an NVR channel the keys differ in several places. It uses "base", adds "fillMode",
        // uses "mode"/"modeList", "dnrModel" and "enableStrongLightInh", and may add "defogMode".
        // A device uses "imageAdjustment", "whiteBalanceMode"/"whiteBalanceModeList", "dnrLevel",
        // "defogLevel" and "enableStrongLightInhibition".
        boolean nvr = isNvrChannel;
        String baseKey = nvr ? "base" : "imageAdjustment";
        // The commas are placed so each branch stays valid JSON. On an NVR channel, "defogMode"
        // carries its own trailing comma and "ldcStrengthMax" is always last. With defogMode at
        // -1, imageEnhance therefore ends …"ldcStrengthMin": 0,"ldcStrengthMax": 100}. With
        // defogMode 2 it ends …"defogMode": 0,"ldcStrengthMax": 100}.
        return "{" +
                "\"" + baseKey + "\""+": {" +
                "\"brightness\": 128," +
                "\"contrast\": 128," +
                "\"saturation\": 128," +
                "\"sharpness\": 128" +
                "}," +
                "\"exposure\": {" +
                "\"opertureMode\": 0," +
                "\"electronicShutte\": 0" +
                "}," +
                "\"dayNightMode\": {" +
                "\"dayNightMode\": 0," +
                "\"dawnTime\": 360," +
                "\"darkTime\": 720," +
                "\"sensitivity\": 3," +
                (nvr ? "\"fillMode\": 3," : "") +
                "\"filterTime\": 3," +
                "\"enablePreventOverExposure\": true," +
                "\"ledMode\": 0," +
                "\"delayTime\": 0," +
                "\"lightBrightnessMode\": 100," +
                "\"lightBrightness\": 100" +
                "}," +
                "\"whiteBalance\": {" +
                "\"" + (nvr ? "mode" : "whiteBalanceMode") + "\": 0," +
                "\"" + (nvr ? "modeList" : "whiteBalanceModeList") + "\": [0,1,2]," +
                "\"gainRCtrl\": 128," +
                "\"gainBCtrl\": 128" +
                "}," +
                "\"videoAdjustment\": {" +
                "\"mirrorMode\": 0," +
                "\"rotateAngle\": 0," +
                "\"flickerCtrlModel\": 0" +
                "}," +
                "\"imageEnhance\": {" +
                "\"wideDynamicLevel\": 0," +
                "\"" + (nvr ? "dnrModel" : "dnrLevel") + "\": 0," +
                "\"enableLdc\": true," +
                "\"ldcStrength\": 50," +
                "\"ldcStrengthMin\": 0," +
                (nvr ? (defogMode > 0 ? "\"defogMode\": 0," : "") + "\"ldcStrengthMax\": 100"
                        : "\"ldcStrengthMax\": 100," + "\"defogLevel\": 0") +
                "}," +
                "\"backlight\": {" +
                "\"backlightModel\": 0," +
                "\"" + (nvr ? "enableStrongLightInh" : "enableStrongLightInhibition") + "\": true," +
                "\"strongLightInhibitionStrength\": 0," +
                "\"darkAreaBoostStrength\": 0," +
                "\"strongLightInhibitionStrengthMin\": 0," +
                "\"strongLightInhibitionStrengthMax\": 255," +
                "\"darkAreaBoostStrengthMin\": 0," +
                "\"darkAreaBoostStrengthMax\": 255" +
                "}" +
                "}";
    }

    /**
     * Prints the device-side field of each pair. fillMode, mode, dnrModel, defogMode and
     * enableStrongLightInh are never shown, even on an NVR channel. The label "dayNightMode="
     * appears twice: first for the section boolean dayNightModeHead, then for the int mode.
     */
    @Override
    public String toString() {
        return "DeviceLocalImageConfigInfo{" +
                "imageAdjustment=" + imageAdjustment +
                ", exposure=" + exposure +
                ", dayNightMode=" + dayNightModeHead +
                ", whiteBalance=" + whiteBalance +
                ", videoAdjustment=" + videoAdjustment +
                ", imageEnhance=" + imageEnhance +
                ", backlight=" + backlight +
                ", brightness=" + brightness +
                ", brightnessMin=" + brightnessMin +
                ", brightnessMax=" + brightnessMax +
                ", contrast=" + contrast +
                ", contrastMin=" + contrastMin +
                ", contrastMax=" + contrastMax +
                ", saturation=" + saturation +
                ", saturationMin=" + saturationMin +
                ", saturationMax=" + saturationMax +
                ", sharpness=" + sharpness +
                ", sharpnessMin=" + sharpnessMin +
                ", sharpnessMax=" + sharpnessMax +
                ", opertureMode=" + opertureMode +
                ", opertureModeList=" + Arrays.toString(opertureModeList) +
                ", electronicShutte=" + electronicShutte +
                ", electronicShutteList=" + Arrays.toString(electronicShutteList) +
                ", dayNightMode=" + dayNightMode +
                ", dayNightModeList=" + Arrays.toString(dayNightModeList) +
                ", dawnTime=" + dawnTime +
                ", darkTime=" + darkTime +
                ", sensitivity=" + sensitivity +
                ", sensitivityList=" + Arrays.toString(sensitivityList) +
                ", filterTime=" + filterTime +
                ", filterTimeList=" + Arrays.toString(filterTimeList) +
                ", enablePreventOverExposure=" + enablePreventOverExposure +
                ", ledMode=" + ledMode +
                ", ledModeList=" + Arrays.toString(ledModeList) +
                ", lightBrightnessMode=" + lightBrightnessMode +
                ", lightBrightnessModeList=" + Arrays.toString(lightBrightnessModeList) +
                ", lightBrightness=" + lightBrightness +
                ", lightBrightnessMin=" + lightBrightnessMin +
                ", lightBrightnessMax=" + lightBrightnessMax +
                ", whiteBalanceMode=" + whiteBalanceMode +
                ", whiteBalanceModeList=" + Arrays.toString(whiteBalanceModeList) +
                ", gainRCtrl=" + gainRCtrl +
                ", gainRCtrlMin=" + gainRCtrlMin +
                ", gainRCtrlMax=" + gainRCtrlMax +
                ", gainBCtrl=" + gainBCtrl +
                ", gainBCtrlMin=" + gainBCtrlMin +
                ", gainBCtrlMax=" + gainBCtrlMax +
                ", mirrorMode=" + mirrorMode +
                ", mirrorModeList=" + Arrays.toString(mirrorModeList) +
                ", rotateAngle=" + rotateAngle +
                ", rotateAngleList=" + Arrays.toString(rotateAngleList) +
                ", flickerCtrlModel=" + flickerCtrlModel +
                ", flickerCtrlModelList=" + Arrays.toString(flickerCtrlModelList) +
                ", wideDynamicLevel=" + wideDynamicLevel +
                ", wideDynamicLevelList=" + Arrays.toString(wideDynamicLevelList) +
                ", dnrLevel=" + dnrLevel +
                ", dnrLevelList=" + Arrays.toString(dnrLevelList) +
                ", enableLdc=" + enableLdc +
                ", ldcStrength=" + ldcStrength +
                ", ldcStrengthMin=" + ldcStrengthMin +
                ", ldcStrengthMax=" + ldcStrengthMax +
                ", defogLevel=" + defogLevel +
                ", defogLevelList=" + Arrays.toString(defogLevelList) +
                ", backlightModel=" + backlightModel +
                ", backlightModelList=" + Arrays.toString(backlightModelList) +
                ", enableStrongLightInhibition=" + enableStrongLightInhibition +
                '}';
    }

    /**
     * 图像调节
     */
    private int brightness = -1;
    /**
     * Brightness bounds start at -1, while the other Min/Max pairs below start at 0. A bound that
     * was never set therefore reads as -1 here and as 0 elsewhere.
     */
    private int brightnessMin = -1;
    private int brightnessMax = -1;

    /**
     * 对比度
     */
    private int contrast = -1;
    /**
     * Defaults to 0, so an unset range reads as 0..0 instead of -1 like contrast itself.
     */
    private int contrastMin;
    private int contrastMax;
    /**
     * 饱和度
     */
    private int saturation = -1;
    private int saturationMin;
    private int saturationMax;
    private int sharpness = -1;
    private int sharpnessMin;
    private int sharpnessMax;


    /**
     * 曝光设置
     */
    private int opertureMode = -1;// 光圈模式
    /**
     * Option arrays such as this stay null until set. Getters hand back the stored array itself,
     * so a caller that changes its elements changes this object's state.
     */
    private int[] opertureModeList;
    private int electronicShutte = -1;// 快门标志
    private int[] electronicShutteList;

    /**
     * 日夜模式
     */
    private int dayNightMode = -1;
    /**
     * Null until set; getDayNightModeList returns it unchanged, whatever the channel kind.
     */
    private int[] dayNightModeList;
    private int dawnTime = -1;
    private int darkTime = -1;

    /**
     * Starts at -1 like most scalar settings. The int fields that start at -1 keep that value
     * until a setter or the inherited parsing writes one.
     */
    private int sensitivity = -1;// 灵敏度
    private int[] sensitivityList;

    private int filterTime = -1;//滤波时间
    private int[] filterTimeList;

    // NVR 通道的补光灯模式
    private int fillMode = -1;
    /**
     * The NVR counterpart of ledModeList. getLedModeList returns it on an NVR channel, but no
     * setter in this class writes it.
     */
    private int[] fillModeList;

    /**
     * Boxed so that null can mean "never set". A caller that unboxes isEnablePreventOverExposure
     * into a boolean before any value arrives will throw a NullPointerException.
     */
    private Boolean enablePreventOverExposure = null;//是否开启防止过度曝光


    private int ledMode = -1; // 补光灯模式
    private int[] ledModeList;
    /**
     * Starts at 0, unlike the neighbouring mode fields that start at -1. Neither toString nor
     * toJsonRuleString reads it; toJsonRuleString always writes 0 for its key.
     */
    private int delayTime;//补光灯延时模式
    private int[] delayTimeList;

    private int lightBrightnessMode = -1; //补光亮度模式
    private int[] lightBrightnessModeList;
    private int lightBrightness = -1;
    private int lightBrightnessMin;
    private int lightBrightnessMax;


    /**
     * 白平衡设置
     */
    private int whiteBalanceMode = -1;
    /**
     * Device-side list. setWhiteBalanceModeList writes here only when isNvrChannel is false.
     */
    private int[] whiteBalanceModeList;
    // NVR 通道的白平衡模式
    private int mode = -1;
    /**
     * Named after the NVR "modeList" key used by toJsonRuleString. It is read and written in place
     * of whiteBalanceModeList when isNvrChannel is true.
     */
    private int[] modeList;
    private int gainRCtrl = -1;
    private int gainRCtrlMin;
    private int gainRCtrlMax;
    private int gainBCtrl = -1;
    private int gainBCtrlMin;
    private int gainBCtrlMax;


    /**
     * 视频调整
     */
    private int mirrorMode = -1; //镜像模式
    private int[] mirrorModeList;
    private int rotateAngle = -1; //旋转角度
    private int[] rotateAngleList;
    private int flickerCtrlModel = -1;//抗闪烁设置
    private int[] flickerCtrlModelList;


    /**
     * 图像增强
     * 宽动态与强光抑制互斥
     */
    private int wideDynamicLevel = -1;
    private int[] wideDynamicLevelList;

    //3D降噪
    private int dnrLevel = -1;
    /**
     * Device-side denoise list, chosen by the getter and setter below when the instance is not an
     * NVR channel.
     */
    private int[] dnrLevelList;
    // NVR 通道的3D降噪
    private int dnrModel = -1;
    /**
     * NVR-side denoise list, named after the channel's "dnrModel" key.
     */
    private int[] dnrModelList;

    /**
     * Null until set, like the other boxed flags. toJsonRuleString ignores it and always writes
     * true.
     */
    private Boolean enableLdc = null;//镜头畸变校正开关
    private int ldcStrength = -1;//镜头畸变强度
    private int ldcStrengthMin;
    private int ldcStrengthMax;

    private int defogLevel = -1;// 去雾强度
    private int[] defogLevelList;
    // NVR 通道的去雾模式
    private int defogMode = -1;
    /**
     * NVR-side defog list. The scalar defogMode beside it is the one field value that changes
     * toJsonRuleString's output.
     */
    private int[] defogModeList;

    //背光
    private int backlightModel = -1;//背光模式
    private int[] backlightModelList;
    /**
     * Device-side flag. setWideDynamicLevel clears it together with enableStrongLightInh.
     */
    private Boolean enableStrongLightInhibition = null;//强光抑制开关
    /**
     * NVR-side copy of the strong-light inhibition flag, named after the channel's
     * "enableStrongLightInh" key. isEnableStrongLightInhibition returns it when isNvrChannel is
     * true.
     */
    private Boolean enableStrongLightInh = null;

    /**
     * This strength and the dark-area boost values are not printed by toString. Their bounds start
     * at 0, while the strengths start at -1.
     */
    private int strongLightInhibitionStrength = -1;//强光抑制强度
    private int strongLightInhibitionStrengthMin;
    private int strongLightInhibitionStrengthMax;

    private int darkAreaBoostStrength = -1;//暗区增强强度
    private int darkAreaBoostStrengthMin;
    private int darkAreaBoostStrengthMax;


    public boolean isImageAdjustment() {
        return imageAdjustment;
    }

    public void setImageAdjustment(boolean imageAdjustment) {
        this.imageAdjustment = imageAdjustment;
    }

    public boolean isExposure() {
        return exposure;
    }

    public void setExposure(boolean exposure) {
        this.exposure = exposure;
    }

    /**
     * This getter and isDayNightMode read the same field.
     */
    public boolean isDayNightModeHead() {
        return dayNightModeHead;
    }

    public void setDayNightModeHead(boolean dayNightModeHead) {
        this.dayNightModeHead = dayNightModeHead;
    }

    public boolean isDayNightMode() {
        return dayNightModeHead;
    }

    /**
     * Overloads the int setDayNightMode further down but writes a different field.
     * setDayNightMode(true) sets the section flag, while setDayNightMode(1) sets the mode value.
     */
    public void setDayNightMode(boolean dayNightModeHead) {
        this.dayNightModeHead = dayNightModeHead;
    }


    public boolean isWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(boolean whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public boolean isVideoAdjustment() {
        return videoAdjustment;
    }

    public void setVideoAdjustment(boolean videoAdjustment) {
        this.videoAdjustment = videoAdjustment;
    }

    public boolean isImageEnhance() {
        return imageEnhance;
    }

    public void setImageEnhance(boolean imageEnhance) {
        this.imageEnhance = imageEnhance;
    }

    public boolean isBacklight() {
        return backlight;
    }

    public void setBacklight(boolean backlight) {
        this.backlight = backlight;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightnessMin() {
        return brightnessMin;
    }

    public void setBrightnessMin(int brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public int getBrightnessMax() {
        return brightnessMax;
    }

    public void setBrightnessMax(int brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getContrastMin() {
        return contrastMin;
    }

    public void setContrastMin(int contrastMin) {
        this.contrastMin = contrastMin;
    }

    public int getContrastMax() {
        return contrastMax;
    }

    public void setContrastMax(int contrastMax) {
        this.contrastMax = contrastMax;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSaturationMin() {
        return saturationMin;
    }

    public void setSaturationMin(int saturationMin) {
        this.saturationMin = saturationMin;
    }

    public int getSaturationMax() {
        return saturationMax;
    }

    public void setSaturationMax(int saturationMax) {
        this.saturationMax = saturationMax;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getSharpnessMin() {
        return sharpnessMin;
    }

    public void setSharpnessMin(int sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }

    public int getSharpnessMax() {
        return sharpnessMax;
    }

    public void setSharpnessMax(int sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }

    public int getOpertureMode() {
        return opertureMode;
    }

    public void setOpertureMode(int opertureMode) {
        this.opertureMode = opertureMode;
    }

    public int[] getOpertureModeList() {
        return opertureModeList;
    }

    public void setOpertureModeList(int[] opertureModeList) {
        this.opertureModeList = opertureModeList;
    }

    public int getElectronicShutte() {
        return electronicShutte;
    }

    public void setElectronicShutte(int electronicShutte) {
        this.electronicShutte = electronicShutte;
    }

    public int[] getElectronicShutteList() {
        return electronicShutteList;
    }

    public void setElectronicShutteList(int[] electronicShutteList) {
        this.electronicShutteList = electronicShutteList;
    }

    public int getDayNightMode() {
        return dayNightMode;
    }

    /**
     * Writes the int mode, not the boolean section flag that the boolean overload above sets.
     */
    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public int[] getDayNightModeList() {
        return dayNightModeList;
    }

    public void setDayNightModeList(int[] dayNightModeList) {
        this.dayNightModeList = dayNightModeList;
    }

    public int getDawnTime() {
        return dawnTime;
    }

    public void setDawnTime(int dawnTime) {
        this.dawnTime = dawnTime;
    }

    public int getDarkTime() {
        return darkTime;
    }

    public void setDarkTime(int darkTime) {
        this.darkTime = darkTime;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int[] getSensitivityList() {
        return sensitivityList;
    }

    public void setSensitivityList(int[] sensitivityList) {
        this.sensitivityList = sensitivityList;
    }

    public int getFilterTime() {
        return filterTime;
    }

    public void setFilterTime(int filterTime) {
        this.filterTime = filterTime;
    }

    public int[] getFilterTimeList() {
        return filterTimeList;
    }

    public void setFilterTimeList(int[] filterTimeList) {
        this.filterTimeList = filterTimeList;
    }

    /**
     * Returns the boxed value, which can be null; see the field note above.
     */
    public Boolean isEnablePreventOverExposure() {
        return enablePreventOverExposure;
    }

    /**
     * On an NVR channel this reads fillMode, otherwise ledMode. setLedMode writes both, so the
     * result is the same whichever kind the instance is.
     */
    public int getLedMode() {
        return isNvrChannel ? fillMode : ledMode;
    }

    /**
     * Copies the value into both halves of the pair, so a later change of kind cannot expose a
     * stale value.
     */
    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
        this.fillMode = ledMode;
    }

    public int[] getLedModeList() {
        return isNvrChannel ? fillModeList : ledModeList;
    }

    /**
     * Writes only ledModeList. On an NVR channel getLedModeList reads fillModeList, so a value
     * passed here is not returned there.
     */
    public void setLedModeList(int[] ledModeList) {
        this.ledModeList = ledModeList;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int[] getDelayTimeList() {
        return delayTimeList;
    }

    public void setDelayTimeList(int[] delayTimeList) {
        this.delayTimeList = delayTimeList;
    }

    public int getLightBrightnessMode() {
        return lightBrightnessMode;
    }

    public void setLightBrightnessMode(int lightBrightnessMode) {
        this.lightBrightnessMode = lightBrightnessMode;
    }

    public int[] getLightBrightnessModeList() {
        return lightBrightnessModeList;
    }

    public void setLightBrightnessModeList(int[] lightBrightnessModeList) {
        this.lightBrightnessModeList = lightBrightnessModeList;
    }

    public int getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public int getLightBrightnessMin() {
        return lightBrightnessMin;
    }

    public void setLightBrightnessMin(int lightBrightnessMin) {
        this.lightBrightnessMin = lightBrightnessMin;
    }

    public int getLightBrightnessMax() {
        return lightBrightnessMax;
    }

    public void setLightBrightnessMax(int lightBrightnessMax) {
        this.lightBrightnessMax = lightBrightnessMax;
    }

    /**
     * Picks mode on an NVR channel and whiteBalanceMode otherwise. setWhiteBalanceMode fills both.
     */
    public int getWhiteBalanceMode() {
        return isNvrChannel ? mode : whiteBalanceMode;
    }

    public void setWhiteBalanceMode(int whiteBalanceMode) {
        this.whiteBalanceMode = whiteBalanceMode;
        this.mode = whiteBalanceMode;
    }

    public int[] getWhiteBalanceModeList() {
        return isNvrChannel ? modeList : whiteBalanceModeList;
    }

    /**
     * Unlike the scalar setter, this routes to a single list by isNvrChannel. The other list
     * therefore keeps its old value, or null.
     */
    public void setWhiteBalanceModeList(int[] whiteBalanceModeList) {
        if (isNvrChannel) {
            modeList = whiteBalanceModeList;
        } else {
            this.whiteBalanceModeList = whiteBalanceModeList;
        }
    }

    public int getGainRCtrl() {
        return gainRCtrl;
    }

    public void setGainRCtrl(int gainRCtrl) {
        this.gainRCtrl = gainRCtrl;
    }

    public int getGainRCtrlMin() {
        return gainRCtrlMin;
    }

    public void setGainRCtrlMin(int gainRCtrlMin) {
        this.gainRCtrlMin = gainRCtrlMin;
    }

    public int getGainRCtrlMax() {
        return gainRCtrlMax;
    }

    public void setGainRCtrlMax(int gainRCtrlMax) {
        this.gainRCtrlMax = gainRCtrlMax;
    }

    public int getGainBCtrl() {
        return gainBCtrl;
    }

    public void setGainBCtrl(int gainBCtrl) {
        this.gainBCtrl = gainBCtrl;
    }

    public int getGainBCtrlMin() {
        return gainBCtrlMin;
    }

    public void setGainBCtrlMin(int gainBCtrlMin) {
        this.gainBCtrlMin = gainBCtrlMin;
    }

    public int getGainBCtrlMax() {
        return gainBCtrlMax;
    }

    public void setGainBCtrlMax(int gainBCtrlMax) {
        this.gainBCtrlMax = gainBCtrlMax;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int[] getMirrorModeList() {
        return mirrorModeList;
    }

    public void setMirrorModeList(int[] mirrorModeList) {
        this.mirrorModeList = mirrorModeList;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int[] getRotateAngleList() {
        return rotateAngleList;
    }

    public void setRotateAngleList(int[] rotateAngleList) {
        this.rotateAngleList = rotateAngleList;
    }

    public int getFlickerCtrlModel() {
        return flickerCtrlModel;
    }

    public void setFlickerCtrlModel(int flickerCtrlModel) {
        this.flickerCtrlModel = flickerCtrlModel;
    }

    public int[] getFlickerCtrlModelList() {
        return flickerCtrlModelList;
    }

    public void setFlickerCtrlModelList(int[] flickerCtrlModelList) {
        this.flickerCtrlModelList = flickerCtrlModelList;
    }

    public int getWideDynamicLevel() {
        return wideDynamicLevel;
    }

    public int[] getWideDynamicLevelList() {
        return wideDynamicLevelList;
    }

    public void setWideDynamicLevelList(int[] wideDynamicLevelList) {
        this.wideDynamicLevelList = wideDynamicLevelList;
    }

    /**
     * Chooses dnrModel on an NVR channel and dnrLevel otherwise; setDnrLevel keeps both in step.
     */
    public int getDnrLevel() {
        return isNvrChannel ? dnrModel : dnrLevel;
    }

    public void setDnrLevel(int dnrLevel) {
        this.dnrLevel = dnrLevel;
        this.dnrModel = dnrLevel;
    }

    public int[] getDnrLevelList() {
        return isNvrChannel ? dnrModelList : dnrLevelList;
    }

    /**
     * Writes only the list matching the current channel kind, as setWhiteBalanceModeList does.
     */
    public void setDnrLevelList(int[] dnrLevelList) {
        if (isNvrChannel) {
            dnrModelList = dnrLevelList;
        } else {
            this.dnrLevelList = dnrLevelList;
        }
    }

    public Boolean isEnableLdc() {
        return enableLdc;
    }

    public int getLdcStrength() {
        return ldcStrength;
    }

    public void setLdcStrength(int ldcStrength) {
        this.ldcStrength = ldcStrength;
    }

    public int getLdcStrengthMin() {
        return ldcStrengthMin;
    }

    public void setLdcStrengthMin(int ldcStrengthMin) {
        this.ldcStrengthMin = ldcStrengthMin;
    }

    public int getLdcStrengthMax() {
        return ldcStrengthMax;
    }

    public void setLdcStrengthMax(int ldcStrengthMax) {
        this.ldcStrengthMax = ldcStrengthMax;
    }

    /**
     * On an NVR channel this returns the defog mode, not a level; setDefogLevel writes the same
     * number to both fields.
     */
    public int getDefogLevel() {
        return isNvrChannel ? defogMode : defogLevel;
    }

    /**
     * Because defogMode is also set, a positive value makes toJsonRuleString add a "defogMode" key
     * on an NVR channel. The key's value is still the literal 0; for example, setDefogLevel(2)
     * yields "defogMode": 0.
     */
    public void setDefogLevel(int defogLevel) {
        this.defogLevel = defogLevel;
        this.defogMode = defogLevel;
    }

    public int[] getDefogLevelList() {
        return isNvrChannel ? defogModeList : defogLevelList;
    }

    /**
     * Routes by isNvrChannel, so only the matching defog list changes.
     */
    public void setDefogLevelList(int[] defogLevelList) {
        if (isNvrChannel) {
            defogModeList = defogLevelList;
        } else {
            this.defogLevelList = defogLevelList;
        }
    }

    public int getBacklightModel() {
        return backlightModel;
    }

    public void setBacklightModel(int backlightModel) {
        this.backlightModel = backlightModel;
    }

    public int[] getBacklightModelList() {
        return backlightModelList;
    }

    public void setBacklightModelList(int[] backlightModelList) {
        this.backlightModelList = backlightModelList;
    }

    /**
     * Returns enableStrongLightInh on an NVR channel and enableStrongLightInhibition otherwise.
     * Either can be null until a setter or parsing sets it.
     */
    public Boolean isEnableStrongLightInhibition() {
        return isNvrChannel ? enableStrongLightInh : enableStrongLightInhibition;
    }

    public int getStrongLightInhibitionStrength() {
        return strongLightInhibitionStrength;
    }

    /**
     * No range check is done here; the Min/Max fields are stored separately and are not applied.
     */
    public void setStrongLightInhibitionStrength(int strongLightInhibitionStrength) {
        this.strongLightInhibitionStrength = strongLightInhibitionStrength;
    }

    public int getStrongLightInhibitionStrengthMin() {
        return strongLightInhibitionStrengthMin;
    }

    public void setStrongLightInhibitionStrengthMin(int strongLightInhibitionStrengthMin) {
        this.strongLightInhibitionStrengthMin = strongLightInhibitionStrengthMin;
    }

    public int getStrongLightInhibitionStrengthMax() {
        return strongLightInhibitionStrengthMax;
    }

    public void setStrongLightInhibitionStrengthMax(int strongLightInhibitionStrengthMax) {
        this.strongLightInhibitionStrengthMax = strongLightInhibitionStrengthMax;
    }

    public int getDarkAreaBoostStrength() {
        return darkAreaBoostStrength;
    }

    public void setDarkAreaBoostStrength(int darkAreaBoostStrength) {
        this.darkAreaBoostStrength = darkAreaBoostStrength;
    }

    public int getDarkAreaBoostStrengthMin() {
        return darkAreaBoostStrengthMin;
    }

    public void setDarkAreaBoostStrengthMin(int darkAreaBoostStrengthMin) {
        this.darkAreaBoostStrengthMin = darkAreaBoostStrengthMin;
    }

    public int getDarkAreaBoostStrengthMax() {
        return darkAreaBoostStrengthMax;
    }

    /**
     * A plain store like the other range setters: nothing ties a max to its min or to the current
     * value.
     */
    public void setDarkAreaBoostStrengthMax(int darkAreaBoostStrengthMax) {
        this.darkAreaBoostStrengthMax = darkAreaBoostStrengthMax;
    }

}
