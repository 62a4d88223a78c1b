/*
 * Logs in with an account and password, and starts the forgotten-password flow for the account
 * typed in. Login goes through LoginViewModel. An empty message on its LiveData means success: it
 * resets Repository.currentAddAccountMode to 0, opens HomeActivity and closes the page, while
 * other text is shown. The reset flow runs CheckEmailAccountWork through WorkManager, waits for it
 * to end, and passes the account and the returned token to CheckCodeActivity as a JSON string.
 * Both paths show the loading indicator before starting and dismiss it when their result arrives.
 */
package com.taltator.ibpct.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.home.HomeActivity;
import com.taltator.ibpct.worker.CheckEmailAccountWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with e-mail and password; from here the user registers or resets a forgotten password.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Extra read in onCreate to prefill the account field; startWithAccount sets it, and start
     * leaves it out.
     */
    private static final String ACCOUNT_KEY = "account_k";
    private EditText usernameEditText;
    private EditText passwordEditText;
    private LoginViewModel loginViewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens the login page with the account filled in, e.g. right after it was registered.
     */
    public static void startWithAccount(Context context, String account) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ACCOUNT_KEY, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_login);
        getCustomTitleView().setVisibility(View.GONE);
        findViewById(R.id.left_back_layout).setOnClickListener(v -> finish());
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        String account = getIntent().getStringExtra(ACCOUNT_KEY);
        // With the account already filled in, focus moves to the password, the only field left to
        // type.
        if (!TextUtils.isEmpty(account)) {
            usernameEditText.setText(account);
            passwordEditText.requestFocus();
        }
        findViewById(R.id.register).setOnClickListener(v -> RegisterActivity.start(this));
        findViewById(R.id.reset).setOnClickListener(v -> toResetPassword());
        findViewById(R.id.to_login).setOnClickListener(v -> toLogin());

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getLoginLiveData().observe(this, msg -> {
            dismissLoading();
            if (TextUtils.isEmpty(msg)) {
                // SwitchAccountActivity sets this mode to 1 before opening this page to add an
                // account; a successful login here puts it back to 0.
                Repository.currentAddAccountMode = 0;
                HomeActivity.start(this);
                finish();
            } else {
                showMessage(msg);
            }
        });
    }

    private void toLogin() {
        String account = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.account_null);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMessage(R.string.psw_null);
            return;
        }
        showLoading();
        loginViewModel.login(account, password);
    }

    /**
     * Has a code mailed to the account typed in, then checks it on CheckCodeActivity in its reset
     * mode.
     */
    private void toResetPassword() {
        String account = usernameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.account_null);
            return;
        }
        showLoading();
        // The worker reads the account under "email_cdk". On success the token is taken from its
        // output under "ret_key_2"; otherwise the page shows whatever it put under "ret_key".
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckEmailAccountWork.class)
                .setInputData(new Data.Builder().putString("email_cdk", account).build()).build();
        WorkManager.getInstance(this).enqueue(request);
        // The observer is tied to this activity's lifecycle and sees every state change. States
        // that have not finished are skipped, so loading is dismissed only once the work has
        // ended.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, workInfo -> {
            if (workInfo == null || !workInfo.getState().isFinished()) {
                return;
            }
            dismissLoading();
            // FAILED and CANCELLED both land here; only SUCCEEDED goes on to the code check.
            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                showMessage(workInfo.getOutputData().getString("ret_key"));
                return;
            }
            try {
                JSONObject params = new JSONObject();
                params.put("actionType", CheckCodeActivity.CHECK_CODE_TYPE_RESET_PASSWORD);
                params.put("account", account);
                params.put("token", workInfo.getOutputData().getString("ret_key_2"));
                CheckCodeActivity.start(this, params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
