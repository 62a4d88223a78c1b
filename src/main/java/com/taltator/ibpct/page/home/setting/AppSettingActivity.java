/*
 * Opens the app settings screen, whose two rows lead to the language chooser and the message
 * settings screen. It holds no state and reads no data; each row's click only starts the next
 * activity.
 */
package com.taltator.ibpct.page.home.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.home.MessageSettingActivity;

/**
 * The app's settings: its language and its message push.
 */
public class AppSettingActivity extends BaseActivity {

    /**
     * Accepts any Context rather than only an Activity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AppSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        getCustomTitleView().setTitleContent(R.string.home_app_setting);
        findViewById(R.id.setting_language).setOnClickListener(v -> LanguageSettingActivity.start(this));
        findViewById(R.id.setting_message).setOnClickListener(v -> MessageSettingActivity.start(this));
    }
}
