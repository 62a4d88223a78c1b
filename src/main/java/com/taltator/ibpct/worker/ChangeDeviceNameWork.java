/*
 * Renames a bound device with one vendor-cloud call. Code 0 succeeds; anything else fails with the
 * message under "ret_key", including a transport error that execute turns into a result.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Renames a bound device: "device_id_nk", new name "device_nk".
 */
public class ChangeDeviceNameWork extends BaseBtvWork {
    public ChangeDeviceNameWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<String> result = execute(api().setDeviceName(input.getString("device_id_nk"), input.getString("device_nk")));
        // Success carries no output data, and nothing is changed locally.
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
