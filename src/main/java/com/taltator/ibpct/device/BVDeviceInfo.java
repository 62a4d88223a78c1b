/*
 * Keeps a device's settings as parsed from a JSON reply and merges later replies into the same
 * object. parse creates an instance and runs the string overload, which ignores empty or
 * unparseable input and always passes clean=true. The JSONObject overload checks each known key in
 * turn, so a key absent from a reply leaves its field as it was. The getters return the stored
 * lists themselves, so a caller that changes one changes what every other reader sees.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.btv.player.bean.Motdata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's parameters as its get_param reply gives them (the keys are the field names). Each
 * field is written only when its key is present, so a later reply updates what it carries.
 */
public class BVDeviceInfo {

    /**
     * Like isSupportPushTime and isSupportMotDetOn, this becomes true the first time its key
     * appears, and parsing never sets it back to false.
     */
    private boolean isSupportPushImageSwitch;
    private boolean push_image;
    private boolean isSupportPushTime;
    private List<Integer> push_time;
    /**
     * -1 means no reply has yet carried push_time_subscript.
     */
    private int push_time_subscript = -1;

    private boolean device_update;
    private int check_status;
    private String firmVer;
    private String currentVersion;

    private List<Diskinfo> diskinfo;
    /**
     * Starts at 2, not 0, until a reply carries tfCardStat.
     */
    private int tfCardStat = 2;
    private double tfCardAvlCap;
    private double tfCardTotalCap;

    private boolean isSupportMotDetOn;
    private boolean motDetOn;
    private List<String> alarm_area;
    private List<Motdata> motdata;

    private List<DeviceStream> stream;
    /**
     * Null until a reply carries an "enable" object.
     */
    private CodeType enable;

    public static BVDeviceInfo parse(String content) {
        final BVDeviceInfo info = new BVDeviceInfo();
        // With null or empty content, the returned instance keeps all its defaults.
        refreshData(info, content);
        return info;
    }

    public static void refreshData(BVDeviceInfo info, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // Only the JSONObject constructor throws here, so unparseable text leaves info wholly
            // unchanged.
            refreshData(info, new JSONObject(content), true);
        } catch (JSONException e) {
        }
    }

    /**
     * With clean, a list key that comes empty clears the list; without it the old list stays.
     */
    public static void refreshData(BVDeviceInfo info, JSONObject json, boolean clean) {
        // has() is true even for a JSON null value. optBoolean reads JSON true or the string
        // "true" as true and anything else as false, yet the support flag is set just because the
        // key is present.
        if (json.has("push_image")) {
            info.isSupportPushImageSwitch = true;
            info.push_image = json.optBoolean("push_image");
        }
        if (json.has("push_time")) {
            info.isSupportPushTime = true;
            final List<Integer> times = new ArrayList<>();
            // optJSONArray gives null when the value is not an array, so nothing is added. Items
            // that are not integers become 0. For example, {"push_time":[]} keeps the old list
            // when clean is false and replaces it with an empty list when clean is true.
            final JSONArray array = json.optJSONArray("push_time");
            for (int i = 0; array != null && i < array.length(); i++) {
                times.add(array.optInt(i));
            }
            if (clean || !times.isEmpty()) {
                info.push_time = times;
            }
        }
        if (json.has("push_time_subscript")) {
            info.push_time_subscript = json.optInt("push_time_subscript");
        }
        if (json.has("device_update")) {
            info.device_update = json.optBoolean("device_update");
        }
        if (json.has("check_status")) {
            info.check_status = json.optInt("check_status");
        }
        if (json.has("firmVer")) {
            info.firmVer = json.optString("firmVer");
        }
        if (json.has("currentVersion")) {
            info.currentVersion = json.optString("currentVersion");
        }
        // Entries that are not objects are skipped. A missing DiskPort or DiskStat reads as 0, but
        // a missing DiskAvlCap or DiskTotalCap reads as NaN from optDouble.
        if (json.has("diskinfo")) {
            final List<Diskinfo> disks = new ArrayList<>();
            final JSONArray array = json.optJSONArray("diskinfo");
            for (int i = 0; array != null && i < array.length(); i++) {
                final JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                final Diskinfo disk = new Diskinfo();
                disk.setDiskPort(obj.optInt("DiskPort"));
                disk.setDiskStat(obj.optInt("DiskStat"));
                disk.setDiskAvlCap(obj.optDouble("DiskAvlCap"));
                disk.setDiskTotalCap(obj.optDouble("DiskTotalCap"));
                disks.add(disk);
            }
            if (clean || !disks.isEmpty()) {
                info.diskinfo = disks;
            }
        }
        if (json.has("tfCardStat")) {
            info.tfCardStat = json.optInt("tfCardStat");
        }
        if (json.has("tfCardAvlCap")) {
            // optDouble gives NaN when the value is not a number, so a bad tfCardAvlCap or
            // tfCardTotalCap stores NaN, not 0.
            info.tfCardAvlCap = json.optDouble("tfCardAvlCap");
        }
        if (json.has("tfCardTotalCap")) {
            info.tfCardTotalCap = json.optDouble("tfCardTotalCap");
        }
        if (json.has("motDetOn")) {
            info.isSupportMotDetOn = true;
            info.motDetOn = json.optBoolean("motDetOn");
        }
        if (json.has("alarm_area")) {
            final List<String> area = new ArrayList<>();
            final JSONArray array = json.optJSONArray("alarm_area");
            for (int i = 0; array != null && i < array.length(); i++) {
                area.add(array.optString(i));
            }
            if (clean || !area.isEmpty()) {
                info.alarm_area = area;
            }
        }
        if (json.has("motdata")) {
            final List<Motdata> days = new ArrayList<>();
            final JSONArray array = json.optJSONArray("motdata");
            // Unlike diskinfo, an entry that is not an object still adds a Motdata with no time
            // list, so motdata always has as many days as the array. Only non-object items inside
            // "time" are dropped.
            for (int i = 0; array != null && i < array.length(); i++) {
                final JSONObject obj = array.optJSONObject(i);
                final Motdata day = new Motdata();
                final JSONArray times = obj == null ? null : obj.optJSONArray("time");
                if (times != null) {
                    final List<Motdata.AlarmTime> list = new ArrayList<>();
                    for (int j = 0; j < times.length(); j++) {
                        final JSONObject t = times.optJSONObject(j);
                        if (t != null) {
                            final Motdata.AlarmTime alarmTime = new Motdata.AlarmTime();
                            // optString gives "" when motst or motet is missing.
                            alarmTime.setMotst(t.optString("motst"));
                            alarmTime.setMotet(t.optString("motet"));
                            list.add(alarmTime);
                        }
                    }
                    day.setTime(list);
                }
                days.add(day);
            }
            if (clean || !days.isEmpty()) {
                info.motdata = days;
            }
        }
        if (json.has("stream")) {
            final List<DeviceStream> streams = new ArrayList<>();
            final JSONArray array = json.optJSONArray("stream");
            for (int i = 0; array != null && i < array.length(); i++) {
                final JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                final DeviceStream deviceStream = new DeviceStream();
                // A stream without a resolution array keeps the Resolution unset; now_resolution
                // and quality read as 0 when missing.
                final JSONArray resolutions = obj.optJSONArray("resolution");
                if (resolutions != null) {
                    final List<String> list = new ArrayList<>();
                    for (int j = 0; j < resolutions.length(); j++) {
                        list.add(resolutions.optString(j));
                    }
                    deviceStream.setResolution(list);
                }
                deviceStream.setNow_resolution(obj.optInt("now_resolution"));
                final JSONObject rate = obj.optJSONObject("frame_rate");
                if (rate != null) {
                    final DeviceStream.FrameRate frameRate = new DeviceStream.FrameRate();
                    frameRate.setTotle_rate(rate.optInt("totle_rate"));
                    frameRate.setNow_rate(rate.optInt("now_rate"));
                    deviceStream.setFrame_rate(frameRate);
                }
                deviceStream.setQuality(obj.optInt("quality"));
                streams.add(deviceStream);
            }
            if (clean || !streams.isEmpty()) {
                info.stream = streams;
            }
        }
        // Handled apart from the other keys: it is read only when the value is an object, and the
        // new CodeType replaces the old one whatever clean is. Without exist_code_type, that list
        // stays null.
        final JSONObject enable = json.optJSONObject("enable");
        if (enable != null) {
            final CodeType codeType = new CodeType();
            final JSONArray array = enable.optJSONArray("exist_code_type");
            if (array != null) {
                codeType.exist_code_type = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    codeType.exist_code_type.add(array.optString(i));
                }
            }
            codeType.now_code_type = enable.optInt("now_code_type");
            codeType.issupport = enable.optBoolean("issupport");
            codeType.isopen = enable.optBoolean("isopen");
            info.enable = codeType;
        }
    }

    public boolean isSupportPushImageSwitch() {
        return isSupportPushImageSwitch;
    }

    public boolean isPushImage() {
        return push_image;
    }

    public boolean isSupportPushTime() {
        return isSupportPushTime;
    }

    /**
     * Null until a reply carries push_time.
     */
    public List<Integer> getPushTimes() {
        return push_time;
    }

    public int getCurrentPushTime() {
        return push_time_subscript;
    }

    public boolean isHasDeviceUpdate() {
        return device_update;
    }

    public int getCheckStatus() {
        return check_status;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    public int getTfCardStat() {
        return tfCardStat;
    }

    public double getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public double getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public boolean isSupportMotDetOn() {
        return isSupportMotDetOn;
    }

    /**
     * These setters change only this object; a later reply with motDetOn overwrites motDetOn and
     * sets the support flag back to true.
     */
    public void setSupportMotDetOn(boolean supportMotDetOn) {
        isSupportMotDetOn = supportMotDetOn;
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public void setMotDetOn(boolean motDetOn) {
        this.motDetOn = motDetOn;
    }

    /**
     * Returns the list parsed from the alarm_area key.
     */
    public List<String> getAreaAlarm() {
        return alarm_area;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public CodeType getEnable() {
        return enable;
    }

    /**
     * The codecs a device offers, the one in use and its "+" (smart encoding) switch.
     */
    public static class CodeType {
        /**
         * Written only by refreshData, which as the outer class can reach these private fields.
         * Null when the reply had no exist_code_type array.
         */
        private List<String> exist_code_type;
        private int now_code_type;
        private boolean issupport;
        private boolean isopen;

        public List<String> getExist_code_type() {
            return exist_code_type;
        }

        public int getNow_code_type() {
            return now_code_type;
        }

        public boolean isIssupport() {
            return issupport;
        }

        public boolean isIsopen() {
            return isopen;
        }
    }
}
