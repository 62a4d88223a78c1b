/*
 * Reads and writes the device tables of AppDatabase: DeviceInfo rows per userId, their
 * ChannelInfo, the capabilities, and the IP-direct and serial-number entries. The @Transaction
 * queries return relation types that Room fills with several reads, and the transaction keeps
 * those reads consistent. Clearing a user needs an order: the capability deletes find device ids
 * in DeviceInfo, so they must run before clearBindDevice removes those rows.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.OnConflictStrategy;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.CloudDeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;
import com.taltator.ibpct.model.room.entity.SNDeviceInfo;

import java.util.List;

/**
 * The user's devices (bound, IP-direct, by serial number), their channels and capabilities.
 */
@Dao
public interface DeviceDao {
    /**
     * The LiveData forms run the query again whenever a table it reads changes.
     */
    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId")
    LiveData<List<BindDeviceInfo>> liveDataBindDevice(String userId);

    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId AND deviceId = :deviceId")
    LiveData<BindDeviceInfo> liveDataBindDevice(String userId, String deviceId);

    /**
     * The blocking forms; AppDatabaseIml allows them on the main thread.
     */
    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId")
    List<BindDeviceInfo> queryBindDeviceList(String userId);

    /**
     * Null when this user has no such device.
     */
    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId AND deviceId = :deviceId")
    BindDeviceInfo queryBindDeviceInfo(String userId, String deviceId);

    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId")
    LiveData<List<CloudDeviceInfo>> liveDataCloudDevice(String userId);

    @Transaction
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId AND deviceId = :deviceId")
    LiveData<CloudDeviceInfo> liveDataCloudDevice(String userId, String deviceId);

    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId AND deviceId = :deviceId")
    LiveData<DeviceInfo> liveDataDeviceInfo(String userId, String deviceId);

    /**
     * The plain DeviceInfo row with no channels attached, or null.
     */
    @Query("SELECT * FROM DeviceInfo WHERE userId = :userId AND deviceId = :deviceId")
    DeviceInfo queryBindDevice(String userId, String deviceId);

    /**
     * Returns the number of rows changed; 0 means this user has no such device and nothing was
     * stored.
     */
    @Query("UPDATE DeviceInfo SET password = :password WHERE userId = :userId AND deviceId = :deviceId")
    int setDevicePassword(String userId, String deviceId, String password);

    @Query("SELECT * FROM ChannelCapability WHERE deviceId = :deviceId AND channel = :channel")
    LiveData<ChannelCapability> queryChannelCapability(String deviceId, int channel);

    @Query("SELECT * FROM ChannelCapability WHERE deviceId = :deviceId AND channel = :channel")
    ChannelCapability queryChannelCapability2(String deviceId, int channel);

    @Query("SELECT * FROM DeviceCapability WHERE deviceId = :deviceId")
    DeviceCapability queryDeviceCapability2(String deviceId);

    /**
     * ChannelInfo also holds a userId, so rows of several users can share a device and channel;
     * LIMIT 1 returns one of them in no set order.
     */
    @Query("SELECT * FROM ChannelInfo WHERE deviceId = :deviceId AND channel = :channel LIMIT 1")
    ChannelInfo queryDeviceChannelInfo(String deviceId, int channel);

    @Query("SELECT * FROM IpDirectDevice WHERE deviceId = :deviceId")
    IpDirectDevice queryIpDevice(String deviceId);

    @Query("SELECT * FROM SNDeviceInfo WHERE deviceId = :deviceId")
    SNDeviceInfo querySNDevice(String deviceId);

    /**
     * Only this user's rows go; the same deviceId under another userId stays.
     */
    @Query("DELETE FROM DeviceInfo WHERE userId = :userId")
    int clearBindDevice(String userId);

    @Query("DELETE FROM ChannelInfo WHERE userId = :userId")
    int clearChannelInfo(String userId);

    /**
     * BindDeviceInfo joins channels by device id alone, so a device keeps only the channels of the
     * user whose list was stored last.
     */
    @Query("DELETE FROM ChannelInfo WHERE deviceId IN (:deviceIds)")
    int clearChannelInfoOfDevices(List<String> deviceIds);

    /**
     * Capability rows are matched by deviceId alone, so a device held by two users loses its
     * capabilities for both.
     */
    @Query("DELETE FROM DeviceCapability WHERE deviceId IN (SELECT deviceId FROM DeviceInfo WHERE userId = :userId)")
    int clearDeviceCapability(String userId);

    @Query("DELETE FROM ChannelCapability WHERE deviceId IN (SELECT deviceId FROM DeviceInfo WHERE userId = :userId)")
    int clearChannelCapability(String userId);

    /**
     * Rows with existing keys are updated and others are kept. Clear first to drop devices that
     * are gone.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDeviceInfoList(List<DeviceInfo> deviceInfoList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDeviceCapabilityList(List<DeviceCapability> deviceCapabilityList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannelCapabilityList(List<ChannelCapability> channelCapabilityList);

    /**
     * Call clearChannelInfoOfDevices for the same devices first, so that only the new channels
     * remain.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannelInfoList(List<ChannelInfo> channelInfoList);
}
