package com.taltator.ibpct.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.HsPlayerControl;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;
import com.taltator.ibpct.tools.KLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one PlayerIml per screen position of each play type ("<user id>;<type>"). A new player
 * starts at once; types 2 and 5 play recordings.
 */
public class PlayerManager {

    private static final PlayerManager ourInstance = new PlayerManager();

    private final Map<String, List<PlayerIml>> cacheMap = new ConcurrentHashMap<>();

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return ourInstance;
    }

    public Map<String, List<PlayerIml>> getCacheMap() {
        return cacheMap;
    }

    public PlayerIml queryPlayerIml(String playType, int position) {
        List<PlayerIml> list = cacheMap.get(playType);
        if (list != null) {
            for (PlayerIml playerIml : list) {
                if (playerIml != null && playerIml.getPosition() == position) {
                    return playerIml;
                }
            }
        }
        return null;
    }

    /**
     * Called on the main thread when a screen is bound: the screen gets the player of its play
     * list entry, the cached one (started again if it was stopped) when it plays the same device
     * channel, else a new started one; a screen without an entry loses its player.
     */
    public void bind(String playType, int position) {
        HsPlayerControl.getInstance().init(Repository.getInstance().getContext());
        PlayerItem item = AppDatabaseIml.getInstance().getAppDatabase().playerDao().query(playType, position);
        PlayerIml playerIml = queryPlayerIml(playType, position);
        if (playerIml != null) {
            HsDevice device = playerIml.getDevice();
            if (item != null && device != null && TextUtils.equals(device.getDeviceId(), item.getDeviceId())
                    && device.getChannel() == item.getChannel()) {
                if (playerIml.isPlayingOrLoading()) {
                    playerIml.postPlayState();
                } else {
                    playerIml.play();
                }
                return;
            }
            remove(playType, playerIml);
        }
        if (item == null) {
            return;
        }
        playerIml = new PlayerIml(position);
        playerIml.setPlayTypeString(playType);
        playerIml.setDataSource(createDevice(item), isPlayback(playType) ? 2 : 1);
        List<PlayerIml> list = cacheMap.get(playType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            cacheMap.put(playType, list);
        }
        list.add(playerIml);
        KLog.d("debug PlayerManager new player position = " + position + " , device = " + item.getDeviceId());
        playerIml.play();
    }

    private void remove(String playType, PlayerIml playerIml) {
        playerIml.stop();
        playerIml.release();
        List<PlayerIml> list = cacheMap.get(playType);
        if (list != null) {
            list.remove(playerIml);
        }
    }

    private static boolean isPlayback(String playType) {
        return playType.endsWith(";2") || playType.endsWith(";5");
    }

    /**
     * Credentials missing from the entry come from the bound device (source 1) or the device
     * added by IP (source 2), which also gives the LAN address.
     */
    private HsDevice createDevice(PlayerItem item) {
        String account = item.getAccount();
        String password = item.getPassword();
        String ip = "";
        int port = 0;
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        if (item.getSource() == 2) {
            IpDirectDevice ipDevice = appDatabase.deviceDao().queryIpDevice(item.getDeviceId());
            if (ipDevice != null) {
                ip = ipDevice.getIp();
                port = ipDevice.getPort();
                if (TextUtils.isEmpty(account)) account = ipDevice.getAccount();
                if (TextUtils.isEmpty(password)) password = ipDevice.getPassword();
            }
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), item.getDeviceId());
            if (deviceInfo != null) {
                if (TextUtils.isEmpty(account)) account = deviceInfo.getLocalUser();
                if (TextUtils.isEmpty(password)) password = deviceInfo.getPassword();
            }
        }
        if (TextUtils.isEmpty(account)) account = "admin";
        return new HsDevice(item, account, password == null ? "" : password, ip == null ? "" : ip, port);
    }

    /**
     * Screens that neither play nor load lose their player, so the next bind opens the current
     * play list entry.
     */
    public void clearNotPlay(String playType) {
        List<PlayerIml> list = cacheMap.get(playType);
        if (list == null) {
            return;
        }
        for (PlayerIml playerIml : list) {
            if (!playerIml.isPlayingOrLoading()) {
                remove(playType, playerIml);
            }
        }
    }

    /**
     * Back to the sub stream (1) on every screen of the play type, for the multi-screen layouts.
     */
    public void resetStream(String playType) {
        List<PlayerIml> list = cacheMap.get(playType);
        if (list == null) {
            return;
        }
        for (PlayerIml playerIml : list) {
            playerIml.setStream(1);
        }
    }

    /**
     * Every screen of the entry's play type showing that device logs in again with the new
     * password.
     */
    public void changePlayPassword(PlayerItem playerItem, String password) {
        List<PlayerIml> list = cacheMap.get(playerItem.getPlayType());
        if (list == null) {
            return;
        }
        for (PlayerIml playerIml : list) {
            HsDevice device = playerIml.getDevice();
            if (device != null && TextUtils.equals(device.getDeviceId(), playerItem.getDeviceId())) {
                new Thread(() -> playerIml.changeDevicePassword(password)).start();
            }
        }
    }
}
