/*
 * Asks the vendor cloud for the video address of one alarm message and returns it in the output
 * data; nothing is stored.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * The address of an alarm message's cloud video ("dev_id_k", "amid_mark") under "ret_key"; "" when it has none.
 */
public class GetMsgCloudVideoWork extends BaseBtvWork {
    public GetMsgCloudVideoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<String> result = execute(api().getMsgCloudVideoUrl(input.getString("dev_id_k"), input.getString("amid_mark")));
        if (result.getCode() != 0) {
            return failure(result);
        }
        // Null data becomes "", so a success always carries a string under ret_key.
        return Result.success(new Data.Builder().putString(RET_KEY, result.getData() == null ? "" : result.getData()).build());
    }
}
