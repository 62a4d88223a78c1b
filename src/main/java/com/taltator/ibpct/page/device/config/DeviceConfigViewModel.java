package com.taltator.ibpct.page.device.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mellaza.player.wrapper.NativeHandler;
import com.taltator.ibpct.device.IDeviceConfig;

import org.json.JSONObject;

/**
 * The configuration the settings screens of one device share: the config object a menu screen
 * built, and the device's replies to it. A get_param reply goes to getConfigInfoLiveData as its
 * text; a set_param reply to getConfigSettingLiveData (bit 1 done, bit 4 the parameters should be
 * read again), or to getDeviceRebootLiveData when it answered a reboot.
 */
public class DeviceConfigViewModel extends ViewModel {
    private IDeviceConfig deviceConfig;
    private String deviceId;
    private final MutableLiveData<String> configInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> configSettingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> deviceRebootLiveData = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final NativeHandler.NativeMsgListener nativeMsgListener = new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message message) {
            if (message.what != NativeHandler.NOTIFICATION_MSG || !(message.obj instanceof String)) {
                return;
            }
            final String json = (String) message.obj;
            try {
                final JSONObject root = new JSONObject(json);
                if (deviceId == null || !TextUtils.equals(deviceId, root.optString("device_id"))) {
                    return;
                }
                final String type = root.optString("type");
                final JSONObject httpSDKParam = root.optJSONObject("httpSDKParam");
                if (TextUtils.equals(type, "get_param")) {
                    mainHandler.post(() -> configInfoLiveData.setValue(json));
                } else if (TextUtils.equals(type, "set_param")) {
                    final boolean success = root.optInt("code") == 0 && (httpSDKParam == null || httpSDKParam.optInt("code") == 0);
                    final boolean reboot = root.optBoolean("restart")
                            || (httpSDKParam != null && TextUtils.equals(httpSDKParam.optString("url"), "/api/system/channel-reboot"));
                    mainHandler.post(() -> {
                        if (success && reboot) {
                            deviceRebootLiveData.setValue(true);
                        } else {
                            configSettingLiveData.setValue(success ? 1 | 4 : 0);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public DeviceConfigViewModel() {
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
    }

    /**
     * Called on the main thread by the screen that built the config; the replies kept for an
     * earlier config are dropped.
     */
    public void setDeviceConfig(String deviceId, IDeviceConfig deviceConfig) {
        this.deviceId = deviceId;
        this.deviceConfig = deviceConfig;
        configInfoLiveData.setValue(null);
        configSettingLiveData.setValue(null);
        deviceRebootLiveData.setValue(null);
    }

    public IDeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public LiveData<String> getConfigInfoLiveData() {
        return configInfoLiveData;
    }

    public LiveData<Integer> getConfigSettingLiveData() {
        return configSettingLiveData;
    }

    public MutableLiveData<Boolean> getDeviceRebootLiveData() {
        return deviceRebootLiveData;
    }
}
