/*
 * Posts the four input strings to the register call through BaseBtvWork's api() and execute(). A
 * reply code of 0 succeeds with no output, and any other code goes through failure(result).
 * Missing input keys are passed on as null.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;

/**
 * Registers the account with the mailed code: "account", "password", "code", "country".
 */
public class RegisterWork extends BaseBtvWork {
    public RegisterWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        MyResult<String> result = execute(api().register(getInputData().getString("account"), getInputData().getString("password"),
                getInputData().getString("code"), getInputData().getString("country")));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
