/*
 * Fetches a device channel's cloud package orders and saves them for the record page to read from
 * the database. Each order is tagged with the logged-in user, device and channel.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.CloudOrderItem;
import com.taltator.ibpct.model.room.entity.SelfCloudRecordList;

/**
 * Loads the cloud package orders of a device channel ("dev_id_k", "ch_k") for the record page.
 */
public class GetCloudOrderListWork extends BaseBtvWork {
    public GetCloudOrderListWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String deviceId = input.getString("dev_id_k");
        int channel = input.getInt("ch_k", 0);
        MyResult<SelfCloudRecordList> result = execute(api().getCloudOrderList(deviceId, channel));
        // The work fails both on a non-zero code and on a reply with no data object.
        if (result.getCode() != 0 || result.getData() == null) {
            return failure(result);
        }
        // A null list still succeeds but writes nothing; nothing is cleared here, so stored orders
        // stay as they were.
        if (result.getData().list != null) {
            for (CloudOrderItem item : result.getData().list) {
                // The tags are set from the request, not read from the reply, so rows can be
                // looked up by user, device and channel.
                item.setUserId(Repository.getInstance().getCurrentLoginUserId());
                item.setDeviceId(deviceId);
                item.setChannel(channel);
            }
            AppDatabaseIml.getInstance().getAppDatabase().selfCloudDao().insertCloudOrderItem(result.getData().list);
        }
        return Result.success();
    }
}
