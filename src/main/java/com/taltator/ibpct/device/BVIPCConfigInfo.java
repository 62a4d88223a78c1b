/*
 * Exposes one camera's parameters through a generic interface keyed by integer option codes,
 * talking to the device only through JSON commands passed to Repository.sendData2Device. refresh
 * asks the device for its parameters, at most once per 15 seconds. parse turns the reply text into
 * the nativeInfo snapshot. The isEnable, isSubMenuEnable, queryAttr and querySubAttr methods read
 * that snapshot, and setting sends change commands. Until a reply has been parsed, nearly every
 * query returns 1 or an empty string and most settings are ignored. Pending stream, resolution,
 * rate and encode choices are kept locally and take precedence over the snapshot until
 * saveVideoSetting or clearCache resets them.
 */
package com.taltator.ibpct.device;

import android.content.Context;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.tools.KLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVIPCConfigInfo implements IDeviceConfig {
    /**
     * Minimum gap between parameter requests: 1000 * 15 = 15000 ms.
     */
    private static final long REFRESH_TIME = 1000 * 15L;
    private String serialNumber;
    private String ip;
    private int port;
    private String userName;
    private String password;
    /**
     * Parsed device state; stays null until the first non-empty reply reaches parse, and most
     * query paths check it first.
     */
    private BVDeviceInfo nativeInfo;
    /**
     * Holds the String.hashCode of the last payload parsed; 0 means nothing has been parsed since
     * the last request.
     */
    private int lastParseString = 0;
    /**
     * Time of the last request sent, in epoch milliseconds; 0 lets the next refresh go through at
     * once.
     */
    private long lastRefreshTime = 0;
    /**
     * Index into nativeInfo.getStream() for the stream that resolution and rate operations act on;
     * it defaults to 0, not -1, so the first stream is chosen until the user picks another.
     */
    private int currentStreamTypePosition = 0;
    /**
     * This field and the next three hold pending user choices; -1 means no choice, so queries fall
     * back to the value reported by the device.
     */
    private int currentResolutionPosition = -1;
    private int currentRate = -1;
    private int currentCodeType = -1;
    /**
     * Pending switch from option -2147483636: 1 is on, 0 is off, -1 means no choice, so the
     * device's isopen value is used.
     */
    private int currentCodeTypePlusOpenStatus = -1;
    private boolean isSupportCloudService;

    public BVIPCConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long time = System.currentTimeMillis();
        // Throttle. With a request sent at t = 0, a call at t = 10000 returns here; a call at t =
        // 15000 or later sends a new request.
        if (time - lastRefreshTime < REFRESH_TIME) {
            return;
        }
        // Clearing the hash means the next reply is parsed even if its text matches the previous
        // one.
        lastParseString = 0;
        lastRefreshTime = time;
        JSONObject json = new JSONObject();
        try {
            // Plain request shape: command plus device credentials, with no channel fields, unlike
            // the channel_info commands further down.
            json.put("cmd", "cmd_get_param");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, json.toString());
    }

    @Override
    public void parse(String jsonStr) {
        // Any reply, even an empty one, clears the throttle so the next refresh is sent at once.
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        // Identical reply text yields the same hash, so a repeated payload is skipped rather than
        // parsed again.
        int hashCode = jsonStr.hashCode();
        if (hashCode == lastParseString) {
            return;
        }
        lastParseString = hashCode;
        // The first reply builds the snapshot; later replies update the same object, so code
        // holding nativeInfo keeps seeing current data.
        if (nativeInfo == null) {
            nativeInfo = BVDeviceInfo.parse(jsonStr);
        } else {
            BVDeviceInfo.refreshData(nativeInfo, jsonStr);
        }
    }

    @Override
    public int isEnable(int option) {
        if (nativeInfo == null) {
            return 1;
        }
        if (option == 1073741825) {
            return 6;
        }
        if (option == 1073741835) {
            // The result depends only on whether the device reports push-image switch support;
            // whether pushing is turned on is read in queryAttr.
            return pushImageEnable() ? 6 : 1;
        }
        if (option == 1073741836) {
            return 1;
        }
        if (option == 1073741838) {
            return isSupportCloudService ? 6 : 1;
        }
        if (option == 1073741841) {
            // This option returns 6 only when the device reports an available update and a check
            // status of 1; otherwise it returns 2, never 1.
            if (nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                return 6;
            }
            return 2;
        }
        if (option == 1073741828) {
            return 14;
        }
        if (option == 1073741839 || option == 1073741840 || option == 1073741837 || option == 1073741831) {
            return 6;
        }
        return 1;
    }

    @Override
    public int isSubMenuEnable(int subOption) {
        int flag;
        try {
            flag = isSubMenuEnableIml(subOption);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return flag | 0x10;
    }

    /**
     * Reports a status for each sub-option from the snapshot and the pending stream and code-type
     * selections. Lookups that fail, such as an index outside a list, throw, and the wrapper above
     * catches them.
     */
    private int isSubMenuEnableIml(int subOption) {
        if (nativeInfo == null) {
            return 1;
        }
        if (subOption == -2147483582) {
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getAreaAlarm() != null) {
                return 6;
            } else {
                return 1;
            }
        }
        if (subOption == -2147483580) {
            // The option is offered only when motion detection is supported and at least one
            // schedule entry exists.
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                return 6;
            } else {
                return 1;
            }
        }
        if (subOption == -2147483584) {
            return nativeInfo.isSupportMotDetOn() ? 6 : 1;
        }
        if (subOption == -2147483637) {
            if (nativeInfo.getEnable() == null) {
                return 1;
            } else {
                return 14;
            }
        }
        if (subOption == -2147483636) {
            if (nativeInfo.getEnable() == null || nativeInfo.getEnable().getExist_code_type() == null) {
                return 1;
            }
            if (!nativeInfo.getEnable().isIssupport()) {
                return 1;
            }
            // A pending encode choice is used ahead of the device's current one, so the switch
            // shown matches the encode type the user just picked.
            int codeType = currentCodeType == -1 ? nativeInfo.getEnable().getNow_code_type() : currentCodeType;
            String codeTypeName = nativeInfo.getEnable().getExist_code_type().get(codeType);
            // Not offered while the encode type is MJPEG
            if (TextUtils.equals(codeTypeName.toLowerCase(Locale.US), "MJPEG".toLowerCase(Locale.US))) {
                return 1;
            }
            return 14;
        }
        if (subOption == -2147483638) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            } else {
                return 6;
            }
        }
        if (subOption == -2147483635) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            }
            // Guards against a stale stream index after a reply with fewer streams has replaced
            // the list.
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return 1;
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getResolution() == null || deviceStream.getResolution().size() <= 0) {
                return 1;
            }
            return 6;
        }
        if (subOption == -2147483634) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return 1;
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return 1;
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getFrame_rate() == null) {
                return 1;
            }
            return 14;
        }
        if (subOption == -2147483552) {
            return 6;
        }
        return 1;
    }

    @Override
    public void setting(int option, String value) {
        try {
            settingIml(option, value);
        } catch (Exception e) {
            e.printStackTrace();
            refresh();
        }
    }

    /**
     * Sends at once the setting commands that take effect at once. Choices of stream, resolution,
     * rate and encode type are also kept in the pending fields that queries report.
     */
    private void settingIml(int option, String value) {
        KLog.d("debug BVIPCConfigInfo setting configOption = %d , params = %s", option, value);
        // The upgrade command goes out before the snapshot check, so it is sent even before any
        // reply has been parsed.
        if (option == 1073741841) {
            upgrade();
        }
        if (nativeInfo == null) {
            return;
        }
        if (option == 1073741828) {
            saveVideoSetting();
        } else if (option == 1073741839) {
            resetDevice();
        } else if (option == 1073741840) {
            rebootDevice();
        } else if (option == 1073741835) {
            // Flag options treat exactly "1" as on; any other string, including null, means off.
            setPushImageStatus(TextUtils.equals("1", value));
        } else if (option == -2147483584) {
            setMotionStatus(TextUtils.equals("1", value));
        } else if (option == -2147483638) {
            // Picking a stream only changes local state; it sends nothing. Text that is not a
            // number, or an index outside the stream list, leaves everything unchanged. A valid
            // pick drops the pending resolution and rate, because those indexes belonged to the
            // previous stream.
            try {
                int position = Integer.parseInt(value);
                if (nativeInfo.getStream() != null) {
                    if (position >= 0 && position < nativeInfo.getStream().size()) {
                        currentStreamTypePosition = position;
                    } else {
                        return;
                    }
                } else {
                    currentStreamTypePosition = 0;
                }
                currentResolutionPosition = -1;
                currentRate = -1;
            } catch (Exception e) {
                return;
            }
        } else if (option == -2147483637) {
            try {
                int position = Integer.parseInt(value);
                // If the device lists no encode types, the index is not checked or stored, but the
                // command below is still sent with whatever currentCodeType already holds.
                if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null) {
                    if (position >= 0 && position < nativeInfo.getEnable().getExist_code_type().size()) {
                        currentCodeType = position;
                    } else {
                        return;
                    }
                }
                // A new encode type drops the pending switch choice, so the query for -2147483636
                // falls back to the device's value.
                currentCodeTypePlusOpenStatus = -1;
                setVideoEncodeType(currentCodeType);
            } catch (Exception e) {
                return;
            }
        } else if (option == -2147483636) {
            if (nativeInfo.getEnable() != null) {
                currentCodeTypePlusOpenStatus = TextUtils.equals("1", value) ? 1 : 0;
                setCodeTypePlusOpenStatus(currentCodeTypePlusOpenStatus == 1);
            }
        } else if (option == -2147483635) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return;
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return;
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null) {
                return;
            }
            try {
                int position = Integer.parseInt(value);
                // Example: a stream with 3 resolutions accepts "0" to "2"; "3" is ignored. A valid
                // index is stored and sent to the device straight away.
                if (position >= 0 && position < deviceStream.getResolution().size()) {
                    currentResolutionPosition = position;
                } else {
                    return;
                }
                setResolution(currentResolutionPosition);
            } catch (Exception e) {

            }
        } else if (option == -2147483634) {
            if (nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return;
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return;
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getFrame_rate() == null) {
                return;
            }
            try {
                int rate = Integer.parseInt(value);
                // The upper bound is inclusive. With a total rate of 25, "25" is accepted and "26"
                // is ignored.
                if (rate >= 0 && rate <= deviceStream.getFrame_rate().getTotle_rate()) {
                    currentRate = rate;
                } else {
                    return;
                }
                setRate(currentRate);
            } catch (Exception e) {
                return;
            }
        } else if (option == -2147483582) {
            setMotionDetectionArea(value);
        } else if (option == -2147483580) {
            setDetectionTime(value, false);
        } else if (option == -2147483552) {
            tfCardFormat();
        }
    }

    @Override
    public String queryAttr(int option, String value) {
        try {
            return queryAttrIml(option, value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String queryAttrIml(int option, String value) {
        if (nativeInfo == null) {
            return "";
        }
        if (option == 1073741841) {
            // An empty value asks for the firmware version, falling back to getCurrentVersion when
            // no firmware version was reported; any other value asks for the update check status
            // as text.
            if (TextUtils.isEmpty(value)) {
                String version = nativeInfo.getFirmVer();
                return TextUtils.isEmpty(version) ? nativeInfo.getCurrentVersion() : version;
            }
            return String.valueOf(nativeInfo.getCheckStatus());
        }
        if (option == 1073741835) {
            // Reports "1" only when the device supports the switch and pushing is currently on.
            return pushImageEnable() && nativeInfo.isPushImage() ? "1" : "0";
        }
        if (option == 1073741837) {
            if (nativeInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Status 0, 1 and 2 map to these resource names in order; any other status is
                    // shown with the card_excpetion text.
                    String[] cards = new String[]{"card_using", "card_excpetion", "card_none"};
                    int status = nativeInfo.getTfCardStat();
                    jsonObject.put("tfCardStat", status >= 0 && status < cards.length
                            ? getStringRes(cards[status]) : getStringRes("card_excpetion"));
                    // The flag is false only for status 2, the card_none entry.
                    jsonObject.put("tfCardStatEnable", status != 2);
                    jsonObject.put("tfCardAvlCap", nativeInfo.getTfCardAvlCap());
                    jsonObject.put("tfCardTotalCap", nativeInfo.getTfCardTotalCap());
                    return jsonObject.toString();
                } catch (Exception e) {

                }
            }
        }
        return "";
    }

    @Override
    public String querySubAttr(int subOption, String value) {
        try {
            return querySubAttrIml(subOption, value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String querySubAttrIml(int subOption, String value) {
        if (nativeInfo == null) {
            return "";
        }
        if (subOption == -2147483581) {
            // Produces JSON in the form {"min":0,"max":10,"current":N}, where N is 0 unless the
            // device supports push times.
            return valueLimit(0, 10, pushImageRateValue());
        } else if (subOption == -2147483582) {
            if (TextUtils.equals("0", value)) {
                JSONObject json = new JSONObject();
                try {
                    // A value of "0" asks for the fixed size of the detection grid, 18 rows by 22
                    // columns. Any other value returns the device's area strings as a JSON array.
                    json.put("row", 18);
                    json.put("column", 22);
                } catch (JSONException e) {
                }
                return json.toString();
            } else {
                if (nativeInfo != null && nativeInfo.getAreaAlarm() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String item : nativeInfo.getAreaAlarm()) {
                        jsonArray.put(item);
                    }
                    return jsonArray.toString();
                }
            }
        } else if (subOption == -2147483584) {
            return motionSwitchStatus() ? "1" : "0";
        } else if (subOption == -2147483638) {
            if (TextUtils.equals("0", value)) {
                if (nativeInfo != null) {
                    if (nativeInfo.getStream() != null) {
                        // This read also clamps the stored index back to 0 when it no longer fits
                        // the stream list, so later operations act on stream 0.
                        if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                            currentStreamTypePosition = 0;
                        }
                    } else {
                        currentStreamTypePosition = 0;
                    }
                    return String.valueOf(currentStreamTypePosition);
                }
                return "0";
            }
            if (TextUtils.equals("1", value)) {
                if (nativeInfo != null && nativeInfo.getStream() != null) {
                    // Builds a bitmask with one bit for each of the first three streams. With 2
                    // streams, 1 | 2 gives "3"; any streams beyond the third add no bits, so the
                    // largest result is "7".
                    int[] streams = new int[]{1, 2, 4};
                    int result = 0;
                    for (int i = 0; i < nativeInfo.getStream().size(); i++) {
                        if (i < streams.length) {
                            result = result | streams[i];
                        }
                    }
                    return String.valueOf(result);
                }
            }
        } else if (subOption == -2147483637) {
            if (nativeInfo == null || nativeInfo.getEnable() == null) {
                return "";
            }
            if (TextUtils.equals("0", value)) {
                // Reports the pending encode index if one was picked, otherwise the device's
                // current index; the list of choices comes from the "1" branch.
                if (currentCodeType != -1) {
                    return String.valueOf(currentCodeType);
                }
                return String.valueOf(nativeInfo.getEnable().getNow_code_type());
            } else if (TextUtils.equals("1", value)) {
                JSONArray jsonArray = new JSONArray();
                if (nativeInfo.getEnable().getExist_code_type() != null) {
                    for (String str : nativeInfo.getEnable().getExist_code_type()) {
                        jsonArray.put(str);
                    }
                }
                return jsonArray.toString();
            }
        } else if (subOption == -2147483636) {
            if (nativeInfo == null || nativeInfo.getEnable() == null) {
                return "";
            }
            // Reports the pending switch choice ahead of the device's isopen value.
            if (currentCodeTypePlusOpenStatus != -1) {
                return currentCodeTypePlusOpenStatus == 1 ? "1" : "0";
            }
            return nativeInfo.getEnable().isIsopen() ? "1" : "0";
        } else if (subOption == -2147483635) {
            if (nativeInfo == null || nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return "";
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return "";
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getResolution() == null) {
                return "";
            }
            if (TextUtils.equals("0", value)) {
                // Reports the pending resolution index for the selected stream, otherwise the
                // stream's current index. A value of "1" returns the resolution names as a JSON
                // array.
                if (currentResolutionPosition != -1) {
                    return String.valueOf(currentResolutionPosition);
                }
                return String.valueOf(deviceStream.getNow_resolution());
            } else if (TextUtils.equals("1", value)) {
                JSONArray jsonArray = new JSONArray();
                for (String resolution : deviceStream.getResolution()) {
                    jsonArray.put(resolution);
                }
                return jsonArray.toString();
            }
        } else if (subOption == -2147483634) {
            if (nativeInfo == null || nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0) {
                return "";
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                return "";
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getFrame_rate() == null) {
                return "";
            }
            if (TextUtils.equals("0", value)) {
                // A value of "0" gives the pending rate or the device's current rate. A value of
                // "1" gives the maximum that setting will accept.
                if (currentRate != -1) {
                    return String.valueOf(currentRate);
                }
                return String.valueOf(deviceStream.getFrame_rate().getNow_rate());
            } else if (TextUtils.equals("1", value)) {
                return String.valueOf(deviceStream.getFrame_rate().getTotle_rate());
            }
        } else if (subOption == -2147483580) {
            if (nativeInfo == null) {
                return "";
            }
            if (nativeInfo.isSupportMotDetOn()) {
                // Builds one nested array per schedule entry, made of [start, end] pairs, for
                // example [[["08:00","18:00"]]]. Entries with no times are skipped, so the outer
                // array can be shorter than the device's list.
                if (nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (Motdata motdata : nativeInfo.getMotdata()) {
                        if (motdata != null && motdata.getTime() != null) {
                            JSONArray distArr = new JSONArray();
                            for (Motdata.AlarmTime alarm : motdata.getTime()) {
                                JSONArray array = new JSONArray();
                                array.put(alarm.getMotst());
                                array.put(alarm.getMotet());
                                distArr.put(array);
                            }
                            jsonArray.put(distArr);
                        }
                    }
                    return jsonArray.toString();
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Looks up a string resource id by name in the application's package; the result is 0 when no
     * resource has that name. The caller places the id in JSON, not the text itself.
     */
    private int getStringRes(String name) {
        Context context = Repository.getInstance().getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Produces JSON in the form {"current":cur,"array":[...items]}. A put that fails leaves the
     * object partly filled but still returns it.
     */
    protected JSONObject valueArrayJson(String[] items, String cur) {
        JSONObject json = new JSONObject();
        try {
            json.put("current", cur);
            JSONArray array = new JSONArray();
            for (String item : items) {
                array.put(item);
            }
            json.put("array", array);
        } catch (JSONException e) {
        }
        return json;
    }

    private void upgrade() {
        // Most change commands share this channel_info shape: credentials, cmd_set_param, and
        // channel_id and channel both 0, plus one setting key.
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("device_update", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }

    private void tfCardFormat() {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("tfCardFormat", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }

    /**
     * Expects value like {"week":n,"data":[["08:00","23:59"],...]} and sends one start and end
     * object per pair for that week day. If the data array is missing or any step throws, the
     * whole command is dropped without a message.
     */
    private void setDetectionTime(String value, boolean isSmart) {
        try {
            JSONObject json = new JSONObject(value);
            int week = json.optInt("week");
            JSONObject command = new JSONObject();
            command.put("device_id", serialNumber);
            command.put("dev_username", userName);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            JSONArray timeArr = json.optJSONArray("data");
            JSONArray array = new JSONArray();
            for (int i = 0; i < timeArr.length(); i++) {
                JSONArray time = timeArr.optJSONArray(i);
                JSONObject timeJson = new JSONObject();
                // isSmart selects the smartst and smartet key names instead of motst and motet;
                // setting always passes false.
                timeJson.put(isSmart ? "smartst" : "motst", time.optString(0));
                String endTime = time.optString(1);
                // An end of "23:59" is sent as "24:00", so a range set to the end of the day
                // covers the whole of the last minute.
                if (TextUtils.equals(endTime, "23:59")) {
                    endTime = "24:00";
                }
                timeJson.put(isSmart ? "smartet" : "motet", endTime);
                array.put(timeJson);
            }
            command.put("time", array);
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("week_day", week);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (Exception e) {
        }
    }

    private void setMotionDetectionArea(String alarm_area) {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            // The area must be a JSON array string; if it fails to parse, nothing is sent.
            command.put("alarm_area", new JSONArray(alarm_area));
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (Exception e) {
        }
    }

    private void setMotionStatus(boolean enable) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_set_param");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
            json.put("motDetOn", enable);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, json.toString());
    }

    private void setResolution(int resolution) {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            // Both resolution and rate commands carry the selected stream index, so the device
            // applies the index to the stream the user picked.
            command.put("stream", currentStreamTypePosition);
            command.put("now_resolution", resolution);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (JSONException e) {
        }
    }

    private void setRate(int rate) {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("stream", currentStreamTypePosition);
            command.put("now_rate", rate);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (JSONException e) {
        }
    }

    private void setCodeTypePlusOpenStatus(boolean isOpen) {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("stream", currentStreamTypePosition);
            // enable is always sent as true together with the switch value.
            command.put("enable", true);
            command.put("isopen", isOpen);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Sends all pending video choices as one command. A pending switch choice forces a send even
     * when no resolution or rate is pending. With nothing pending, it falls back to refresh, which
     * sends only if 15 seconds have passed since the last request.
     */
    private void saveVideoSetting() {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            boolean hasSend = false;
            if (currentResolutionPosition != -1) {
                // When resolution and rate are both pending, both keys go into the one command;
                // the second stream put just writes the same index again.
                command.put("stream", currentStreamTypePosition);
                command.put("now_resolution", currentResolutionPosition);
                hasSend = true;
            }
            if (currentRate != -1) {
                command.put("stream", currentStreamTypePosition);
                command.put("now_rate", currentRate);
                hasSend = true;
            }
            if (currentCodeTypePlusOpenStatus != -1) {
                command.put("enable", true);
                command.put("isopen", currentCodeTypePlusOpenStatus == 1);
                Repository.getInstance().sendData2Device(serialNumber, command.toString());
            } else if (!hasSend) {
                refresh();
            } else {
                Repository.getInstance().sendData2Device(serialNumber, command.toString());
            }
            // clearCache would reset the stream index to 0, so the index is saved and put back.
            // The user stays on the same stream after saving.
            int streamPosition = currentStreamTypePosition;
            clearCache();
            currentStreamTypePosition = streamPosition;
        } catch (JSONException e) {
        }
    }

    private void setVideoEncodeType(int encodeType) {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("now_code_type", encodeType);
            command.put("enable", true);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Finds the index of value within the device's push times. Example: with times [5, 10, 30],
     * "10" sends index 1, while "7" matches nothing and sends 3, the list size.
     */
    private void setPushImageRate(String value) {
        if (!pushImageRateEnable() || nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
            return;
        }
        int position = 0;
        for (Integer time : nativeInfo.getPushTimes()) {
            if (time != null && TextUtils.equals(value, String.valueOf(time))) {
                break;
            }
            position++;
        }
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("push_time_subscript", position);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }

    private void setPushImageStatus(boolean enable) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_set_param");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
            json.put("push_image", enable);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, json.toString());
    }

    private void rebootDevice() {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("restart", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }

    private void resetDevice() {
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", 0);
            command.put("dev_passwd", password);
            command.put("channel", 0);
            command.put("factory_reset", true);
        } catch (JSONException e) {
        }
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }

    private int pushImageRateValue() {
        // Reports 0 when push times are not supported or no reply has been parsed, so valueLimit
        // always gets a number.
        return pushImageRateEnable() ? nativeInfo.getCurrentPushTime() : 0;
    }

    private boolean pushImageRateEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }

    private boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    private boolean motionSwitchStatus() {
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }

    protected String valueLimit(int min, int max, int cur) {
        JSONObject json = new JSONObject();
        try {
            json.put("min", min);
            json.put("max", max);
            json.put("current", cur);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    @Override
    public void clearCache() {
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
    }

    @Override
    public boolean refresh(String url) {
        return false;
    }
}
