package com.taltator.ibpct.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.taltator.ibpct.MyApplication;
import com.taltator.ibpct.model.remote.own.OwnOkHttpClientIml;
import com.taltator.ibpct.model.remote.own.OwnResultJsonDeserializer;
import com.taltator.ibpct.model.remote.own.api.btv.BtvApiService;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.model.room.entity.LoginInfo;
import com.taltator.ibpct.model.room.entity.UserInfo;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's gateway to its data: the context, the vendor cloud (BtvApiService over
 * OwnOkHttpClientIml) and who is logged in. The login itself is kept in the database (LoginInfo,
 * LoginAccount, UserInfo and the runtime login flag), so it survives a restart.
 */
public class Repository {
    /**
     * 1 while another account is being added from the switch-account page: a new registration then
     * logs the current account out before the login page opens.
     */
    public static int currentAddAccountMode = 0;

    private static final Repository ourInstance = new Repository();
    private volatile BtvApiService btvApiService;

    public static Repository getInstance() {
        return ourInstance;
    }

    private Repository() {
    }

    public Context getContext() {
        return MyApplication.getContext();
    }

    public BtvApiService getBtvApiService() {
        if (btvApiService == null) {
            synchronized (this) {
                if (btvApiService == null) {
                    btvApiService = new Retrofit.Builder()
                            .baseUrl(BtvWebApi.DEFAULT_URL)
                            .client(OwnOkHttpClientIml.getInstance().getOkHttpClient())
                            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().setLenient()
                                    .registerTypeHierarchyAdapter(MyResult.class, new OwnResultJsonDeserializer()).create()))
                            .build()
                            .create(BtvApiService.class);
                }
            }
        }
        return btvApiService;
    }

    /**
     * The session cookie of the saved login, or "" when nobody is logged in.
     */
    public String getCurrentCookie() {
        LoginInfo loginInfo = getAppDatabase().appConfigDao().queryLoginInfo();
        return loginInfo == null || loginInfo.getCookie() == null ? "" : loginInfo.getCookie();
    }

    /**
     * The id of the logged-in user, or "" when nobody is logged in.
     */
    public String getCurrentLoginUserId() {
        LoginInfo loginInfo = getAppDatabase().appConfigDao().queryLoginInfo();
        return loginInfo == null || loginInfo.getUserId() == null ? "" : loginInfo.getUserId();
    }

    /**
     * Sends a JSON command (cmd_get_param / cmd_set_param ...) to a device through the device SDK;
     * the device answers through the SDK's notifications.
     */
    public void sendData2Device(String deviceId, String json) {
        LSPrivateProtocolIml.hsPlayerSendCmd(deviceId, json, 0);
    }

    /**
     * Keeps a successful login: the user, the account for the silent re-login on an expired
     * session, the cookie, and the runtime login flag that the pages watch.
     */
    public void saveLogin(UserInfo userInfo, LoginAccount loginAccount) {
        AppDatabase appDatabase = getAppDatabase();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserId(userInfo.getUserId());
        loginInfo.setCookie(userInfo.getCookie());
        loginInfo.setBtvHost(userInfo.getBtvHost());
        loginInfo.setAliluyaHost(userInfo.getAliHost());
        loginInfo.setLoginType(loginAccount.loginType);
        loginInfo.setTime(System.currentTimeMillis());
        loginAccount.userId = userInfo.getUserId();
        appDatabase.runInTransaction(() -> {
            appDatabase.userDao().insert(userInfo);
            appDatabase.loginAccountDao().insert(loginAccount);
            appDatabase.appConfigDao().insertLoginInfo(loginInfo);
        });
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().setLoginStatus(1);
    }

    /**
     * Forgets the session: no user, no cookie, runtime login flag off. The saved accounts stay for
     * the login page's account list.
     */
    public void clearLogin() {
        OwnOkHttpClientIml.getInstance().clearCookie();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserId("");
        loginInfo.setCookie("");
        getAppDatabase().appConfigDao().insertLoginInfo(loginInfo);
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().setLoginStatus(0);
    }

    private AppDatabase getAppDatabase() {
        return AppDatabaseIml.getInstance().getAppDatabase();
    }
}
