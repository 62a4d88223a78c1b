/*
 * Turns the bound device list into the DeviceAll rows of the runtime database and pages them back
 * out for the home grid. The fragment calls updateDeviceAll off the main thread whenever the bound
 * devices change. Each call rebuilds every row and replaces the whole table, and the pager,
 * created once, serves whatever rows the table holds.
 */
package com.taltator.ibpct.page.home;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;

import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceAll;
import com.taltator.ibpct.model.room.entity.DeviceGroup;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home device list: DeviceAll rows of the runtime database, one per bound device, built from
 * the account's bound devices and groups.
 */
public class DeviceListViewModel extends ViewModel {

    private LiveData<PagingData<DeviceAll>> deviceAllPagingLiveData;

    /**
     * Built on the first call and then reused, with pages of 20. cachedIn ties the loaded pages to
     * the view model, so an adapter that replaces another can take them again.
     */
    public LiveData<PagingData<DeviceAll>> getDeviceAllPaging() {
        if (deviceAllPagingLiveData == null) {
            Pager<Integer, DeviceAll> pager = new Pager<>(new PagingConfig(20), () -> AppDatabaseIml.getInstance().getAppRuntimeDatabase().deviceAllDao().pagingSource());
            deviceAllPagingLiveData = PagingLiveData.cachedIn(PagingLiveData.getLiveData(pager), ViewModelKt.getViewModelScope(this));
        }
        return deviceAllPagingLiveData;
    }

    /**
     * Replaces the DeviceAll rows. Devices keep the order of the bound list; each row carries its
     * group's name and device count, and an NVR row its channel count.
     */
    public void updateDeviceAll(List<BindDeviceInfo> bindDeviceInfoList, List<DeviceGroup> groupList) {
        // Maps group id to group name. A device whose group is missing from the list, or any
        // device when the group list is null, gets a null group name.
        Map<Long, String> groupNameMap = new HashMap<>();
        if (groupList != null) {
            for (DeviceGroup group : groupList) {
                groupNameMap.put(group.getGroupId(), group.getGroupName());
            }
        }
        Map<Long, Integer> groupSizeMap = new HashMap<>();
        List<DeviceAll> deviceAllList = new ArrayList<>();
        if (bindDeviceInfoList != null) {
            // The first pass only counts devices per cateId, so that every row in the second pass
            // can carry its group's full total: cateIds 5, 5, 7 give totals 2, 2 and 1.
            for (BindDeviceInfo bindDeviceInfo : bindDeviceInfoList) {
                // Null entries and entries without device info are skipped in both passes, so the
                // counts and the rows agree.
                if (bindDeviceInfo == null || bindDeviceInfo.deviceInfo == null) {
                    continue;
                }
                long groupId = bindDeviceInfo.deviceInfo.getCateId();
                Integer size = groupSizeMap.get(groupId);
                groupSizeMap.put(groupId, size == null ? 1 : size + 1);
            }
            // orderId counts only the kept rows, so skipped entries leave no gap and the grid
            // keeps the bound list's order.
            int index = 0;
            for (BindDeviceInfo bindDeviceInfo : bindDeviceInfoList) {
                if (bindDeviceInfo == null || bindDeviceInfo.deviceInfo == null) {
                    continue;
                }
                DeviceInfo deviceInfo = bindDeviceInfo.deviceInfo;
                GroupAndDeviceItem item = GroupAndDeviceItem.generate(deviceInfo);
                DeviceAll deviceAll = new DeviceAll();
                deviceAll.setDataTag(item.getDataTag());
                deviceAll.setGroupId(item.getGroupId());
                deviceAll.setGroupName(groupNameMap.get(item.getGroupId()));
                deviceAll.setDeviceTotal(groupSizeMap.get(item.getGroupId()));
                deviceAll.setDeviceOnline(item.getDeviceOnline());
                deviceAll.setDeviceImageType(item.getDeviceImageType());
                deviceAll.setDeviceId(item.getDeviceId());
                deviceAll.setChannel(deviceInfo.isIPC() ? 1 : -1);
                // An empty name falls back to the device id, so the card never shows a blank name.
                deviceAll.setDeviceName(TextUtils.isEmpty(item.getDeviceName()) ? item.getDeviceId() : item.getDeviceName());
                deviceAll.setDeviceType(item.getDeviceType());
                deviceAll.setDeviceSource(item.getDeviceSource());
                deviceAll.setOrderId(index++);
                // A null channel list counts as 0 channels.
                deviceAll.setChannelTotalNum(bindDeviceInfo.channelInfoList == null ? 0 : bindDeviceInfo.channelInfoList.size());
                deviceAll.setShowStatus(GroupAndDeviceItem.SHOW_STATUS_SHOW);
                deviceAll.setDeviceModel(item.getDeviceModel());
                deviceAll.setCloudStatus(deviceInfo.getSelfCloudStatus());
                deviceAllList.add(deviceAll);
            }
        }
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        // Clearing and inserting in one transaction means the pager sees one change, the whole new
        // list, never a half-replaced table. A null or empty bound list leaves the table empty.
        appRuntimeDatabase.runInTransaction(() -> {
            appRuntimeDatabase.deviceAllDao().clearAll();
            appRuntimeDatabase.deviceAllDao().insertAll(deviceAllList);
        });
    }
}
