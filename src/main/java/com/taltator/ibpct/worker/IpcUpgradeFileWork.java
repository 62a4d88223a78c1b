/*
 * Downloads the update description from the URL in "url_pk" with a blocking Retrofit call and
 * returns the body text as output "ret_key". A non-2xx reply or a missing body fails with "HTTP
 * <code>" under the same key, and any exception fails with its message. Each of the three outcomes
 * writes "ret_key", so callers can read it whether the work succeeded or failed.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.Repository;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Reads the camera's update description ("url_pk", the updateinfo.txt beside its online update)
 * and hands its text on under "ret_key".
 */
public class IpcUpgradeFileWork extends Worker {
    public IpcUpgradeFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Response<ResponseBody> response = Repository.getInstance().getBtvApiService().getIpcUpgradeFile(getInputData().getString("url_pk")).execute();
            if (response.isSuccessful() && response.body() != null) {
                return Result.success(new Data.Builder().putString("ret_key", response.body().string()).build());
            }
            return Result.failure(new Data.Builder().putString("ret_key", "HTTP " + response.code()).build());
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so a string is
            // still stored under the key.
            return Result.failure(new Data.Builder().putString("ret_key", String.valueOf(e.getMessage())).build());
        }
    }
}
