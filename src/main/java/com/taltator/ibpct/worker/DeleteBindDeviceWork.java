/*
 * Unbinds a device from the logged-in account with one vendor-cloud call; only the cloud record
 * changes, and no local row is touched.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Unbinds a device ("device_id_nk") from the account.
 */
public class DeleteBindDeviceWork extends BaseBtvWork {
    public DeleteBindDeviceWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<String> result = execute(api().deleteBindDevice(input.getString("device_id_nk")));
        // Code 0 succeeds with no output; otherwise the cloud's message goes out under "ret_key".
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
