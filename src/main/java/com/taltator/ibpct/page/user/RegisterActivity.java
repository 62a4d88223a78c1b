/*
 * Collects an email account, a password typed twice and a country, checks them, and hands them as
 * a JSON string to the code verification screen. Text watchers on the three fields keep the submit
 * button enabled only while all three hold text, and the eye icons switch each password field
 * between masked and plain text. The country starts as a default code and is replaced by a value
 * from the location view model or the country picker; each new value is resolved against the
 * language view model's country list on a worker thread, and the matching name is shown on the UI
 * thread. Submission is blocked until the privacy agreement is ticked, either from the link row or
 * from the warning dialog. Once the user has been sent on, the screen closes itself when the app's
 * runtime data reports a logged-in state.
 */
package com.taltator.ibpct.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.BaseDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.CustomViewModelFactory;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText usernameEditText;
    private View accountClearView;
    private EditText passwordEditText;
    private View passwordClearView;
    private ImageView passwordShowCtrlImageView;
    private EditText passwordAgainEditText;
    private View passwordAgainClearView;
    private ImageView passwordAgainShowCtrlImageView;
    private TextView loginButton;
    private TextView linkTextView;

    private AppLanguageViewModel appLanguageViewModel;
    private TextView localCountryTextView;
    private LocaltionViewModel localtionViewModel;
    /**
     * Toggled by tapping the agreement row or set by the dialog's positive button;
     * toCheckEmailCode refuses to continue while it is false.
     */
    private boolean isProtocolAgree = false;
    /**
     * Created on the first blocked submission and reused after that, so its listeners are attached
     * only once.
     */
    private WarningDialogFragment protocolDialog;
    /**
     * Country code sent when registering. It is written on the UI thread (location callback,
     * picker result, resolution runnable) and read by the worker thread in toShowCountry, hence
     * volatile. It holds the default until another value arrives.
     */
    private volatile String countryUserFrom = "RU";
    /**
     * Set just before moving to code check, so the login-state observer closes this screen only
     * after a registration attempt started from here.
     */
    private boolean isExec = false;

    /**
     * Launches the screen with no extras; all state starts from the field defaults.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_register);

        getCustomTitleView().setVisibility(View.GONE);
        localCountryTextView = findViewById(R.id.local_country);
        findViewById(R.id.left_back_layout).setOnClickListener(v -> finish());

        usernameEditText = findViewById(R.id.username);
        accountClearView = findViewById(R.id.account_clear);
        passwordEditText = findViewById(R.id.password);
        passwordClearView = findViewById(R.id.password_clear);
        passwordShowCtrlImageView = findViewById(R.id.password_show_ctrl);
        passwordAgainEditText = findViewById(R.id.password_again);
        passwordAgainClearView = findViewById(R.id.password_clear_again);
        passwordAgainShowCtrlImageView = findViewById(R.id.password_show_ctrl_again);

        loginButton = findViewById(R.id.check_email_code);

        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEditText.setText("");
                usernameEditText.requestFocus();
            }
        });
        passwordShowCtrlImageView.setEnabled(true);
        passwordShowCtrlImageView.setVisibility(View.VISIBLE);
        passwordAgainShowCtrlImageView.setEnabled(true);
        passwordAgainShowCtrlImageView.setVisibility(View.VISIBLE);
        passwordShowCtrlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view with no tag counts as hidden. On the first tap isShow is false, so the
                // tag becomes true and the field shows plain text with the visible icon; the next
                // tap reverses both.
                boolean isShow = isShow(v);
                v.setTag(R.id.password_show_ctrl, !isShow);
                if(isShow) {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
        passwordAgainShowCtrlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShow = isShow(v);
                v.setTag(R.id.password_show_ctrl, !isShow);
                if(isShow) {
                    passwordAgainShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordAgainEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordAgainShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordAgainEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordAgainEditText.setSelection(passwordAgainEditText.getText().length());
            }
        });

        linkTextView = findViewById(R.id.protocol_link);
        // Each tap flips the agreement and swaps the left drawable between the checked and
        // unchecked icon.
        linkTextView.setOnClickListener(v -> {
            isProtocolAgree = !isProtocolAgree;
            int checkStatusRes = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
            linkTextView.setCompoundDrawablesWithIntrinsicBounds(checkStatusRes, 0, 0, 0);
        });
        String[] totalStrings = new String[] { getString(R.string.I_have_read_and_agree), getString(R.string.privacy_statement) };
        Map<Integer, ClickableSpan> clicksMap = new HashMap<>();
        ClickableSpan protocolTextClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(requireActivity(), 355);
            }
        };
        // Keyed 1, the index of the privacy statement string in totalStrings, so only that part of
        // the row opens the web page.
        clicksMap.put(1, protocolTextClick);
        LinkTextViewUtils.linkText(linkTextView, totalStrings, clicksMap);

        passwordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the second password field submits only while the button is enabled,
                // which means all three fields hold text. Returning false leaves the action
                // unconsumed, so the framework's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {
                    toCheckEmailCode();
                }
                return false;
            }
        });

        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });
        passwordAgainClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordAgainEditText.setText("");
                passwordAgainEditText.requestFocus();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCheckEmailCode();
            }
        });

        localCountryTextView.setOnClickListener(v -> {
            ChooseCountryActivity.start(RegisterActivity.this);
        });
        setAccountEditListener();
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordAgainEditText.addTextChangedListener(afterAgainTextChangedListener);


        // Supplies the country list and current language that toShowCountry reads.
        appLanguageViewModel = new ViewModelProvider(this, CustomViewModelFactory.get()).get(AppLanguageViewModel.class);

        localtionViewModel = new ViewModelProvider(RegisterActivity.this).get(LocaltionViewModel.class);
        localtionViewModel.getCountryLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String country) {
                // A null value is ignored and the current code is kept. Any other value replaces
                // the code and is resolved to a display name off the UI thread.
                if(country != null) {
                    RegisterActivity.this.countryUserFrom = country;
                    new Thread(() -> RegisterActivity.this.toShowCountry()).start();
                }
            }
        });
        // Requests the location only after the observer is attached, so the result is delivered to
        // it.
        localtionViewModel.getCountry();

        // Closes the screen when the runtime data reports a logged-in state, but only after isExec
        // is set by a submission from this screen.
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().query().observe(this, data -> {
            if(data.isLoginStatus() && isExec) {
                finish();
            }
        });
    }

    /**
     * Runs on a worker thread. It finds the list entry whose ISO code or abbreviation equals the
     * current country, then posts the abbreviation and the localised name to the UI thread. If the
     * view model or its array is missing, or no entry matches, nothing changes on screen.
     */
    private void toShowCountry() {
        if(appLanguageViewModel == null) {return;}
        JSONArray countryArray = appLanguageViewModel.getCountryArray();
        if(countryArray != null) {
            int length = countryArray.length();
            final int currentLanguage = appLanguageViewModel.getCurrentLanguageForChangeCountry();
            JSONObject itemObject;
            String abbStatus;
            String isoCode;
            String countryName;
            // Snapshot of the code this pass resolves; the UI runnable compares against it to spot
            // a newer selection.
            final String requestedCountry = countryUserFrom;
            String resolvedCountry = requestedCountry;
            // Picks the name key for the current language; any language value without a branch
            // here falls back to area_name.
            String countryKey = "area_name";
            if(currentLanguage == 1) {
                countryKey = "area_name_1";
            } else if(currentLanguage == 3) {
                countryKey = "area_german_name";
            } else if(currentLanguage == 4) {
                countryKey = "area_french_name";
            } else if(currentLanguage == 5) {
                countryKey = "area_japanese_name";
            } else if(currentLanguage == 6) {
                countryKey = "area_korean_name";
            } else if(currentLanguage == 7) {
                countryKey = "area_spain_name";
            } else if(currentLanguage == 8) {
                countryKey = "area_russian_name";
            }
            for (int i = 0; i < length; i ++) {
                itemObject = countryArray.optJSONObject(i);
                // Entries appear in two shapes. Entries containing area_name_1 use snake_case keys
                // and the language-specific name. The others use camelCase keys and always take
                // areaName, whatever the language.
                if(itemObject.has("area_name_1")) {
                    abbStatus = itemObject.optString("domain_abbreviation");
                    isoCode = itemObject.optString("iso_code");
                    countryName = itemObject.optString(countryKey);
                } else {
                    abbStatus =itemObject.optString("domainAbbreviation");
                    isoCode =itemObject.optString("isoCode");
                    countryName =itemObject.optString("areaName");
                }
                // Must run before the abbreviation comparison so that an ISO code can match in the
                // same pass. After this, resolvedCountry holds the abbreviation, which the UI thread
                // stores in countryUserFrom as the value sent when registering.
                if(TextUtils.equals(isoCode, resolvedCountry)) {
                    resolvedCountry = abbStatus;
                }
                // An ISO match has just turned resolvedCountry into this entry's abbreviation, so
                // it always matches here in the same pass. Example: requested "XX", entry iso_code
                // "XX", domain_abbreviation "YY" gives resolvedCountry "YY", and "YY" is stored
                // and its name shown.
                if(TextUtils.equals(abbStatus, resolvedCountry)) {
                    final String newCountryName = countryName;
                    final String newCountry = resolvedCountry;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If another country was chosen while this pass ran, countryUserFrom
                            // no longer equals requestedCountry. The stale result is dropped, so
                            // the newer pass decides both the stored code and the label.
                            if(!TextUtils.equals(countryUserFrom, requestedCountry)) {
                                return;
                            }
                            countryUserFrom = newCountry;
                            localCountryTextView.setText(HtmlCompat.fromHtml("<u>" + newCountryName + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    });
                    // Stops at the first matching entry; later duplicates are never considered.
                    break;
                }
            }
        }

    }

    /**
     * Reads the flag stored under the password_show_ctrl tag key. Each eye icon keeps its own tag,
     * so the two fields toggle independently.
     */
    private boolean isShow(View tagView) {
        Object tag = tagView.getTag(R.id.password_show_ctrl);
        return tag instanceof Boolean ? (Boolean) tag : false;
    }

    /**
     * Keeps the account clear icon visible only while the account has text, and applies the same
     * three-field rule to the button as the password watchers.
     */
    private void setAccountEditListener() {
        TextWatcher accountEditListener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString();
                if (!TextUtils.isEmpty(account)) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.GONE);
                }
                String editPsw = passwordEditText.getText().toString().trim();
                String passwordAgainStr = passwordAgainEditText.getText().toString().trim();
                // The field being edited is tested untrimmed and the other two trimmed, so spaces
                // in the edited field count as text here.
                if ((account.length() > 0) && (editPsw.length() > 0) && (passwordAgainStr.length() > 0)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        };
        usernameEditText.addTextChangedListener(accountEditListener);
    }

    /**
     * Built at construction, so it exists when onCreate attaches it; it reaches the views only
     * inside afterTextChanged, which runs after they are bound.
     */
    private final TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KLog.d("debug TextWatcher beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = s.toString();
            passwordClearView.setVisibility(password.length() > 0 ? View.VISIBLE : View.GONE);
            String account = usernameEditText.getText().toString().trim();
            String passwordAgain = passwordAgainEditText.getText().toString().trim();
            if ((password.length() > 0) && (account.length() > 0) && (passwordAgain.length() > 0)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };
    /**
     * Mirrors the first password watcher for the second field, with its own clear icon.
     */
    private final TextWatcher afterAgainTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KLog.d("debug TextWatcher beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String passwordAgain = s.toString();
            passwordAgainClearView.setVisibility(passwordAgain.length() > 0 ? View.VISIBLE : View.GONE);
            String account = usernameEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            if ((passwordAgain.length() > 0) && (account.length() > 0) && (password.length() > 0)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };

    /**
     * Validates in a fixed order and stops at the first failure, showing one message: agreement,
     * country, non-empty account, email pattern, StringUtils.checkPsw, both passwords present,
     * passwords equal, then length. Only when every check passes does it build the request and
     * move on to code check.
     */
    private void toCheckEmailCode() {
        if(!isProtocolAgree) {
            showMessage(R.string.agree_tips);
            // Tapping the dialog's positive button marks the agreement and updates the row icon,
            // but it does not resubmit; the user must tap again.
            if(protocolDialog == null) {
                protocolDialog = new WarningDialogFragment(getString(R.string.privacy_statement_title), getString(R.string.privacy_statement_content));
                protocolDialog.setPositiveText(getString(R.string.agree_rule));
                protocolDialog.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        isProtocolAgree = true;
                        int checkStatusRes = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
                        linkTextView.setCompoundDrawablesWithIntrinsicBounds(checkStatusRes, 0, 0, 0);
                    }
                });
                protocolDialog.setOnDismissListener(new BaseDialogFragment.onDismissListener() {
                    @Override
                    public void onDismissCallback(DialogFragment fragment) {

                    }
                });
            }
            protocolDialog.show(getSupportFragmentManager(), "protocol_dialog");
            return;
        }
        // A missing picker extra leaves the code null, and TextUtils.isEmpty treats null as empty,
        // so that case ends here too.
        if(TextUtils.isEmpty(countryUserFrom)) {
            showMessage(R.string.login_no_select_country_title);
            return;
        }
        String account = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String passwordAgain = passwordAgainEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.account_null);
            return;
        }
        // Uses the platform email pattern, so a bare user name is rejected even though the field
        // is not empty.
        if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            showMessage(R.string.mail_error);
            return;
        }
        if(!StringUtils.checkPsw(password)) {
            showMessage(R.string.psw_check);
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            showMessage(R.string.psw_null);
            return;
        }
        if (!password.equals(passwordAgain)) {
            showMessage(R.string.two_psw_same);
            return;
        }
        // Allowed length is 6 to 32 characters after trimming. A 5-character password fails here,
        // and both fields are cleared so the user retypes them.
        if(password.length() < 6 || password.length() > 32) {
            showMessage(R.string.psw_short);
            passwordEditText.getText().clear();
            passwordAgainEditText.getText().clear();
            return;
        }
        try {
            // Set before starting the next screen, so a login that completes there closes this
            // screen via the runtime-data observer.
            isExec = true;
            JSONObject jsonObject = new JSONObject();
            // actionType 1 travels with the account, password and country in the JSON string
            // handed to CheckCodeActivity.
            jsonObject.put("actionType", 1);
            jsonObject.put("account", account);
            jsonObject.put("password", password);
            jsonObject.put("country", countryUserFrom);
            CheckCodeActivity.start(RegisterActivity.this, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the country picker's request code; other results just reach the base class.
        if(requestCode == ChooseCountryActivity.REQUEST_CODE) {
            if(resultCode == RESULT_OK && data != null) {
                // Stored at once and resolved on a worker thread; the displayed name changes only
                // if the code is found in the country list.
                String locationCode = data.getStringExtra("location_code");
                countryUserFrom = locationCode;
                new Thread(() -> toShowCountry()).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; LiveData removes the observers registered with this
        // activity as lifecycle owner when it is destroyed.
        super.onDestroy();

    }
}
