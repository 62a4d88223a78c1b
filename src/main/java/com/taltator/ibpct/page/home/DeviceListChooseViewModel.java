/*
 * Exposes the runtime database's group-and-device list as paged LiveData for the choose screens;
 * the list is built once per view model and cached in its scope.
 */
package com.taltator.ibpct.page.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;

import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;

/**
 * Pages the runtime device list (GroupAndDeviceItem rows) that the choose screens fill.
 */
public class DeviceListChooseViewModel extends ViewModel {

    private LiveData<PagingData<GroupAndDeviceItem>> groupDevicePagingLiveData;

    /**
     * Builds the pager on the first call with pages of 30, so every later call returns the same
     * LiveData. cachedIn keeps the loaded pages for new observers until the view model ends.
     */
    public LiveData<PagingData<GroupAndDeviceItem>> getGroupDevicePaging() {
        if (groupDevicePagingLiveData == null) {
            Pager<Integer, GroupAndDeviceItem> pager = new Pager<>(new PagingConfig(30), () -> AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao().pagingSourceGroupDeviceList());
            groupDevicePagingLiveData = PagingLiveData.cachedIn(PagingLiveData.getLiveData(pager), ViewModelKt.getViewModelScope(this));
        }
        return groupDevicePagingLiveData;
    }
}
