/*
 * Robolectric tests of the home screen's user tab, run against the cloud server that HomeTestUtil
 * starts. One test logs in a fresh account, then checks that the header shows its e-mail and that
 * each row's click starts the expected screen. The other signs out through the warning dialog and
 * checks that the rows then lead to the login page. Each test calls HomeTestUtil.logIn before
 * start(), so the session is stored before HomeActivity is built. The open and assertOpens helpers
 * read the intent that a click queued on the activity's shadow.
 */
package com.taltator.ibpct.page.home;

import static com.taltator.ibpct.page.home.HomeTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.AboutActivity;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.cloud.CloudDeviceListActivity;
import com.taltator.ibpct.page.home.setting.AppSettingActivity;
import com.taltator.ibpct.page.home.setting.FeedbackActivity;
import com.taltator.ibpct.page.home.setting.GeneralSettingsUnbindingApplicationActivity;
import com.taltator.ibpct.page.home.setting.LanguageSettingActivity;
import com.taltator.ibpct.page.home.setting.ResetDevicePasswordActivity;
import com.taltator.ibpct.page.user.LoginActivity;
import com.taltator.ibpct.page.user.SwitchAccountActivity;
import com.taltator.ibpct.page.user.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HomeUserFragmentTest {

    /**
     * Both are set afresh by start() in each test; root is the user tab fragment's view, where
     * every row lookup happens.
     */
    private HomeActivity activity;
    private View root;

    /**
     * Each test starts with the server running, the HTTP client holding no earlier cookie, and
     * WorkManager running its work synchronously.
     */
    @Before
    public void setUp() {
        HomeTestUtil.startCloud();
    }

    /**
     * The fragment is found by the tag "home_tab_" plus the tab index, and requireView throws if
     * it has no view yet. The 500 ms idle lets the screen's delayed work run before the test reads
     * the views.
     */
    private void start() {
        activity = HomeTestUtil.startHome(HomeActivity.TAB_USER);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("home_tab_" + HomeActivity.TAB_USER);
        root = fragment.requireView();
        HomeTestUtil.idle(500);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only what
     * its own click started. It is null when the click started nothing, and callers then fail on
     * getComponent.
     */
    private Intent open(int id) {
        root.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the target class name is compared; extras and flags are not checked.
     */
    private void assertOpens(int id, Class<?> screen) {
        assertEquals(screen.getName(), open(id).getComponent().getClassName());
    }

    @Test
    public void theHeaderShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        HomeTestUtil.logIn();
        start();
        TextView account = root.findViewById(R.id.home_user_account);
        // HomeTestUtil.waitFor idles the main looper and retries up to 3000 times, 10 ms apart,
        // until the supplier gives TRUE. Every address made by newAccount ends in @example.org.
        waitFor(() -> account.getText().toString().endsWith("@example.org"));
        assertEquals(account.getText().toString(), ((TextView) root.findViewById(R.id.user_name)).getText().toString());

        assertOpens(R.id.user_img, UserActivity.class);
        assertOpens(R.id.language, LanguageSettingActivity.class);
        assertOpens(R.id.reset_device_password, ResetDevicePasswordActivity.class);
        assertOpens(R.id.unbind_apply, GeneralSettingsUnbindingApplicationActivity.class);
        assertOpens(R.id.switch_account, SwitchAccountActivity.class);
        assertOpens(R.id.cloud_service, CloudDeviceListActivity.class);
        assertOpens(R.id.feedback_layout, FeedbackActivity.class);
        assertOpens(R.id.customer_service_layout, CustomerServiceActivity.class);
        // The About intent is also built into a real AboutActivity, to read the version text that
        // it shows.
        Intent about = open(R.id.about_layout);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("Version 1.0", ((TextView) Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.version_number)).getText().toString());
        assertOpens(R.id.user_setting, AppSettingActivity.class);
        Intent faq = open(R.id.common_problem_layout);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        String url = faq.getStringExtra("url_k");
        // The URL must end in the FAQ path, and the second check rejects a doubled slash before
        // common.
        assertTrue(url, url.endsWith("/common/agreement/frequently-asked-question-en") && !url.contains("//common"));
        // Only part of the introduction URL is checked, including its client_id query value.
        assertTrue(open(R.id.function_introduction_layout).getStringExtra("url_k").contains("function-introduction-en?client_id=553"));
    }

    @Test
    public void signOutAfterTheWarningThenRowsAskForALogin() throws Exception {
        HomeTestUtil.logIn();
        start();
        TextView signOut = root.findViewById(R.id.sign_out);
        // The click waits until the sign-out button is enabled; waitFor returns as soon as
        // isEnabled gives true.
        waitFor(signOut::isEnabled);
        signOut.performClick();
        // The 300 ms idle lets the warning dialog be committed and shown before it is looked up.
        HomeTestUtil.idle(300);
        // The warning sits in the user tab fragment's child fragment manager under
        // log_out_warning, not in the activity's manager.
        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("home_tab_" + HomeActivity.TAB_USER).getChildFragmentManager().findFragmentByTag("log_out_warning");
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored login flag and the button state are both polled, as neither is sure to be
        // done when the click returns.
        waitFor(() -> !AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData().isLoginStatus());
        waitFor(() -> !signOut.isEnabled());
        // Once logged out, the name line shows the please-login text and the account line is gone.
        // Rows that need an account, and the name itself, now start LoginActivity.
        assertEquals(activity.getString(R.string.please_login), ((TextView) root.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.home_user_account).getVisibility());
        assertOpens(R.id.feedback_layout, LoginActivity.class);
        assertOpens(R.id.user_name, LoginActivity.class);
        // Checked again after those clicks: opening the login screen leaves sign-out disabled.
        assertFalse(signOut.isEnabled());
    }
}
