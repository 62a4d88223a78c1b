/*
 * Collects a device serial number and a mail address, and when both are non-empty after trimming
 * sends them to the cloud's apply-unbind call on a new thread. Result code 0 shows a success
 * message and finishes the activity. Another code shows the server's message and an exception
 * shows its own message, leaving the form filled in.
 */
package com.taltator.ibpct.page.home.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Applies to the cloud for a device bound to another account to be unbound: its serial number and
 * a mail address for the answer.
 */
public class GeneralSettingsUnbindingApplicationActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingsUnbindingApplicationActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_unbinding_application);
        getCustomTitleView().setTitleContent(R.string.home_unbind_apply);
        EditText deviceIdEditText = findViewById(R.id.unbind_device_id);
        EditText emailEditText = findViewById(R.id.unbind_email);
        findViewById(R.id.unbind_submit).setOnClickListener(v -> {
            String deviceId = deviceIdEditText.getText().toString().trim();
            String email = emailEditText.getText().toString().trim();
            // If either field is empty, the click does nothing: no request is sent and no message
            // is shown.
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(email)) {
                return;
            }
            showLoading();
            new Thread(() -> {
                try {
                    // execute blocks until the server answers, which is why the request is made on
                    // this worker thread rather than in the click handler.
                    MyResult<String> result = Repository.getInstance().getBtvApiService().applyUnbindDevice(deviceId, email, "").execute().body();
                    if (result != null && result.getCode() == 0) {
                        showMessage(R.string.home_submit_success);
                        runOnUiThread(this::finish);
                    } else {
                        showMessage(result == null ? "" : result.getMsg());
                    }
                } catch (Exception e) {
                    showMessage(String.valueOf(e.getMessage()));
                }
                // Closes the loading view after success, a failed result or a caught exception.
                dismissLoading();
            }).start();
        });
    }
}
