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
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;

import java.util.List;

@Dao
public interface AppRuntimeDeviceListDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GroupAndDeviceItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<GroupAndDeviceItem> items);

    @Update
    void update(GroupAndDeviceItem data);

    @Query("DELETE FROM GroupAndDeviceItem")
    int clearAll();
    /**
     * Overload of clearAll that takes a deviceSource argument; both versions return an int.
     */
    @Query("DELETE FROM GroupAndDeviceItem WHERE deviceSource = :deviceSource")
    int clearAll(int deviceSource);

    @Query("SELECT * FROM GroupAndDeviceItem WHERE deviceId = :deviceId AND channel < 0")
    GroupAndDeviceItem query(int deviceId);

    @Query("SELECT * FROM GroupAndDeviceItem ORDER BY orderId")
    LiveData<List<GroupAndDeviceItem>> getAllDeviceListLiveData();

    @Query("SELECT * FROM GroupAndDeviceItem ORDER BY orderId")
    List<GroupAndDeviceItem> groupDeviceList();

    @Query("SELECT * FROM GroupAndDeviceItem WHERE deviceSource = :deviceSource ORDER BY orderId")
    List<GroupAndDeviceItem> groupDeviceList(int deviceSource);

    @Query("SELECT * FROM GroupAndDeviceItem WHERE showStatus = 1 ORDER BY orderId")
    public PagingSource<Integer, GroupAndDeviceItem> pagingSourceGroupDeviceList();

    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus WHERE groupId = :groupId")
    int setGroupChooseStatus(long groupId,int chooseStatus);

    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus WHERE groupId = :groupId AND deviceSource = 4")
    int setGroupChooseStatus2(long groupId, int chooseStatus);

    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus")
    int setAllChooseStatus(int chooseStatus);

  @Query("UPDATE GroupAndDeviceItem SET showStatus = :showStatus WHERE deviceId = :deviceId")
  int setDeviceShowStatus(long deviceId,int showStatus);

  @Query("UPDATE GroupAndDeviceItem SET showStatus = :showStatus WHERE deviceId = :deviceId AND channel < 0")
  int setDeviceShowStatus2(long deviceId, int showStatus);

  @Query("UPDATE GroupAndDeviceItem SET showStatus = :showStatus WHERE deviceId = :deviceId AND channel >= 0")
  int setDeviceChannelShowStatus(String deviceId, int showStatus);


    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus WHERE deviceId = :deviceId")
    int setDeviceChooseStatus(String deviceId, int chooseStatus);

    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus WHERE deviceId = :deviceId AND channel < 0")
    int setDeviceOnlyChooseStatus(String deviceId, int chooseStatus);

    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus WHERE deviceId = :deviceId AND channel = :channel")
    int setChannelChooseStatus(String deviceId, int channel, int chooseStatus);

    /**
     * Overload that also takes a showStatus value alongside the choose status for the same device
     * and channel.
     */
    @Query("UPDATE GroupAndDeviceItem SET chooseStatus = :chooseStatus, showStatus = :showStatus WHERE deviceId = :deviceId AND channel = :channel")
    int setChannelChooseStatus(String deviceId, int channel, int chooseStatus, int showStatus);

    @Query("UPDATE GroupAndDeviceItem SET expandStatus = :expandStatus WHERE dataTag = :dataTag")
    int setDeviceExpandStatus(int dataTag,int expandStatus);

    @Query("SELECT COUNT(*) FROM GroupAndDeviceItem WHERE groupId = :groupId AND deviceSource != 4 AND channel < 0")
    int getGroupDeviceSize(long groupId);

    @Query("SELECT COUNT(*) FROM GroupAndDeviceItem WHERE groupId = :groupId AND deviceSource != 4 AND channel < 0 AND chooseStatus = :chooseStatus")
    int queryGroupChooseDeviceSum(long groupId, int chooseStatus);

    @Query("UPDATE GroupAndDeviceItem SET deviceTotal = :deviceSum WHERE groupId = :groupId AND deviceSource = 4")
    int setGroupDeviceSum(long groupId, int deviceSum);

    @Query("UPDATE GroupAndDeviceItem SET expandStatus = :expandStatus WHERE groupId = :groupId AND deviceSource = 4")
    int setGroupExpandStatus(long groupId,int expandStatus);


    @Query("SELECT COUNT(*) FROM GroupAndDeviceItem WHERE groupId = :groupId AND deviceId = :deviceId AND channel >= 0 AND chooseStatus = :chooseStatus")
    int queryDeviceChooseDeviceSum(long groupId, String deviceId, int chooseStatus);

    @Query("SELECT COUNT(*) FROM GroupAndDeviceItem")
    int getAllItemSize();

    @Query("SELECT COUNT(*) FROM GroupAndDeviceItem WHERE chooseStatus = 1")
    int getChooseItemSize();

    @Query("SELECT * FROM GroupAndDeviceItem WHERE chooseStatus = 1 AND (channel >= 0 OR deviceType = 'IPC')")
    List<GroupAndDeviceItem> getAllChooseDeviceChannel();

    @Query("SELECT * FROM GroupAndDeviceItem WHERE chooseStatus = 1 AND (channel >= 0 OR deviceType = 'IPC')")
    LiveData<List<GroupAndDeviceItem>> getAllChooseDeviceChannelLivaData();
}
