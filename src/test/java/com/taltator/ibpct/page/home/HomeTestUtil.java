package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.OwnOkHttpClientIml;
import com.taltator.ibpct.model.remote.own.api.btv.BtvApiService;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.stub.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/**
 * Starts the app against the cloud stand-in: a fresh account (with the simulated devices and
 * their alarms) logged in the way the login page keeps it, and HomeActivity on a tab.
 */
public final class HomeTestUtil {
    private HomeTestUtil() {
    }

    public static void startCloud() {
        CloudServer.start();
        // A new test's storage holds no session; the HTTP client must not keep an earlier test's.
        OwnOkHttpClientIml.getInstance().clearCookie();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    public static void logIn() throws Exception {
        logIn(newAccount());
    }

    /** A new account (with the simulated devices and their alarms); its e-mail. */
    public static String newAccount() throws Exception {
        BtvApiService api = Repository.getInstance().getBtvApiService();
        String email = "home" + System.nanoTime() + "@example.org";
        assertEquals(0, api.registerEmailCode(email, "secret12", "US").execute().body().getCode());
        assertEquals(0, api.register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());
        return email;
    }

    public static void logIn(String email) throws Exception {
        MyResult<UserInfo> result = Repository.getInstance().getBtvApiService().login(email, "secret12", 0, 0).execute().body();
        LoginAccount account = new LoginAccount();
        account.loginType = 1;
        account.account = email;
        account.password = "secret12";
        Repository.getInstance().saveLogin(result.getData(), account);
    }

    public static HomeActivity startHome(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab_index_k", tab);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Lets the main looper run for that long, as the screens' delays and fades need. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
