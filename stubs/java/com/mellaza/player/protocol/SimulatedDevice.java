/*
 * Stand-in for a camera or recorder behind the native device SDK. The devices are those of the
 * cloud stand-in's device list (stubs/data/devices.json, or the file named by the system property
 * ibpct.cloud.data). Each device holds its login password, its sessions, the recordings of its
 * channels for the last days and around its alarms, its capability, its PTZ and talk state and a
 * store of parameters, and answers each JSON command from that state: replies go out as
 * NativeHandler what=1 messages and open streams push frames into FrameQueue.
 */
package com.mellaza.player.protocol;

import android.os.Message;

import com.mellaza.player.wrapper.FramePacket;
import com.mellaza.player.wrapper.FrameQueue;
import com.mellaza.player.wrapper.NativeHandler;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

class SimulatedDevice {

    /** Recording file types: timing and motion; a search for any other type returns both. */
    static final int TIMING = 200602;
    static final int MOTION = 200601;
    private static final int DAYS_HELD = 7;
    private static final long FRAME_GAP_MS = 100;
    private static final int PRESET_SIZE = 8;
    private static final String[] ENVELOPE_KEYS = {"cmd", "device_id", "dev_username", "dev_passwd", "cmd_type",
            "channel_id", "channel", "dev_local_ip", "dev_local_port", "httpSDKParam"};

    private static Map<String, SimulatedDevice> devices;

    final String deviceId;
    final boolean ipc;
    final int channels;
    private final String user;
    private String password;
    private final String model;
    /** The firmware the device runs, and the latest its model has on the cloud. */
    private String firmware;
    private final String firmwareLatest;
    /** What the device can do (its capability in the data): talk, alarm, image, ptz as 0 or 1. */
    private final JSONObject capability;
    private boolean loggedIn = false;
    /** Recordings per channel: {start ms, end ms, file type}, sorted by start. */
    private final Map<Integer, List<long[]>> recordings = new HashMap<>();
    /** Parameters per "channel|url" (or "channel|cmd_type" for the key/value protocol). */
    private final Map<String, JSONObject> params = new HashMap<>();
    /** Open streams by channel. */
    private final Map<Integer, Stream> streams = new HashMap<>();
    private final Map<Integer, int[]> ptzState = new HashMap<>();
    private final Map<Integer, Ptz> ptzs = new HashMap<>();
    private final Map<Integer, Boolean> talking = new HashMap<>();

    private SimulatedDevice(JSONObject info, JSONArray alarms) {
        deviceId = info.optString("device_id");
        ipc = "IPC".equalsIgnoreCase(info.optString("type"));
        channels = Math.max(1, info.optInt("channels", 1));
        user = info.optString("local_user", "admin");
        password = info.optString("local_pwd", "");
        model = info.optString("device_model");
        firmware = info.optString("firmware");
        firmwareLatest = info.optString("firmware_latest");
        capability = info.optJSONObject("capability");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -(DAYS_HELD - 1));
        long now = System.currentTimeMillis();
        for (int ch = 0; ch < channels; ch++) {
            List<long[]> list = new ArrayList<>();
            Calendar c = (Calendar) day.clone();
            for (int d = 0; d < DAYS_HELD; d++) {
                for (int hour = 0; hour < 24; hour++) {
                    long hourStart = c.getTimeInMillis() + hour * 3600_000L;
                    // Timing recording for the first ten minutes of each hour, a motion clip at half
                    // past on every second hour (shifted by channel).
                    addRecording(list, hourStart, hourStart + 600_000L, TIMING, now);
                    if ((hour + ch) % 2 == 0) {
                        addRecording(list, hourStart + 1800_000L, hourStart + 1920_000L, MOTION, now);
                    }
                }
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            recordings.put(ch, list);
        }
        // A motion recording around each alarm the data gives the device, from two minutes before to
        // three after; minutes_ago counts back from the start of the process, as the cloud's messages do.
        long started = ManagementFactory.getRuntimeMXBean().getStartTime();
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            List<long[]> list = recordings.get(alarm.optInt("channel") - 1);
            if (deviceId.equals(alarm.optString("device_id")) && list != null) {
                long time = started - alarm.optLong("minutes_ago") * 60_000L;
                recordAround(list, time - 120_000L, time + 180_000L, now);
            }
        }
    }

    private static void addRecording(List<long[]> list, long start, long end, int type, long now) {
        if (start < now) {
            list.add(new long[]{start, Math.min(end, now), type});
        }
    }

    /**
     * Adds a motion recording over [start, end), joined with the recordings it overlaps, and keeps
     * the list sorted by start.
     */
    private static void recordAround(List<long[]> list, long start, long end, long now) {
        for (Iterator<long[]> it = list.iterator(); it.hasNext(); ) {
            long[] r = it.next();
            if (r[0] <= end && r[1] >= start) {
                start = Math.min(start, r[0]);
                end = Math.max(end, r[1]);
                it.remove();
            }
        }
        addRecording(list, start, end, MOTION, now);
        list.sort((a, b) -> Long.compare(a[0], b[0]));
    }

    static synchronized SimulatedDevice get(String deviceId) {
        if (devices == null) {
            devices = new HashMap<>();
            try {
                File file = new File(System.getProperty("ibpct.cloud.data", "stubs/data/devices.json"));
                JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONArray list = root.optJSONArray("devices");
                for (int i = 0; list != null && i < list.length(); i++) {
                    SimulatedDevice device = new SimulatedDevice(list.getJSONObject(i), root.optJSONArray("alarms"));
                    devices.put(device.deviceId, device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId == null ? null : devices.get(deviceId);
    }

    synchronized void deleteSession() {
        loggedIn = false;
        for (Stream stream : streams.values()) {
            stream.stop();
        }
        streams.clear();
    }

    synchronized int handle(String cmdJson) {
        JSONObject cmd;
        try {
            cmd = new JSONObject(cmdJson);
        } catch (Exception e) {
            return -1;
        }
        String name = cmd.optString("cmd");
        int channel = cmd.has("channel_id") ? cmd.optInt("channel_id") : firstChannel(cmd);
        try {
            if (cmd.has("dev_passwd") && !login(cmd)) {
                return 0;
            }
            if (!loggedIn) {
                return 0;
            }
            if (channel != 255 && (channel < 0 || channel >= channels)) {
                post(reply(statusType(name), channel, 404));
                return 0;
            }
            switch (name) {
                case "cmd_play_live_video":
                    playLive(channel, firstInt(cmd.optJSONArray("stream_type"), 1));
                    break;
                case "cmd_stop_live_video":
                case "cmd_stop_record_stream":
                    stopStream(channel);
                    break;
                case "cmd_play_live_audio":
                case "cmd_stop_live_audio":
                    Stream audioStream = streams.get(channel);
                    if (audioStream != null) {
                        audioStream.audio = "cmd_play_live_audio".equals(name);
                    }
                    post(reply("live_audio_status", channel, 0));
                    break;
                case "cmd_start_record_search":
                    search(channel, cmd);
                    break;
                case "cmd_play_record_stream":
                case "cmd_skip_record_stream":
                    playRecord(channel, cmd);
                    break;
                case "cmd_pause_record_stream":
                case "cmd_regain_record_stream":
                    boolean pause = "cmd_pause_record_stream".equals(name);
                    Stream recordStream = streams.get(channel);
                    if (recordStream == null || recordStream.live) {
                        post(reply(pause ? "pause_record" : "resume_record", channel, 405));
                    } else {
                        recordStream.paused = pause;
                        post(reply(pause ? "pause_record" : "resume_record", channel, 0));
                    }
                    break;
                case "cmd_change_frame_rate_times":
                    Stream rateStream = streams.get(channel);
                    if (rateStream == null || rateStream.live) {
                        post(reply("variable_record", channel, 405));
                    } else {
                        rateStream.rate = cmd.optInt("frame_rate_times", 1);
                        post(reply("variable_record", channel, 0).put("frame_rate_times", rateStream.rate));
                    }
                    break;
                case "cmd_ptz_ctrl":
                    ptz(channel, cmd.optInt("ptz_cmd"), cmd.optInt("ptz_status"));
                    break;
                case "cmd_start_voice_talk":
                case "cmd_stop_voice_talk":
                case "cmd_start_nvr_voice_talk":
                case "cmd_stop_nvr_voice_talk":
                    boolean open = name.startsWith("cmd_start");
                    talking.put(channel, open);
                    post(reply(name.contains("nvr") ? "nvr_voice_talk_status" : "voice_talk_status", channel, 0)
                            .put("open", open ? 1 : 0));
                    break;
                case "cmd_get_param":
                case "cmd_set_param":
                    param(channel, cmd);
                    break;
                default:
                    post(reply(statusType(name), channel, 501));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private boolean login(JSONObject cmd) throws Exception {
        boolean ok = user.equals(cmd.optString("dev_username", user)) && password.equals(cmd.optString("dev_passwd"));
        if (ok && loggedIn) {
            return true;
        }
        loggedIn = ok;
        JSONObject login = reply("login", 0, ok ? 0 : 402).put("percent", ok ? 100 : 0);
        post(login);
        if (!ok) {
            post(reply("session_status", 0, 402));
        }
        return ok;
    }

    private void playLive(int channel, int streamId) throws Exception {
        stopStream(channel);
        Stream stream = new Stream(channel, true, streamId);
        streams.put(channel, stream);
        post(reply("live_playing_percent", channel, 0).put("percent", 50).put("connType", 1));
        post(reply("live_playing_percent", channel, 0).put("percent", 100).put("connType", 1)
                .put("HD", 1).put("BD", 1).put("fluent", 1).put("high_ppd_ch", 0).put("stream_id", streamId));
        stream.start(System.currentTimeMillis(), 0);
    }

    private void stopStream(int channel) {
        Stream stream = streams.remove(channel);
        if (stream != null) {
            stream.stop();
        }
    }

    private List<long[]> find(int channel, long start, long end, int fileType) {
        List<long[]> found = new ArrayList<>();
        List<long[]> list = recordings.get(channel);
        if (list == null) {
            return found;
        }
        boolean allTypes = fileType != TIMING && fileType != MOTION;
        for (long[] r : list) {
            if (r[1] > start && r[0] < end && (allTypes || r[2] == fileType)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Replies the recordings of the window in seconds; an empty window is reported as 425.
     */
    private void search(int channel, JSONObject cmd) throws Exception {
        List<long[]> found = find(channel, cmd.optLong("start_time"), cmd.optLong("end_time"), cmd.optInt("file_type"));
        if (found.isEmpty()) {
            post(reply("record_search", channel, 425));
            return;
        }
        JSONArray data = new JSONArray();
        for (long[] r : found) {
            data.put(new JSONObject().put("ST", r[0] / 1000).put("ET", r[1] / 1000)
                    .put("TT", (r[1] - r[0]) / 1000).put("file_type", (int) r[2]));
        }
        post(reply("record_search", channel, 0).put("data", data));
    }

    private void playRecord(int channel, JSONObject cmd) throws Exception {
        long start = cmd.optLong("start_time");
        long end = cmd.optLong("end_time");
        if (find(channel, start, end, 0).isEmpty()) {
            post(reply("record_playing_percent", channel, 425));
            return;
        }
        int streamId = cmd.optInt("stream_id", 1);
        Stream stream = streams.get(channel);
        if (stream == null || stream.live || !"cmd_skip_record_stream".equals(cmd.optString("cmd"))) {
            stopStream(channel);
            stream = new Stream(channel, false, streamId);
            streams.put(channel, stream);
            stream.start(start, end);
        } else {
            stream.moveTo(start, end);
        }
        post(reply("record_playing_percent", channel, 0).put("percent", 100).put("stream_id", streamId));
    }

    /**
     * Directions 2 to 5 turn the head (pan left/right, tilt up/down) while started; other actions
     * (zoom, focus, centre) are kept as the last action. Only IPCs and NVR channels have PTZ.
     */
    private void ptz(int channel, int action, int state) throws Exception {
        int[] position = ptzState.get(channel);
        if (position == null) {
            position = new int[3];
            ptzState.put(channel, position);
        }
        if (state == 0) {
            if (action == 2) position[0]--;
            else if (action == 3) position[0]++;
            else if (action == 4) position[1]++;
            else if (action == 5) position[1]--;
            else if (action == 6) { position[0] = 0; position[1] = 0; }
            position[2] = action;
        }
        post(reply("ptz_status", channel, 0).put("pan", position[0]).put("tilt", position[1]));
    }

    /**
     * httpSDKParam commands are kept by url, others by their cmd_type: a set merges its data
     * into the store, a get answers what is stored. /api/record/query-days is answered from the
     * recordings.
     */
    private void param(int channel, JSONObject cmd) throws Exception {
        boolean set = "cmd_set_param".equals(cmd.optString("cmd"));
        String type = set ? "set_param" : "get_param";
        JSONObject httpSDKParam = cmd.optJSONObject("httpSDKParam");
        JSONObject reply = reply(type, channel, 0);
        if (httpSDKParam != null) {
            String url = httpSDKParam.optString("url");
            String action = httpSDKParam.optString("action", set ? "set" : "get");
            JSONObject data = httpSDKParam.optJSONObject("data");
            JSONObject result;
            if ("/api/record/query-days".equals(url)) {
                result = queryDays(channel, data);
            } else if (url.startsWith("/api/image/ptz-") || url.startsWith("/api/channel/ptz-")) {
                result = ptzParam(data != null && data.has("channel") ? data.optInt("channel") : channel, url, "set".equals(action), data);
            } else if ("/api/system/device-info".equals(url)) {
                result = new JSONObject().put("firmwareVersion", firmware);
            } else if ("/api/upgrade/online_update".equals(url)) {
                // A camera names where its model's update description lies on the cloud.
                result = new JSONObject().put("onlineUpdatePath", System.getProperty("ibpct.cloud.url") + "firmware/" + model);
            } else if ("/api/system/online-update".equals(url)) {
                // A recorder reports the cloud's latest firmware when it does not run it yet.
                result = new JSONObject().put("currentfirmware", firmware).put("newfirmware", firmware.equals(firmwareLatest) ? "" : firmwareLatest);
            } else {
                String key = channel + "|" + url;
                JSONObject stored = params.get(key);
                if (stored == null) {
                    stored = configDefaults(url);
                    params.put(key, stored);
                }
                if ("set".equals(action) && data != null) {
                    for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                        String k = it.next();
                        mergeParam(stored, k, data.get(k));
                    }
                    params.put(key, stored);
                }
                result = new JSONObject(stored.toString());
            }
            reply.put("httpSDKParam", new JSONObject().put("url", url).put("action", action).put("code", 0).put("data", result));
        } else {
            String key = channel + "|" + (ipc ? "" : cmd.optString("cmd_type"));
            JSONObject stored = params.get(key);
            if (stored == null) {
                stored = configDefaults(ipc ? "" : cmd.optString("cmd_type"));
                params.put(key, stored);
            }
            if (set) {
                for (Iterator<String> it = cmd.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!isEnvelopeKey(k) && !applyConfigSetting(stored, cmd, k)) {
                        stored.put(k, cmd.get(k));
                    }
                }
                params.put(key, stored);
                if (cmd.has("restart")) {
                    reply.put("restart", cmd.get("restart"));
                }
            }
            if (cmd.has("cmd_type")) {
                reply.put("cmd_type", cmd.optString("cmd_type"));
            }
            for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                String k = it.next();
                reply.put(k, stored.get(k));
            }
        }
        post(reply);
    }

    /**
     * The HTTP PTZ commands of a channel: moves and zoom (optType / controlCmd), presets (IPC
     * optType 44 set, 40 go to, 45 delete; recorder controlCmd 17, 18, 19), cruises (IPC optType
     * 41 start, 46 stop; recorder controlCmd 39, 40), the preset list (ptz-preset) and each cruise's
     * presets (ptz-cruise, get and set by cruiseIdx). IPC presets count from 1, recorder ones from 0.
     */
    private JSONObject ptzParam(int channel, String url, boolean set, JSONObject data) throws Exception {
        if (data == null) {
            data = new JSONObject();
        }
        boolean nvr = url.startsWith("/api/channel/");
        int firstIdx = nvr ? 0 : 1;
        Ptz ptz = ptzs.get(channel);
        if (ptz == null) {
            ptz = new Ptz();
            ptzs.put(channel, ptz);
        }
        int[] position = ptzState.get(channel);
        if (position == null) {
            position = new int[3];
            ptzState.put(channel, position);
        }
        if (url.endsWith("/ptz-preset")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < PRESET_SIZE; i++) {
                list.put(new JSONObject().put("presetIdx", i + firstIdx).put("presetName", ptz.names[i] == null ? "" : ptz.names[i])
                        .put("enablePreset", ptz.names[i] == null ? 0 : 1).put("readOnly", 0));
            }
            return new JSONObject().put("presetList", list);
        }
        if (url.endsWith("/ptz-cruise")) {
            int cruiseIdx = data.optInt("cruiseIdx");
            if (set) {
                JSONArray presets = data.optJSONArray("cruisePresetList");
                ptz.cruises.put(cruiseIdx, presets == null ? new JSONArray() : presets);
            }
            JSONArray presets = ptz.cruises.get(cruiseIdx);
            return new JSONObject().put("cruiseIdx", cruiseIdx).put("cruisePresetMax", nvr ? 32 : 16)
                    .put("cruisePresetNum", presets == null ? 0 : presets.length()).put("cruisePresetList", presets == null ? new JSONArray() : presets);
        }
        int command = nvr ? data.optInt("controlCmd") : data.optInt("optType");
        JSONObject preset = data.optJSONObject("preset");
        int slot = (preset == null ? 0 : preset.optInt("presetIdx")) - firstIdx;
        boolean inRange = slot >= 0 && slot < PRESET_SIZE;
        if (command == (nvr ? 17 : 44) && inRange) {
            ptz.names[slot] = preset.optString("presetName", "");
            ptz.positions[slot] = new int[]{position[0], position[1]};
        } else if (command == (nvr ? 19 : 45) && inRange) {
            ptz.names[slot] = null;
        } else if (command == (nvr ? 18 : 40) && inRange && ptz.names[slot] != null) {
            position[0] = ptz.positions[slot][0];
            position[1] = ptz.positions[slot][1];
        } else if (command == (nvr ? 39 : 41)) {
            ptz.cruising = nvr ? slot + firstIdx : data.optJSONObject("cruise").optInt("cruiseIdx");
        } else if (command == (nvr ? 40 : 46)) {
            ptz.cruising = -1;
        } else if (command == (nvr ? 1 : 10)) {
            position[1]++;
        } else if (command == (nvr ? 3 : 11)) {
            position[1]--;
        } else if (command == (nvr ? 5 : 12)) {
            position[0]--;
        } else if (command == (nvr ? 7 : 13)) {
            position[0]++;
        }
        position[2] = command;
        return new JSONObject().put("pan", position[0]).put("tilt", position[1]).put("cruising", ptz.cruising);
    }

    /** Presets and cruises of one channel. */
    private static class Ptz {
        final String[] names = new String[PRESET_SIZE];
        final int[][] positions = new int[PRESET_SIZE][];
        final Map<Integer, JSONArray> cruises = new HashMap<>();
        int cruising = -1;
    }

    private JSONObject queryDays(int channel, JSONObject data) throws Exception {
        long start = data == null ? 0 : Long.parseLong(data.optString("startTime", "0")) * 1000;
        long end = data == null ? 0 : Long.parseLong(data.optString("endTime", "0")) * 1000;
        TreeSet<Integer> days = new TreeSet<>();
        Calendar calendar = Calendar.getInstance();
        for (long[] r : find(channel, start, end, 0)) {
            calendar.setTimeInMillis(Math.max(r[0], start));
            days.add(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return new JSONObject().put("days", new JSONArray(days));
    }

    // ---- Settings screens (added by helper "config"): the parameters a store starts with, and the
    // key/value settings that address one stream, the codec, a disk or the TF card. ----

    private static final String CHANNEL_DEFAULTS = "{\"channel_type\":0,\"motswitch\":false,"
            + "\"stream\":[{\"resolution\":[\"2560x1440\",\"1920x1080\",\"1280x720\"],\"now_resolution\":1,"
            + "\"frame_rate\":{\"totle_rate\":25,\"now_rate\":25},\"quality\":2},"
            + "{\"resolution\":[\"704x576\",\"640x360\"],\"now_resolution\":0,"
            + "\"frame_rate\":{\"totle_rate\":15,\"now_rate\":15},\"quality\":1}],"
            + "\"enable\":{\"exist_code_type\":[\"H264\",\"H265\"],\"now_code_type\":0,\"issupport\":true,\"isopen\":false}}";

    /**
     * A new store: a recorder's disks (key/value, no cmd_type), a camera's streams and TF card, a
     * channel's streams ("channel_info"), a channel's image parameters (image-param urls), the
     * device's capability from the data (PTZ with presets and cruises, image adjustment).
     */
    private JSONObject configDefaults(String what) throws Exception {
        if (what.contains("image-param")) {
            return new JSONObject("{\"base\":{\"brightness\":50,\"brightnessMin\":0,\"brightnessMax\":100,"
                    + "\"contrast\":50,\"contrastMin\":0,\"contrastMax\":100,\"saturation\":50,\"saturationMin\":0,"
                    + "\"saturationMax\":100,\"sharpness\":50,\"sharpnessMin\":0,\"sharpnessMax\":100},"
                    + "\"dayNightMode\":{\"dayNightMode\":0,\"dayNightModeList\":[0,1,2,3],\"dawnTime\":360,\"darkTime\":1080,"
                    + "\"sensitivity\":3,\"sensitivityList\":[1,2,3,4,5],\"filterTime\":5,\"filterTimeList\":[3,5,10,15],"
                    + "\"enablePreventOverExposure\":true,\"fillMode\":0,\"fillModeList\":[0,1,2,3],"
                    + "\"delayTime\":0,\"delayTimeList\":[0,1,2,3,4,5,6,7],\"lightBrightnessMode\":1,"
                    + "\"lightBrightnessModeList\":[0,1],\"lightBrightness\":80,\"lightBrightnessMin\":0,\"lightBrightnessMax\":100}}");
        } else if ("/api/system/capability".equals(what)) {
            int image = capability.optInt("image");
            int ptz = capability.optInt("ptz");
            return new JSONObject().put("image", new JSONObject().put("supportImageAdjustment", image).put("supportDayNightMode", image))
                    .put("ptz", new JSONObject().put("supportPtz", ptz).put("supportPtzDirection", ptz).put("supportZoom", ptz)
                            .put("supportPreset", ptz).put("supportCruise", ptz));
        } else if ("channel_info".equals(what)) {
            return new JSONObject(CHANNEL_DEFAULTS);
        } else if (what.isEmpty()) {
            return ipc ? new JSONObject(CHANNEL_DEFAULTS).put("tfCardStat", 0).put("tfCardAvlCap", 20000).put("tfCardTotalCap", 64000)
                    : new JSONObject("{\"push_image\":false,\"firmVer\":\"" + firmware + "\",\"diskinfo\":["
                    + "{\"DiskPort\":1,\"DiskStat\":1,\"DiskAvlCap\":250000,\"DiskTotalCap\":1000000},"
                    + "{\"DiskPort\":2,\"DiskStat\":1,\"DiskAvlCap\":100000,\"DiskTotalCap\":2000000}]}");
        }
        return new JSONObject();
    }

    /**
     * Applies a key/value setting that addresses part of the store (or the recorder's disks);
     * false for a key that is stored as it comes.
     */
    private boolean applyConfigSetting(JSONObject stored, JSONObject cmd, String k) throws Exception {
        JSONArray streamList = stored.optJSONArray("stream");
        JSONObject codec = stored.optJSONObject("enable");
        switch (k) {
            case "stream":
                JSONObject stream = streamList == null ? null : streamList.optJSONObject(cmd.optInt("stream"));
                if (stream != null && cmd.has("now_resolution")) {
                    stream.put("now_resolution", cmd.optInt("now_resolution"));
                }
                if (stream != null && cmd.has("quality")) {
                    stream.put("quality", cmd.optInt("quality"));
                }
                if (stream != null && cmd.has("now_rate")) {
                    stream.getJSONObject("frame_rate").put("now_rate", cmd.optInt("now_rate"));
                }
                return true;
            case "now_resolution":
            case "quality":
            case "now_rate":
            case "restart":
            case "factory_reset":
                return true;
            case "device_update":
                // The device takes its model's latest firmware; a recorder's store shows it as firmVer.
                firmware = firmwareLatest;
                if (stored.has("firmVer")) {
                    stored.put("firmVer", firmware);
                }
                return true;
            case "now_code_type":
            case "isopen":
                if (codec != null) {
                    codec.put(k, cmd.get(k));
                }
                return true;
            case "enable":
                return codec != null;
            case "tfCardFormat":
                stored.put("tfCardAvlCap", stored.optDouble("tfCardTotalCap"));
                return true;
            case "DiskPort":
                JSONObject recorder = params.get("0|");
                JSONArray disks = recorder == null ? null : recorder.optJSONArray("diskinfo");
                for (int i = 0; disks != null && i < disks.length(); i++) {
                    JSONObject disk = disks.getJSONObject(i);
                    if (disk.optInt("DiskPort") == cmd.optInt("DiskPort")) {
                        disk.put("DiskAvlCap", disk.optDouble("DiskTotalCap"));
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores a posted value; a section (object) is merged key by key, so the lists and limits the
     * device holds stay.
     */
    private static void mergeParam(JSONObject stored, String k, Object value) throws Exception {
        JSONObject section = stored.optJSONObject(k);
        if (section != null && value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                mergeParam(section, key, ((JSONObject) value).get(key));
            }
        } else {
            stored.put(k, value);
        }
    }

    private static boolean isEnvelopeKey(String key) {
        for (String k : ENVELOPE_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static int firstChannel(JSONObject cmd) {
        if (cmd.has("channel")) {
            return cmd.optInt("channel");
        }
        return firstInt(cmd.optJSONArray("channels"), 0);
    }

    private static int firstInt(JSONArray array, int def) {
        return array != null && array.length() > 0 ? array.optInt(0, def) : def;
    }

    private static String statusType(String cmd) {
        if (cmd.contains("record")) {
            return "record_playing_percent";
        }
        if (cmd.contains("param")) {
            return cmd.contains("set") ? "set_param" : "get_param";
        }
        return "live_playing_percent";
    }

    private JSONObject reply(String type, int channel, int code) throws Exception {
        return new JSONObject().put("type", type).put("device_id", deviceId).put("channel_id", channel).put("code", code);
    }

    private static void post(JSONObject reply) {
        Message message = Message.obtain();
        message.what = NativeHandler.NOTIFICATION_MSG;
        message.obj = reply.toString();
        NativeHandler.getInstance().sendMessage(message);
    }

    /**
     * One open stream of a channel. Live frames carry the wall clock; recorded frames carry the
     * recording time, advance by the play rate and stop at the segment end with a file_end
     * report.
     */
    private class Stream implements Runnable {
        final int channel;
        final boolean live;
        final int streamId;
        volatile boolean audio = false;
        volatile boolean paused = false;
        volatile int rate = 1;
        private volatile boolean running = true;
        private long position;
        private long end;
        private int frameIndex = 0;

        Stream(int channel, boolean live, int streamId) {
            this.channel = channel;
            this.live = live;
            this.streamId = streamId;
        }

        void start(long position, long end) {
            this.position = position;
            this.end = end;
            Thread thread = new Thread(this, "SimulatedDevice-" + deviceId + ":" + channel);
            thread.setDaemon(true);
            thread.start();
        }

        synchronized void moveTo(long position, long end) {
            this.position = position;
            this.end = end;
        }

        void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                boolean ended = false;
                synchronized (this) {
                    if (live) {
                        position = System.currentTimeMillis();
                    }
                    if (!paused && (live || position < end)) {
                        push(1, position);
                        if (audio) {
                            push(5, position);
                        }
                        if (!live) {
                            position += FRAME_GAP_MS * speed();
                            if (position >= end) {
                                ended = true;
                            }
                        }
                    }
                }
                if (ended) {
                    try {
                        post(reply("file_end", channel, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(FRAME_GAP_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Rates 130, 132 and 136 are the slow rates 1/2, 1/4 and 1/8. */
        private double speed() {
            if (rate == 130) return 0.5;
            if (rate == 132) return 0.25;
            if (rate == 136) return 0.125;
            return Math.max(1, rate);
        }

        private void push(int frameType, long timeStamp) {
            FramePacket packet = new FramePacket();
            packet.setDeviceId(deviceId);
            packet.setChannel(channel);
            packet.setFrameType(frameType);
            packet.setEncodeType(frameType == 5 ? 3 : 1);
            packet.setFramerate(frameType == 5 ? 8000 : 10);
            packet.setTimeStamp(timeStamp);
            byte[] head = new byte[16];
            head[0] = (byte) frameType;
            head[1] = (byte) streamId;
            for (int i = 0; i < 8; i++) {
                head[8 + i] = (byte) (timeStamp >>> (8 * i));
            }
            packet.setCustomHeadBuf(head);
            packet.setHeadBuf(new byte[0]);
            byte[] payload = new byte[frameType == 5 ? 160 : 1024];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (frameIndex + i);
            }
            frameIndex++;
            packet.setBytes(payload);
            FrameQueue.getInstance().writeFrame(packet);
        }
    }
}
