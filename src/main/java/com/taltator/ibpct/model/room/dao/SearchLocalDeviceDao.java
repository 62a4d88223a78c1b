/*
 * Declares the operations on devices found by a LAN search: inserts, a full clear, a paged list,
 * an observed list, and a lookup of one result by device id and channel.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.LocalDevice;

import java.util.List;

/**
 * Devices found by the LAN search.
 */
public interface SearchLocalDeviceDao {
    void insert(LocalDevice localDevice);

    void insertAll(List<LocalDevice> localDevices);

    void deleteAll();

    PagingSource<Integer, LocalDevice> queryPagingSource();

    LiveData<List<LocalDevice>> queryPagingSourceLiveData();

    LocalDevice queryItem(String deviceId, int channel);
}
