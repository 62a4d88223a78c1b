package com.taltator.ibpct.page.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.home.MessageSettingActivity;
import com.taltator.ibpct.tools.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final Locale startLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void choosingALanguageMakesItTheAppLocaleAndKeepsIt() {
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.language_list);
        list.getChildAt(3).performClick();
        assertEquals(Locale.GERMAN.getLanguage(), LanguageManager.getAppLocal().getLanguage());
        assertEquals("de", waitFor(() -> "de".equals(column("appLanguage")) ? "de" : null));
    }

    @Test
    public void theSwitchTurnsMessagePushOff() {
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.push_switch).performClick();
        assertEquals("0", waitFor(() -> "0".equals(column("pushMsgEnable")) ? "0" : null));
        assertFalse(((CompoundButton) activity.findViewById(R.id.push_switch)).isChecked());
    }

    private static String column(String name) {
        Cursor cursor = AppDatabaseIml.getInstance().getAppDatabase().query("SELECT " + name + " FROM AppConfig WHERE id = 2006", null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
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
