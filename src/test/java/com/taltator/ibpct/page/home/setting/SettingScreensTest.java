/*
 * Covers the settings screens: the app language, the message push switch, resetting a device
 * password, unbinding, and feedback. The language and push choices are saved to an AppConfig row,
 * which column reads back with raw SQL while the local waitFor idles the main looper and polls
 * until the value appears. startLocale records the default locale when the instance is built, and
 * tearDown puts it back so that a test which changes it cannot affect later ones. The tests that
 * talk to the cloud first start it and log in, then wait with HomeTestUtil.waitFor.
 */
package com.taltator.ibpct.page.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.home.HomeTestUtil;
import com.taltator.ibpct.page.home.MessageSettingActivity;
import com.taltator.ibpct.tools.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Captured when JUnit creates the instance, before the test body runs.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void choosingALanguageMakesItTheAppLocaleAndKeepsIt() {
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.language_list);
        // The test expects row 3 of the list to be German.
        list.getChildAt(3).performClick();
        assertEquals(Locale.GERMAN.getLanguage(), LanguageManager.getAppLocal().getLanguage());
        // The choice reaches the database asynchronously, so the column is polled, and the lambda
        // returns null until "de" is stored.
        assertEquals("de", waitFor(() -> "de".equals(column("appLanguage")) ? "de" : null));
        // The next start begins in the phone's language and takes the kept one again.
        Locale.setDefault(startLocale);
        // Rerunning Application.onCreate after resetting the default locale acts as a fresh start,
        // so German must now come from the saved setting.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Locale.GERMAN.getLanguage(), LanguageManager.getAppLocal().getLanguage());
        // The app context's resources must carry German as well, not only LanguageManager's value.
        assertEquals(Locale.GERMAN.getLanguage(), activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theSwitchTurnsMessagePushOff() {
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        CompoundButton pushSwitch = activity.findViewById(R.id.push_switch);
        // The saved setting (on when none is saved) loads on Room's thread; a click before it lands is overwritten.
        waitFor(() -> pushSwitch.isChecked() ? true : null);
        // Clicked only once the loaded setting has checked the switch, as the comment above
        // explains.
        pushSwitch.performClick();
        // "0" in pushMsgEnable is the saved off value.
        assertEquals("0", waitFor(() -> "0".equals(column("pushMsgEnable")) ? "0" : null));
        assertFalse(pushSwitch.isChecked());
    }

    @Test
    public void resetDevicePasswordShowsTheCloudsAnswer() throws Exception {
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        ResetDevicePasswordActivity activity = Robolectric.buildActivity(ResetDevicePasswordActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.reset_result);
        ((EditText) activity.findViewById(R.id.ciphertext_edit)).setText("nonsense");
        activity.findViewById(R.id.reset_action).performClick();
        // Malformed input shows the cloud's error text exactly.
        HomeTestUtil.waitFor(() -> "invalid ciphertext".equals(result.getText().toString()));
        ((EditText) activity.findViewById(R.id.ciphertext_edit)).setText("BV20000002");
        activity.findViewById(R.id.reset_action).performClick();
        // A well-formed value shows a lower-case hexadecimal answer.
        HomeTestUtil.waitFor(() -> result.getText().toString().matches("[0-9a-f]+"));
    }

    @Test
    public void unbindApplicationAndFeedbackAreSent() throws Exception {
        HomeTestUtil.startCloud();
        HomeTestUtil.logIn();
        GeneralSettingsUnbindingApplicationActivity unbind = Robolectric.buildActivity(GeneralSettingsUnbindingApplicationActivity.class).setup().get();
        ((EditText) unbind.findViewById(R.id.unbind_device_id)).setText("BV10000001");
        ((EditText) unbind.findViewById(R.id.unbind_email)).setText("me@example.org");
        unbind.findViewById(R.id.unbind_submit).performClick();
        // The activity finishing is taken as the sign that the request was sent.
        HomeTestUtil.waitFor(unbind::isFinishing);

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The picture freezes");
        feedback.findViewById(R.id.feedback_submit).performClick();
        HomeTestUtil.waitFor(feedback::isFinishing);
        // The cloud's feedback list must hold exactly one entry, fetched synchronously with
        // execute.
        assertEquals(1, Repository.getInstance().getBtvApiService().getFeedbackList().execute().body().getData().size());
    }

    private static String column(String name) {
        // Reads one column of the AppConfig row with id 2006, and returns null when no row exists
        // yet, which waitFor treats as not ready.
        Cursor cursor = AppDatabaseIml.getInstance().getAppDatabase().query("SELECT " + name + " FROM AppConfig WHERE id = 2006", null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        // Closed on every call, because the column is polled many times.
        cursor.close();
        return value;
    }

    private static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 300; i++) {
            // Runs everything now queued on the main looper without moving its clock, unlike
            // PlaybackPageTest's idle.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Only null means not ready here, so callers map false to null themselves.
            if (result != null) {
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
