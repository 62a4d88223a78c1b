/*
 * Keeps one process-wide map from platform id to password. add replaces any earlier password for
 * the same id, and query answers empty text for a null or unknown id, so callers never get null.
 */
package com.fenlenia.lsplat.btv.player.ls;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device passwords by platform id, so the play url never has to carry them.
 */
public class DevicePasswordManager {

    private static final DevicePasswordManager ourInstance = new DevicePasswordManager();

    /**
     * ConcurrentHashMap takes no null values, which is why add stores a null password as empty
     * text.
     */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    private DevicePasswordManager() {
    }

    public static DevicePasswordManager getInstance() {
        return ourInstance;
    }

    public void add(String deviceId, String password) {
        if (deviceId == null) {
            return;
        }
        passwords.put(deviceId, password == null ? "" : password);
    }

    public String query(String deviceId) {
        if (deviceId == null) {
            return "";
        }
        String password = passwords.get(deviceId);
        return password == null ? "" : password;
    }
}
