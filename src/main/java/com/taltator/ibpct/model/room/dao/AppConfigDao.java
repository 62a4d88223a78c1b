package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.AppConfig;
import com.taltator.ibpct.model.room.entity.LoginInfo;

/**
 * The app settings row and the saved login row (both id 2006).
 */
@Dao
public interface AppConfigDao {
    @Query("SELECT * FROM AppConfig WHERE id = 2006")
    LiveData<AppConfig> query();

    @Query("SELECT * FROM AppConfig WHERE id = 2006")
    AppConfig queryAppConfig();

    @Query("SELECT * FROM LoginInfo WHERE infoId = 2006")
    LoginInfo queryLoginInfo();

    /**
     * Adds the row only when none is stored yet.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(AppConfig appConfig);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(LoginInfo loginInfo);

    /** Keeps the login of the current user (cookie, hosts, user id) in row 2006. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLoginInfo(LoginInfo loginInfo);

    @Query("UPDATE AppConfig SET pushMsgEnable = :pushMsgEnable WHERE id = 2006")
    int setPushMsgEnable(int pushMsgEnable);

    @Query("UPDATE AppConfig SET appLanguage = :appLanguage, appCountry = :appCountry, languageFollowSystem = :languageFollowSystem WHERE id = 2006")
    int setAppLanguage(String appLanguage, String appCountry, int languageFollowSystem);
}
