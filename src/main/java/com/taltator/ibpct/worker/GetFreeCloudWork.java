/*
 * Claims a free cloud gift for a device channel with one vendor-cloud call; nothing is stored
 * locally.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Takes the free cloud gift ("pref_id_k") for a device channel ("dev_id_k", "ch_k" as text).
 */
public class GetFreeCloudWork extends BaseBtvWork {
    public GetFreeCloudWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        // The channel is read as a string here, so an int put under ch_k gives null.
        MyResult<String> result = execute(api().getFreeCloud(input.getString("pref_id_k"), input.getString("dev_id_k"), input.getString("ch_k")));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
