/*
 * Takes a device id and a JSON array string of channel numbers from its intent and shows them. On
 * the share button it sends them with the typed account name to the cloud's share-device-to-user
 * call. The call runs on a new thread between showLoading and dismissLoading. Success finishes the
 * activity on the UI thread, while a failure is shown as a message and the screen stays.
 */
package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.json.JSONArray;

import java.util.ArrayList;

import retrofit2.Response;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.ShareDeviceByAccount;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Shares a device's channels ("[1]", "[1,3]") with another account of the cloud.
 */
public class ShareMenuActivity extends BaseActivity {

    private static final String DEVICE_ID_K = "device_id_k";
    private static final String CHANNELS_K = "channels_k";

    private String deviceId;
    /**
     * The channel string as ShareChooseChannelActivity built it, for example "[1,3]"; share parses
     * it back into integers.
     */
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
            // An account of only spaces trims to empty and is refused before any request is made.
            if (TextUtils.isEmpty(account)) {
                showMessage(R.string.content_null);
                return;
            }
            share(account);
        });
    }

    /**
     * The request runs on a new thread because execute blocks until the server answers.
     */
    private void share(String account) {
        showLoading();
        new Thread(() -> {
            ShareDeviceByAccount shareDeviceByAccount = new ShareDeviceByAccount();
            shareDeviceByAccount.deviceId = deviceId;
            shareDeviceByAccount.userName = account;
            shareDeviceByAccount.channel = new ArrayList<>();
            try {
                // Parsing is inside the try, so a malformed channel string is reported the same
                // way as a network error; "[1,3]" yields the channel list 1, 3.
                JSONArray channelArray = new JSONArray(channels);
                for (int i = 0; i < channelArray.length(); i++) {
                    shareDeviceByAccount.channel.add(channelArray.getInt(i));
                }
                Response<MyResult<String>> response = Repository.getInstance().getBtvApiService().shareDeviceToUser(shareDeviceByAccount).execute();
                MyResult<String> result = response.body();
                if (result != null && result.getCode() == 0) {
                    runOnUiThread(this::finish);
                } else {
                    // When no result body could be read, the HTTP status code is shown instead,
                    // for example "HTTP 500".
                    showMessage(result == null || result.getMsg() == null ? "HTTP " + response.code() : result.getMsg());
                }
            } catch (Exception e) {
                showMessage(String.valueOf(e.getMessage()));
            }
            // Reached after success, a failed result and a caught exception alike, so the loading
            // view closes in each of these cases.
            dismissLoading();
        }).start();
    }
}
