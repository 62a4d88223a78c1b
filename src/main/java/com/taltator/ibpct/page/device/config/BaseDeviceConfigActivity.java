package com.taltator.ibpct.page.device.config;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.model.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.base.BaseActivity;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A settings screen of the device whose config the shared DeviceConfigViewModel holds: it asks
 * for the parameters (deviceConfigUrl), shows them on each reply (showContent), and reads them
 * again after a setting it waited for is done.
 */
public abstract class BaseDeviceConfigActivity extends BaseActivity {
    protected IDeviceConfig deviceConfig;
    protected boolean isWaitSettingBack = false;
    protected View hsMediaPlayerView;
    private DeviceConfigViewModel deviceConfigViewModel;

    public abstract void showContent();

    public abstract String deviceConfigUrl();

    /**
     * For the menu screens: builds the config of the device from its stored record (read off the
     * main thread), puts it into the shared view model and then starts as a config screen.
     */
    protected void initDeviceConfig(final String deviceId) {
        new Thread(() -> {
            final DeviceInfo info = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            runOnUiThread(() -> {
                new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class)
                        .setDeviceConfig(deviceId, info == null ? null : createDeviceConfig(info));
                initViewModel();
            });
        }).start();
    }

    /**
     * The config a menu screen builds for the device it serves.
     */
    protected IDeviceConfig createDeviceConfig(DeviceInfo info) {
        return null;
    }

    protected void initViewModel() {
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, api -> {
            if (!TextUtils.isEmpty(api) && deviceConfig != null) {
                dismissLoading();
                deviceConfig.parse(api);
                showContent();
            }
        });
        // LiveData hands a new observer its last value, so only a result this screen waits for
        // is acted on.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, type -> {
            if (type == null || !isWaitSettingBack) {
                return;
            }
            isWaitSettingBack = false;
            if ((type & 1) > 0 && (type & 4) > 0) {
                requestConfig();
            } else {
                dismissLoading();
                showContent();
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, reboot -> {
            if (reboot != null && reboot) {
                dismissLoading();
                isWaitSettingBack = false;
                showMessage(R.string.device_restart_tips);
                deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
            }
        });
        showContent();
        if (deviceConfig != null) {
            showLoading();
            requestConfig();
        }
    }

    private void requestConfig() {
        if (!deviceConfig.refresh(deviceConfigUrl())) {
            deviceConfig.refresh();
        }
    }

    protected boolean isShouldRefresh(int flag) {
        return (flag & 0x8) > 0;
    }

    protected boolean isCanShow(int flag) {
        return (flag & 0x2) > 0;
    }

    protected boolean isCanSetting(int flag) {
        return (flag & 0x4) > 0;
    }

    /**
     * Shows labels[current] of the sub item's {"current", "array"}; empty when it has none.
     */
    protected void showArrayValue(String[] labels, int subCode, TextView target) {
        try {
            final int current = new JSONObject(deviceConfig.querySubAttr(subCode, "")).optInt("current", -1);
            target.setText(current >= 0 && current < labels.length ? labels[current] : "");
        } catch (JSONException e) {
            target.setText("");
        }
    }

    /**
     * Fills outValue with [min, max, current]; false for empty or non-JSON text.
     */
    protected boolean getValue(String json, int[] outValue) {
        if (outValue == null || outValue.length < 3 || TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            final JSONObject root = new JSONObject(json);
            outValue[0] = root.optInt("min");
            outValue[1] = root.optInt("max");
            outValue[2] = root.optInt("current");
            return true;
        } catch (JSONException e) {
        }
        return false;
    }
}
