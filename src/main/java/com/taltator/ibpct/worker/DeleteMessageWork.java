/*
 * Deletes alarm messages in the vendor cloud with one call: ids turns the input's JSON array text
 * into a list, which is wrapped in a DeleteMessageBody.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.remote.own.api.btv.DeleteMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Deletes the alarm messages whose ids "del_msg_key" lists (a JSON array).
 */
public class DeleteMessageWork extends BaseBtvWork {
    public DeleteMessageWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Null or unreadable input still sends a request, with an empty id list.
        MyResult<String> result = execute(api().deleteMessage(new DeleteMessageBody(ids(getInputData().getString("del_msg_key")))));
        return result.getCode() == 0 ? Result.success() : failure(result);
    }

    /**
     * The ids of a JSON array text; none for null or unreadable text.
     */
    static List<String> ids(String jsonArrayText) {
        List<String> ids = new ArrayList<>();
        if (jsonArrayText != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString also turns numbers into text, so the array [12, "ab"] gives "12"
                    // and "ab".
                    ids.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }
}
