/*
 * Fetches the device groups, stamps each with the signed-in user id, and in one Room transaction
 * clears that user's stored groups and inserts the fetched ones. A nonzero code or a null list
 * fails before the database is touched, so the stored groups stay as they were.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceGroup;

import java.util.List;

/**
 * Fetches the user's device groups and puts them in place of the stored ones.
 */
public class RefreshGroupWork extends BaseBtvWork {
    public RefreshGroupWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        MyResult<List<DeviceGroup>> result = execute(api().getDeviceGroup());
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        String userId = Repository.getInstance().getCurrentLoginUserId();
        for (DeviceGroup deviceGroup : result.getData()) {
            deviceGroup.setUserId(userId);
        }
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // If the insert throws, the clear is rolled back with it.
        appDatabase.runInTransaction(() -> {
            appDatabase.deviceGroupDao().clearGroup(userId);
            appDatabase.deviceGroupDao().insert(result.getData());
        });
        return Result.success();
    }
}
