/*
 * Shows the push setting as a switch bound to the app config row, and writes each user toggle back
 * to that row.
 */
package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Turns the alarm message push on or off (the settings row's pushMsgEnable).
 */
public class MessageSettingActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageSettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        getCustomTitleView().setTitleContent(R.string.home_message_setting);
        CompoundButton pushSwitch = findViewById(R.id.push_switch);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // A missing config row shows the switch as on. Each later change of the row sets the
        // switch again.
        appDatabase.appConfigDao().query().observe(this, appConfig -> pushSwitch.setChecked(appConfig == null || appConfig.isPushMsgEnable()));
        pushSwitch.setOnClickListener(v -> {
            // Read after the click has already toggled the switch, so this is the new value. It is
            // written as 1 or 0 on a new thread, off the main thread.
            boolean enable = pushSwitch.isChecked();
            new Thread(() -> {
                appDatabase.appConfigDao().setPushMsgEnable(enable ? 1 : 0);
            }).start();
        });
    }
}
