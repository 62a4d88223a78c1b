/*
 * Builds the config of one Wi-Fi recorder channel from the stored device record and enables the
 * day-and-night row from the sub-menu flag the device reports. The base class requests
 * /api/image/image-param and refreshes the row with each reply.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.wifi.WifiNvrChannelConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.taltator.ibpct.page.device.config.ImageSettingDayAndNightModeActivity;

/**
 * Settings menu of one Wi-Fi recorder channel; the channel comes 1-based, as the live page shows it.
 */
public class WifiChannelActivity extends BaseDeviceConfigActivity {
    private View dayAndNightView;

    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, WifiChannelActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel);
        getCustomTitleView().setTitleContent(R.string.setting_title);
        dayAndNightView = findViewById(R.id.day_and_night_mode);
        dayAndNightView.setOnClickListener(v -> ImageSettingDayAndNightModeActivity.start(this));
        initDeviceConfig(getIntent().getStringExtra("device_id"));
    }

    @Override
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        // The channel is made 0-based: channel 2 from the live page becomes index 1, and a missing
        // extra gives index 0.
        return new WifiNvrChannelConfig(false, info.getDeviceId(), getIntent().getIntExtra("channel", 1) - 1, info.getLocalUser(), info.getPassword(), null, 0, false);
    }

    @Override
    public void showContent() {
        // Unlike the other menus, this row reads isSubMenuEnable. It is disabled with no config or
        // without the show bit 0x2.
        dayAndNightView.setEnabled(deviceConfig != null && isCanShow(deviceConfig.isSubMenuEnable(-2147483608)));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }
}
