/*
 * The persistent Room database: its tables, schema version 2, and the DAO getters through which
 * Repository and the screens read and write. AppDatabaseIml builds it once and adds MIGRATION_1_2,
 * so a version-1 file is migrated when opened; without a migration for that step, Room would fail
 * to open the file. Each getter but selfCloudDao is abstract and left to Room. selfCloudDao is
 * created on first use from SelfCloudDao_Impl and then reused, so every caller gets the same
 * object.
 */
package com.taltator.ibpct.model.room;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.taltator.ibpct.model.room.dao.AppConfigDao;
import com.taltator.ibpct.model.room.dao.CloudDao;
import com.taltator.ibpct.model.room.dao.DeviceConfigDao;
import com.taltator.ibpct.model.room.dao.DeviceDao;
import com.taltator.ibpct.model.room.dao.DeviceGroupDao;
import com.taltator.ibpct.model.room.dao.FavoriteDao;
import com.taltator.ibpct.model.room.dao.LoginAccountDao;
import com.taltator.ibpct.model.room.dao.MediaDao;
import com.taltator.ibpct.model.room.dao.PageTipsDao;
import com.taltator.ibpct.model.room.dao.PlayerConfigDao;
import com.taltator.ibpct.model.room.dao.PlayerDao;
import com.taltator.ibpct.model.room.dao.SelfCloudDao;
import com.taltator.ibpct.model.room.dao.SelfCloudDao_Impl;
import com.taltator.ibpct.model.room.dao.SelfEventMsgDao;
import com.taltator.ibpct.model.room.dao.ShareDao;
import com.taltator.ibpct.model.room.dao.UserDao;
import com.taltator.ibpct.model.room.entity.AppConfig;
import com.taltator.ibpct.model.room.entity.AudioMicRecord;
import com.taltator.ibpct.model.room.entity.BtvCloudRecord;
import com.taltator.ibpct.model.room.entity.BtvCloudVideo;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.CloudChannelBean;
import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.CloudDeviceBean;
import com.taltator.ibpct.model.room.entity.CloudOrderItem;
import com.taltator.ibpct.model.room.entity.CloudPageItem;
import com.taltator.ibpct.model.room.entity.CloudVideoDateInMonth;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceGroup;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceShareUserInfo;
import com.taltator.ibpct.model.room.entity.FavoriteDeviceItem;
import com.taltator.ibpct.model.room.entity.FavoriteGroup;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.model.room.entity.LoginInfo;
import com.taltator.ibpct.model.room.entity.MediaData;
import com.taltator.ibpct.model.room.entity.PageTips;
import com.taltator.ibpct.model.room.entity.ProtocolStatus;
import com.taltator.ibpct.model.room.entity.SNDeviceInfo;
import com.taltator.ibpct.model.room.entity.SelfCloudVideo;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.player.PlayerConfig;
import com.taltator.ibpct.player.PlayerItem;

/**
 * The app's own data: account, devices, settings, media, cloud caches. Room writes
 * AppDatabase_Impl and the DAOs of the abstract getters; the DAO whose implementation is
 * written by hand is built by its getter below.
 */
@Database(entities = {
        AppConfig.class, LoginInfo.class, LoginAccount.class, UserInfo.class, DeviceInfo.class,
        ChannelInfo.class, DeviceGroup.class, IpDirectDevice.class, SNDeviceInfo.class,
        DeviceCapability.class, ChannelCapability.class, DeviceConfig.class, FavoriteGroup.class,
        FavoriteDeviceItem.class, MediaData.class, PageTips.class, PlayerConfig.class, PlayerItem.class,
        DeviceShareUserInfo.class, CloudPageItem.class, BtvCloudRecord.class, BtvCloudVideo.class,
        CloudDeviceBean.class, CloudChannelBean.class, SelfCloudVideo.class, CloudCurrentPackageInfo.class,
        CloudVideoDateInMonth.class, SelfCloudVideoItem.class, CloudOrderItem.class, AudioMicRecord.class,
        ProtocolStatus.class
}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Version 2 keys CloudOrderItem by the order number. The table only caches the cloud's orders,
     * so it is made anew and filled again when the record page next loads.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // Room calls this while opening a version-1 file, before any DAO runs against it.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            // The old rows are thrown away rather than copied. IF EXISTS keeps a file that lacks
            // the table from failing here.
            db.execSQL("DROP TABLE IF EXISTS `CloudOrderItem`");
            // This must match Room's version-2 CloudOrderItem column for column (names, types, NOT
            // NULL and key order), since Room checks the table after migrating and refuses to open
            // it on a mismatch. The key (userId, deviceId, channel, orderId) lets one channel hold
            // many orders, for example two orders of channel 0 with different order numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS `CloudOrderItem` (`userId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `channel` INTEGER NOT NULL, "
                    + "`orderId` TEXT NOT NULL, `packageName` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, "
                    + "`serviceCycle` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`userId`, `deviceId`, `channel`, `orderId`))");
        }
    };

    // volatile so that a thread reading a non-null value also sees the fully built object; the
    // check in selfCloudDao relies on this.
    private volatile SelfCloudDao selfCloudDao;

    public abstract AppConfigDao appConfigDao();

    public abstract CloudDao cloudDao();

    // Not abstract, so Room leaves it alone. The first call builds the object and each later call
    // returns that same one.
    public SelfCloudDao selfCloudDao() {
        if (selfCloudDao == null) {
            // The lock plus the second null check stop two threads that both saw null from each
            // building their own object.
            synchronized (this) {
                if (selfCloudDao == null) {
                    selfCloudDao = new SelfCloudDao_Impl(this);
                }
            }
        }
        return selfCloudDao;
    }

    public abstract SelfEventMsgDao selfEventMsgDao();

    public abstract DeviceDao deviceDao();

    public abstract DeviceConfigDao deviceConfigDao();

    public abstract DeviceGroupDao deviceGroupDao();

    public abstract FavoriteDao favoriteDao();

    // Repository.saveLogin inserts the login account here in the same transaction as the user and
    // LoginInfo, so either all three are stored or none is.
    public abstract LoginAccountDao loginAccountDao();

    public abstract MediaDao mediaDao();

    public abstract PageTipsDao pageTipsDao();

    public abstract PlayerConfigDao playerConfigDao();

    public abstract PlayerDao playerDao();

    public abstract ShareDao shareDao();

    // Holds the UserInfo rows that saveLogin inserts. clearLogin leaves them in place.
    public abstract UserDao userDao();
}
