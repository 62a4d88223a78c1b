package com.taltator.ibpct.model.room;

import androidx.room.RoomDatabase;

import com.taltator.ibpct.model.room.dao.AppConfigDao;
import com.taltator.ibpct.model.room.dao.AudioMicRecordDao;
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
import com.taltator.ibpct.model.room.dao.ProtocolStatusDao;
import com.taltator.ibpct.model.room.dao.SelfCloudDao;
import com.taltator.ibpct.model.room.dao.SelfEventMsgDao;
import com.taltator.ibpct.model.room.dao.ShareDao;
import com.taltator.ibpct.model.room.dao.UserDao;

/**
 * The app's own data: account, devices, settings, media, cloud caches.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract AppConfigDao appConfigDao();

    public abstract CloudDao cloudDao();

    public abstract SelfCloudDao selfCloudDao();

    public abstract SelfEventMsgDao selfEventMsgDao();

    public abstract DeviceDao deviceDao();

    public abstract DeviceConfigDao deviceConfigDao();

    public abstract DeviceGroupDao deviceGroupDao();

    public abstract FavoriteDao favoriteDao();

    public abstract LoginAccountDao loginAccountDao();

    public abstract MediaDao mediaDao();

    public abstract PageTipsDao pageTipsDao();

    public abstract PlayerConfigDao playerConfigDao();

    public abstract PlayerDao playerDao();

    public abstract ShareDao shareDao();

    public abstract UserDao userDao();

    public abstract AudioMicRecordDao audioMicRecordDao();

    public abstract ProtocolStatusDao protocolStatusDao();
}
