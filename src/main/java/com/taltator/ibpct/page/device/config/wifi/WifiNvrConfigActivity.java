package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.nvr.NvrBVNewConfigInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.taltator.ibpct.page.device.config.NvrStorageManagerActivity;

/**
 * Settings menu of a Wi-Fi recorder.
 */
public class WifiNvrConfigActivity extends BaseDeviceConfigActivity {
    private View storageView;

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, WifiNvrConfigActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_nvr_config);
        getCustomTitleView().setTitleContent(R.string.setting_title);
        storageView = findViewById(R.id.storage_manager);
        storageView.setOnClickListener(v -> NvrStorageManagerActivity.start(this));
        initDeviceConfig(getIntent().getStringExtra("device_id"));
    }

    @Override
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        return new NvrBVNewConfigInfo(info.getDeviceId(), info.getLocalUser(), info.getPassword(), null, 0, false, false);
    }

    @Override
    public void showContent() {
        storageView.setEnabled(deviceConfig != null && isCanShow(deviceConfig.isEnable(1073741837)));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/disk-manager";
    }
}
