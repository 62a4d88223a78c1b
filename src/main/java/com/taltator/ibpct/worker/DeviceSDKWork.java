/*
 * Both doWork and the static request run send, which blocks the calling thread. It fills login
 * data into the JSON request with fillDevice, registers a NativeHandler listener, sends the
 * command, waits on a latch, and removes the listener in a finally block. The listener and send
 * share a one-element array and the latch: the first matching notification fills the array, and
 * any later ones are ignored.
 */
package com.taltator.ibpct.worker;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends one get/set parameter command ("req_key") to a device through the device SDK and waits
 * for its reply. The reply text goes out under "ret_key" and, for an httpSDKParam request, is
 * kept in DeviceConfig under its device, zero-based channel and url. A reply with a non-zero code,
 * or none within the timeout, fails the work.
 */
public class DeviceSDKWork extends Worker {
    /**
     * This is how long send blocks; a reply arriving later is missed because the listener has
     * already been removed.
     */
    private static final long TIME_OUT_SECONDS = 15;

    public DeviceSDKWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The source defaults to the bound-device source, so only callers that pass the IP-device
        // source take the direct-IP path in fillDevice.
        return send(getInputData().getString("device_id_key"), getInputData().getString("req_key"), getInputData().getInt("device_source_key", GroupAndDeviceItem.BIND_DEVICE_SOURCE));
    }

    /**
     * The device's reply to the request, or null when it failed or none came.
     */
    public static String request(String deviceId, String req, int source) {
        Result result = send(deviceId, req, source);
        // A reply with a non-zero code also gives null here, because send returns a failure for it
        // even though that failure's output holds the text.
        return result instanceof Result.Success ? result.getOutputData().getString(BaseBtvWork.RET_KEY) : null;
    }

    private static Result send(String deviceId, String req, int source) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(req)) {
            return Result.failure();
        }
        int local = 0;
        JSONObject request;
        try {
            request = new JSONObject(req);
            // A request that is not valid JSON, or a database error in fillDevice, ends here with
            // the exception message under ret_key.
            local = fillDevice(request, deviceId, source);
        } catch (Exception e) {
            return Result.failure(new Data.Builder().putString(BaseBtvWork.RET_KEY, e.getMessage()).build());
        }
        // Any cmd other than cmd_set_param is treated as a get, so replies are matched on type
        // set_param or get_param.
        String replyType = TextUtils.equals(request.optString("cmd"), "cmd_set_param") ? "set_param" : "get_param";
        JSONObject httpSDKParam = request.optJSONObject("httpSDKParam");
        String url = httpSDKParam == null ? "" : httpSDKParam.optString("url");
        // A missing channel_id defaults to 0, and the reply must carry the same channel; a request
        // for channel 1 ignores replies for channel 0.
        int channel = request.optInt("channel_id", 0);

        CountDownLatch latch = new CountDownLatch(1);
        // The array lets the anonymous listener hand the reply back, since any local it captures
        // must be effectively final.
        String[] reply = new String[1];
        NativeHandler.NativeMsgListener listener = new NativeHandler.NativeMsgListener() {
            @Override
            public void onHandleMsg(Message message) {
                if (message.what != NativeHandler.NOTIFICATION_MSG || reply[0] != null) {
                    return;
                }
                try {
                    String json = (String) message.obj;
                    JSONObject jsonObject = new JSONObject(json);
                    if (!TextUtils.equals(jsonObject.optString("device_id"), deviceId)
                            || !TextUtils.equals(jsonObject.optString("type"), replyType)
                            || jsonObject.optInt("channel_id") != channel) {
                        return;
                    }
                    JSONObject replyParam = jsonObject.optJSONObject("httpSDKParam");
                    // This check applies only when the request had a url; a reply for another url
                    // of the same device, type and channel is skipped.
                    if (!TextUtils.isEmpty(url) && (replyParam == null || !TextUtils.equals(url, replyParam.optString("url")))) {
                        return;
                    }
                    reply[0] = json;
                    latch.countDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The listener is registered before the command is sent so a fast reply is not lost.
        NativeHandler.getInstance().addHandleMsgListener(listener);
        try {
            // local is 1 only when fillDevice added a LAN address for an IP device.
            LSPrivateProtocolIml.hsPlayerSendCmd(deviceId, request.toString(), local);
            // The return value of await is ignored; a timeout shows up as reply[0] still being
            // null.
            latch.await(TIME_OUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            NativeHandler.getInstance().removeHandleMsgListener(listener);
        }
        if (reply[0] == null) {
            return Result.failure();
        }
        Data output = new Data.Builder().putString(BaseBtvWork.RET_KEY, reply[0]).build();
        try {
            JSONObject jsonObject = new JSONObject(reply[0]);
            // A missing code reads as 0, so a reply without a code field counts as success.
            if (jsonObject.optInt("code") != 0) {
                return Result.failure(output);
            }
            // Only url-keyed replies are cached; the row holds the whole reply text under device,
            // channel and url.
            if (!TextUtils.isEmpty(url)) {
                DeviceConfig deviceConfig = new DeviceConfig();
                deviceConfig.setDeviceId(deviceId);
                deviceConfig.setChannel(channel);
                deviceConfig.setApiPath(url);
                deviceConfig.setData(reply[0]);
                AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao().insert(deviceConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success(output);
    }

    /**
     * Adds the user name and password the request lacks, from the bound device or the device added
     * by IP (source 2), with its LAN address; returns 1 when the LAN address was added.
     */
    private static int fillDevice(JSONObject request, String deviceId, int source) throws Exception {
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        if (source == GroupAndDeviceItem.IP_DEVICE_SOURCE) {
            IpDirectDevice ipDevice = appDatabase.deviceDao().queryIpDevice(deviceId);
            if (ipDevice != null) {
                // Credentials come from the stored device only when the request has no dev_passwd,
                // so a caller can supply its own.
                if (!request.has("dev_passwd")) {
                    request.put("dev_username", ipDevice.getAccount());
                    request.put("dev_passwd", ipDevice.getPassword());
                }
                if (!TextUtils.isEmpty(ipDevice.getIp())) {
                    request.put("dev_local_ip", ipDevice.getIp());
                    request.put("dev_local_port", ipDevice.getPort());
                    return 1;
                }
            }
            return 0;
        }
        if (!request.has("dev_passwd")) {
            DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            if (deviceInfo != null) {
                request.put("dev_username", deviceInfo.getLocalUser());
                request.put("dev_passwd", deviceInfo.getPassword());
            }
        }
        return 0;
    }
}
