/*
 * Reads and changes one recorder channel's capability, record plan and image parameters by
 * queueing JSON requests to the device through WorkManager, and keeps the data of each successful
 * reply in one of three caches. refresh sends a get whose body names the channel; parse later
 * takes a reply, checks its code and stores its data by url. Screens read the image cache through
 * isSubMenuEnable and querySubAttr and change it value by value through setting, and two setting
 * codes post the whole cached object with setAttr. The image url always passes through urlConvert,
 * so requests, cache lookups and reply matching all use its v2 form. Two flags tie a request to a
 * later image reply: one marks a commit as awaited, the other makes a defaults reply be posted
 * back as the new values.
 */
package com.taltator.ibpct.device;


import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.device.nvr.NVRDeviceLocalCapability;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.worker.DeviceSDKWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of a recorder that is set over "httpSDKParam": each url's reply is cached, edits
 * change the cache and the whole object is posted back (setAttr). Here: the channel capability, the
 * record plan and the image parameters (day/night, fill light, brightness...).
 */
public class ChannelNewConfigInfo implements IDeviceConfig {

    private final boolean isFromList;
    private final String currentDevId;
    /**
     * Not final, so setCurrentChannelPosition can retarget this object; each request reads the
     * channel when it is built, while the caches keep the old channel's data until new replies
     * replace them.
     */
    private int channel;
    private final String userName;
    private final String userPwd;
    private final String ip;
    private final int port;
    private final boolean isSupportCloudDevice;

    /**
     * The three caches stay null until parse sees a successful reply for their url. A reply with
     * no data object sets the capability or the plan back to null, because their parse methods
     * return null for null input.
     */
    protected DeviceLocalCapability deviceLocalCapability;
    protected DeviceLocalStorageInfo deviceLocalStorageInfo;
    protected DeviceLocalImageConfigInfo deviceLocalImageInfo;
    /**
     * Set when the defaults were asked for: the image parameters that come next are posted back.
     */
    protected boolean isShouldResetImageValue = false;
    /**
     * Type of the record-plan ranges the plan screen edits (0 regular).
     */
    protected int storagePlanVideoType = 0;
    /**
     * An image commit was sent and the parameters are reloaded after its reply.
     */
    private boolean isWaitImageValue = false;

    public ChannelNewConfigInfo(boolean isFromList, String currentDevId, int ch, String userName, String userPwd, String ip, int port, boolean isSupportCloudDevice) {
        this.isFromList = isFromList;
        this.currentDevId = currentDevId;
        this.channel = ch;
        this.userName = userName;
        this.userPwd = userPwd;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudDevice = isSupportCloudDevice;
    }

    public void setCurrentChannelPosition(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    @Override
    public void refresh() {
        refresh("/api/channel/channel-capability");
    }

    @Override
    public boolean refresh(String url) {
        return refreshIml(url);
    }

    /**
     * Returns false only when building the request body fails; any url, known or not, is sent.
     */
    public boolean refreshIml(String attr) {
        // Converted first, so asking for the old image url requests the v2 one.
        final String httpAttr = urlConvert(attr);
        try {
            final JSONObject jsonObject = new JSONObject();
            // For example, channel 2 sends the body {"channel":2}.
            jsonObject.put("channel", getChannel());
            return refresh(httpAttr, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for one url with the given request body.
     */
    public boolean refresh(String url, String dataJson) {
        try {
            // A null or empty dataJson sends "" as data instead of an object; text that is not a
            // JSON object throws, so false is returned and nothing is queued.
            send("cmd_get_param", url, "get", TextUtils.isEmpty(dataJson) ? "" : new JSONObject(dataJson));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String urlConvert(String attr) {
        // Only the image url is mapped. Because requests and replies use the v2 form,
        // getChildInfoJson and parseIml compare against urlConvert of the old url, not the
        // literal.
        if (TextUtils.equals(attr, "/api/image/image-param")) {
            return "/api/channel/image-param-v2";
        }
        return attr;
    }

    public boolean settingParamsNeedChannel() {
        // With false, setAttr posts the cached object without a channel key; an override returning
        // true makes it add the current channel to the posted data.
        return false;
    }

    /**
     * Posts the cached object of a url whole.
     */
    protected void setAttr(String url) {
        // Null when the url has no cache or its reply has not been parsed yet, in which case
        // nothing is sent.
        final IJsonParam param = getChildInfoJson(url);
        if (param == null) {
            return;
        }
        try {
            final JSONObject data = param.toJson();
            if (settingParamsNeedChannel()) {
                data.put("channel", getChannel());
            }
            // The whole object goes out with action set, so every field in the cache is written,
            // not only the ones that were changed.
            setAttr(url, "set", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setAttr(String url, String action, JSONObject data) {
        send("cmd_set_param", url, action, data);
    }

    /**
     * send returns as soon as the work is queued; the device's answer is handled separately when
     * parse is called with it. Each request carries the device id, user name and password, and the
     * channel under both channel_id and channel.
     */
    private void send(String cmd, String url, String action, Object data) {
        final JSONObject request = new JSONObject();
        try {
            request.put("cmd", cmd);
            request.put("device_id", currentDevId);
            request.put("dev_username", userName);
            request.put("dev_passwd", userPwd);
            request.put("channel_id", getChannel());
            request.put("channel", getChannel());
            final JSONObject httpSDKParam = new JSONObject();
            httpSDKParam.put("url", url);
            httpSDKParam.put("action", action);
            httpSDKParam.put("data", data);
            request.put("httpSDKParam", httpSDKParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Through DeviceSDKWork, so each reply is also kept in DeviceConfig for the pages that read it there.
        WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                .setInputData(new Data.Builder().putString("device_id_key", currentDevId).putString("req_key", request.toString()).build()).build());
    }

    protected IJsonParam getChildInfoJson(String attr) {
        // The capability url and storage-info have no entry, so setAttr sends nothing for them,
        // although parse also fills the plan cache from storage-info replies.
        if (TextUtils.equals(attr, urlConvert("/api/image/image-param"))) {
            return deviceLocalImageInfo;
        } else if (TextUtils.equals(attr, "/api/storage/regular-record-property")) {
            return deviceLocalStorageInfo;
        }
        return null;
    }

    @Override
    public void parse(String content) {
        // Null or empty content is ignored, leaving caches and flags unchanged.
        if (!TextUtils.isEmpty(content)) {
            parseIml(content);
        }
    }

    public void parseIml(String reply) {
        try {
            final JSONObject jsonObject = new JSONObject(reply);
            final JSONObject httpSDKParam = jsonObject.optJSONObject("httpSDKParam");
            // A reply with no "code" key counts as success, since optInt gives 0 when the key is
            // missing. Any other code drops the reply, so a pending commit stays marked as
            // awaited.
            if (httpSDKParam == null || httpSDKParam.optInt("code") != 0) {
                return;
            }
            final String url = httpSDKParam.optString("url");
            // May be null, which the storage and capability parsers turn into a null cache.
            final JSONObject data = httpSDKParam.optJSONObject("data");
            if (TextUtils.equals(url, "/api/channel/channel-capability")) {
                deviceLocalCapability = NVRDeviceLocalCapability.parse(data);
            } else if (TextUtils.equals(url, "/api/storage/storage-info")
                    || TextUtils.equals(url, "/api/storage/regular-record-property")) {
                // Both storage urls feed the same cache, so the reply that comes last decides the
                // plan that setAttr would post for regular-record-property.
                deviceLocalStorageInfo = DeviceLocalStorageInfo.parse(data);
            } else if (TextUtils.equals(url, urlConvert("/api/image/image-param"))) {
                // Any successful image reply ends the wait, including the answer to a plain
                // refresh.
                isWaitImageValue = false;
                deviceLocalImageInfo = DeviceLocalImageConfigInfo.nvrChannelParse(data);
                // After setting was given "get_default", the next successful image reply,
                // whichever request it answers, is stored and then posted back with set. The flag
                // is cleared before setAttr, so the reply to that set is only parsed and does not
                // trigger a second post.
                if (isShouldResetImageValue) {
                    isShouldResetImageValue = false;
                    setAttr(url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int isEnable(int type) {
        // Only these two codes answer 6, which is shown and settable (0x2 | 0x4); every other menu
        // code is reported as not supported.
        if (type == 1073741840 || type == -2147483547) {
            return 6;
        }
        return 1;
    }

    @Override
    public int isSubMenuEnable(int type) {
        final DeviceLocalImageConfigInfo info = deviceLocalImageInfo;
        // While no image reply has been stored, every code answers 1, so the image items stay
        // unsupported until the first image reply is parsed.
        if (info == null) {
            return 1;
        }
        switch (type) {
            case -2147483620:
                // 14 adds the 0x8 "awaiting reply" flag to shown and settable (6) from the time of
                // a commit until the next successful image reply.
                return isWaitImageValue ? 14 : 6;
            case -2147483622:
                return 6;
            case -2147483608:
            case -2147483607:
            case -2147483606:
                // The mode, dawn time and dark time items all depend on one thing: they are
                // offered only when the device sent a day/night mode list.
                return info.getDayNightModeList() != null ? 6 : 1;
            case -2147483605:
                return info.getSensitivityList() != null ? 6 : 1;
            case -2147483604:
                return info.getFilterTimeList() != null ? 6 : 1;
            case -2147483603:
                return info.isEnablePreventOverExposure() != null ? 6 : 1;
            case -2147483602:
                return info.getLedModeList() != null ? 6 : 1;
            case -2147483601:
                return info.getDelayTimeList() != null ? 6 : 1;
            case -2147483600:
                return info.getLightBrightnessModeList() != null ? 6 : 1;
            case -2147483599:
                // Light brightness has no list; it is offered only when the cached value is 0 or
                // more, and a negative value answers 1.
                return info.getLightBrightness() >= 0 ? 6 : 1;
            case -2147483614:
            case -2147483613:
            case -2147483612:
            case -2147483611:
                // The four picture adjustments share a single switch of the cache.
                return info.isImageAdjustment() ? 6 : 1;
        }
        return 1;
    }

    @Override
    public void setting(int type, String value) {
        final DeviceLocalImageConfigInfo info = deviceLocalImageInfo;
        // Without an image cache, every code is ignored, commits included, so nothing is sent
        // before the first image reply.
        if (info == null) {
            return;
        }
        final String imageUrl = urlConvert("/api/image/image-param");
        try {
            switch (type) {
                // The commit item then answers 14 from isSubMenuEnable until an image reply is
                // parsed.
                case -2147483620:
                    isWaitImageValue = true;
                    setAttr(imageUrl);
                    return;
                case -2147483622:
                    // Only the exact value "get_default" asks for defaults; any other value posts
                    // the current cache as it is.
                    if (TextUtils.equals(value, "get_default")) {
                        isShouldResetImageValue = true;
                        // The cache is not changed here; the defaults replace it only when their
                        // reply is parsed, which then posts them because of the flag set above.
                        send("cmd_get_param", imageUrl, "get_default", new JSONObject().put("channel", getChannel()));
                    } else {
                        setAttr(imageUrl);
                    }
                    return;
                // This and the following value codes only change the cache, and nothing reaches
                // the device until a commit code posts it. A value that is not a decimal int, such
                // as "abc" or null, makes Integer.parseInt throw; the catch below logs it and
                // leaves the cache unchanged.
                case -2147483608:
                    info.setDayNightMode(Integer.parseInt(value));
                    return;
                case -2147483607:
                    info.setDawnTime(Integer.parseInt(value));
                    return;
                case -2147483606:
                    info.setDarkTime(Integer.parseInt(value));
                    return;
                case -2147483605:
                    info.setSensitivity(Integer.parseInt(value));
                    return;
                case -2147483604:
                    info.setFilterTime(Integer.parseInt(value));
                    return;
                case -2147483603:
                    // Only the exact string "1" turns this on; "true", null and any other string
                    // turn it off.
                    info.setEnablePreventOverExposure(TextUtils.equals("1", value));
                    return;
                case -2147483602:
                    info.setLedMode(Integer.parseInt(value));
                    return;
                case -2147483601:
                    info.setDelayTime(Integer.parseInt(value));
                    return;
                case -2147483600:
                    info.setLightBrightnessMode(Integer.parseInt(value));
                    return;
                case -2147483599:
                    info.setLightBrightness(Integer.parseInt(value));
                    return;
                case -2147483614:
                    info.setBrightness(Integer.parseInt(value));
                    return;
                case -2147483613:
                    info.setContrast(Integer.parseInt(value));
                    return;
                case -2147483612:
                    info.setSaturation(Integer.parseInt(value));
                    return;
                case -2147483611:
                    info.setSharpness(Integer.parseInt(value));
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String queryAttr(int type, String param) {
        // No menu item has a value here: every code and param gives the empty string.
        return "";
    }

    @Override
    public String querySubAttr(int type, String param) {
        final DeviceLocalImageConfigInfo info = deviceLocalImageInfo;
        if (info == null) {
            return "";
        }
        // The screen gets back a JSON string: lists as {current, array} through valueArray, ranged
        // values as {min, max, current} through valueLimit, dawn and dark time as plain numbers,
        // and the over-exposure switch as "1" or "0". param is not read.
        switch (type) {
            case -2147483608:
                // For example, a mode list [0, 1, 2] with current mode 1 gives
                // {"current":1,"array":[0,1,2]}. When the device sent no list the result is "",
                // which matches isSubMenuEnable answering 1.
                return valueArray(info.getDayNightModeList(), info.getDayNightMode());
            case -2147483607:
                return String.valueOf(info.getDawnTime());
            case -2147483606:
                return String.valueOf(info.getDarkTime());
            case -2147483605:
                return valueArray(info.getSensitivityList(), info.getSensitivity());
            case -2147483604:
                return valueArray(info.getFilterTimeList(), info.getFilterTime());
            case -2147483603:
                // A null switch reads as "0", the same as false.
                return Boolean.TRUE.equals(info.isEnablePreventOverExposure()) ? "1" : "0";
            case -2147483602:
                return valueArray(info.getLedModeList(), info.getLedMode());
            case -2147483601:
                return valueArray(info.getDelayTimeList(), info.getDelayTime());
            case -2147483600:
                return valueArray(info.getLightBrightnessModeList(), info.getLightBrightnessMode());
            case -2147483599:
                // For example, min 0, max 100 and value 40 give {"min":0,"max":100,"current":40}.
                // The value is not clamped to the range.
                return valueLimit(info.getLightBrightnessMin(), info.getLightBrightnessMax(), info.getLightBrightness());
            case -2147483614:
                return valueLimit(info.getBrightnessMin(), info.getBrightnessMax(), info.getBrightness());
            case -2147483613:
                return valueLimit(info.getContrastMin(), info.getContrastMax(), info.getContrast());
            case -2147483612:
                return valueLimit(info.getSaturationMin(), info.getSaturationMax(), info.getSaturation());
            case -2147483611:
                return valueLimit(info.getSharpnessMin(), info.getSharpnessMax(), info.getSharpness());
        }
        return "";
    }

    @Override
    public void clearCache() {
    }

    /**
     * {"current": current, "array": [...]}; "" when there is no list.
     */
    protected String valueArray(int[] list, int current) {
        if (list == null) {
            return "";
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            final JSONArray array = new JSONArray();
            for (int v : list) {
                array.put(v);
            }
            jsonObject.put("current", current);
            jsonObject.put("array", array);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }

    /**
     * {"min": min, "max": max, "current": current}.
     */
    protected String valueLimit(int min, int max, int current) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("min", min);
            jsonObject.put("max", max);
            jsonObject.put("current", current);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }

    /**
     * "HH:mm" to minutes of the day ("24:00" gives 1440); -1 when it cannot be read.
     */
    protected int parseTime(String time) {
        try {
            final String[] parts = time.split(":");
            // For example, "07:30" gives 7 * 60 + 30 = 450. A string without ":" such as "7", a
            // part that is not a number, or null throws inside the try and gives -1. The parts are
            // not range-checked, so "25:99" gives 1599.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
