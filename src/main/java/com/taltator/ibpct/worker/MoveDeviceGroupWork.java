/*
 * Sends the device id "device_id_nk" and the target group "group_nk" (0 when absent) through
 * BaseBtvWork's api() and execute(). Only a reply code of 0 succeeds; any other code goes through
 * failure(result).
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Moves a bound device ("device_id_nk") to another group ("group_nk", 0 = no group).
 */
public class MoveDeviceGroupWork extends BaseBtvWork {
    public MoveDeviceGroupWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<String> result = execute(api().moveDeviceGroup(input.getString("device_id_nk"), input.getLong("group_nk", 0)));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
