/*
 * Starts the free cloud package of a device channel with one vendor-cloud call, whose last
 * argument is fixed to true; no local data is written.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Starts the free cloud package of a device channel ("dev_id_k", "ch_k") at once.
 */
public class GetSelfFreeCloudWork extends BaseBtvWork {
    public GetSelfFreeCloudWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        // A missing ch_k is sent as channel 0.
        MyResult<String> result = execute(api().getFreeCloudPackage(input.getString("dev_id_k"), input.getInt("ch_k", 0), true));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
