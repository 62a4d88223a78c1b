/*
 * Adapts an NVR device to IDeviceConfig: it requests the device's parameters, keeps the latest
 * reply as a BVDeviceInfo, and answers menu state, attribute queries and setting actions from that
 * reply. refresh() sends a cmd_get_param request through Repository at most once every 15 seconds.
 * parse() receives the reply text, clears the throttle and replaces nativeInfo unless the text
 * hashes the same as the last parsed reply. isEnable, queryAttr and setting all depend on
 * nativeInfo, so until a reply is parsed they return defaults (1 or an empty string) and most
 * settings are dropped. Every command carries the device_id, dev_username and dev_passwd given to
 * the constructor.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.taltator.ibpct.model.Repository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVNVRConfigInfo implements IDeviceConfig {

    private String serialNumber;
    private String userName;
    private String password;
    private String ip;
    private int port;

    private boolean isSupportCloudService;

    /**
     * Hash of the last parsed reply, where 0 means none; refresh() resets it so the reply to a new
     * request is parsed even if it matches the previous one.
     */
    private int lastParseString = 0;
    /**
     * Time in milliseconds of the last request; parse() sets it to 0 so a refresh right after a
     * reply is not throttled.
     */
    private long lastRefreshTime = 0;
    private BVDeviceInfo nativeInfo;

    /**
     * 15 seconds, expressed in milliseconds to match System.currentTimeMillis.
     */
    private static final long REFRESH_TIME = 15 * 1000;

    public BVNVRConfigInfo(String serialNumber, String userName, String password, String ip, int port
            , boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        final long currentTime = System.currentTimeMillis();
        // Example: a last request at 100000 ms and a current time of 110000 ms give 10000 < 15000,
        // so nothing is sent; at 115000 ms the request goes out.
        if (currentTime - lastRefreshTime < REFRESH_TIME) {
            return;
        }
        lastParseString = 0;
        lastRefreshTime = currentTime;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObject.toString());
    }


    @Override
    public void parse(String content) {
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A reply whose text is identical to the last parsed one is skipped and the existing
        // nativeInfo is kept.
        final int hashCode = content.hashCode();
        if (hashCode == lastParseString) {
            return;
        }
        lastParseString = hashCode;
        // The whole record is replaced, not merged, so fields missing from this reply are not
        // carried over from the previous one.
        nativeInfo = BVDeviceInfo.parse(content);
    }

    @Override
    public int isEnable(int type) {
        if (nativeInfo == null) {
            return 1;
        }
        // Types not listed below keep the result 1.
        int result = 1;
        // 1073741835: push image switch, 1073741836: push image rate, 1073741841: device upgrade
        if (type == 1073741835) {
            result = pushImageEnable() ? 6 : 1;
        } else if (type == 1073741836) {
            // The rate item needs both the support flag and a non-empty list of push times; for
            // example, support without any listed times still gives 1.
            result = pushImageRateEnable() && nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0 ? 6 : 1;
        } else if (type == 1073741841) {
            // Once info exists, the upgrade item is 6 only when an update is flagged and the check
            // status is 1, and 2 otherwise.
            if (nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                result = 6;
            } else {
                result = 2;
            }
        } else if (type == 1073741839
                || type == 1073741837
                || type == 1073741840) {
            // factory reset, disk info, reboot
            result = 6;
        }
        return result;
    }

    @Override
    public int isSubMenuEnable(int type) {
        // Every sub-menu reports 1 regardless of type or device state.
        return 1;
    }

    @Override
    public void setting(int type, String param) {
        // The upgrade command is sent before the nativeInfo check, so it goes out even before any
        // reply has been parsed.
        if (type == 1073741841) {
            upgrade();
        }

        if (nativeInfo == null) {
            return;
        }
        // All remaining actions require a parsed reply.
        if (type == 1073741839) {
            resetDevice();
        } else if (type == 1073741840) {
            rebootDevice();
        } else if (type == 1073741836) {
            setPushImageRate(param);
        } else if (type == -2147483552) {
            // param is a JSON array of disk ports to format
            try {
                // Example: "[1,3]" sends two format commands, with DiskPort 1 and then 3. An entry
                // that is not numeric is sent as port 0 by optInt, and text that is not an array
                // sends nothing.
                final JSONArray jsonArray = new JSONArray(param);
                for (int i = 0; i < jsonArray.length(); i++) {
                    cardFormat(jsonArray.optInt(i));
                }
            } catch (Exception e) {

            }
        } else if (type == 1073741835) {
            // Only the exact string "1" turns push images on; any other value, including null,
            // sends false.
            setPushImageStatus(TextUtils.equals("1", param));
        }
    }

    @Override
    public String querySubAttr(int type, String content) {
        return "";
    }

    @Override
    public String queryAttr(int type, String content) {
        try {
            // Any exception from the lookup turns into an empty string, so callers never see a
            // throw from this method.
            return queryAttrIml(type, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String queryAttrIml(int type, String content) {
        if (nativeInfo == null) {
            return "";
        }
        if (type == 1073741835) {
            // Reports "0" both when the switch is off and when the device does not support it.
            if (pushImageEnable()) {
                return nativeInfo.isPushImage() ? "1" : "0";
            }
            return "0";
        } else if (type == 1073741841) {
            if (nativeInfo.isHasDeviceUpdate()) {
                // With empty content, the caller gets the version string, taken from firmVer or
                // else from currentVersion; with non-empty content and an update available, the
                // caller gets the check status as text.
                if (TextUtils.isEmpty(content)) {
                    String firmVer = nativeInfo.getFirmVer();
                    if (TextUtils.isEmpty(firmVer)) {
                        firmVer = nativeInfo.getCurrentVersion();
                    }
                    return firmVer;
                }
                return String.valueOf(nativeInfo.getCheckStatus());
            } else {
                String firmVer = nativeInfo.getFirmVer();
                if (TextUtils.isEmpty(firmVer)) {
                    firmVer = nativeInfo.getCurrentVersion();
                }
                return firmVer;
            }
        } else if (type == 1073741836) {
            // Empty content asks for the current rate value, and non-empty content asks for the
            // list of choices as a JSON array. When rates are unsupported, the second case falls
            // through to "".
            if (TextUtils.isEmpty(content)) {
                return String.valueOf(pushImageTateValue());
            } else if (pushImageRateEnable() && nativeInfo.getPushTimes() != null) {
                final JSONArray jsonArray = new JSONArray();
                for (Integer v : nativeInfo.getPushTimes()) {
                    jsonArray.put(v);
                }
                return jsonArray.toString();
            }
        } else if (type == 1073741837 && nativeInfo.getDiskinfo() != null) {
            // Content "1" returns summed capacities; for example, disks with 10 and 20 available
            // give tfCardAvlCap 30. Any other content returns one object per disk. Null entries
            // are skipped in both cases.
            final boolean queryTotal = TextUtils.equals("1", content);
            try {
                if (queryTotal) {
                    double avl = 0;
                    double total = 0;
                    for (Diskinfo diskInfo : nativeInfo.getDiskinfo()) {
                        if (diskInfo != null) {
                            avl += diskInfo.getDiskAvlCap();
                            total += diskInfo.getDiskTotalCap();
                        }
                    }
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tfCardAvlCap", avl);
                    jsonObject.put("tfCardTotalCap", total);
                    return jsonObject.toString();
                } else {
                    final JSONArray jsonArray = new JSONArray();
                    for (Diskinfo diskInfo : nativeInfo.getDiskinfo()) {
                        if (diskInfo != null) {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", diskInfo.getDiskPort());
                            jsonObject.put("stat", diskInfo.getDiskStat());
                            jsonObject.put("avl", diskInfo.getDiskAvlCap());
                            jsonObject.put("total", diskInfo.getDiskTotalCap());
                            jsonArray.put(jsonObject);
                        }
                    }
                    return jsonArray.toString();
                }
            } catch (Exception e) {

            }
        }
        return "";
    }

    /**
     * Formats one disk; channel and channel_id are always 0, because the command targets the
     * recorder itself.
     */
    private void cardFormat(int diskPort) {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", userName);
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("channel", 0);
            jsonObj.put("DiskPort", diskPort);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    /**
     * Unlike reset, reboot and format, this command sets no cmd_type.
     */
    private void upgrade() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", userName);
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("channel", 0);
            jsonObj.put("device_update", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    private void rebootDevice() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", userName);
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("channel", 0);
            jsonObj.put("restart", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    private void resetDevice() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", userName);
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("channel", 0);
            jsonObj.put("factory_reset", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    private void setPushImageRate(String content) {
        // The same conditions as the enable check in isEnable apply, so a rate is sent only when
        // choices exist.
        if (!pushImageRateEnable() || nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
            return;
        }
        // A non-numeric param throws NumberFormatException here, and setting passes it on to its
        // caller.
        final int value = Integer.parseInt(content);
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", userName);
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("channel", 0);
            jsonObj.put("push_time_subscript", value);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    private int pushImageTateValue() {
        if (pushImageRateEnable()) {
            if (nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
                // Example: a current time of -1 with choices [5,10] returns 5. Without any
                // choices, the current value is returned as is, even if negative. When rates are
                // unsupported, the result is 0.
                if (nativeInfo.getCurrentPushTime() >= 0) {
                    return nativeInfo.getCurrentPushTime();
                }
                return nativeInfo.getPushTimes().get(0);
            }
            return nativeInfo.getCurrentPushTime();
        }
        return 0;
    }

    private boolean pushImageRateEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }

    private void setPushImageStatus(boolean enable) {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("channel_id", 0);
            jsonObj.put("channel", 0);
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("device_id", serialNumber);
            jsonObj.put("dev_username", userName);
            jsonObj.put("dev_passwd", password);
            jsonObj.put("push_image", enable);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, jsonObj.toString());
    }

    private boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    private boolean motionSwitchStatus() {
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }

    @Override
    public boolean refresh(String channelSerialNumber) {
        return false;
    }

    @Override
    public void clearCache() {

    }
}
