package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.Repository;

/**
 * Signs out: tells the server, then forgets the session here whatever the server said, so a
 * sign-out also works offline.
 */
public class LogoutWork extends BaseBtvWork {
    public LogoutWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        execute(api().logout(Repository.getInstance().getCurrentLoginUserId()));
        Repository.getInstance().clearLogin();
        return Result.success();
    }
}
