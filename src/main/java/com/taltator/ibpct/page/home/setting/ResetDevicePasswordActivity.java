/*
 * Sends the code typed from a device's screen to the cloud's reset-password call on a new thread
 * and shows the answer in a text view. Result code 0 shows the returned data, another code the
 * server's message, and an exception its message. The screen stays open so the answer can be read
 * and entered on the device.
 */
package com.taltator.ibpct.page.home.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Resets a device's password: the code the device shows is sent to the cloud (check-ciphertext),
 * and the answer to enter on the device is shown.
 */
public class ResetDevicePasswordActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ResetDevicePasswordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device_password);
        getCustomTitleView().setTitleContent(R.string.home_reset_device_password);
        EditText ciphertextEditText = findViewById(R.id.ciphertext_edit);
        TextView resultTextView = findViewById(R.id.reset_result);
        findViewById(R.id.reset_action).setOnClickListener(v -> {
            String ciphertext = ciphertextEditText.getText().toString().trim();
            if (TextUtils.isEmpty(ciphertext)) {
                return;
            }
            showLoading();
            new Thread(() -> {
                String text;
                try {
                    MyResult<String> result = Repository.getInstance().getBtvApiService().resetDevicePassword(ciphertext).execute().body();
                    // A missing body shows an empty text rather than an error.
                    text = result == null ? "" : result.getCode() == 0 ? result.getData() : result.getMsg();
                } catch (Exception e) {
                    text = e.getMessage();
                }
                // The result is copied into an effectively final local so the posted lambda can
                // capture it, and post moves the view update onto the main thread.
                String shown = text;
                resultTextView.post(() -> resultTextView.setText(shown));
                dismissLoading();
            }).start();
        });
    }
}
