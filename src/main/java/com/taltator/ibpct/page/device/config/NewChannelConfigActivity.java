/*
 * Builds the config of one recorder channel from the stored device record and enables the
 * video-settings row from the flags the device reports for it. The base class requests
 * /api/video/video-encode for that channel and refreshes the row on each reply.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.BVChannelConfigInfo;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

/**
 * Settings menu of one recorder channel; the channel comes 1-based, as the live page shows it.
 */
public class NewChannelConfigActivity extends BaseDeviceConfigActivity {
    private View videoSettingView;

    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, NewChannelConfigActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel_config);
        getCustomTitleView().setTitleContent(R.string.setting_title);
        videoSettingView = findViewById(R.id.video_setting);
        videoSettingView.setOnClickListener(v -> DeviceVideoSettingActivity.start(this));
        initDeviceConfig(getIntent().getStringExtra("device_id"));
    }

    @Override
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        // The config takes a 0-based index: channel 3 from the live page becomes 2. A missing
        // extra defaults to 1 and so to index 0.
        return new BVChannelConfigInfo(info.getDeviceId(), getIntent().getIntExtra("channel", 1) - 1, info.getLocalUser(), info.getPassword(), null, 0, false);
    }

    @Override
    public void showContent() {
        // Disabled with no config, and otherwise until the item's flag has the show bit 0x2.
        videoSettingView.setEnabled(deviceConfig != null && isCanShow(deviceConfig.isEnable(1073741828)));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/video-encode";
    }
}
