/*
 * Takes the text typed in the feedback box and posts it, with an empty picture list, to the
 * cloud's feedback call on a new thread. Result code 0 shows a success message and finishes the
 * activity. Any other result or an exception shows the error text and keeps the screen open for
 * another try.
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
import com.taltator.ibpct.model.remote.own.api.btv.FeedbackBody;
import com.taltator.ibpct.page.base.BaseActivity;

import java.util.ArrayList;

/**
 * Sends the user's feedback text to the cloud (feedback-message).
 */
public class FeedbackActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getCustomTitleView().setTitleContent(R.string.home_feedback);
        EditText contentEditText = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_submit).setOnClickListener(v -> {
            FeedbackBody body = new FeedbackBody();
            // Trimmed before the empty check, so text of only spaces sends nothing and shows no
            // message.
            body.content = contentEditText.getText().toString().trim();
            body.pics = new ArrayList<>();
            if (TextUtils.isEmpty(body.content)) {
                return;
            }
            showLoading();
            // The blocking execute call runs off the main thread; dismissLoading follows success,
            // failure and caught exceptions alike.
            new Thread(() -> {
                try {
                    MyResult<String> result = Repository.getInstance().getBtvApiService().setFeedbackContent(body).execute().body();
                    if (result != null && result.getCode() == 0) {
                        showMessage(R.string.home_submit_success);
                        runOnUiThread(this::finish);
                    } else {
                        showMessage(result == null ? "" : result.getMsg());
                    }
                } catch (Exception e) {
                    showMessage(String.valueOf(e.getMessage()));
                }
                dismissLoading();
            }).start();
        });
    }
}
