package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Shares a device's channels ("[1]", "[1,3]") with another account of the cloud.
 */
public class ShareMenuActivity extends BaseActivity {

    private static final String DEVICE_ID_K = "device_id_k";
    private static final String CHANNELS_K = "channels_k";

    private String deviceId;
    private String channels;

    public static void start(Activity activity, String deviceId, String channels) {
        Intent intent = new Intent(activity, ShareMenuActivity.class);
        intent.putExtra(DEVICE_ID_K, deviceId);
        intent.putExtra(CHANNELS_K, channels);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_menu);
        getCustomTitleView().setTitleContent(R.string.live_share_title);
        deviceId = getIntent().getStringExtra(DEVICE_ID_K);
        channels = getIntent().getStringExtra(CHANNELS_K);
        ((TextView) findViewById(R.id.share_device_name)).setText(deviceId + " " + channels);
        EditText accountEditText = findViewById(R.id.share_account);
        findViewById(R.id.share_to_account).setOnClickListener(v -> {
            String account = accountEditText.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showMessage(R.string.content_null);
                return;
            }
            share(account);
        });
    }

    private void share(String account) {
    }
}
