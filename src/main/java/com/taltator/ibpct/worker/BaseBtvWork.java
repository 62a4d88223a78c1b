package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.BtvApiService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A work that makes one or more vendor-cloud calls. A failed call ends the work with its message
 * under "ret_key", which the pages show.
 */
public abstract class BaseBtvWork extends Worker {
    public static final String RET_KEY = "ret_key";
    public static final String RET_KEY_2 = "ret_key_2";

    public BaseBtvWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    protected BtvApiService api() {
        return Repository.getInstance().getBtvApiService();
    }

    /**
     * Runs the call; a transport error or an unreadable reply comes back as code -1 with its
     * message.
     */
    protected <T> MyResult<T> execute(Call<MyResult<T>> call) {
        try {
            Response<MyResult<T>> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            MyResult<T> result = new MyResult<>();
            result.setMsg("HTTP " + response.code());
            return result;
        } catch (Exception e) {
            MyResult<T> result = new MyResult<>();
            result.setMsg(e.getMessage());
            return result;
        }
    }

    protected Result failure(MyResult<?> result) {
        return Result.failure(new Data.Builder().putString(RET_KEY, result.getMsg() == null ? "" : result.getMsg()).build());
    }
}
