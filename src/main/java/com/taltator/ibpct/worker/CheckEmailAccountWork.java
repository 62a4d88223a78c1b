package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.entity.CheckAccountItem;

/**
 * Forgotten password, step 1: checks the account ("email_cdk") and has a code mailed to it. The
 * token of the reset comes back under "ret_key_2".
 */
public class CheckEmailAccountWork extends BaseBtvWork {
    public CheckEmailAccountWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        MyResult<CheckAccountItem> result = execute(api().checkAccount(getInputData().getString("email_cdk")));
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        return Result.success(new Data.Builder().putString(RET_KEY_2, result.getData().getToken()).build());
    }
}
