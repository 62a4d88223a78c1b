/*
 * Holds the app-wide settings as one record whose id is fixed at PRIMARY_KEY_VALUE, so every save
 * addresses the same row. The gesture pattern is kept only as JSON array text in
 * gestureLockValueString. setGestureLockValue turns a list into that text, getGestureLockValue
 * parses it back, and isGestureLockStatusOpen treats the lock as set whenever the parsed list is
 * non-empty. comparePatternLockPassword checks two patterns by serializing both the same way and
 * comparing the strings. Push and live-on-start flags are 0/1 ints.
 */
package com.taltator.ibpct.model.room.entity;

import android.text.TextUtils;

import androidx.room.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * APP设置
 */
@Entity(primaryKeys = {"id"})
public class AppConfig {
    /**
     * 数据库主键id --> 唯一性id
     */
    public final static int PRIMARY_KEY_VALUE = 2006;
    /**
     * APP语言 --> 是否跟随系统语言
     */
    private int languageFollowSystem = 1;
    /**
     * 是否开启push消息推送
     */
    public int pushMsgEnable = 1;
    /**
     * 是否开启手势解锁
     */
    private int gestureLockStatus = 0;
    /**
     * 手势密码,手势密码值：录入手势后存储的数字
     */
    private String gestureLockValueString = "";
    /**
     * 首页启动直播，0:不启动，1：启动
     */
    private int homeStartLive = 0;
    /**
     * APP语言
     */
    private String appLanguage;
    /**
     * APP国家
     */
    private String appCountry;
    /**
     * 数据库主键id --> 唯一性id
     */
    public int id = PRIMARY_KEY_VALUE;

    /**
     * Decided by the stored pattern, not by gestureLockStatus. Empty or unparsable text gives an
     * empty list and so false, while "[1,4,7]" gives three entries and true.
     */
    public boolean isGestureLockStatusOpen() {
        List<Integer> lockValueList = getGestureLockValue();
        return lockValueList != null && lockValueList.size() > 0;
    }

    @Override
    public String toString() {
        return "AppConfig{" +
                "id=" + id +
                ", appLanguage='" + appLanguage + '\'' +
                ", appCountry='" + appCountry + '\'' +
                ", languageFollowSystem=" + languageFollowSystem +
                ", pushMsgEnable=" + pushMsgEnable +
                ", gestureLockStatus=" + gestureLockStatus +
                ", gestureLockValueString='" + gestureLockValueString + '\'' +
                ", homeStartLive=" + homeStartLive +
                '}';
    }

    public String getAppCountry() {
        return appCountry;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public int getGestureLockStatus() {
        return gestureLockStatus;
    }

    public String getGestureLockValueString() {
        return gestureLockValueString;
    }

    public int getHomeStartLive() {
        return homeStartLive;
    }

    public int getLanguageFollowSystem() {
        return languageFollowSystem;
    }

    /**
     * Only the value 1 counts as enabled; any other stored int reads as false.
     */
    public boolean isPushMsgEnable() {
        return this.pushMsgEnable == 1;
    }

    public void setAppCountry(String appCountry) {
        this.appCountry = appCountry;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setGestureLockStatus(int gestureLockStatus) {
        this.gestureLockStatus = gestureLockStatus;
    }

    public void setGestureLockValueString(String gestureLockValueString) {
        this.gestureLockValueString = gestureLockValueString;
    }

    public void setHomeStartLive(int homeStartLive) {
        this.homeStartLive = homeStartLive;
    }

    public void setLanguageFollowSystem(int languageFollowSystem) {
        this.languageFollowSystem = languageFollowSystem;
    }

    /**
     * Stores true as 1 and false as 0, the form isPushMsgEnable tests.
     */
    public void setPushMsgEnable(boolean pushMsgEnable) {
        this.pushMsgEnable = pushMsgEnable ? 1 : 0;
    }

    /**
     * Parses the stored text as a JSON array, and optInt turns a non-integer element into 0. Empty
     * text or malformed JSON returns a new empty list rather than null, so callers can test the
     * size directly.
     */
    public List<Integer> getGestureLockValue() {
        String lockValue = this.gestureLockValueString;
        if (!TextUtils.isEmpty(lockValue)) {
            try {
                JSONArray dataArray = new JSONArray(lockValue);
                List<Integer> dataList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    dataList.add(dataArray.optInt(i, 0));
                }
                return dataList;
            } catch (JSONException ignore) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Order matters because the lists are compared as serialized text. [1,2,3] against [1,2,3]
     * gives "[1,2,3]" twice and matches, but [3,2,1] does not. A null list and an empty list both
     * become "" and so match each other.
     */
    public static boolean comparePatternLockPassword(List<Integer> dataList1, List<Integer> dataList2) {
        String string1 = getListValue(dataList1);
        String string2 = getListValue(dataList2);
        return TextUtils.equals(string1, string2);
    }

    /**
     * Returns "" for null or empty input rather than "[]", which keeps the empty case identical to
     * the cleared value written by setGestureLockValue.
     */
    private static String getListValue(List<Integer> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return "";
        }
        JSONArray dataArray = new JSONArray();
        for (Integer data : dataList) {
            dataArray.put(data.intValue());
        }
        return dataArray.toString();
    }

    public void setGestureLockValue(List<Integer> gestureLockValue) {
        // Clearing writes "", so getGestureLockValue then returns an empty list and
        // isGestureLockStatusOpen returns false.
        if (gestureLockValue == null || gestureLockValue.size() == 0) {
            this.gestureLockValueString = "";
        } else {
            this.gestureLockValueString = getListValue(gestureLockValue);
        }
    }
}
