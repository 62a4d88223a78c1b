package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.entity.CheckAccountItem;

/**
 * Forgotten password, step 2: checks the mailed code ("email_cdk") of the reset ("token_cdk").
 * On success "ret_key" holds the token that the new password is sent with.
 */
public class CheckEmailCodeWork extends BaseBtvWork {
    public CheckEmailCodeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        MyResult<CheckAccountItem> result = execute(api().checkEmailCode(getInputData().getString("email_cdk"), getInputData().getString("token_cdk")));
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        return Result.success(new Data.Builder().putString(RET_KEY, result.getData().getToken()).build());
    }
}
