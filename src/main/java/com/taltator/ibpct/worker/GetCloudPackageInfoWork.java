package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.CloudPageItem;

/**
 * Fetches the cloud packages offered for a device channel ("device_mark", "device_CH_mark") and
 * stores their JSON text for the package page, or for the goods page when "order_type_k" is set.
 */
public class GetCloudPackageInfoWork extends BaseBtvWork {
    public GetCloudPackageInfoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String deviceId = getInputData().getString("device_mark");
        int channel = getInputData().getInt("device_CH_mark", 0);
        // The older goods page ("order_type_k") reads its goods object; the package page reads the
        // package list.
        MyResult<String> result = execute(getInputData().getBoolean("order_type_k", false)
                ? api().getCloudDevicePageInfo(deviceId, channel) : api().getCloudPackageInfo(deviceId, channel));
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        CloudPageItem cloudPageItem = new CloudPageItem();
        cloudPageItem.cameraId = deviceId;
        cloudPageItem.mode = channel;
        cloudPageItem.data = result.getData();
        AppDatabaseIml.getInstance().getAppDatabase().cloudDao().insert(cloudPageItem);
        return Result.success();
    }
}
