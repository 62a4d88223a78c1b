/*
 * Sends a device's new login password to the vendor cloud, then stores it on the current user's
 * bound-device row, which is where DeviceSDKWork.fillDevice later reads credentials from. The row
 * is read first because the cloud call needs its local user name. The local write happens only
 * after the cloud accepts the change.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.DeviceDao;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

/**
 * Keeps a device's new login password, entered on the player page, with the account: the cloud
 * record and the bound-device row. Input "channel_device_id_nk" and "dev_password_newk".
 */
public class ChangeDevicePasswordWork extends BaseBtvWork {
    public ChangeDevicePasswordWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String deviceId = input.getString("channel_device_id_nk");
        String password = input.getString("dev_password_newk");
        String userId = Repository.getInstance().getCurrentLoginUserId();
        DeviceDao deviceDao = AppDatabaseIml.getInstance().getAppDatabase().deviceDao();
        DeviceInfo deviceInfo = deviceDao.queryBindDevice(userId, deviceId);
        // With no bound row for this user and device, the work fails with no output data, so no
        // "ret_key" message reaches the page.
        if (deviceInfo == null) {
            return Result.failure();
        }
        MyResult<String> result = execute(api().changeDevicePassword(deviceId, deviceInfo.getLocalUser(), password));
        if (result.getCode() != 0) {
            return failure(result);
        }
        // This runs only after code 0, so a rejected change leaves the stored password as it was.
        deviceDao.setDevicePassword(userId, deviceId, password);
        return Result.success();
    }
}
