/*
 * Shows the logged-in user's e-mail and nickname from Room and sends a changed nickname to the
 * server. The page watches the user row as LiveData, so once saveNickName stores the refreshed
 * user, both fields update on their own. The save runs on a background thread: it sets the
 * nickname and, only if that call succeeds, fetches the user again and inserts it.
 */
package com.taltator.ibpct.page.user;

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
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * The logged-in user's data: the e-mail and a nickname that can be changed.
 */
public class UserActivity extends BaseActivity {
    private EditText nickNameEditText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_user);
        getCustomTitleView().setTitleContent(R.string.user_center);
        TextView emailTextView = findViewById(R.id.home_user_account);
        nickNameEditText = findViewById(R.id.user_name);
        AppDatabaseIml.getInstance().getAppDatabase().userDao().loadUserById(Repository.getInstance().getCurrentLoginUserId()).observe(this, userInfo -> {
            if (userInfo != null) {
                emailTextView.setText(userInfo.getEmailAddr());
                // A row update while the nickname field has focus leaves the field alone, so text
                // being typed is not overwritten.
                if (!nickNameEditText.hasFocus()) {
                    nickNameEditText.setText(userInfo.getNickName());
                }
            }
        });
        findViewById(R.id.to_next).setOnClickListener(v -> saveNickName());
    }

    /**
     * Sends the new nickname, then stores the user as the server now has it.
     */
    private void saveNickName() {
        String nickName = nickNameEditText.getText().toString().trim();
        // Input that is empty after trimming, such as only spaces, is rejected before any request
        // is made.
        if (TextUtils.isEmpty(nickName)) {
            showMessage(R.string.user_null);
            return;
        }
        showLoading();
        new Thread(() -> {
            MyResult<String> result = AccountViewModel.call(() -> Repository.getInstance().getBtvApiService().setUserNickName(nickName).execute());
            if (result.getCode() == 0) {
                MyResult<UserInfo> userResult = AccountViewModel.call(() -> Repository.getInstance().getBtvApiService().refreshUserInfo().execute());
                if (userResult.getCode() == 0 && userResult.getData() != null) {
                    AppDatabaseIml.getInstance().getAppDatabase().userDao().insert(userResult.getData());
                }
            }
            // The message follows the nickname call alone: code 0 reports success even if the
            // refresh after it failed and the stored user is unchanged.
            dismissLoading();
            showMessage(result.getCode() == 0 ? getString(R.string.set_success) : result.getMsg());
        }).start();
    }
}
