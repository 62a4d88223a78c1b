package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.remote.own.api.btv.DeleteMessageBody;

import java.util.List;

/**
 * Marks alarm messages read: those whose ids "set_rad_msg_key" lists (a JSON array), or all of
 * the user's messages when it lists none.
 */
public class SetMessageReadStatusWork extends BaseBtvWork {
    public SetMessageReadStatusWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        List<String> amIds = DeleteMessageWork.ids(getInputData().getString("set_rad_msg_key"));
        MyResult<String> result = execute(amIds.isEmpty() ? api().setMessageReadStatus() : api().setMessageReadStatus(new DeleteMessageBody(amIds)));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }
}
