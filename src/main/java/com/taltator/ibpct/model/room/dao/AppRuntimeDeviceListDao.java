/*
 * Declares reads and writes on GroupAndDeviceItem rows: single and bulk insert, update, clearing,
 * lookup by device id, and setters for choose, show and expand status keyed by group id, device id
 * or device id plus channel. Counting methods report group sizes and chosen totals. Lists are
 * offered as plain lists, as LiveData, or as a PagingSource. Device ids appear as int, long or
 * String depending on the method, so callers must pass the type each method declares.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;

import java.util.List;

public interface AppRuntimeDeviceListDao {

    void insert(GroupAndDeviceItem item);

    void insertAll(List<GroupAndDeviceItem> items);

    void update(GroupAndDeviceItem data);

    int clearAll();
    /**
     * Overload of clearAll that takes a chooseStatus argument; both versions return an int.
     */
    int clearAll(int chooseStatus);

    GroupAndDeviceItem query(int deviceId);

    LiveData<List<GroupAndDeviceItem>> getAllDeviceListLiveData();

    List<GroupAndDeviceItem> groupDeviceList();

    List<GroupAndDeviceItem> groupDeviceList(int isChoose);

    public PagingSource<Integer, GroupAndDeviceItem> pagingSourceGroupDeviceList();

    int setGroupChooseStatus(long groupId,int chooseStatus);

    int setGroupChooseStatus2(long groupId, int chooseStatus);

    int setAllChooseStatus(int chooseStatus);

  int setDeviceShowStatus(long deviceId,int showStatus);

  int setDeviceShowStatus2(long deviceId, int showStatus);

  int setDeviceChannelShowStatus(String deviceId, int showStatus);


    int setDeviceChooseStatus(String deviceId, int chooseStatus);

    int setDeviceOnlyChooseStatus(String deviceId, int chooseStatus);

    int setChannelChooseStatus(String deviceId, int channel, int chooseStatus);

    /**
     * Overload that also takes a showStatus value alongside the choose status for the same device
     * and channel.
     */
    int setChannelChooseStatus(String deviceId, int channel, int chooseStatus, int showStatus);

    int setDeviceExpandStatus(int deviceId,int expandStatus);

    int getGroupDeviceSize(long groupId);

    int queryGroupChooseDeviceSum(long groupId, int chooseStatus);

    int setGroupDeviceSum(long groupId, int deviceSum);

    int setGroupExpandStatus(long groupId,int expandStatus);


    int queryDeviceChooseDeviceSum(long groupId, String deviceId, int chooseStatus);

    int getAllItemSize();

    int getChooseItemSize();

    List<GroupAndDeviceItem> getAllChooseDeviceChannel();

    LiveData<List<GroupAndDeviceItem>> getAllChooseDeviceChannelLivaData();
}
