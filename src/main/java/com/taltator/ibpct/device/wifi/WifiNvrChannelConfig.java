/*
 * Gives one channel of a WiFi NVR its own configuration handling on top of ChannelNewConfigInfo.
 * It maps generic attribute paths onto per-channel endpoints, fetches them by posting the channel
 * number, and parses each successful response into a model field: OSD, sound, light, camera info,
 * detection, or one of four defense models. Setting calls change a loaded model and then call
 * setAttr with that model's path, and getChildInfoJson maps each path back to the model that holds
 * its data. Query calls turn the models into strings or JSON for the caller. Each override handles
 * its own attribute codes or paths and passes the rest to the base class. Models stay null until
 * parseIml has stored a response for their path, so most branches check for null first.
 */
package com.taltator.ibpct.device.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltator.ibpct.device.ChannelNewConfigInfo;
import com.taltator.ibpct.device.DeviceLocalImageConfigInfo;
import com.taltator.ibpct.device.DeviceLocalStorageInfo;
import com.taltator.ibpct.device.IJsonParam;
import com.taltator.ibpct.device.nvr.NVRDeviceLocalCapability;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.tools.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed per-channel models, which parseIml replaces wholesale each time a response for
 * their path arrives.
 */
public class WifiNvrChannelConfig extends ChannelNewConfigInfo {
    private WifiOsd wifiOsd;
    private WifiChannelInfo wifiChannelInfo;
    private WifiSound wifiSound;
    private WifiLight wifiLight;
    private WifiDetectionInfo wifiDetectionInfo;

    /**
     * The four defense models are indexed by a "type" value in setting and querySubAttr, always in
     * this order: 0 notification, 1 email, 2 buzzer, 3 ipcamera.
     */
    private WifiDefenseInfo wifiDefenseInfoMsgPush;
    private WifiDefenseInfo wifiDefenseInfoEmail;
    private WifiDefenseInfo wifiDefenseInfoBuzzer;
    private WifiDefenseInfo wifiDefenseInfoIpcCamera;
    /**
     * Set from the request's "type" only when the setting JSON carries a "setType" key; otherwise
     * it keeps its last value, starting at 0.
     */
    private int wifiDefenseType = 0;

    /**
     * Single-bit flags (1, 2, 4, 8, 16, 32) that querySubAttr ORs into masks. VALUE_2 to VALUE_5
     * match the literal bits 0x2 to 0x10 that setting decodes for detection types, so a queried
     * mask can be sent back unchanged.
     */
    private static final int VALUE_1 = 0x00000001;
    private static final int VALUE_2 = 0x00000002;
    private static final int VALUE_3 = 0x00000004;
    private static final int VALUE_4 = 0x00000008;
    private static final int VALUE_5 = 0x00000010;
    private static final int VALUE_6 = 0x00000020;

    /**
     * Passes every argument to the base constructor, then records ch as the current channel
     * position as well.
     */
    public WifiNvrChannelConfig(boolean isFromList, String currentDevId, int ch, String userName, String userPwd, String ip, int port, boolean isSupportCloudDevice) {
        super(isFromList, currentDevId, ch, userName, userPwd, ip, port, isSupportCloudDevice);
        setCurrentChannelPosition(ch);
    }

    /**
     * Returns true at once for the capability path once a capability is loaded, and false for
     * channel-edit, with no request made for either. After urlConvert, each listed channel or
     * surveillance path is refreshed with the body {"channel": n}; for example, channel 3 sends
     * {"channel":3}. Anything else, or a JSON failure, goes to the base class.
     */
    @Override
    public boolean refreshIml(String attr) {
        if (TextUtils.equals(attr, "/api/channel/channel-capability") && deviceLocalCapability != null) {
            return true;
        } else if (TextUtils.equals(attr, "/api/channel/channel-edit")) {
            return false;
        }

        // Conversion comes before matching so that an alias such as "/api/event/privacy-masking"
        // is refreshed as "/api/channel/privacy-mask".
        final String httpAttr = urlConvert(attr);
        if (TextUtils.equals(httpAttr, "/api/channel/privacy-mask")
                || TextUtils.equals(httpAttr, "/api/channel/osd")
                || TextUtils.equals(httpAttr, "/api/channel/camera-info")
                || TextUtils.equals(httpAttr, "/api/channel/channel-audio-info")
                || TextUtils.equals(httpAttr, "/api/channel/channel-light-info")
                || TextUtils.equals(httpAttr, "/api/channel/detection-channel-param")
                || TextUtils.equals(httpAttr, "/api/surveillance/notification")
                || TextUtils.equals(httpAttr, "/api/surveillance/email")
                || TextUtils.equals(httpAttr, "/api/surveillance/buzzer")
                || TextUtils.equals(httpAttr, "/api/surveillance/ipcamera")
                || TextUtils.equals(httpAttr, "/api/channel/priview-encode")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", getChannel());
                return refresh(httpAttr, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The base class gets the original attr, not httpAttr, so paths converted to image-param
        // or priview-channel-name are handled there in their original form.
        return super.refreshIml(attr);
    }

    /**
     * Redirects generic paths to this channel's endpoints. Motion and alarm-schedule both become
     * detection-channel-param, so both are served by wifiDetectionInfo; both image-param variants
     * become the channel image-param. Unknown paths go to the base class.
     */
    @Override
    public String urlConvert(final String attr) {
        if (TextUtils.equals(attr, "/api/event/privacy-masking")) {
            return "/api/channel/privacy-mask";
        } else if (TextUtils.equals(attr, "/api/channel/image-param-v2")
                || TextUtils.equals(attr, "/api/image/image-param")) {
            return "/api/channel/image-param";
        } else if (TextUtils.equals(attr, "/api/event/motion")
                || TextUtils.equals(attr, "/api/event/alarm-schedule")) {
            return "/api/channel/detection-channel-param";
        } else if (TextUtils.equals(attr, "/api/channel/channel-name")) {
            return "/api/channel/priview-channel-name";
        }
        return super.urlConvert(attr);
    }

    /**
     * Returns 6 or 1 for the codes handled here. 1073741827 gets 6 with no check. The sound and
     * light codes get 6 only when their model is loaded and reports alarm support, and 1
     * otherwise, including before the model has loaded. For -2147483547, the result is 1 only when
     * detection is loaded and the pet flag is null.
     */
    @Override
    public int isEnable(int attribute) {
        if (attribute == 1073741827) {
            return 6;
        } else if (attribute == -2147483523) {
            if (wifiSound != null) {
                KLog.d("debug SOUND_SETTING isSpeakerAlarmIsSupport = " + wifiSound.isSpeakerAlarmIsSupport());
                if (wifiSound.isSpeakerAlarmIsSupport()) {
                    return 6;
                }
            }
            return 1;
        } else if (attribute == -2147483522) {
            if (wifiLight != null && wifiLight.isLightAlarmIsSupport()) {
                return 6;
            }
            return 1;
        } else if (attribute == -2147483547) {
            // isPetEnable returns a Boolean object, so null means no pet value was parsed, which
            // is different from false.
            if (wifiDetectionInfo != null && wifiDetectionInfo.isPetEnable() == null) {
                return 1;
            }
        }
        return super.isEnable(attribute);
    }

    /**
     * Code -2147483538 gets 6 directly. For -2147483628 the result is 1 only when the capability
     * is an NVRDeviceLocalCapability whose horn-volume support is not 1; a null or other
     * capability type gives 6.
     */
    @Override
    public int isSubMenuEnable(int attribute) {
        if (attribute == -2147483538) {
            return 6;
        } else if (attribute == -2147483628) {
            if (deviceLocalCapability instanceof NVRDeviceLocalCapability) {
                KLog.d("debug wifi post string isSubMenuEnable AUDIO_STATUS ch = %d , v = %d", getChannel(), ((NVRDeviceLocalCapability) deviceLocalCapability).getSupportHornVolume());
                if (((NVRDeviceLocalCapability) deviceLocalCapability).getSupportHornVolume() != 1) {
                    return 1;
                }
            }
            return 6;
        }
        return super.isSubMenuEnable(attribute);
    }

    /**
     * Takes the JSON, or plain string, that the UI sends for an attribute code, changes the
     * matching model and posts it. Branches that end in return skip super.setting. The sound,
     * light, alarm and defense branches, and the reboot and detection-type branches when they
     * throw, fall through to super.setting after their own work.
     */
    @Override
    public void setting(int attribute, String json) {
        // Ignores json and sends both alarm flags as true for this channel.
        if (attribute == -2147483538) {
            try {
                JSONObject object = new JSONObject();
                object.put("channel", getChannel());
                object.put("lightAlarmEnable", true);
                object.put("soundAlarmEnable", true);
                setAttr("/api/channel/priview-channel-alarm", "set", object);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (attribute == 1073741840) {
            // Posts a channelList holding only this channel, for example [2]. The return below
            // runs only on success, so a failure falls through to super.setting.
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(getChannel());
                jsonObject.put("channelList", jsonArray);
                setAttr("/api/system/channel-reboot", "set", jsonObject);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (attribute == -2147483523) {
            // Expects something like {"enable":true,"value":50}. Each key is optional, and a
            // missing key leaves that model field as it was. The whole sound model is posted
            // afterward either way.
            if (wifiSound != null) {
                try {
                    final JSONObject object = new JSONObject(json);
                    if (object.has("enable")) {
                        boolean enable = object.optBoolean("enable");
                        wifiSound.setMicEnable(enable);
                    }
                    if (object.has("value")) {
                        int value = object.optInt("value");
                        wifiSound.setSpeakerVolume(value);
                    }
                    setAttr("/api/channel/channel-audio-info");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (attribute == -2147483522) {
            // Expects {"model":n}. Without that key, the unchanged light model is still posted.
            if (wifiLight != null) {
                try {
                    final JSONObject object = new JSONObject(json);
                    if (object.has("model")) {
                        int model = object.optInt("model");
                        wifiLight.setLightMode(model);
                    }
                    setAttr("/api/channel/channel-light-info");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (attribute == 1073741827) {
            // Expects {"action":..., "value":...}. The "enable" action reads a boolean, and the
            // other actions read an int. An unknown action still posts the unchanged OSD model.
            if (wifiOsd != null) {
                try {
                    final JSONObject object = new JSONObject(json);
                    String action = object.optString("action");
                    if (TextUtils.equals(action, "enable")) {
                        boolean value = object.optBoolean("value");
                        wifiOsd.setLogoEnable(value);
                    } else {
                        int value = object.optInt("value");
                        if (TextUtils.equals(action, "name")) {
                            wifiOsd.setCameraNamePostion(value);
                        } else if (TextUtils.equals(action, "time")) {
                            wifiOsd.setTimePostion(value);
                        } else if (TextUtils.equals(action, "rotate")) {
                            wifiOsd.setRotateAngle(value);
                        } else if (TextUtils.equals(action, "mirror")) {
                            wifiOsd.setMirrorMode(value);
                        }
                    }
                    setAttr("/api/channel/osd");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (attribute == -2147483546) {
            // json is either "1"/"0" to switch the whole plan on or off, or a JSON object that
            // edits or copies one day. Only ranges whose type equals storagePlanVideoType are
            // touched.
            if (deviceLocalStorageInfo != null) {
                try {
                    // For each day, "1" turns the first matching range into [0,1440] and zeroes
                    // the rest, and "0" zeroes them all. For example, [[480,600,t],[700,800,t]]
                    // with "1" becomes [[0,1440,t],[0,0,t]].
                    if (TextUtils.equals(json, "1") || TextUtils.equals(json, "0")) {
                        final boolean isOpen = TextUtils.equals(json, "1");
                        for (DeviceLocalStorageInfo.ScopeItem item : deviceLocalStorageInfo.getDayScope()) {
                            if (item == null || item.getHourScope() == null) {
                                continue;
                            }
                            int[][] hourScope = item.getHourScope();
                            boolean hasSet = false;
                            for (int[] range : hourScope) {
                                // Ranges are [start, end, type] triples, and rows of any other
                                // length are left alone.
                                if (range.length != 3) {
                                    continue;
                                }

                                if (range[2] == storagePlanVideoType) {
                                    range[0] = 0;
                                    if (isOpen && !hasSet) {
                                        // 24 * 60 = 1440 minutes. The formatting in querySubAttr
                                        // renders it as "24:00", the end of the day.
                                        range[1] = 24 * 60;
                                        hasSet = true;
                                    } else {
                                        range[1] = 0;
                                    }
                                }
                            }
                        }
                        setAttr("/api/storage/regular-record-property");
                        return;
                    } else {
                        // The object is either {"week":w,"isCopy":true,"copyFrom":c} or
                        // {"week":w,"data":[["08:00","10:00"],...]}, plus an optional isEnd.
                        final JSONObject object = new JSONObject(json);
                        int week = object.optInt("week");
                        // isEnd defaults to true. Passing false lets a caller change several days
                        // and post only with the last one.
                        boolean isEnd = object.optBoolean("isEnd", true);

                        // Copying replaces day w's ranges with those of day copyFrom, and only
                        // when w is inside the day list.
                        if (object.optBoolean("isCopy", false)) {
                            int copyFrom = object.optInt("copyFrom");
                            if (deviceLocalStorageInfo.getDayScope() != null &&
                                    week >= 0 && week < deviceLocalStorageInfo.getDayScope().size()) {
                                deviceLocalStorageInfo.getDayScope().get(week).setHourScope(deviceLocalStorageInfo.getDayScope().get(copyFrom).getHourScope());
                                if (isEnd) {
                                    setAttr("/api/storage/regular-record-property");
                                }
                            }

                        } else {
                            // Each pair of "HH:MM" strings becomes a row with the plan type
                            // appended. For example, ["08:00","10:00"] gives [480,600,t] when
                            // parseTime returns minutes, which matches the t/60 and t%60
                            // formatting in querySubAttr. A null sub-entry leaves a null row.
                            final JSONArray array = object.optJSONArray("data");
                            if (array != null) {
                                int[][] timeData = new int[array.length()][];
                                // check keeps one "start#end#" key per row, and all collects every
                                // time so the rows can be tested for overlap.
                                List<String> check = new ArrayList<>();
                                List<Integer> all = new ArrayList<>();
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < array.length(); i++) {
                                    final JSONArray sub = array.optJSONArray(i);
                                    if (sub != null) {
                                        timeData[i] = new int[sub.length() + 1];

                                        sb.setLength(0);
                                        for (int j = 0; j < sub.length() + 1; j++) {
                                            if (j < sub.length()) {
                                                int time = parseTime(sub.optString(j));
                                                sb.append(time).append('#');
                                                all.add(time);
                                                timeData[i][j] = time;
                                            } else {
                                                timeData[i][j] = storagePlanVideoType;
                                            }
                                        }
                                        check.add(sb.toString());
                                    }
                                }

                                // every submitted range must match a pair of adjacent sorted times, otherwise ranges overlap
                                Collections.sort(all);
                                // Pairs the sorted times two by two into keys. Rows [60,120] and
                                // [90,180] give the keys "60#90#" and "120#180#", so "60#120#" is
                                // missing and the input is rejected. Rows [60,120] and [150,200]
                                // pass.
                                sb.setLength(0);
                                List<String> checkMd5List = new ArrayList<>();
                                for (int i = 0; i < all.size(); i++) {
                                    sb.append(all.get(i)).append('#');
                                    if (i % 2 != 0) {
                                        String md5 = sb.toString();
                                        checkMd5List.add(md5);
                                        sb.setLength(0);
                                    }
                                }
                                // Rows with no times produce an empty key and are skipped. The
                                // first key with no match stops the loop.
                                boolean canNotSupport = false;
                                for (int i = 0; i < check.size(); i++) {
                                    String str = check.get(i);
                                    if (!TextUtils.isEmpty(str)) {
                                        canNotSupport = !checkMd5List.contains(str);
                                        if (canNotSupport) {
                                            break;
                                        }
                                    }
                                }

                                // On rejection, shows the "timed_illegal" string, refreshes
                                // storage-info so the model matches the device again, and returns
                                // without changing the plan.
                                if (canNotSupport) {
                                    Context context = Repository.getInstance().getContext();
                                    final int resId = context.getResources().getIdentifier("timed_illegal", "string", context.getPackageName());
                                    // Toast.makeText throws when called on a thread without a
                                    // Looper, and that exception is ignored here.
                                    try {
                                        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                    refresh("/api/storage/storage-info");
                                    return;
                                }
                                // Nothing is stored when week falls outside the day list.
                                if (deviceLocalStorageInfo.getDayScope() != null &&
                                        week >= 0 && week < deviceLocalStorageInfo.getDayScope().size()) {
                                    DeviceLocalStorageInfo.ScopeItem item = deviceLocalStorageInfo.getDayScope().get(week);
                                    int[][] scope = item.getHourScope();
                                    // The new rows come first, followed by the existing rows of
                                    // other plan types. The old rows of the current type are
                                    // dropped, so the submitted data fully replaces them.
                                    List<int[]> merge = new ArrayList<>();
                                    merge.addAll(Arrays.asList(timeData));
                                    for (int i = 0; i < scope.length; i++) {
                                        if (scope[i][2] != storagePlanVideoType) {
                                            merge.add(scope[i]);
                                        }
                                    }
                                    item.setHourScope(merge.toArray(new int[merge.size()][]));
                                    if (isEnd) {
                                        setAttr("/api/storage/regular-record-property");
                                    }
                                }
                            }
                        }
                    }
                } catch (final JSONException e) {
                }
            }
            // Returns even when storage info is null or the JSON fails to parse, so super.setting
            // never sees this code.
            return;
        } else if (attribute == -2147483582) {
            // json is an array of longs, one bitmask per grid row. The stored array is at least 32
            // long: 18 rows give 32 entries, with 18 to 31 left at zero, and 40 rows give 40.
            if (wifiDetectionInfo != null && !TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    long[] newValue = new long[Math.max(array.length(), 32)];
                    for (int i = 0; i < array.length(); i++) {
                        newValue[i] = array.optLong(i);
                    }
                    for (int i = 0; i < 32 - array.length(); i++) {
                        array.put(0L);
                    }
                    wifiDetectionInfo.setArea(newValue);
                    setAttr("/api/channel/detection-channel-param");
                } catch (Exception e) {
                }
            }
            return;
        } else if (attribute == -2147483581) {
            if (wifiDetectionInfo != null) {
                try {
                    // json must be a plain integer string. Anything else throws, and the exception
                    // is swallowed with no change.
                    int newValue = Integer.parseInt(json);
                    wifiDetectionInfo.setSensitivity(newValue);
                    setAttr("/api/channel/detection-channel-param");
                } catch (Exception e) {
                }
            }
            return;
        } else if (attribute == -2147483580) {
            // Same {"week","isEnd","data"} form as the storage plan, but rows carry no type column
            // and there is no overlap check. The parsed rows replace day w's whole entry.
            if (wifiDetectionInfo != null) {
                try {
                    final JSONObject object = new JSONObject(json);
                    int week = object.optInt("week");
                    boolean isEnd = object.optBoolean("isEnd", true);
                    JSONArray array = object.optJSONArray("data");

                    if (array != null) {
                        int[][] timeData = new int[array.length()][];
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray sub = array.optJSONArray(i);
                            if (sub != null) {
                                timeData[i] = new int[sub.length()];
                                for (int j = 0; j < sub.length(); j++) {
                                    timeData[i][j] = parseTime(sub.optString(j));
                                }
                            }
                        }

                        int[][][] scheduleData = wifiDetectionInfo.getSchedule();
                        // A null schedule or an out-of-range week leaves everything unchanged and
                        // posts nothing.
                        if (scheduleData != null && week >= 0 && week < scheduleData.length) {
                            scheduleData[week] = timeData;
                            wifiDetectionInfo.setSchedule(scheduleData);
                            if (isEnd) {
                                setAttr("/api/channel/detection-channel-param");
                            }
                        }
                    }
                } catch (final JSONException e) {
                }
            }
            return;
        } else if (attribute == -2147483547) {
            // Bits 0x2 vehicle, 0x4 human, 0x8 motion and 0x10 pet. For example, value 11 (0xB)
            // turns vehicle and motion on and human and pet off. Bit 0x1 is ignored.
            try {
                final JSONObject jsonObject = new JSONObject(json);
                int value = jsonObject.optInt("value");

                if (wifiDetectionInfo != null) {
                    wifiDetectionInfo.setVehicleEnable((value & 0x0002) > 0);
                    wifiDetectionInfo.setHumanEnable((value & 0x0004) > 0);
                    wifiDetectionInfo.setMotionEnable((value & 0x0008) > 0);
                    wifiDetectionInfo.setPetEnable(((value & 0x0010) > 0));
                    setAttr("/api/channel/detection-channel-param");
                }
                // Returns even when detection is not loaded. Only a parse failure reaches
                // super.setting.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (attribute == -2147483521) {
            // soundEnable, lightEnable, soundVolume and soundType are each optional. Whatever is
            // present is copied into the detection model, which is then posted whole.
            try {
                if (wifiDetectionInfo != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("soundEnable")) {
                        wifiDetectionInfo.setAlarmSoundEnable(jsonObject.optBoolean("soundEnable"));
                    }
                    if (jsonObject.has("lightEnable")) {
                        wifiDetectionInfo.setAlarmLightEnable(jsonObject.optBoolean("lightEnable"));
                    }
                    if (jsonObject.has("soundVolume")) {
                        int value = jsonObject.optInt("soundVolume", 0);
                        wifiDetectionInfo.setAlarmSoundVolume(value);
                    }
                    if (jsonObject.has("soundType")) {
                        int value = jsonObject.optInt("soundType", 0);
                        wifiDetectionInfo.setAlarmSoundType(value);
                    }
                    setAttr("/api/channel/detection-channel-param");

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (attribute == -2147483520) {
            // Expects {"type":0..3,"enable":bool} with an optional "setType". type picks both the
            // model and its path from the two arrays, which must keep the same order; type 1, for
            // example, edits the email model and posts to "/api/surveillance/email". An
            // out-of-range type or an unloaded model throws, and the exception is caught.
            try {
                final JSONObject jsonObject = new JSONObject(json);
                int type = jsonObject.optInt("type");
                if (jsonObject.has("setType")) {
                    wifiDefenseType = type;
                }
                WifiDefenseInfo[] list = new WifiDefenseInfo[]{
                        wifiDefenseInfoMsgPush, wifiDefenseInfoEmail, wifiDefenseInfoBuzzer, wifiDefenseInfoIpcCamera
                };
                String[] urlList = new String[]{
                        "/api/surveillance/notification",
                        "/api/surveillance/email",
                        "/api/surveillance/buzzer",
                        "/api/surveillance/ipcamera"
                };
                if (jsonObject.has("enable")) {
                    boolean value = jsonObject.optBoolean("enable");
                    list[type].setEnable(value);
                    setAttr(urlList[type]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached by codes not handled above and by the branches that fall through without
        // returning.
        super.setting(attribute, json);
    }

    /**
     * For the OSD code with a loaded model, returns valueArray of each option list and its current
     * value, or "1"/"0" for the logo flag. Unknown keys go to the base class.
     */
    @Override
    public String queryAttr(int attribute, String key) {
        if (attribute == 1073741827 && wifiOsd != null) {
            if (TextUtils.equals(key, "name")) {
                return valueArray(wifiOsd.getCameraNamePostionList(), wifiOsd.getCameraNamePostion());
            } else if (TextUtils.equals(key, "time")) {
                return valueArray(wifiOsd.getTimePostionList(), wifiOsd.getTimePostion());
            } else if (TextUtils.equals(key, "rotate")) {
                return valueArray(wifiOsd.getRotateAngleList(), wifiOsd.getRotateAngle());
            } else if (TextUtils.equals(key, "mirror")) {
                return valueArray(wifiOsd.getMirrorModeList(), wifiOsd.getMirrorMode());
            } else if (TextUtils.equals(key, "enable")) {
                return wifiOsd.isLogoEnable() ? "1" : "0";
            }
        }
        return super.queryAttr(attribute, key);
    }

    /**
     * Builds the read-side string for each code. A known code with a null model or an unmatched
     * key falls through to the base class. The storage branch is the exception: it returns "" when
     * the model is loaded but has no days.
     */
    @Override
    public String querySubAttr(final int attribute, final String key) {
        if (attribute == -2147483537) {
            if (TextUtils.equals("model", key) && wifiChannelInfo != null) {
                return wifiChannelInfo.getModel();
            } else if (TextUtils.equals("wirelessMac", key) && wifiChannelInfo != null) {
                return wifiChannelInfo.getWirelessMac();
            } else if (TextUtils.equals("firmwareVersion", key) && wifiChannelInfo != null) {
                return wifiChannelInfo.getFirmwareVersion();
            }
        } else if (attribute == -2147483523) {
            if (wifiSound != null) {
                if (TextUtils.equals(key, "enable")) {
                    return wifiSound.isMicEnable() ? "1" : "0";
                } else if (TextUtils.equals(key, "value")) {
                    // valueLimit receives min, max and current volume, the same triple style used
                    // for the alarm volume further down.
                    return valueLimit(wifiSound.getSpeakerVolumeMin(), wifiSound.getSpeakerVolumeMax(), wifiSound.getSpeakerVolume());
                }
            }
        } else if (attribute == -2147483522) {
            if (wifiLight != null) {
                if (TextUtils.equals(key, "model")) {
                    return wifiLight.getLightMode() + "";
                }
            }
        } else if (attribute == -2147483546) {
            // Starts from VALUE_1 and adds VALUE_2 when any range of type 0 has a nonzero end, and
            // VALUE_3 when any range of type 4 does. A single day of [0,1440,0] gives 3.
            if (TextUtils.equals(key, "recordType")) {
                int recordTypeMask = VALUE_1;
                if (deviceLocalStorageInfo != null && deviceLocalStorageInfo.getDayScope() != null) {
                    for (DeviceLocalStorageInfo.ScopeItem item : deviceLocalStorageInfo.getDayScope()) {
                        if (item == null || item.getHourScope() == null) {
                            continue;
                        }
                        int[][] hourScope = item.getHourScope();
                        for (int[] range : hourScope) {
                            if (range.length != 3) {
                                continue;
                            }
                            if (range[2] == 0 && range[1] > 0) {
                                recordTypeMask |= VALUE_2;
                            } else if (range[2] == 4 && range[1] > 0) {
                                recordTypeMask |= VALUE_3;
                            }
                        }
                    }
                }
                return recordTypeMask + "";
            } else {
                // Builds a list of days, each a list of ["HH:MM","HH:MM"] pairs for the current
                // plan type. Null days are skipped, so the result can have fewer entries than the
                // day list. The break after two strings keeps the type column out of the output.
                if (deviceLocalStorageInfo != null) {
                    List<DeviceLocalStorageInfo.ScopeItem> scopeItemList = deviceLocalStorageInfo.getDayScope();
                    if (scopeItemList != null && !scopeItemList.isEmpty()) {
                        JSONArray weekArray = new JSONArray();
                        for (DeviceLocalStorageInfo.ScopeItem scopeItem : scopeItemList) {
                            if (scopeItem == null || scopeItem.getHourScope() == null) {
                                continue;
                            }
                            JSONArray array = new JSONArray();
                            for (int[] ts : scopeItem.getHourScope()) {
                                if (ts.length != 3 || ts[2] == storagePlanVideoType) {
                                    JSONArray tsArray = new JSONArray();
                                    for (int t : ts) {
                                        int min = t % 60;
                                        int hour = t / 60;
                                        // Hours wrap modulo 24 except for a nonzero multiple of
                                        // 24, so 1440 stays "24:00", while 0 is "00:00" and 1500
                                        // is "01:00".
                                        if (hour % 24 != 0 || t < 60) {
                                            hour = hour % 24;
                                        }
                                        tsArray.put(String.format(Locale.US, "%02d:%02d", hour, min));
                                        if (tsArray.length() >= 2) {
                                            break;
                                        }
                                    }
                                    array.put(tsArray);
                                }
                            }
                            weekArray.put(array);
                        }
                        return weekArray.toString();
                    }
                    return "";
                }
            }
        } else if (attribute == -2147483581) {
            if (wifiDetectionInfo != null) {
                return valueArray(wifiDetectionInfo.getSensitivityList(), wifiDetectionInfo.getSensitivity());
            }
        } else if (attribute == -2147483582) {
            if (wifiDetectionInfo != null) {
                // The motion grid is 18 rows by 22 columns. Key "0" returns only
                // {"row":18,"column":22}. Any other key renders each row's long as 22 binary
                // digits, most significant bit first, keeping the low 22 bits or left-padding with
                // zeros; 5 becomes nineteen zeros followed by "101".
                int rows = 18, cols = 22;
                if (TextUtils.equals("0", key)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("row", rows);
                        jsonObject.put("column", cols);
                    } catch (JSONException e) {
                    }
                    return jsonObject.toString();
                } else if (wifiDetectionInfo.getArea() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int v = 0; v < rows; v++) {
                        StringBuilder sb = new StringBuilder(Long.toBinaryString(wifiDetectionInfo.getArea()[v]));
                        if (sb.length() > cols) {
                            sb = new StringBuilder(sb.substring(sb.length() - cols));
                        }
                        if (sb.length() < cols) {
                            for (int i = sb.length(); i < cols; i++) {
                                sb.insert(0, "0");
                            }
                        }
                        jsonArray.put(sb.toString());
                    }
                    return jsonArray.toString();
                }
            }
        } else if (attribute == -2147483580) {
            // Formats every element of every range, with the same hour wrap as the storage plan,
            // since detection rows have no type column. Without a schedule the result is "[]".
            if (wifiDetectionInfo != null) {
                JSONArray weekArray = new JSONArray();
                if (wifiDetectionInfo.getSchedule() != null) {
                    for (int[][] dayRanges : wifiDetectionInfo.getSchedule()) {
                        JSONArray dayArray = new JSONArray();
                        for (int[] range : dayRanges) {
                            JSONArray rangeArray = new JSONArray();
                            for (int time : range) {
                                int min = time % 60;
                                int hour = time / 60;
                                if (hour % 24 != 0 || time < 60) {
                                    hour = hour % 24;
                                }
                                rangeArray.put(String.format(Locale.US, "%02d:%02d", hour, min));
                            }
                            dayArray.put(rangeArray);
                        }
                        weekArray.put(dayArray);
                    }
                }
                return weekArray.toString();
            }
        } else if (attribute == -2147483547) {
            if (wifiDetectionInfo != null) {
                // Uses the same bits that setting decodes, plus VALUE_1 as a base. Pet counts only
                // when it is exactly TRUE, so a null pet value reads as off.
                int value = VALUE_1;
                if (wifiDetectionInfo.isVehicleEnable()) {
                    value |= VALUE_2;
                }
                if (wifiDetectionInfo.isHumanEnable()) {
                    value |= VALUE_3;
                }
                if (wifiDetectionInfo.isMotionEnable()) {
                    value |= VALUE_4;
                }
                if (Boolean.TRUE.equals(wifiDetectionInfo.isPetEnable())) {
                    value |= VALUE_5;
                }
                return value + "";
            }
        } else if (attribute == -2147483521) {
            if (wifiDetectionInfo != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("soundEnable", wifiDetectionInfo.isAlarmSoundEnable());
                    object.put("lightEnable", wifiDetectionInfo.isAlarmLightEnable());
                    // The valueLimit and valueArray strings are parsed as JSON objects here. If
                    // they are not object text, the JSONException is caught and the call falls
                    // through to the base class.
                    object.put("soundVolume", new JSONObject(valueLimit(wifiDetectionInfo.getAlarmSoundVolumeMin(), wifiDetectionInfo.getAlarmSoundVolumeMax(), wifiDetectionInfo.getAlarmSoundVolume())));
                    object.put("soundType", new JSONObject(valueArray(wifiDetectionInfo.getAlarmSoundTypeList(), wifiDetectionInfo.getAlarmSoundType())));
                    // customSound is added only when the custom list is non-null.
                    if (wifiDetectionInfo.getCustomAlarmSoundTypeList() != null) {
                        JSONArray array = new JSONArray();
                        for (CustomAlarmSoundType customAlarmSoundType : wifiDetectionInfo.getCustomAlarmSoundTypeList()) {
                            array.put(customAlarmSoundType.toJson());
                        }
                        object.put("customSound", array);
                    }
                    return object.toString();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (attribute == -2147483520) {
            // key is JSON such as {"type":2,"enable":1}. The "1"/"0" of that defense model's
            // enable flag is returned only when "enable" is present; errors, such as a bad type or
            // an unloaded model, fall through to the base class.
            try {
                JSONObject jsonObject = new JSONObject(key);
                int type = jsonObject.optInt("type");
                WifiDefenseInfo[] list = new WifiDefenseInfo[]{
                        wifiDefenseInfoMsgPush, wifiDefenseInfoEmail, wifiDefenseInfoBuzzer, wifiDefenseInfoIpcCamera
                };
                if (jsonObject.has("enable")) {
                    return list[type].isEnable() ? "1" : "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.querySubAttr(attribute, key);
    }

    /**
     * url holds a response JSON string, not a path. Set-param replies and failed data codes return
     * early and skip super.parseIml. Successful replies replace the model for their path before
     * the possibly rewritten string is passed to the base class. A nonzero outer code updates no
     * model but still reaches the base class.
     */
    @Override
    public void parseIml(String url) {
        try {
            final JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("httpSDKParam")) {
                if (TextUtils.equals(jsonObject.optString("type"), "set_param")) {
                    return;
                }
                final JSONObject httpSDKParam = jsonObject.optJSONObject("httpSDKParam");
                if (httpSDKParam == null) {
                    return;
                }
                int code = httpSDKParam.optInt("code");
                if (code == 0) {
                    String httpAttr = httpSDKParam.optString("url");
                    if (httpSDKParam.has("data")) {
                        try {
                            final JSONObject data = httpSDKParam.optJSONObject("data");
                            // requestCode is 0 when data is absent, not an object, or has no code.
                            // Only a nonzero code together with a "msg" aborts parsing.
                            int requestCode = data == null || !data.has("code") ? 0 : data.optInt("code");
                            if (requestCode != 0 && data.has("msg")) {
                                return;
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }

                        // unwrap a nested "data" object so the base class sees the payload directly
                        if (httpSDKParam.opt("data") instanceof JSONObject && ((JSONObject) httpSDKParam.opt("data")).has("data")) {
                            Object object = ((JSONObject) httpSDKParam.opt("data")).opt("data");
                            httpSDKParam.remove("data");
                            httpSDKParam.put("data", object);
                            // The rebuilt string replaces url so that super.parseIml parses the
                            // unwrapped form. For example, {"data":{"data":{...}}} becomes
                            // {"data":{...}}.
                            url = jsonObject.toString();
                        }
                    }
                    if (TextUtils.equals("/api/channel/camera-info", httpAttr)) {
                        wifiChannelInfo = WifiChannelInfo.parse(httpSDKParam.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/channel-audio-info", httpAttr)) {
                        wifiSound = WifiSound.parse(httpSDKParam.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/channel-light-info", httpAttr)) {
                        wifiLight = WifiLight.parse(httpSDKParam.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/osd", httpAttr)) {
                        wifiOsd = WifiOsd.parse(httpSDKParam.optJSONObject("data"));
                        // OSD returns here, so the base class never parses OSD responses.
                        return;
                    } else if (TextUtils.equals("/api/channel/image-param", httpAttr)) {
                        deviceLocalImageInfo = DeviceLocalImageConfigInfo.nvrChannelParse(httpSDKParam.optJSONObject("data"));
                        // The base-class flag is cleared before setAttr so the freshly parsed
                        // image parameters are posted back once per flag set, not on every later
                        // response.
                        if (isShouldResetImageValue) {
                            isShouldResetImageValue = false;
                            setAttr("/api/channel/image-param");
                        }
                    } else if (TextUtils.equals("/api/channel/detection-channel-param", httpAttr)) {
                        wifiDetectionInfo = WifiDetectionInfo.parse(httpSDKParam.optJSONObject("data"));
                        // Stamps this channel's number on the detection model after each parse,
                        // because the model is replaced on every response.
                        wifiDetectionInfo.setChannel(getChannel());
                    } else if (TextUtils.equals("/api/surveillance/notification", httpAttr)) {
                        wifiDefenseInfoMsgPush = WifiDefenseInfo.parse(httpSDKParam.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/email", httpAttr)) {
                        wifiDefenseInfoEmail = WifiDefenseInfo.parse(httpSDKParam.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/buzzer", httpAttr)) {
                        wifiDefenseInfoBuzzer = WifiDefenseInfo.parse(httpSDKParam.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/ipcamera", httpAttr)) {
                        wifiDefenseInfoIpcCamera = WifiDefenseInfo.parse(httpSDKParam.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/channel/priview-channel-alarm", httpAttr)) {
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Receives url as rewritten above, when a nested data object was unwrapped.
        super.parseIml(url);
    }

    /**
     * Maps each path to the model parsed for it in parseIml. The result is null while that model
     * has not loaded, and other paths go to the base class.
     */
    @Override
    protected IJsonParam getChildInfoJson(String attr) {
        if (TextUtils.equals(attr, "/api/channel/channel-audio-info")) {
            return wifiSound;
        } else if (TextUtils.equals(attr, "/api/channel/channel-light-info")) {
            return wifiLight;
        } else if (TextUtils.equals(attr, "/api/channel/camera-info")) {
            return wifiChannelInfo;
        } else if (TextUtils.equals(attr, "/api/channel/osd")) {
            return wifiOsd;
        } else if (TextUtils.equals(attr, "/api/channel/detection-channel-param")) {
            return wifiDetectionInfo;
        } else if (TextUtils.equals(attr, "/api/surveillance/notification")) {
            return wifiDefenseInfoMsgPush;
        } else if (TextUtils.equals(attr, "/api/surveillance/email")) {
            return wifiDefenseInfoEmail;
        } else if (TextUtils.equals(attr, "/api/surveillance/buzzer")) {
            return wifiDefenseInfoBuzzer;
        } else if (TextUtils.equals(attr, "/api/surveillance/ipcamera")) {
            return wifiDefenseInfoIpcCamera;
        }
        return super.getChildInfoJson(attr);
    }

    /**
     * This override returns true, with no condition, for this channel type.
     */
    @Override
    public boolean settingParamsNeedChannel() {
        return true;
    }
}
