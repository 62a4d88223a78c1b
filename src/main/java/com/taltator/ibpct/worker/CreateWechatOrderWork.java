package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Orders a cloud package ("csp_id_k") for a device channel ("dev_id_k", "ch_k") to be paid by WeChat; on success "ret_key" holds the pay info for the pay client.
 */
public class CreateWechatOrderWork extends BaseBtvWork {
    public CreateWechatOrderWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        MyResult<String> result = execute(api().createWechatOrder(input.getString("dev_id_k"), input.getInt("ch_k", 0), input.getString("csp_id_k"), "android"));
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        return Result.success(new Data.Builder().putString(RET_KEY, result.getData()).build());
    }
}
