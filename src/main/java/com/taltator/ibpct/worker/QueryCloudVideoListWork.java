/*
 * Pages through the server's cloud recording list, starting at page 1, until a page comes back
 * null or shorter than PAGE_COUNT. It then tags every item with the signed-in user and swaps the
 * items into the local database in one transaction. Any page with a nonzero code or no data fails
 * the whole work before anything is written.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.CloudVideoList;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one day's cloud recordings of a device channel ("dev_id_k", "ch_k", "type_k", the day's
 * start "begin_time_k" in s) in place of the ones held for the device.
 */
public class QueryCloudVideoListWork extends BaseBtvWork {
    /**
     * Page size. A page exactly this long asks for another page: 250 items take pages of 100, 100
     * and 50, while 200 items end on a third, empty page.
     */
    private static final int PAGE_COUNT = 100;

    public QueryCloudVideoListWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String deviceId = input.getString("dev_id_k");
        List<SelfCloudVideoItem> list = new ArrayList<>();
        int page = 1;
        while (true) {
            MyResult<CloudVideoList> result = execute(api().queryCloudVideoList(deviceId, input.getInt("ch_k", 0), input.getInt("type_k", 0), input.getInt("begin_time_k", 0), page, PAGE_COUNT));
            if (result.getCode() != 0 || result.getData() == null) {
                return failure(result);
            }
            List<SelfCloudVideoItem> pageList = result.getData().list;
            if (pageList == null) {
                break;
            }
            list.addAll(pageList);
            if (pageList.size() < PAGE_COUNT) {
                break;
            }
            page++;
        }
        for (SelfCloudVideoItem item : list) {
            item.userId = Repository.getInstance().getCurrentLoginUserId();
        }
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // The clear by device id and the insert run as one transaction, so if the insert throws,
        // the old recordings are rolled back into place.
        appDatabase.runInTransaction(() -> {
            appDatabase.selfCloudDao().clearAllCloudVideo(deviceId);
            appDatabase.selfCloudDao().insert(list);
        });
        return Result.success();
    }
}
