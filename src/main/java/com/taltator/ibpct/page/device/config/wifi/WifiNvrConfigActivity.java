/*
 * Reuses the recorder settings menu unchanged, overriding only how the config is built so Wi-Fi
 * recorders get a non-XVR config.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;

import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.nvr.NvrBVNewConfigInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;

/**
 * Settings menu of a Wi-Fi recorder: the recorder's menu, never in XVR mode.
 */
public class WifiNvrConfigActivity extends NewNvrConfigActivity {

    /**
     * Must name this class, or the inherited screen would build its config by the model check
     * instead.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, WifiNvrConfigActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        // The last argument is fixed to false, so the device model is not consulted here.
        return new NvrBVNewConfigInfo(info.getDeviceId(), info.getLocalUser(), info.getPassword(), null, 0, false, false);
    }
}
