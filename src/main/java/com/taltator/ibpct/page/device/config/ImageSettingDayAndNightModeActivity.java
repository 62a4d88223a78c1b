/*
 * Screen for viewing and changing a device's day/night image settings through the inherited
 * `deviceConfig`. `showContent` reads sub-attributes from it and redraws labels, the switch, the
 * brightness bar and the visibility of dependent rows. Sub-attributes are mostly JSON objects with
 * a "current" value and an "array" of allowed values, plus a few plain numbers or strings. User
 * input comes from the shared list dialog (`showOptions` then `onOption`), the shared time picker
 * (`onChooseTime`), the seek bar, the edit text and the switch. Each of these calls `setting(code,
 * value)` and then `setting(-2147483620, "")`, and most of them first call `showLoading` and raise
 * `isWaitSettingBack`.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.dialog.SelectHourMinDialogFragment;
import com.taltator.ibpct.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日夜模式
 */
public class ImageSettingDayAndNightModeActivity extends BaseDeviceConfigActivity
    implements ListOptionsDialogFragment.OptionsListener, SelectHourMinDialogFragment.OnChooseTimeListener{
  /**
   * Each *TextView label opens a dialog for its attribute, while the matching *State label only
   * shows the attribute's current value.
   */
  private TextView dayAndNightTextView;
  private TextView sensitityTextView;
  private TextView filterTimeTextView;
  private TextView fillLightModeTextView;
  private TextView brightAdjustmentTextView;
  /**
   * Shows the current brightness value and also accepts typed input. It shares the tag -2147483599
   * with the seek bar, so both write the same attribute.
   */
  private AppCompatEditText brightAdjustmentEditText;
  private TextView dayAndNightState;
  private TextView sensitityState;
  private TextView filterTimeState;
  private TextView fillLightModeState;
  private TextView brightAdjustmentState;
  private TextView delayTimeTextView;
  private SeekBar brightAdjustmentSeekbar;
  private MySwitchView preventFillLightOverexposureSwitch;
  /**
   * Its first child opens the time picker for the start time. The row is shown only while the
   * day/night "current" is 3.
   */
  private View startTimeView;
  private TextView startTimeTextView;
  private View endTimeView;//时间点模式
  private TextView endTimeTextView;//时间点模式

  /**
   * Both layouts are hidden in day mode and while the -2147483620 state is loading.
   */
  private LinearLayout preventFillLightOverexposureLayout,fillLightModeLayout;
  /**
   * The row's grandparent is what gets shown or hidden. `showContent` shows it only for fill-light
   * mode 2 and hides it when the delay attribute or its array is empty.
   */
  private View delayTimeLayout;

  /**
   * A single dialog instance serves every option list. The request code set in `showOptions` tells
   * `onOption` which attribute the answer belongs to.
   */
  private ListOptionsDialogFragment optionsDialogFragment;
  /**
   * Shared by the start-time and end-time rows; the request code tells `onChooseTime` which
   * attribute to write.
   */
  private SelectHourMinDialogFragment selectHourMinDialogFragment;

  public static void start(Context context) {
    Intent intent = new Intent(context, ImageSettingDayAndNightModeActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_setting_day_and_night_mode);
    getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
    getCustomTitleView().setTitleContent(R.string.day_and_night_mode);
    getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
    // The right-hand title text sends only -2147483620 with an empty value, the same call that
    // follows every individual change on this screen.
    getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (deviceConfig == null) {
          return;
        }
        showLoading();
        isWaitSettingBack = true;
        deviceConfig.setting(-2147483620, "");
      }
    });

    optionsDialogFragment = new ListOptionsDialogFragment();
    selectHourMinDialogFragment = new SelectHourMinDialogFragment();
    initView();
    initViewModel();
  }

  @Override
  public String deviceConfigUrl() {
    return "/api/image/image-param";
  }

  private void initView() {
    // `hsMediaPlayerView` is a field of the base class and is only assigned here.
    hsMediaPlayerView = findViewById(R.id.playView);
    dayAndNightTextView = findViewById(R.id.day_and_night);
    sensitityTextView = findViewById(R.id.sensitity);
    filterTimeTextView = findViewById(R.id.filter_time);
    fillLightModeTextView = findViewById(R.id.fill_light_mode);
    brightAdjustmentTextView = findViewById(R.id.bright_adjustment);
    dayAndNightState = findViewById(R.id.day_and_night_state);
    sensitityState = findViewById(R.id.sensitity_state);
    filterTimeState = findViewById(R.id.filter_time_state);
    fillLightModeState = findViewById(R.id.fill_light_mode_state);
    brightAdjustmentState = findViewById(R.id.bright_adjustment_state);
    brightAdjustmentSeekbar = findViewById(R.id.bright_adjustment_seekbar);
    brightAdjustmentEditText = findViewById(R.id.bright_adjustment_text);
    preventFillLightOverexposureSwitch = findViewById(R.id.prevent_fill_light_overexposure);
    preventFillLightOverexposureLayout = findViewById(R.id.prevent_fill_light_overexposure_layout);
    fillLightModeLayout = findViewById(R.id.fill_light_mode_layout);

    startTimeView = findViewById(R.id.start_time);
    startTimeTextView = findViewById(R.id.start_time_value);

    endTimeView = findViewById(R.id.end_time);
    endTimeTextView = findViewById(R.id.end_time_value);

    delayTimeLayout = findViewById(R.id.delay_time_layout);
    delayTimeTextView = findViewById(R.id.delay_time_state);

    //开始时间
    ((ViewGroup) startTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deviceConfig == null){
          return;
        }

        String videoHintTime = deviceConfig.querySubAttr(-2147483607,"");

        try {
          int time = Integer.parseInt(videoHintTime);

          int min = time % 60;
          int tempHours = time / 60;

          int hour = tempHours % 24;
          //整天的时间,小时换算成24的整数倍,不足1天按0点处理
          if (hour == 0 && time >= 60){
            hour = tempHours;
          }
          selectHourMinDialogFragment.setInitTime(hour,min);
          // This request code comes back as `position` in `onChooseTime`, which uses it directly
          // as the setting code.
          selectHourMinDialogFragment.setRequestCode(-2147483607);
          selectHourMinDialogFragment.show(getSupportFragmentManager(),"start_time");
        } catch (Exception ignored) {
        }
      }
    });

    //结束时间点
    ((ViewGroup) endTimeView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deviceConfig == null){
          return;
        }
        String videoHintTime = deviceConfig.querySubAttr(-2147483606,"");
        try {
          int time = Integer.parseInt(videoHintTime);

          int min = time % 60;
          int tempHours = time / 60;

          int hour = tempHours % 24;
          //整天的时间,小时换算成24的整数倍,不足1天按0点处理
          if (hour == 0 && time >= 60){
            hour = tempHours;
          }
          selectHourMinDialogFragment.setInitTime(hour,min);
          selectHourMinDialogFragment.setRequestCode(-2147483606);
          selectHourMinDialogFragment.show(getSupportFragmentManager(),"endTime");
        } catch (Exception ignored) {
        }
      }
    });

    // Each label passes its own attribute code, which `showOptions` uses both to pick the branch
    // and as the dialog's request code.
    dayAndNightTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptions(-2147483608);
      }
    });
    sensitityTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptions(-2147483605);
      }
    });
    filterTimeTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptions(-2147483604);
      }
    });
    fillLightModeTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptions(-2147483602);
      }
    });
    brightAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptions(-2147483600);
      }
    });

    // The listeners read the setting code back from the tag, so the edit text and the seek bar
    // need no code of their own.
    brightAdjustmentEditText.setTag(-2147483599);
    brightAdjustmentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done sends the typed text unchanged, with no range check. Every branch returns false, so
        // the event is never reported as consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (deviceConfig == null) {
            return false;
          }
          showLoading();
          isWaitSettingBack = true;
          deviceConfig.setting((Integer) v.getTag(),((EditText)v).getText().toString());
          deviceConfig.setting(-2147483620, "");
          return false;
        }
        return false;
      }
    });
    // Only on API 28 and later does losing focus also send the text, using the same two calls as
    // Done.
    if (Build.VERSION.SDK_INT > 27) {
      brightAdjustmentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            if (deviceConfig == null){
              return;
            }
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting((Integer) v.getTag(),((EditText)v).getText().toString());
            deviceConfig.setting(-2147483620, "");
          }
        }
      });
    }
    brightAdjustmentSeekbar.setTag(-2147483599);
    brightAdjustmentSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from `showContent` arrives with `fromUser` false and is not sent back.
        // While dragging, each value is sent without the loading state and the screen is redrawn.
        // Release sends the final value followed by -2147483620.
        if (!fromUser){
          return;
        }
        if (deviceConfig != null) {
          deviceConfig.setting((Integer) seekBar.getTag(), String.valueOf(progress));
          showContent();
        }
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (deviceConfig == null){
          return;
        }
        showLoading();
        isWaitSettingBack = true;
        deviceConfig.setting((Integer) seekBar.getTag(), String.valueOf(seekBar.getProgress()));
        deviceConfig.setting(-2147483620, "");
      }
    });
    // Sends "1" or "0". `showContent` compares the raw attribute with "1" to set the switch, so
    // any other value shows it off.
    preventFillLightOverexposureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        if (deviceConfig != null){
          showLoading();
          isWaitSettingBack = true;
          deviceConfig.setting(-2147483603, isChecked?"1":"0");
          deviceConfig.setting(-2147483620, "");
        }
      }
    });

    // The delay row opens its list only when the row itself is tapped.
    delayTimeLayout.setOnClickListener(view -> showOptions(-2147483601));

  }

  @Override
  public void onChooseTime(int hour, int min,int position) {
    int times = hour * 60 + min;
    if (deviceConfig != null){
      showLoading();
      isWaitSettingBack = true;
      deviceConfig.setting(position,String.valueOf(times));
      deviceConfig.setting(-2147483620, "");
    }
  }


  /**
   * Each branch parses {"current": n, "array": [...]}. A list with one or zero entries returns
   * without a dialog. A null array or an out-of-range "current" throws, is caught, and also
   * returns. An option code not handled here leaves `list` null.
   */
  private void showOptions(int option){
    if (deviceConfig == null){
      return;
    }
    // Raw type on purpose of use: it first collects Integers from the array, and in several
    // branches it is then replaced by a list of Strings.
    List list = null;
    int current = 0;
    if (option == -2147483608){
      String[] strings = new String[]{getString(R.string.auto_aperture), getString(R.string.day_mode), getString(R.string.night_mode), getString(R.string.timing_switch)};
      String array = deviceConfig.querySubAttr(option, "");
      if (!TextUtils.isEmpty(array)){
        try {
          JSONObject jsonObject = new JSONObject(array);
          current = jsonObject.optInt("current");
          JSONArray jsonArray = jsonObject.optJSONArray("array");
          list = new ArrayList<>();
          for (int i = 0, len = jsonArray.length(); i < len; i++) {
            list.add(jsonArray.optInt(i));
          }
          if (list.size() <= 1){
            return;
          }
          // Only the size of the device array matters here. The full fixed label table replaces
          // it, so a dialog position equals the label's index, and `strings[current]` marks the
          // selection.
          list =  Arrays.asList(strings);
          optionsDialogFragment.setOptionsList(list,strings[current]);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
    }else if (option == -2147483605 || option == -2147483604) {
      String array = deviceConfig.querySubAttr(option, "");
      if (!TextUtils.isEmpty(array)){
        try {
          JSONObject jsonObject = new JSONObject(array);
          current = jsonObject.optInt("current");
          JSONArray jsonArray = jsonObject.optJSONArray("array");
          list = new ArrayList<>();
          for (int i = 0, len = jsonArray.length(); i < len; i++) {
            list.add(jsonArray.optInt(i));
          }
          if (list.size() <= 1){
            return;
          }
          // Sensitivity and filter time keep the device's Integer values as the list, and
          // `current` is passed as an int rather than a label.
          optionsDialogFragment.setOptionsList(list,current);

        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
    }else if (option == -2147483602){
      String[] strings = new String[]{getString(R.string.white_light), getString(R.string.red_light), getString(R.string.intelligent_light),  getString(R.string.close)};
      String array = deviceConfig.querySubAttr(option, "");
      if (!TextUtils.isEmpty(array)){
        try {
          JSONObject jsonObject = new JSONObject(array);
          current = jsonObject.optInt("current");
          JSONArray jsonArray = jsonObject.optJSONArray("array");
          list = new ArrayList<>();
          for (int i = 0, len = jsonArray.length(); i < len; i++) {
            list.add(jsonArray.optInt(i));
          }
          if (list.size() <= 1){
            return;
          }
          list =  Arrays.asList(strings);
          // Same scheme as day/night: the full table is shown whatever the array holds. A
          // "current" of 4 or more throws and opens nothing.
          optionsDialogFragment.setOptionsList(list,strings[current]);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
    } else if (option == -2147483600) {
      // Index 0 is the user-set label and index 1 the automatic label, the same mapping
      // `showContent` uses when it reads "current".
      String[] strings = new String[]{getString(R.string.call_by_user), getString(R.string.auto_aperture)};
      String array = deviceConfig.querySubAttr(option, "");
      if (!TextUtils.isEmpty(array)){
        try {
          JSONObject jsonObject = new JSONObject(array);
          current = jsonObject.optInt("current");
          JSONArray jsonArray = jsonObject.optJSONArray("array");
          list = new ArrayList<>();
          for (int i = 0, len = jsonArray.length(); i < len; i++) {
            list.add(jsonArray.optInt(i));
          }
          if (list.size() <= 1){
            return;
          }
          list =  Arrays.asList(strings);
          optionsDialogFragment.setOptionsList(list,strings[current]);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
    }else if (option == -2147483601){
      String array = deviceConfig.querySubAttr(option, "");
      if (!TextUtils.isEmpty(array)){
        try {
          JSONObject jsonObject = new JSONObject(array);
          current = jsonObject.optInt("current");
          JSONArray jsonArray = jsonObject.optJSONArray("array");

          // Array entries are indices into this table. For example, [0,2,3] lists
          // "10S","30S","60S", and a "current" of 2 selects "30S". The same table appears in
          // `onOption` and `showContent` and must match in all three places.
          String[] strings = new String[]{"10S","20S","30S","60S","120S","180S","300S","600S"};

          list = new ArrayList<>();
          for (int i = 0, len = jsonArray.length(); i < len; i++) {
            list.add(strings[jsonArray.optInt(i)]);
          }
          if (list.size() <= 1){
            return;
          }
          optionsDialogFragment.setOptionsList(list,strings[current]);
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
    }

    // Reached only after a list was set; an empty attribute string opens no dialog. One tag serves
    // every option, and the request code set here routes the answer in onOption.
    if (list == null){
      return;
    }
    optionsDialogFragment.setRequestCode(option);
    optionsDialogFragment.show(getSupportFragmentManager(), "d_n_mk");
  }

  @Override
  public void onOption(int position, int requestCode) {
    if (deviceConfig != null){
      showLoading();
      isWaitSettingBack = true;
      List optionsList = optionsDialogFragment.getOptionsList();
      // Lists of Integer (sensitivity and filter time) send the chosen value itself. The delay list
      // sends the chosen label's index in the delay table. Other label lists send the position
      // instead, so the label tables in showOptions must stay in the device's index order. A null
      // or empty list also falls through to sending the position.
      if (null != optionsList && optionsList.size() > 0 && optionsList.get(0) instanceof Integer){
        // For example, with the list [1,3,5] and position 1, the value "3" is sent.
        deviceConfig.setting(requestCode, String.valueOf(optionsList.get(position)));
        deviceConfig.setting(-2147483620, "");
      }else if (requestCode == -2147483601 && null != optionsList){
        String[] strings = new String[]{"10S","20S","30S","60S","120S","180S","300S","600S"};
        // For example, with the list "10S","30S","60S" and position 2, the label "60S" maps to
        // table index 3, and "3" is sent.
        deviceConfig.setting(requestCode, String.valueOf(Arrays.asList(strings).indexOf(optionsList.get(position))));
        deviceConfig.setting(-2147483620, "");
      }else {
        // For day/night, position 3 sends "3", which `showContent` reads back as the timed-switch
        // mode.
        deviceConfig.setting(requestCode, String.valueOf(position));
        deviceConfig.setting(-2147483620, "");
      }

    }
  }

  @Override
  public void showContent() {
    if (deviceConfig == null){
      return;
    }

    // The result comes from the base-class helpers for -2147483620. While it is true, the
    // remaining attributes are not read.
    boolean isLoading = isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483620));

    String dayAndNightAttr = deviceConfig.querySubAttr(-2147483608, "");
    int dayAndNightType = 0;

    boolean isTimingSwitch = false;

    if (!TextUtils.isEmpty(dayAndNightAttr)){

      try {
        JSONObject dayAndNightJsonObject = new JSONObject(dayAndNightAttr);
        dayAndNightType = dayAndNightJsonObject.optInt("current");
        // Value 3 is the fourth label (timed switch) and decides whether the start and end rows
        // appear.
        isTimingSwitch = dayAndNightType == 3;

        String[] strings =  new String[]{getString(R.string.auto_aperture), getString(R.string.day_mode), getString(R.string.night_mode), getString(R.string.timing_switch)};

        // A value outside 0..3 keeps the previous text, and the day-mode check below then compares
        // against that old text.
        if (dayAndNightType >= 0 && dayAndNightType < 4){
          dayAndNightState.setText(strings[dayAndNightType]);
        }

        if (!isLoading){
          // Index 1 is day mode, where the overexposure and fill-light rows are hidden. Every
          // other mode shows them.
          if (dayAndNightState.getText().equals(strings[1])){ //除了白天模式都允许操作
            animationDismissView(preventFillLightOverexposureLayout);
            animationDismissView(fillLightModeLayout);
          }else {
            //其他需要显示的模式
            animationShowView(preventFillLightOverexposureLayout);
            animationShowView(fillLightModeLayout);
          }
        }

      } catch (JSONException e) {
        // Only the JSONObject constructor can throw here, so `dayAndNightType` stays 0 and the
        // later block treats the screen like mode 0.
        isTimingSwitch = false;
      }
    }

    if (isLoading){
      sensitityTextView.setEnabled(false);
      filterTimeTextView.setEnabled(false);
      fillLightModeTextView.setEnabled(false);
      brightAdjustmentTextView.setEnabled(false);

      if (preventFillLightOverexposureLayout.getVisibility() == View.VISIBLE){
        animationDismissView(preventFillLightOverexposureLayout);
      }

      if (fillLightModeLayout.getVisibility() == View.VISIBLE){
        animationDismissView(fillLightModeLayout);
      }

      return;
    }

    // This enable state is provisional. The mode block at the end disables the label unless
    // `dayAndNightType` is 0, and when the mode is 0 it re-enables only if this flag is true.
    boolean sensitivityAble = isCanShow(deviceConfig.isSubMenuEnable(-2147483605));
    sensitityTextView.setEnabled(sensitivityAble);
    String sensitityAttr = deviceConfig.querySubAttr(-2147483605, "");
    if (!TextUtils.isEmpty(sensitityAttr)){

      try {
        JSONObject sensitityJsonObject = new JSONObject(sensitityAttr);
        int sensitity = sensitityJsonObject.optInt("current");
        // The raw number is shown, matching the Integer list that `showOptions` offers.
        sensitityState.setText(String.valueOf(sensitity));
      } catch (JSONException e) {
      }
    }

    boolean filterTimeable = isCanShow(deviceConfig.isSubMenuEnable(-2147483604));

    filterTimeTextView.setEnabled(filterTimeable);
    String filterTimeAttr = deviceConfig.querySubAttr(-2147483604, "");
    if (!TextUtils.isEmpty(filterTimeAttr)){
      try {
        JSONObject filterTimeJsonObject = new JSONObject(filterTimeAttr);
        int filterTime= filterTimeJsonObject.optInt("current");
        filterTimeState.setText(String.valueOf(filterTime));
      } catch (JSONException e) {
      }
    }

    //是否允许防过爆曝光
    ((ViewGroup) preventFillLightOverexposureSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));

    preventFillLightOverexposureSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483603)));
    String preventFillLightOverexposureAttr = deviceConfig.querySubAttr(-2147483603, "");
    // The attribute is a plain string, not JSON. Empty or any value other than "1" unchecks the
    // switch.
    preventFillLightOverexposureSwitch.setCheckedStatus(TextUtils.equals("1",preventFillLightOverexposureAttr));

    String fillLightModeAttr = deviceConfig.querySubAttr(-2147483602, "");
    // Same order as the table in `showOptions`, since `onOption` sends the position as the mode
    // value.
    String[] fillModes = new String[]{getString(R.string.white_light), getString(R.string.red_light), getString(R.string.intelligent_light),  getString(R.string.close)};

    if (!TextUtils.isEmpty(fillLightModeAttr)){

      try {
        JSONObject fillLightModeJsonObject = new JSONObject(fillLightModeAttr);
        // The delay row's grandparent is shown only for mode 2, the third label. The delay block
        // below can still hide it.
        int fillLightMode = fillLightModeJsonObject.optInt("current");

        if (fillLightMode >= 0 && fillLightMode < 4){
          fillLightModeState.setText(fillModes[fillLightMode]);
        }
        ((View)delayTimeLayout.getParent().getParent()).setVisibility(fillLightMode == 2?View.VISIBLE:View.GONE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // "current" indexes the delay table; for example, 4 shows "120S". An out-of-range value throws
    // before the array check, so the row's visibility is left unchanged. An empty attribute hides
    // the row even in mode 2.
    String delayAttr = deviceConfig.querySubAttr(-2147483601, "");
    if (!TextUtils.isEmpty(delayAttr)){
      try {
        JSONObject jsonObject = new JSONObject(delayAttr);
        int current = jsonObject.optInt("current");
        String[] strings = new String[]{"10S","20S","30S","60S","120S","180S","300S","600S"};
        delayTimeTextView.setText(strings[current]);

        JSONArray jsonArray = jsonObject.optJSONArray("array");
        if (jsonArray == null || jsonArray.length() == 0){
          ((View)delayTimeLayout.getParent().getParent()).setVisibility(View.GONE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }else {
      ((View)delayTimeLayout.getParent().getParent()).setVisibility(View.GONE);
    }

    // Here 0 means user-set and any other value means automatic. The seek bar parent's visibility
    // set here is reset and recomputed by the mode block below. `seekbarExist` carries the
    // automatic case into that block.
    String brightAdjustmentAttr = deviceConfig.querySubAttr(-2147483600, "");

    boolean seekbarExist = false;

    if (!TextUtils.isEmpty(brightAdjustmentAttr)){

      try {
        JSONObject autoApertureJsonObject = new JSONObject(brightAdjustmentAttr);
        int autoAperture = autoApertureJsonObject.optInt("current");
        brightAdjustmentState.setText(autoAperture == 0?R.string.call_by_user:R.string.auto_aperture);
        seekbarExist = autoAperture != 0;
        View viewGroup = (View) brightAdjustmentSeekbar.getParent();
        if (autoAperture == 0){
          if (viewGroup.getVisibility() != View.VISIBLE){
            viewGroup.setVisibility(View.VISIBLE);
          }
        }else {
          if (viewGroup.getVisibility() != View.GONE){
            viewGroup.setVisibility(View.GONE);
          }
        }
      } catch (JSONException e) {
      }
    }

    int[] minMaxCurrent = new int[3];
    String brightnessAttr = deviceConfig.querySubAttr(-2147483599, "");
    // getValue fills minMaxCurrent with the minimum, maximum and current value, in that order as used
    // below. setMin needs API 26, so on older versions the bar starts at 0.
    if (getValue(brightnessAttr, minMaxCurrent)) {
      // The "-1" check at the end reads this text to decide whether the seek bar row is hidden.
      brightAdjustmentEditText.setText(String.valueOf(minMaxCurrent[2]));
      if (Build.VERSION.SDK_INT >= 26) {
        brightAdjustmentSeekbar.setMin(minMaxCurrent[0]);
      }
      brightAdjustmentSeekbar.setMax(minMaxCurrent[1]);
      if (Build.VERSION.SDK_INT >= 24) {
        // Progress set here is not from the user, so the seek bar listener does not send it back.
        brightAdjustmentSeekbar.setProgress(minMaxCurrent[2],true);
      } else {
        brightAdjustmentSeekbar.setProgress(minMaxCurrent[2]);
      }
    }

    // In the timed mode both rows are shown and filled from minute values. A value that fails to
    // parse keeps the row's previous text.
    if (isTimingSwitch){
      if (startTimeView.getVisibility() != View.VISIBLE){
        animationShowView(startTimeView);
      }

      if (endTimeView.getVisibility() != View.VISIBLE){
        animationShowView(endTimeView);
      }

      String mStartTime = deviceConfig.querySubAttr(-2147483607,"");
      String mEndTime = deviceConfig.querySubAttr(-2147483606,"");

      try {
        int startTime = Integer.parseInt(mStartTime);
        startTimeTextView.setText(min2String(startTime));
      }catch (Exception ignored){}

      try {
        int endTime = Integer.parseInt(mEndTime);
        endTimeTextView.setText(min2String(endTime));
      }catch (Exception ignored){}

    }else {
      if (startTimeView.getVisibility() == View.VISIBLE){
        animationDismissView(startTimeView);
      }

      if (endTimeView.getVisibility() == View.VISIBLE){
        animationDismissView(endTimeView);
      }
    }

    // Final visibility is decided in order: forced visible first, then hidden in mode 0 with
    // automatic brightness, hidden in mode 1, left visible in the other modes, and finally hidden
    // whenever the edit text reads "-1".
    View seekbarParent = ((View) brightAdjustmentSeekbar.getParent());

    seekbarParent.setVisibility(View.VISIBLE);

    if (dayAndNightType == 0){
      if (sensitivityAble){
        sensitityTextView.setEnabled(true);
      }
      if (filterTimeable){
        filterTimeTextView.setEnabled(true);
      }
      // Unlike the other two labels, this one is enabled in mode 0 without checking `isCanShow`.
      brightAdjustmentTextView.setEnabled(true);
      if (seekbarExist){
        seekbarParent.setVisibility(View.GONE);
      }
    }else {
      //非自动模式下不可设置灵敏度、过滤时间和亮度调节
      sensitityTextView.setEnabled(false);
      filterTimeTextView.setEnabled(false);
      brightAdjustmentTextView.setEnabled(false);
      if (dayAndNightType == 1){
        seekbarParent.setVisibility(View.GONE);
      }else {
        seekbarParent.setVisibility(View.VISIBLE);
      }
    }
    if (TextUtils.equals("-1", brightAdjustmentEditText.getText().toString())){
      seekbarParent.setVisibility(View.GONE);
    }
  }

  /**
   * Formats minutes as HH:MM using the same hour rule as the time rows. For example, 425 gives
   * "07:05", 1440 gives "24:00" and 1500 gives "01:00". `Locale.US` keeps the digits ASCII.
   */
  private String min2String(int min){
    int minute = min % 60;

    int tempHours = min / 60;
    int hour = tempHours % 24;
    //整天的时间,小时换算成24的整数倍,不足1天按0点处理
    if (hour == 0 && min >= 60){
      hour = tempHours;
    }

    return String.format(Locale.US, "%02d:%02d", hour, minute);
  }

}
