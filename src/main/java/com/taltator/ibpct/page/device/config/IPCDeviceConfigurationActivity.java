/*
 * Builds an IPC config from the stored device record and enables the video-settings row according
 * to the device's flags. The base class requests /api/video/video-encode and calls showContent
 * again with each reply.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.BVIPCConfigInfo;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

/**
 * Settings menu of an IPC.
 */
public class IPCDeviceConfigurationActivity extends BaseDeviceConfigActivity {
    private View videoSettingView;

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, IPCDeviceConfigurationActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_configuration);
        getCustomTitleView().setTitleContent(R.string.setting_title);
        videoSettingView = findViewById(R.id.video_setting);
        videoSettingView.setOnClickListener(v -> DeviceVideoSettingActivity.start(this));
        initDeviceConfig(getIntent().getStringExtra("device_id"));
    }

    @Override
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        // Only the id, local user and password come from the record; the other arguments are fixed
        // as null, 0 and false.
        return new BVIPCConfigInfo(info.getDeviceId(), info.getLocalUser(), info.getPassword(), null, 0, false);
    }

    @Override
    public void showContent() {
        // Stays disabled while there is no config, e.g. when no bound record was found. It also
        // stays disabled until isEnable reports the show bit 0x2 for this item.
        videoSettingView.setEnabled(deviceConfig != null && isCanShow(deviceConfig.isEnable(1073741828)));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/video-encode";
    }
}
