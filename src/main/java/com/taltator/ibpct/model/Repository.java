package com.taltator.ibpct.model;

import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.LoginInfo;

/**
 * Placeholder from branch room so the room layer compiles on its own: the cloud branch's
 * Repository replaces this file whole.
 */
public class Repository {
    private static final Repository ourInstance = new Repository();

    public static Repository getInstance() {
        return ourInstance;
    }

    /**
     * The id of the logged-in user, or "" when nobody is logged in.
     */
    public String getCurrentLoginUserId() {
        LoginInfo loginInfo = AppDatabaseIml.getInstance().getAppDatabase().appConfigDao().queryLoginInfo();
        return loginInfo == null || loginInfo.getUserId() == null ? "" : loginInfo.getUserId();
    }
}
