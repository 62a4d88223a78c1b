/*
 * Declares the data operations for cloud video items, cloud orders, per-month video dates and the
 * current package, grouped by device id and channel. Writes add single items or lists, and reads
 * return paged sources, LiveData, plain lists or counts. A choose status value filters and updates
 * which video items are selected for a device.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.CloudOrderItem;
import com.taltator.ibpct.model.room.entity.CloudVideoDateInMonth;
import com.taltator.ibpct.model.room.entity.SelfCloudVideo;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.List;

public interface SelfCloudDao {
    void insert(SelfCloudVideoItem item);

    void insert(SelfCloudVideo item);

    void insert(List<SelfCloudVideoItem> items);

    void insertCloudOrderItem(List<CloudOrderItem> items);

    void insert(CloudVideoDateInMonth item);

    void insert(CloudCurrentPackageInfo item);

    void delete(SelfCloudVideo item);

    PagingSource<Integer, SelfCloudVideoItem> queryCloudVideoList(String deviceId, int channel, int type);

    /**
     * The chooseStatus comes first here, before the deviceId, so callers must watch the argument
     * order.
     */
    List<SelfCloudVideoItem> queryChooseMediaList(int chooseStatus,String deviceId);

    int queryChooseSize(String deviceId);

    /**
     * The two setChooseStatus overloads differ only in the order of an int and a String, so the
     * compiler picks one by argument types. Swapping the arguments calls the other overload.
     */
    int setChooseStatus(int chooseStatus,String deviceId);

    int setChooseStatus(String amId,int chooseStatus);

    LiveData<CloudVideoDateInMonth> queryCloudVideoDateInMonth(String deviceId, int channel);

    LiveData<CloudCurrentPackageInfo> query(String deviceId,int channel);

    int queryMediaDataSize(String deviceId);

    void clearAllCloudVideo(String deviceId);

    /**
     * The current and old order lists take the same parameters, a user id, a device id and a
     * channel, and return paged sources.
     */
    PagingSource<Integer,CloudOrderItem> queryCurrentCloudOrderItemList(String userId,String deviceId,int channel);

    PagingSource<Integer,CloudOrderItem> queryOldCloudOrderItemList(String userId,String deviceId,int channel);
}
