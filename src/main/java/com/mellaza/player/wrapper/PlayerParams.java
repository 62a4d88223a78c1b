/*
 * Mutable bundle of settings for one live or playback session. It holds the device address and
 * login, channel, stream, file type and time zone, the recording search window, and the segment
 * and seek position currently being played. A new instance defaults to live mode on channel 0,
 * with a search window covering today in the default time zone. The static getShortEventTime
 * picks, from a search result, the group of records whose file type has the smallest summed
 * duration.
 */
package com.mellaza.player.wrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayerParams {
    /**
     * Short key strings, one per parameter; nothing in this class reads them.
     */
    public static final String IP_ADDRESS_KEY = "ip";
    public static final String PORT_KEY = "port";
    public static final String DEVICE_ID_KEY = "dev";
    public static final String EVENT_ID_KEY = "ev";
    public static final String PLAY_TYPE_KEY = "pt";
    public static final String USER_NAME_KEY = "us";
    public static final String PASSWORD_KEY = "pw";
    public static final String SEARCH_START_TIME_KEY = "st";
    public static final String SEARCH_END_TIME_KEY = "et";
    public static final String START_PLAY_TIME_KEY = "ct";
    public static final String STREAM_TYPE_KEY = "si";
    public static final String CHANNEL_NO_KEY = "ch";
    public static final String FILE_TYPE_KEY = "ft";
    public static final String TIME_ZONE_KEY = "zt";
    /**
     * Values for playerType.
     */
    public static final int PLAY_TYPE_LIVE = 0;
    public static final int PLAY_TYPE_PLAYBACK = 1;
    
    private int playerType = PLAY_TYPE_LIVE;
    private String deviceId;
    private int channel = 0;
    private String userName = "admin";
    private String password;
    private String ipAddress;
    private int port;
    private long searchStartTime;
    private long searchEndTime;
    /**
     * 0 means not set; the setter ignores 0, so once a time is set it cannot be put back to 0
     * through the setter.
     */
    private long shouldPlayStartTime = 0;
    private int streamId = 1;
    private int fileType = 4;
    /**
     * Seconds east of UTC, including any daylight-saving offset.
     */
    private int timeZone;
    private List<SearchTimeItem> searchTimeItemList;
    private long currentPlayStartTime;
    private long currentPlayEndTime;
    private int currentPlayFileType;
    private String eventId;
    private long seekTargetTime;
    
    public PlayerParams() {
        Calendar carendar = Calendar.getInstance(Locale.getDefault());
        carendar.set(Calendar.HOUR_OF_DAY, 0);
        carendar.set(Calendar.MINUTE, 0);
        carendar.set(Calendar.SECOND, 0);
        carendar.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of today, in the default time zone.
        searchStartTime = carendar.getTimeInMillis();
        carendar.set(Calendar.HOUR_OF_DAY, 23);
        carendar.set(Calendar.MINUTE, 59);
        carendar.set(Calendar.SECOND, 59);
        // 23:59:59 of the same day.
        searchEndTime = carendar.getTimeInMillis();
        // Both offsets are in milliseconds; for example, UTC+8 with no DST gives (28800000 + 0) /
        // 1000 = 28800.
        this.timeZone = ((carendar.get(Calendar.ZONE_OFFSET)) + (carendar.get(Calendar.DST_OFFSET))) / 1000;
    }
    
    /**
     * Groups items by file type, sums endTime - startTime for each type, and returns the list for
     * the type with the smallest total; a null or empty input gives an empty list. Example: type 1
     * with items 0–100 and 200–300 totals 200, and type 2 with item 0–50 totals 50, so the type-2
     * list is returned.
     */
    public static List<SearchTimeItem> getShortEventTime(List<SearchTimeItem> list) {
        List<SearchTimeItem> retList = new ArrayList<>();
        if (list != null) {
            Map<Integer, List<SearchTimeItem>> eventListMap = new HashMap<>();
            Map<Integer, Long> eventTimeMap = new HashMap<>();
            for (SearchTimeItem item : list) {
                // The first item of a type takes the else branch, which creates that type's list
                // and seeds its total.
                if (eventListMap.containsKey(item.getFileType())) {
                    List<SearchTimeItem> items = eventListMap.get(item.getFileType());
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.add(item);
                    try {
                        // The item's totalTime is not used; the duration always comes from the two
                        // timestamps.
                        long time = item.getEndTime() - item.getStartTime();
                        if (eventTimeMap.get(item.getFileType()) == null) {
                            eventTimeMap.put(item.getFileType(), time);
                        } else {
                            long oldTime = eventTimeMap.get(item.getFileType());
                            eventTimeMap.put(item.getFileType(), oldTime + time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    List<SearchTimeItem> items = new ArrayList<>();
                    items.add(item);
                    eventListMap.put(item.getFileType(), items);
                    eventTimeMap.put(item.getFileType(), item.getEndTime() - item.getStartTime());
                }
            }
            // -1 marks that no type has been chosen yet.
            int shortEventKey = -1;
            for (Map.Entry<Integer, Long> entry : eventTimeMap.entrySet()) {
                if (shortEventKey < 0) {
                    shortEventKey = entry.getKey();
                } else {
                    // Math.min equals the entry's value when that value is less than or equal to
                    // the current minimum, so on a tie the entry visited later wins; HashMap order
                    // decides which entry that is.
                    if (eventTimeMap.get(shortEventKey) != null && Math.min(eventTimeMap.get(shortEventKey), entry.getValue()) == entry.getValue()) {
                        shortEventKey = entry.getKey();
                    }
                }
            }
            // The type with the smallest total is returned, file type 0 included.
            if (shortEventKey >= 0) {
                // The returned list is the one built in the grouping map, not the input list.
                retList = eventListMap.get(shortEventKey);
            }
        }
        return retList;
    }
    
    @Override
    public String toString() {
        return "PlayerParams{playerType=" + this.playerType + ", deviceId='" + this.deviceId + "'" + ", channel=" + this.channel + ", userName='" + this.userName + "', password='" + this.password + "', ipAddress='" + this.ipAddress + "', port=" + this.port + ", searchStartTime=" + this.searchStartTime + ", searchEndTime=" + this.searchEndTime + ", shouldPlayStartTime=" + this.shouldPlayStartTime + ", streamId=" + this.streamId + ", fileType=" + this.fileType + ", timeZone=" + this.timeZone + '}';
    }
    
    public int getChannel() {
        return this.channel;
    }
    
    public long getCurrentPlayEndTime() {
        return this.currentPlayEndTime;
    }
    
    public int getCurrentPlayFileType() {
        return this.currentPlayFileType;
    }
    
    public long getCurrentPlayStartTime() {
        return this.currentPlayStartTime;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public String getEventId() {
        return this.eventId;
    }
    
    public int getFileType() {
        return this.fileType;
    }
    
    public String getIpAddress() {
        return this.ipAddress;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public int getPlayerType() {
        return this.playerType;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public long getSearchEndTime() {
        return this.searchEndTime;
    }
    
    public long getSearchStartTime() {
        return this.searchStartTime;
    }
    
    public List<SearchTimeItem> getSearchTimeItemList() {
        return this.searchTimeItemList;
    }
    
    public long getSeekTargetTime() {
        return this.seekTargetTime;
    }
    
    public long getShouldPlayStartTime() {
        return this.shouldPlayStartTime;
    }
    
    public int getStreamId() {
        return this.streamId;
    }
    
    public int getTimeZone() {
        return this.timeZone;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    public void setChannel(int channel) {
        this.channel = channel;
    }
    
    public void setCurrentPlayEndTime(long currentPlayEndTime) {
        this.currentPlayEndTime = currentPlayEndTime;
    }
    
    public void setCurrentPlayFileType(int currentPlayFileType) {
        this.currentPlayFileType = currentPlayFileType;
    }
    
    public void setCurrentPlayStartTime(long currentPlayStartTime) {
        this.currentPlayStartTime = currentPlayStartTime;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    
    public void setFileType(int type) {
        this.fileType = type;
    }
    
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public void setSearchEndTime(long searchEndTime) {
        // 0 is ignored, so callers can pass an unset value and keep the constructor's default of
        // 23:59:59 today.
        if (searchEndTime == 0) {
            return;
        }
        this.searchEndTime = searchEndTime;
    }
    
    public void setSearchStartTime(long searchStartTime) {
        // 0 is ignored, so the constructor's default of midnight today stays in place.
        if (searchStartTime == 0) {
            return;
        }
        this.searchStartTime = searchStartTime;
    }
    
    public void setSearchTimeItemList(List<SearchTimeItem> searchTimeItemList) {
        this.searchTimeItemList = searchTimeItemList;
    }
    
    public void setSeekTargetTime(long seekTargetTime) {
        this.seekTargetTime = seekTargetTime;
    }
    
    public void setShouldPlayStartTime(long shouldPlayStartTime) {
        // Same rule as the search bounds: 0 leaves the current value unchanged.
        if (shouldPlayStartTime == 0) {
            return;
        }
        this.shouldPlayStartTime = shouldPlayStartTime;
    }
    
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
    
    /**
     * Replaces the value the constructor derived from the default zone; the constructor's value is
     * in seconds.
     */
    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
