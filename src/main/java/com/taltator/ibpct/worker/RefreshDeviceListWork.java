/*
 * Downloads the bound device list and flattens each device's nested channels, device capability
 * and channel capabilities into separate lists. Each entry is stamped with the owning device id,
 * and devices and channels also get the user id. It then rewrites the device tables in one Room
 * transaction. A nonzero code or a null list fails before any table is touched, while an empty
 * list still runs every clear and inserts nothing.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's bound devices with their channels and capabilities and puts them in place of
 * the stored ones.
 */
public class RefreshDeviceListWork extends BaseBtvWork {
    public RefreshDeviceListWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        MyResult<List<DeviceInfo>> result = execute(api().getDeviceList());
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        String userId = Repository.getInstance().getCurrentLoginUserId();
        List<DeviceInfo> deviceInfoList = result.getData();
        List<ChannelInfo> channelInfoList = new ArrayList<>();
        List<DeviceCapability> deviceCapabilityList = new ArrayList<>();
        List<ChannelCapability> channelCapabilityList = new ArrayList<>();
        List<String> deviceIdList = new ArrayList<>();
        // Child entities are stored in their own tables, so each is given its parent's device id
        // here before the insert.
        for (DeviceInfo deviceInfo : deviceInfoList) {
            deviceInfo.setUserId(userId);
            deviceIdList.add(deviceInfo.getDeviceId());
            // Each nested part may be absent; a null part just adds no rows.
            if (deviceInfo.channelInfoList != null) {
                for (ChannelInfo channelInfo : deviceInfo.channelInfoList) {
                    channelInfo.setUserId(userId);
                    channelInfo.setDeviceId(deviceInfo.getDeviceId());
                    channelInfoList.add(channelInfo);
                }
            }
            if (deviceInfo.deviceCapability != null) {
                deviceInfo.deviceCapability.setDeviceId(deviceInfo.getDeviceId());
                deviceCapabilityList.add(deviceInfo.deviceCapability);
            }
            if (deviceInfo.channelCapabilityList != null) {
                for (ChannelCapability channelCapability : deviceInfo.channelCapabilityList) {
                    channelCapability.setDeviceId(deviceInfo.getDeviceId());
                    channelCapabilityList.add(channelCapability);
                }
            }
        }
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // All clears run before all inserts inside runInTransaction. If any step throws, Room
        // rolls back the whole refresh and the previous rows stay.
        appDatabase.runInTransaction(() -> {
            appDatabase.deviceDao().clearDeviceCapability(userId);
            appDatabase.deviceDao().clearChannelCapability(userId);
            appDatabase.deviceDao().clearBindDevice(userId);
            appDatabase.deviceDao().clearChannelInfo(userId);
            // Besides the clears keyed by user id, channel rows are also cleared by the ids of the
            // devices just fetched.
            appDatabase.deviceDao().clearChannelInfoOfDevices(deviceIdList);
            appDatabase.deviceDao().insertDeviceInfoList(deviceInfoList);
            appDatabase.deviceDao().insertChannelInfoList(channelInfoList);
            appDatabase.deviceDao().insertDeviceCapabilityList(deviceCapabilityList);
            appDatabase.deviceDao().insertChannelCapabilityList(channelCapabilityList);
        });
        return Result.success();
    }
}
