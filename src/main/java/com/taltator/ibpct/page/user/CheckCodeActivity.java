/*
 * Collects a six-character email verification code, one character per input field, and submits it
 * either to finish registering an account or to verify a password reset, depending on the
 * actionType read from the launch JSON. Sending and checking run through AccountViewModel LiveData
 * or WorkManager requests, whose WorkInfo LiveData is observed. On finished work the code reads
 * the message from output key "ret_key", and on a resend it also reads a new token from
 * "ret_key_2". A countdown runnable, reposted every second, keeps the resend control disabled
 * until it reaches zero, then offers a dialog that resends. Text watchers, an input filter and key
 * dispatch move focus between the fields while the user types or deletes.
 */
package com.taltator.ibpct.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.entity.CheckForgetPasswordEmailResult;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.worker.CheckEmailAccountWork;
import com.taltator.ibpct.worker.CheckEmailCodeWork;
import com.taltator.ibpct.worker.LogoutWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeActivity extends BaseActivity {
  /**
   * Values for actionType, which stays at the register type when no launch extra is given.
   */
  public static final int CHECK_CODE_TYPE_REGISTER = 1;
  public static final int CHECK_CODE_TYPE_RESET_PASSWORD = 2;
  /**
   * Intent extra key under which start() stores the launch JSON string.
   */
  private static final String PARAMS_DATA_KEY = "data_key_hs";
  private static final int CODE_SIZE = 6;
  /**
   * Countdown length; each timer run subtracts one and reschedules itself 1000 ms later, so this
   * counts in seconds.
   */
  private static final int MAX_TIME = 100;
  /**
   * Index 0 holds input_code_1 and index 5 holds input_code_6, assigned in onCreate.
   */
  private final EditText[] editTexts = new EditText[CODE_SIZE];
  /**
   * Scratch buffer reused only by the countdown label; toNextAction builds the code in its own
   * local builder.
   */
  private final StringBuilder stringBuilder = new StringBuilder();
  private TextView emailTextView;
  private View toNextView;
  private TextView resendEmailCodeTextView;
  private AccountViewModel accountViewModel;
  private String dataValue = "";
  private int actionType = CHECK_CODE_TYPE_REGISTER;
  private String account;
  private String password;
  private String country;
  /**
   * Reset-password token, taken from the launch JSON or from a resend's "ret_key_2", and sent with
   * the code to CheckEmailCodeWork.
   */
  private String token = "";
  private boolean registerResult = false;
  private int startTimerValue = MAX_TIME;
  /**
   * Gate for timerRunnable; clearing it makes an already posted run return without rescheduling.
   */
  private boolean isTimerRunAble = false;
  private WarningDialogFragment warningDialogFragment;
  private CheckForgetPasswordEmailResult checkForgetPasswordEmailResult;

  /**
   * Started at 100, the first run (posted at once) shows "(99s)" and reposts itself; the hundredth
   * run reaches 0, clears the gate and passes "", which restores the plain label and shows the
   * resend dialog.
   */
  private Runnable timerRunnable = new Runnable() {
    @Override
    public void run() {
      if (!isTimerRunAble) {
        return;
      }
      startTimerValue--;
      if (startTimerValue == 0) {
        isTimerRunAble = false;
        setResendEmailCodeTextViewValue("");
      } else {
        stringBuilder.setLength(0);
        stringBuilder.append('(').append(startTimerValue).append('s').append(')');
        setResendEmailCodeTextViewValue(stringBuilder.toString());
        resendEmailCodeTextView.postDelayed(this, 1000);
      }
    }
  };

  private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Done submits only when the next button is enabled, that is when all six fields hold text;
      // Next moves focus to the following field, and false lets default handling continue.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        if (toNextView.isEnabled()) {
          toNextAction();
        }
      } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
        for (int i = 0; i < CODE_SIZE; i++) {
          if (editTexts[i] == v) {
            editTexts[i + 1].requestFocus();
            return false;
          }
        }
        return false;
      }
      return false;
    }
  };

  /**
   * paramsData is expected to be JSON with actionType, account, password, country and an optional
   * token, as parsed in onCreate.
   */
  public static void start(Context context, String paramsData) {
    Intent intent = new Intent(context, CheckCodeActivity.class);
    intent.putExtra(PARAMS_DATA_KEY, paramsData);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hs_activity_check_code);
    getCustomTitleView().setVisibility(View.GONE);
    findViewById(R.id.back_page).setOnClickListener(v -> finish());
    emailTextView = findViewById(R.id.check_code_email);
    // Runs from the last field to the first, so editTexts[i], the field after j, is already
    // assigned when j's next-focus id is set; for example i = 6 only assigns editTexts[5], then i
    // = 5 points editTexts[4] at it.
    int i = CODE_SIZE;
    while (i >= 1) {
      int j = i - 1;
      // Field ids are looked up by name, input_code_1 through input_code_6.
      editTexts[j] = findViewById(getResId("input_code_" + i, "id"));
      editTexts[j].setOnEditorActionListener(editorActionListener);
      editTexts[j].addTextChangedListener(new MyTextWatcher(editTexts[j].getId()));
      // The sixth field gets no Next action, next-focus id or filters; the first five are limited
      // to one character and redirect extra input through MyInputFilter.
      if (i < CODE_SIZE) {
        editTexts[j].setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTexts[j].setNextFocusForwardId(editTexts[i].getId());
        editTexts[j].setFilters(new InputFilter[]{new MyInputFilter(editTexts[j].getId()), new InputFilter.LengthFilter(1)});
      }
      i--;
    }
    toNextView = findViewById(R.id.to_next);
    resendEmailCodeTextView = findViewById(R.id.get_email_code_again);
    // Register resends through the view model, whose result arrives in the observer below; reset
    // enqueues CheckEmailAccountWork for the account and restarts the countdown only on success.
    resendEmailCodeTextView.setOnClickListener(v -> {
      showLoading();
      if (actionType == CHECK_CODE_TYPE_REGISTER) {
        accountViewModel.sendRegisterCode(account, password, country);
      } else {
        OneTimeWorkRequest startWork = new OneTimeWorkRequest.Builder(CheckEmailAccountWork.class).setInputData(new Data.Builder().putString("email_cdk", this.account).build()).build();
        WorkManager.getInstance(requireActivity()).enqueue(startWork);
        WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(startWork.getId()).observe(CheckCodeActivity.this, new Observer<WorkInfo>() {
          @Override
          public void onChanged(WorkInfo workInfo) {
            if (workInfo.getState().isFinished()) {
              dismissLoading();
              // A non-empty message is shown whether the work succeeded or failed.
              String msg = workInfo.getOutputData().getString("ret_key");
              if (!TextUtils.isEmpty(msg)) {
                showMessage(msg);
              }
              if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                token = workInfo.getOutputData().getString("ret_key_2");
                isTimerRunAble = true;
                startTimerValue = MAX_TIME;
                resendEmailCodeTextView.post(timerRunnable);
                editTexts[0].requestFocus();
              }
            }
          }
        });
      }
    });

    toNextView.setOnClickListener(v -> toNextAction());

    Intent intent = getIntent();
    // Without the extra, the register type stays with null account, password and country; a JSON
    // parse error closes the activity before the view model is set up.
    if (intent.hasExtra(PARAMS_DATA_KEY)) {
      dataValue = intent.getStringExtra(PARAMS_DATA_KEY);
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(this.dataValue);
        // optInt gives 0 when the key is missing, which matches neither constant, so the step view
        // stays hidden and the non-register branch below is taken.
        actionType = jsonObject.optInt("actionType");
        account = jsonObject.optString("account");
        password = jsonObject.optString("password");
        country = jsonObject.optString("country");
        // The token is replaced only when the key exists, so it otherwise stays "".
        if (jsonObject.has("token")) {
          this.token = jsonObject.optString("token");
        }
      } catch (JSONException e) {
        e.printStackTrace();
        finish();
        return;
      }
    }

    if (actionType == CHECK_CODE_TYPE_RESET_PASSWORD) {
      findViewById(R.id.step_value).setVisibility(View.VISIBLE);
    }

    accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    // Boolean true starts the countdown, while false only dismisses loading; a String is an error
    // that is shown before the activity closes; a CheckForgetPasswordEmailResult is stored and
    // also starts the countdown.
    accountViewModel.getSendEmailCodeLiveData().observe(this, new Observer<Object>() {
      @Override
      public void onChanged(Object dataResponse) {
        dismissLoading();
        if (dataResponse instanceof Boolean) {
          if (Boolean.TRUE.equals(dataResponse)) {
            emailTextView.setText(getString(R.string.reset_dev_pwd_tips) + account);
            isTimerRunAble = true;
            startTimerValue = MAX_TIME;
            resendEmailCodeTextView.post(timerRunnable);
            editTexts[0].requestFocus();
          }
        } else if (dataResponse instanceof String) {
          showMessage((String) dataResponse);
          finish();
        } else if (dataResponse instanceof CheckForgetPasswordEmailResult) {
          checkForgetPasswordEmailResult = (CheckForgetPasswordEmailResult) dataResponse;
          emailTextView.setText(getString(R.string.reset_dev_pwd_tips) + account);
          isTimerRunAble = true;
          startTimerValue = MAX_TIME;
          resendEmailCodeTextView.post(timerRunnable);
          editTexts[0].requestFocus();
        }
      }
    });
    // Stays disabled until the countdown reaches zero.
    resendEmailCodeTextView.setEnabled(false);
    // Register sends the code now and starts the countdown only after the send succeeds; any other
    // type starts the countdown at once without sending.
    if (actionType == CHECK_CODE_TYPE_REGISTER) {
      showLoading();
      accountViewModel.sendRegisterCode(account, password, country);
    } else {
      emailTextView.setText(getString(R.string.reset_dev_pwd_tips) + account);
      isTimerRunAble = true;
      startTimerValue = MAX_TIME;
      resendEmailCodeTextView.post(timerRunnable);
      editTexts[0].requestFocus();
    }
  }

  private void toNextAction() {
    // Empty fields add nothing, but both triggers run only once all six fields hold text.
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < CODE_SIZE; i++) {
      stringBuilder.append(editTexts[i].getText());
    }
    String codeValue = stringBuilder.toString();
    if (actionType == CHECK_CODE_TYPE_REGISTER) {
      showLoading();
      accountViewModel.register(this, account, password, codeValue, country);
      // The view model's register UUID is read right after register(), so that call must already
      // have created the request whose result is observed here.
      WorkManager.getInstance(this).getWorkInfoByIdLiveData(accountViewModel.getRegisterUUID()).observe(this, new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
          if (workInfo.getState().isFinished()) {
            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
              dismissLoading();
              registerResult = false;
              String msg = workInfo.getOutputData().getString("ret_key");
              KLog.d("debug register msg = " + msg);
              // A missing message becomes "" before showMessage.
              if (TextUtils.isEmpty(msg)) {
                msg = "";
              }
              showMessage(msg);
            } else {
              if (Repository.currentAddAccountMode == 1) {//先logout，再回到登录页面
                OneTimeWorkRequest startWork = new OneTimeWorkRequest.Builder(LogoutWork.class).build();
                WorkManager.getInstance(requireContext()).enqueue(startWork);
                // The login screen opens once LogoutWork finishes, whether or not it succeeded.
                WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(startWork.getId()).observe(CheckCodeActivity.this, new Observer<WorkInfo>() {
                  @Override
                  public void onChanged(WorkInfo workInfo) {
                    if (workInfo.getState().isFinished()) {
                      LoginActivity.startWithAccount(requireActivity(), account);
                      finish();
                    }
                  }
                });
              } else {
                LoginActivity.startWithAccount(requireActivity(), account);
                finish();
              }
              registerResult = true;
            }
          }
        }
      });
    } else {
      showLoading();
      // On success, the work's "ret_key" output is passed on to ForgetPasswordResetActivity
      // together with the account and the code.
      OneTimeWorkRequest startWork = new OneTimeWorkRequest.Builder(CheckEmailCodeWork.class).setInputData(new Data.Builder().putString("email_cdk", codeValue).putString("token_cdk", token).build()).build();
      WorkManager.getInstance(requireActivity()).enqueue(startWork);
      WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(startWork.getId()).observe(CheckCodeActivity.this, new Observer<WorkInfo>() {
        @Override
        public void onChanged(WorkInfo workInfo) {
          if (workInfo.getState().isFinished()) {
            dismissLoading();
            String msg = workInfo.getOutputData().getString("ret_key");
            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
              if (!TextUtils.isEmpty(msg)) {
                showMessage(msg);
              }
            } else {
              ForgetPasswordResetActivity.start(CheckCodeActivity.this, account, msg, codeValue);
              finish();
            }
          }
        }
      });
    }
  }


  /**
   * An empty value means the countdown finished: the control is enabled, the plain label returns
   * and a warning dialog is shown, and its confirm button triggers the same click handler as
   * tapping resend. The dialog is created once and reused.
   */
  private void setResendEmailCodeTextViewValue(String value) {
    if (TextUtils.isEmpty(value)) {
      resendEmailCodeTextView.setEnabled(true);
      resendEmailCodeTextView.setText(R.string.get_email_code_again);
      if (warningDialogFragment == null) {
        warningDialogFragment = new WarningDialogFragment("", getString(R.string.check_email_code_tips));
        warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
          @Override
          public void onWarningDialogSure() {
            warningDialogFragment.dismiss();
            resendEmailCodeTextView.performClick();
          }
        });
      }
      warningDialogFragment.show(getSupportFragmentManager(), "tips_check_email_code");
    } else {
      resendEmailCodeTextView.setEnabled(false);
      // colorMap key 1 selects the second piece, the "(Ns)" count, to be drawn in red after the
      // plain label.
      String[] split = new String[]{getString(R.string.get_email_code_again), value};
      Map<Integer, Integer> colorMap = new HashMap<>();
      colorMap.put(1, getColorIntByRes(R.color.red));
      LinkTextViewUtils.colorText(resendEmailCodeTextView, split, colorMap);
    }
  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only delete key presses are handled, and only while a view has focus; returning true
    // consumes the event, so the field's own delete handling does not run.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
      EditText currentEditText = getCurrentFocusedEditText();
      if (currentEditText != null) {
        // With an empty field, delete clears the previous field and moves focus there, and does
        // nothing in the first field; with a non-empty field, it clears that field.
        if (currentEditText.getText().toString().isEmpty()) {
          for (int i = 0; i < CODE_SIZE; i++) {
            if (editTexts[i].getId() == currentEditText.getId()) {
              if (i > 0) {
                editTexts[i - 1].setText("");
                editTexts[i - 1].requestFocus();
              }
              break;
            }
          }
        } else {
          currentEditText.requestFocus();
          currentEditText.setText("");
        }
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  private EditText getCurrentFocusedEditText() {
    // Casts whatever view has focus; getCurrentFocus returns null when nothing is focused.
    return (EditText) getCurrentFocus();
  }

  @Override
  protected void onDestroy() {
    // Stopping the gate and removing pending callbacks keeps the countdown from touching views
    // after destruction.
    super.onDestroy();
    isTimerRunAble = false;
    startTimerValue = 0;
    resendEmailCodeTextView.removeCallbacks(timerRunnable);
  }

  /**
   * Finds its field's index by comparing editId with each field's id, then moves focus and
   * refreshes the next button after every change.
   */
  class MyTextWatcher implements TextWatcher {
    private String lastValue = "";
    private int editId;

    public MyTextWatcher(int editId) {
      this.editId = editId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // A character was entered, so focus moves to the next field with the caret at its end; the
      // sixth field keeps focus.
      if (s.length() > 0) {
        for (int i = 0; i < CODE_SIZE; i++) {
          if (editTexts[i].getId() == editId) {
            if (i + 1 < CODE_SIZE) {
              editTexts[i + 1].requestFocus();
              editTexts[i + 1].setSelection(editTexts[i + 1].getText().length());
            }
            break;
          }
        }
      } else if (s.toString().isEmpty() && !TextUtils.isEmpty(lastValue)) {
        for (int i = 0; i < CODE_SIZE; i++) {
          if (editTexts[i].getId() == editId) {
            if (i > 0) {
              editTexts[i - 1].requestFocus();
              editTexts[i - 1].setSelection(editTexts[i - 1].getText().length());
            }
            break;
          }
        }
      }
      lastValue = s.toString();
      boolean isFilled = true;

      // Any change in any field rechecks all six, so the next button turns on only when none is
      // empty.
      for (int i = 0; i < CODE_SIZE; i++) {
        if (TextUtils.isEmpty(editTexts[i].getText())) {
          isFilled = false;
          break;
        }
      }
      toNextView.setEnabled(isFilled);
    }
  }

  /**
   * Runs before the one-character LengthFilter on the first five fields.
   */
  class MyInputFilter implements InputFilter {
    private int editId;

    public MyInputFilter(int editId) {
      this.editId = editId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // dstart ≥ 1 means the field already holds a character. For example, with "4" in field 2 and
      // "7" typed after it, "7" is written into the first empty field, whose watcher then advances
      // focus, and LengthFilter drops it from field 2.
      if (dstart >= 1) {
        for (int i = 0; i < CODE_SIZE; i++) {
          if (TextUtils.isEmpty(editTexts[i].getText())) {
            editTexts[i].requestFocus();
            editTexts[i].setText(source);
            editTexts[i].setSelection(source.length());
            break;
          }
        }
      }
      // null accepts the edit unchanged, leaving any trimming to LengthFilter.
      return null;
    }
  }
}
