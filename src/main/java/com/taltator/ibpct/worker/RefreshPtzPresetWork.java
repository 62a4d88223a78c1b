/*
 * Builds a cmd_get_param request for a channel's PTZ presets, sends it through
 * DeviceSDKWork.request, and parses the reply's presetList into PresetItem objects. Whether the
 * device is a recorder decides the URL and whether the zero-based channel goes into the request
 * data. That is looked up in the local table that matches the device's source. The worker only
 * reports whether a list came back, while other callers use requestPresetList directly to get the
 * items.
 */
package com.taltator.ibpct.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.device.PresetItem;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.DeviceDao;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;
import com.taltator.ibpct.model.room.entity.SNDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a channel's PTZ preset list from the device (the reply is kept in DeviceConfig by
 * DeviceSDKWork). Input "device_id_key", one-based "device_ch_key", "device_source_key".
 */
public class RefreshPtzPresetWork extends Worker {
    /**
     * Camera endpoint, sent with an empty data object.
     */
    public static final String IPC_PRESET_URL = "/api/image/ptz-preset";
    /**
     * Recorder endpoint, sent with the zero-based channel in data.
     */
    public static final String NVR_PRESET_URL = "/api/channel/ptz-preset";

    public RefreshPtzPresetWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String deviceId = getInputData().getString("device_id_key");
        // A missing channel defaults to 1, the first channel.
        int channel = getInputData().getInt("device_ch_key", 1);
        int source = getInputData().getInt("device_source_key", GroupAndDeviceItem.BIND_DEVICE_SOURCE);
        // An empty preset list still counts as success; only a null (no reply, or an error) fails.
        return requestPresetList(deviceId, channel, source) == null ? Result.failure() : Result.success();
    }

    /**
     * The presets of a one-based channel as the device reports them, or null without a reply.
     */
    public static List<PresetItem> requestPresetList(String deviceId, int channel, int source) {
        try {
            boolean isNvr = isNvr(deviceId, source);
            JSONObject data = new JSONObject();
            if (isNvr) {
                // Channels arrive one-based and are sent zero-based, so channel 1 goes out as 0.
                data.put("channel", channel - 1);
            }
            JSONObject httpSDKParam = new JSONObject();
            httpSDKParam.put("url", isNvr ? NVR_PRESET_URL : IPC_PRESET_URL);
            httpSDKParam.put("action", "get");
            httpSDKParam.put("data", data);
            JSONObject request = new JSONObject();
            request.put("httpSDKParam", httpSDKParam);
            request.put("cmd", "cmd_get_param");
            request.put("device_id", deviceId);
            // The top-level channel_id and channel are sent zero-based for cameras as well, unlike
            // the data object.
            request.put("channel_id", channel - 1);
            request.put("channel", channel - 1);
            String reply = DeviceSDKWork.request(deviceId, request.toString(), source);
            // A null or empty reply is reported as null rather than as an empty list.
            if (TextUtils.isEmpty(reply)) {
                return null;
            }
            JSONObject replyData = new JSONObject(reply).getJSONObject("httpSDKParam").optJSONObject("data");
            // A reply without data or without presetList gives an empty list, not null.
            JSONArray presetArray = replyData == null ? null : replyData.optJSONArray("presetList");
            List<PresetItem> presetItemList = new ArrayList<>();
            for (int i = 0; presetArray != null && i < presetArray.length(); i++) {
                JSONObject preset = presetArray.getJSONObject(i);
                PresetItem presetItem = new PresetItem();
                presetItem.setDeviceId(deviceId);
                // Items keep the caller's one-based channel, not the zero-based one that was sent.
                presetItem.setChannel(channel);
                presetItem.setPresetIdx(preset.optInt("presetIdx"));
                presetItem.setPresetName(preset.optString("presetName"));
                // enablePreset and readOnly are read as ints, and missing fields read as 0; a
                // missing presetName reads as an empty string.
                presetItem.setEnablePreset(preset.optInt("enablePreset"));
                presetItem.setReadOnly(preset.optInt("readOnly"));
                presetItemList.add(presetItem);
            }
            return presetItemList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * IP and SN sources are looked up in their own tables, and any other source is treated as a
     * bound device of the signed-in user. A device that is not found counts as a camera, so it
     * gets the camera URL and no channel in data.
     */
    private static boolean isNvr(String deviceId, int source) {
        DeviceDao deviceDao = AppDatabaseIml.getInstance().getAppDatabase().deviceDao();
        if (source == GroupAndDeviceItem.IP_DEVICE_SOURCE) {
            IpDirectDevice ipDirectDevice = deviceDao.queryIpDevice(deviceId);
            return ipDirectDevice != null && !ipDirectDevice.isIPC();
        } else if (source == GroupAndDeviceItem.SN_DEVICE_SOURCE) {
            SNDeviceInfo snDeviceInfo = deviceDao.querySNDevice(deviceId);
            return snDeviceInfo != null && !snDeviceInfo.isIPC();
        }
        DeviceInfo deviceInfo = deviceDao.queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
        return deviceInfo != null && !deviceInfo.isIPC();
    }
}
