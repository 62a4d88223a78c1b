/*
 * Runs account flows against the CloudServer started in setUp: registering with the mailed code,
 * refusing a wrong password, resetting a password with a mailed code, and a session that expires
 * and is renewed until sign-out. WorkManager is initialised for tests with a SynchronousExecutor,
 * so work the screens enqueue runs at once. The UI flows build each next activity from the intent
 * the previous one started, read through shadowOf. Codes come from CloudServer.lastCode, and
 * results are checked through Repository's API service and the Room databases. The local waitFor
 * drains the main looper and polls a supplier until it returns non-null.
 */
package com.taltator.ibpct.page.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.home.HomeActivity;
import com.taltator.ibpct.stub.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        CloudServer.start();
        // The SynchronousExecutor makes enqueued work run on the thread that enqueues it, so no
        // worker threads have to be awaited.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @Test
    public void registerWithTheMailedCodeThenLogIn() {
        // System.nanoTime makes the account new on every run, so registration never meets one
        // created earlier on the same server.
        String email = "new" + System.nanoTime() + "@example.org";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The country is guessed from the phone's locale (en-US) against the app's country list.
        waitFor(() -> ((TextView) register.findViewById(R.id.local_country)).getText().toString().equals("United States") ? true : null);
        type(register, R.id.username, email);
        type(register, R.id.password, "secret12");
        type(register, R.id.password_again, "secret12");
        register.findViewById(R.id.protocol_link).performClick();
        // With the fields filled and the protocol link clicked, check_email_code starts
        // CheckCodeActivity, which is built next from that intent.
        register.findViewById(R.id.check_email_code).performClick();

        CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        // Waits until the server has issued a code for this email and reads it back.
        String code = waitFor(() -> CloudServer.lastCode(email));
        // The wrong code can never equal the real one: it is "000000" unless the real code is
        // "000000", in which case it is "111111".
        String wrongCode = code.equals("000000") ? "111111" : "000000";
        enterCode(check, wrongCode);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // After the wrong code only the toast appears; no next screen is started.
        assertNull(shadowOf(check).getNextStartedActivity());

        enterCode(check, code);
        // The right code starts LoginActivity with the email already filled in the username field.
        Intent toLogin = waitFor(() -> shadowOf(check).getNextStartedActivity());
        LoginActivity loginAgain = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(email, ((EditText) loginAgain.findViewById(R.id.username)).getText().toString());
        type(loginAgain, R.id.password, "secret12");
        loginAgain.findViewById(R.id.to_login).performClick();
        Intent toHome = waitFor(() -> shadowOf(loginAgain).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // After login the current user id is non-empty and the runtime row's login flag is set.
        String userId = Repository.getInstance().getCurrentLoginUserId();
        assertFalse(userId.isEmpty());
        assertTrue(AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData().isLoginStatus());
        // The login fetched the account's devices (with their channels) from the cloud.
        assertEquals("Front door", waitFor(() -> AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(userId, "BV10000001")).getDeviceName());
        // Channel 4 of BV20000002 is read without waiting, after the wait for BV10000001's row has
        // already passed.
        assertEquals("CH4", AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryDeviceChannelInfo("BV20000002", 4).getChannelName());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        String email = "old" + System.nanoTime() + "@example.org";
        // The account is created directly through the API service, registerEmailCode and then
        // register with the issued code, and each response body must carry code 0.
        assertEquals(0, Repository.getInstance().getBtvApiService().registerEmailCode(email, "secret12", "US").execute().body().getCode());
        assertEquals(0, Repository.getInstance().getBtvApiService().register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());

        // Captured before the attempt, so the check at the end shows that the refused login left
        // the current user unchanged.
        String userBefore = Repository.getInstance().getCurrentLoginUserId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        type(login, R.id.password, "secret13");
        login.findViewById(R.id.to_login).performClick();
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(userBefore, Repository.getInstance().getCurrentLoginUserId());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = "lost" + System.nanoTime() + "@example.org";
        assertEquals(0, Repository.getInstance().getBtvApiService().registerEmailCode(email, "secret12", "US").execute().body().getCode());
        assertEquals(0, Repository.getInstance().getBtvApiService().register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        // With only the username filled, reset starts CheckCodeActivity; entering the mailed code
        // there starts ForgetPasswordResetActivity.
        login.findViewById(R.id.reset).performClick();
        CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, waitFor(() -> shadowOf(login).getNextStartedActivity())).setup().get();
        enterCode(check, CloudServer.lastCode(email));
        ForgetPasswordResetActivity reset = Robolectric.buildActivity(ForgetPasswordResetActivity.class, waitFor(() -> shadowOf(check).getNextStartedActivity())).setup().get();
        type(reset, R.id.password, "newpass34");
        type(reset, R.id.password_again, "newpass34");
        reset.findViewById(R.id.to_next).performClick();
        // Any next screen started by the reset page counts as the new password being accepted; the
        // API calls then confirm that the new password logs in with code 0 and the old one gets
        // "wrong password".
        waitFor(() -> shadowOf(reset).getNextStartedActivity());

        assertEquals(0, Repository.getInstance().getBtvApiService().login(email, "newpass34", 0, 0).execute().body().getCode());
        assertEquals("wrong password", Repository.getInstance().getBtvApiService().login(email, "secret12", 0, 0).execute().body().getMsg());
    }

    @Test
    public void anExpiredSessionLogsInAgainOnceUntilSignOut() throws Exception {
        String email = "back" + System.nanoTime() + "@example.org";
        assertEquals(0, Repository.getInstance().getBtvApiService().registerEmailCode(email, "secret12", "US").execute().body().getCode());
        assertEquals(0, Repository.getInstance().getBtvApiService().register(email, "secret12", CloudServer.lastCode(email), "US").execute().body().getCode());
        // LoginViewModel is used without a screen; its login live data holding "" is awaited as a
        // successful login.
        LoginViewModel loginViewModel = new LoginViewModel();
        loginViewModel.login(email, "secret12");
        assertEquals("", waitFor(loginViewModel.getLoginLiveData()::getValue));

        // Once CloudServer.expireSessions has run, refreshUserInfo must still answer code 0 with
        // this account's email.
        CloudServer.expireSessions();
        MyResult<UserInfo> result = Repository.getInstance().getBtvApiService().refreshUserInfo().execute().body();
        assertEquals(0, result.getCode());
        assertEquals(email, result.getData().getEmailAddr());

        // Signing out (the Me tab's LoginViewModel.logout) ends the session here and on the server.
        loginViewModel.logout();
        // The supplier returns null while the runtime login flag is still set, so this waits for
        // the logout to clear it.
        waitFor(() -> AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData().isLoginStatus() ? null : true);
        assertEquals("", Repository.getInstance().getCurrentLoginUserId());
        // After sign-out the current user id is "" and refreshUserInfo answers code 15 instead of
        // 0.
        assertEquals(15, Repository.getInstance().getBtvApiService().refreshUserInfo().execute().body().getCode());
    }

    /**
     * Sets the text directly with setText; no key events are sent.
     */
    private static void type(BaseActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each character goes into its own field, looked up by name through getResId, so a
     * six-character code fills input_code_1 to input_code_6 before to_next submits it.
     */
    private static void enterCode(CheckCodeActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.findViewById(activity.getResId("input_code_" + (i + 1), "id"))).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.to_next).performClick();
    }

    /**
     * Up to 400 rounds, each idling the main looper, calling the supplier and sleeping 25 ms,
     * about 10 seconds in all. fail throws an AssertionError, so the final return is never
     * reached, and an interrupt is rethrown the same way.
     */
    private static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
