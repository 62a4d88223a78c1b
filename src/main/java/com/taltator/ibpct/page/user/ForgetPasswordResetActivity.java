/*
 * Takes a new password twice, checks it on the page, and passes it with the account and the reset
 * token to AccountViewModel.resetPassword. The account and token arrive as intent extras that
 * start puts in. The result comes back on the view model's reset LiveData. An empty message means
 * success: it reopens LoginActivity with the account filled in and closes this page. Any other
 * text is shown and the page stays, and showLoading on submit is paired with dismissLoading in
 * that observer.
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

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.StringUtils;

/**
 * Forgotten password, last step: the new password for an account whose mailed code was checked.
 */
public class ForgetPasswordResetActivity extends BaseActivity {
    private static final String ACCOUNT_KEY = "account_k";
    private static final String TOKEN_KEY = "token_k";
    private static final String CODE_KEY = "code_k";
    private EditText passwordEditText;
    private EditText passwordAgainEditText;
    private AccountViewModel accountViewModel;

    /**
     * token is the reset token that the code check returned; code is the checked code.
     */
    public static void start(Context context, String account, String token, String code) {
        Intent intent = new Intent(context, ForgetPasswordResetActivity.class);
        intent.putExtra(ACCOUNT_KEY, account);
        intent.putExtra(TOKEN_KEY, token);
        intent.putExtra(CODE_KEY, code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_forget_password_reset);
        getCustomTitleView().setVisibility(View.GONE);
        findViewById(R.id.back_page).setOnClickListener(v -> finish());
        passwordEditText = findViewById(R.id.password);
        passwordAgainEditText = findViewById(R.id.password_again);
        // Read once here and captured by both lambdas, so the success path reopens login with the
        // same account whose password was reset.
        String account = getIntent().getStringExtra(ACCOUNT_KEY);
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        accountViewModel.getResetPasswordLiveData().observe(this, msg -> {
            dismissLoading();
            if (TextUtils.isEmpty(msg)) {
                showMessage(R.string.chang_pwd_success);
                LoginActivity.startWithAccount(this, account);
                finish();
            } else {
                showMessage(msg);
            }
        });
        // Checks run in a fixed order and stop at the first failure, so each tap gets one message:
        // empty, then format (StringUtils.checkPsw), then mismatch, then length. Both fields are
        // trimmed first, so "  abc123 " is taken as the six characters "abc123".
        findViewById(R.id.to_next).setOnClickListener(v -> {
            String password = passwordEditText.getText().toString().trim();
            String passwordAgain = passwordAgainEditText.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
                showMessage(R.string.psw_null);
                return;
            }
            if (!StringUtils.checkPsw(password)) {
                showMessage(R.string.psw_check);
                return;
            }
            if (!password.equals(passwordAgain)) {
                showMessage(R.string.two_psw_same);
                return;
            }
            // Bounds are inclusive: 6 and 32 characters pass. A five-character "abc12" that passed
            // the format and match checks still gets psw_short here.
            if (password.length() < 6 || password.length() > 32) {
                showMessage(R.string.psw_short);
                return;
            }
            showLoading();
            accountViewModel.resetPassword(account, password, getIntent().getStringExtra(TOKEN_KEY));
        });
    }
}
