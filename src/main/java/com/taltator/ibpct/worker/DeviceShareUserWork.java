/*
 * Refreshes the stored list of users a device is shared with. One vendor-cloud call fetches the
 * list, each entry is tagged with the device id from the input, and the stored rows for that
 * device are replaced.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.remote.own.api.btv.ShareUserBody;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceShareUserInfo;

import java.util.List;

/**
 * Fetches the users a device ("device_id_k") is shared with and puts them in place of the stored
 * ones.
 */
public class DeviceShareUserWork extends BaseBtvWork {
    public DeviceShareUserWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String deviceId = getInputData().getString("device_id_k");
        MyResult<List<DeviceShareUserInfo>> result = execute(api().getUserInfoListWhereDeviceShare(new ShareUserBody(deviceId)));
        // A null list fails too, so the stored users stay as they were instead of being cleared.
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        for (DeviceShareUserInfo deviceShareUserInfo : result.getData()) {
            // The id is set from the input so the new rows match the key that clear removes by.
            deviceShareUserInfo.setDeviceId(deviceId);
        }
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // Clear and insert run in one Room transaction, so a failed insert rolls back the clear
        // and the old list remains.
        appDatabase.runInTransaction(() -> {
            appDatabase.shareDao().clear(deviceId);
            appDatabase.shareDao().insert(result.getData());
        });
        return Result.success();
    }
}
