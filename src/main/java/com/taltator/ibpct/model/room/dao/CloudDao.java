/*
 * Declares storage for cloud data keyed by camera or device id together with a mode or channel. It
 * covers a LiveData CloudPageItem, single and list inserts of BtvCloudRecord and BtvCloudVideo
 * with a per-camera-and-mode clear for videos, paged queries of both, and inserts plus single
 * lookups of CloudDeviceBean and CloudChannelBean.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.BtvCloudRecord;
import com.taltator.ibpct.model.room.entity.BtvCloudVideo;
import com.taltator.ibpct.model.room.entity.CloudChannelBean;
import com.taltator.ibpct.model.room.entity.CloudDeviceBean;
import com.taltator.ibpct.model.room.entity.CloudPageItem;

import java.util.List;

public interface CloudDao {
    LiveData<CloudPageItem> query(String cameraId, int mode);

    void insert(CloudPageItem cloudPageItem);
    void insert(BtvCloudRecord btvCloudRecord);
    void insertBtvCloudRecordList(List<BtvCloudRecord> btvCloudRecordList);

    /**
     * Takes the same cameraId and mode pair that queryCloudVideo pages by.
     */
    void clearAllBtvCloudVideo(String cameraId, int mode);

    void insert(BtvCloudVideo btvCloudVideo);

    void insertBtvCloudVideoList(List<BtvCloudVideo> btvCloudVideoList);

    public PagingSource<Integer, BtvCloudRecord> queryCloudRecord(String cameraId,int mode);

    public PagingSource<Integer, BtvCloudVideo> queryCloudVideo(String cameraId,int mode);


    void insertCloudDeviceBean(List<CloudDeviceBean> cloudDeviceBeans);
    void insertCloudChannelBean(List<CloudChannelBean> cloudChannelBean);
    void insert(CloudDeviceBean cloudDeviceBean);
    void insert(CloudChannelBean cloudChannelBean);

    /**
     * Looks up one CloudDeviceBean by deviceId, while query2 narrows the lookup to a device and
     * channel.
     */
    CloudDeviceBean query3(String deviceId);

    CloudChannelBean query2(String deviceId, int channel);
}
