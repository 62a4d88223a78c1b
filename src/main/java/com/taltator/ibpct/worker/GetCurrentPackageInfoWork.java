/*
 * Fetches the package now in service on a device channel and stores it for the package page,
 * tagged with the device id and channel from the input.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;

/**
 * Fetches the cloud package now in service on a device channel ("device_mark",
 * "device_CH_mark") and stores it for the package page.
 */
public class GetCurrentPackageInfoWork extends BaseBtvWork {
    public GetCurrentPackageInfoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String deviceId = getInputData().getString("device_mark");
        int channel = getInputData().getInt("device_CH_mark", 0);
        MyResult<CloudCurrentPackageInfo> result = execute(api().getCloudCurrentPackageInfo(deviceId, channel));
        // Code 0 with no data also fails, with the cloud's message under ret_key.
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        // These are set from the input so the stored row is keyed by what the page asked for, not
        // by the reply.
        result.getData().setDeviceId(deviceId);
        result.getData().setChannel(channel);
        AppDatabaseIml.getInstance().getAppDatabase().selfCloudDao().insert(result.getData());
        return Result.success();
    }
}
