/*
 * Fetches the cloud goods bought for a device channel and inserts them into the local database,
 * where the goods record page reads them.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BtvCloudRecord;

import java.util.List;

/**
 * Loads the cloud goods bought for a device channel ("dev_id_k", "ch_k") for the goods record page.
 */
public class GetCloudRecordWork extends BaseBtvWork {
    public GetCloudRecordWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<List<BtvCloudRecord>> result = execute(api().getCloudRecord(input.getString("dev_id_k"), input.getInt("ch_k", 0)));
        // Unlike most works here, code 0 with null data counts as success, and then nothing is
        // written.
        if (result.getCode() != 0) {
            return failure(result);
        }
        if (result.getData() != null) {
            // Rows are inserted as received, with no device or channel set here, and old rows are
            // not cleared first.
            AppDatabaseIml.getInstance().getAppDatabase().cloudDao().insertBtvCloudRecordList(result.getData());
        }
        return Result.success();
    }
}
