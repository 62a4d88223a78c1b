/*
 * Declares storage for cloud data keyed by camera or device id together with a mode or channel. It
 * covers a LiveData CloudPageItem, single and list inserts of BtvCloudRecord and BtvCloudVideo
 * with a per-camera-and-mode clear for videos, paged queries of both, and inserts plus single
 * lookups of CloudDeviceBean and CloudChannelBean.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.BtvCloudRecord;
import com.taltator.ibpct.model.room.entity.BtvCloudVideo;
import com.taltator.ibpct.model.room.entity.CloudChannelBean;
import com.taltator.ibpct.model.room.entity.CloudDeviceBean;
import com.taltator.ibpct.model.room.entity.CloudPageItem;

import java.util.List;

@Dao
public interface CloudDao {
    @Query("SELECT * FROM CloudPageItem WHERE cameraId = :cameraId AND mode = :mode")
    LiveData<CloudPageItem> query(String cameraId, int mode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudPageItem cloudPageItem);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BtvCloudRecord btvCloudRecord);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBtvCloudRecordList(List<BtvCloudRecord> btvCloudRecordList);

    /**
     * Takes the same cameraId and mode pair that queryCloudVideo pages by.
     */
    @Query("DELETE FROM BtvCloudVideo WHERE deviceId = :cameraId AND channel = :mode")
    void clearAllBtvCloudVideo(String cameraId, int mode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BtvCloudVideo btvCloudVideo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBtvCloudVideoList(List<BtvCloudVideo> btvCloudVideoList);

    @Query("SELECT * FROM BtvCloudRecord WHERE deviceId = :cameraId AND channel = :mode ORDER BY createTime DESC")
    public PagingSource<Integer, BtvCloudRecord> queryCloudRecord(String cameraId,int mode);

    @Query("SELECT * FROM BtvCloudVideo WHERE deviceId = :cameraId AND channel = :mode ORDER BY createTime DESC")
    public PagingSource<Integer, BtvCloudVideo> queryCloudVideo(String cameraId,int mode);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCloudDeviceBean(List<CloudDeviceBean> cloudDeviceBeans);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCloudChannelBean(List<CloudChannelBean> cloudChannelBean);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudDeviceBean cloudDeviceBean);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudChannelBean cloudChannelBean);

    /**
     * Looks up one CloudDeviceBean by deviceId, while query2 narrows the lookup to a device and
     * channel.
     */
    @Query("SELECT * FROM CloudDeviceBean WHERE deviceId = :deviceId")
    CloudDeviceBean query3(String deviceId);

    @Query("SELECT * FROM CloudChannelBean WHERE deviceId = :deviceId AND channel = :channel")
    CloudChannelBean query2(String deviceId, int channel);
}
