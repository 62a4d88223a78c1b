/*
 * Lets the user view and edit a device's video encoding settings: stream type, coding type,
 * H.264/H.265+ toggle, resolution, frame rate, rate mode, bit rate, I-frame interval, watermark
 * and quality. Every row reads its values from the shared deviceConfig through querySubAttr with a
 * numeric code, and writes changes back with setting under the same code. After each write,
 * showContent re-renders the whole screen from deviceConfig. The list rows share one
 * ListOptionsDialogFragment; each row sets its own request code before showing it, and onOption
 * uses that code to pick the setting. Two lists, streamTypeIndexList and qualityIndexList, map
 * dialog positions back to the values the device expects. onDestroy clears the deviceConfig cache.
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
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.EditValueDialogFragment;
import com.taltator.ibpct.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.view.MySwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives option picks from the shared list dialog through onOption; the device data and helpers
 * such as isCanShow, isShouldRefresh and showLoading come from BaseDeviceConfigActivity.
 */
public class DeviceVideoSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {
    private View encodingTypeLayout, codingTypeLayout, h2645PlusLayout, resolutionLayout,
            frameRateLayout, watermarkContentLayout, variableFixedCodeRateLayout,
            iFrameIntervalLayout, watermarkView;
    private TextView bitRateLayout;
    private EditText bitRate, iFrameInterval;
    private TextView h2645PlusTextView, watermarkContent, codeTypeTextView, variableFixedCodeRateTextView,
            resolutionTextView,qualityTextView,streamTypeTextView, frameRateTextView;
    private MySwitchView h2645plusSwitch, watermark;
    /**
     * Created on the first tap of the watermark text row and reused afterwards, so its listener is
     * attached only once.
     */
    private EditValueDialogFragment waterMarkTextDialogFragment;
    private View  qualityLayoutView;
    /**
     * Launches this screen from any Context; no extras are passed.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,DeviceVideoSettingActivity.class));
    }

    /**
     * Shared by every list row and created lazily by whichever row is tapped first; setRequestCode
     * must be called before each show so onOption can tell which row answered.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Labels for the stream types, indexed by the value the device reports and stores for the
     * stream-type code.
     */
    private String[] streamTypeRes ;
    // The stream index and quality index behind each position of the list last shown.
    private final List<Integer> streamTypeIndexList = new ArrayList<>();
    private final List<Integer> qualityIndexList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_video_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_setting);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The Save button only acts once deviceConfig exists; it shows the loading view and sets
        // isWaitSettingBack before sending the request with an empty value.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    //保存视频源
                    deviceConfig.setting(1073741828, "");
                }
            }
        });

        // Loaded before initView and initViewModel, because both the stream-type click handler and
        // showContent index into it.
        streamTypeRes = getResources().getStringArray(R.array.codeformat_array);
        initView();
        initViewModel();
    }

    private void initView() {
        encodingTypeLayout = findViewById(R.id.encoding_type_layout);
        codingTypeLayout = findViewById(R.id.coding_type_layout);
        h2645PlusLayout = findViewById(R.id.h2645_plus);
        resolutionLayout = findViewById(R.id.resolution_layout);
        frameRateLayout = findViewById(R.id.frame_rate_layout);
        watermarkContentLayout = findViewById(R.id.watermark_content_layout);
        variableFixedCodeRateLayout = findViewById(R.id.variable_fixed_code_rate_layout);
        bitRateLayout = findViewById(R.id.bit_rate_layout);
        iFrameIntervalLayout = findViewById(R.id.i_frame_interval_layout);
        h2645plusSwitch = findViewById(R.id.h2645_switch);
        watermark = findViewById(R.id.watermark);
        bitRate = findViewById(R.id.bit_rate);
        iFrameInterval = findViewById(R.id.i_frame_interval);
        watermarkContent = findViewById(R.id.watermark_content);
        variableFixedCodeRateTextView = findViewById(R.id.variable_fixed_code_rate);
        watermarkView = findViewById(R.id.watermark_layout);
        qualityLayoutView = findViewById(R.id.quality_layout);
        streamTypeTextView = findViewById(R.id.encoding_type);
        codeTypeTextView = findViewById(R.id.coding_type);
        resolutionTextView = findViewById(R.id.resolution);
        frameRateTextView = findViewById(R.id.frame_rate);
        h2645PlusTextView = findViewById(R.id.h2645_plus_title);
        qualityTextView = findViewById(R.id.quality);

        ((ViewGroup) watermarkContentLayout).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                    return;
                if (waterMarkTextDialogFragment == null) {
                    waterMarkTextDialogFragment = new EditValueDialogFragment();
                    // Watermark text is limited to 32 characters in the dialog.
                    waterMarkTextDialogFragment.setMaxInputLength(32);
                    waterMarkTextDialogFragment.setTitle(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setEditTextHint(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // Empty input shows a message and returns false; valid input sends
                            // {"text": value} under the watermark code and returns true.
                            if (TextUtils.isEmpty(value)) {
                                showMessage(R.string.content_null);
                                return false;
                            }
                            try {
                                JSONObject object = new JSONObject();
                                object.put("text", value);
                                deviceConfig.setting(-2147483629, object.toString());
                                showContent();
                            } catch (JSONException ignored) {

                            }
                            return  true;
                        }
                    });
                }
                // Reads the current watermark JSON to prefill the dialog with its "text" field; if
                // the stored value is not valid JSON, the dialog is not shown at all.
                String textJson = deviceConfig.querySubAttr(-2147483629, "");
                try {
                    JSONObject object = new JSONObject(textJson);
                    String text = object.optString("text");
                    waterMarkTextDialogFragment.setDefaultEditName(text);
                    waterMarkTextDialogFragment.show(getSupportFragmentManager(), "edit_water_mark");
                } catch (JSONException ignored) {
                }

            }
        });


        h2645plusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (deviceConfig == null)
                    return;

                // When isShouldRefresh approves this code's sub-menu state, the write waits for
                // the device's reply behind the loading view; either way the value is sent as "1"
                // for on and "0" for off.
                int code = -2147483636;
                if (isShouldRefresh(deviceConfig.isSubMenuEnable(code))) {
                    showLoading();
                    isWaitSettingBack = true;
                }

                deviceConfig.setting(code, isChecked ? "1" : "0");
                showContent();
            }
        });

        watermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (deviceConfig == null)
                    return;
                try {
                    // Only the "enable" field is sent here, under the same code the text dialog
                    // writes "text" to.
                    JSONObject object = new JSONObject();
                    object.put("enable", b);
                    int code = -2147483629;
                    deviceConfig.setting(code, object.toString());
                    showContent();
                } catch (JSONException ignored) {

                }
            }
        });
        encodingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }

                // The stream-type row does not check deviceConfig for null; it reads the options
                // with the "1" attribute, which is parsed as a bit mask.
                int code = -2147483638;
                optionsDialogFragment.setRequestCode(code);

                String devSteamType  = deviceConfig.querySubAttr(code, "1");
                try{
                    // Any parse failure or other exception in this block is swallowed, and no
                    // dialog is shown.
                    int deviceStreamType = Integer.parseInt(devSteamType);
                    List<String> list = new ArrayList<>();
                    // supported stream types come as a bit mask
                    int[] streamType = new int[]{1, 2, 4};
                    int index = 0;
                    streamTypeIndexList.clear();
                    // index rises on every pass, match or not, so it always equals i; a bit beyond
                    // the end of streamTypeRes is skipped. Example: a mask of 5 matches bits 1 and
                    // 4, so the list holds streamTypeRes[0] and streamTypeRes[2] and
                    // streamTypeIndexList holds [0, 2].
                    for(int i=0;i<streamType.length;i++){
                       if((streamType[i] & deviceStreamType)!=0){
                           if(index < streamTypeRes.length){
                               list.add(streamTypeRes[index]);
                               streamTypeIndexList.add(index);
                           }
                       }
                       ++index;
                    }
                    // The current label is passed as the preselected entry, so the dialog can
                    // highlight the option now in use.
                    optionsDialogFragment.setOptionsList(list, streamTypeTextView.getText().toString());
                    optionsDialogFragment.show(getSupportFragmentManager(), "options");
                }catch (Exception ignored){

                }
            }
        });
        codingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int code = -2147483637;
                // Returns before any dialog work if isCanSetting rejects this code's sub-menu
                // state.
                if (isCanSetting(deviceConfig.isSubMenuEnable(code)) == false)
                    return;

                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }

                optionsDialogFragment.setRequestCode(code);

                // The "1" attribute holds a JSON array of coding-type names; onOption writes back
                // the chosen position, which showContent later reads as an index into the same
                // array.
                String devCodeType = deviceConfig.querySubAttr(code, "1");
                if (TextUtils.isEmpty(devCodeType) == false) {
                    try {
                        List<String> list = new ArrayList<>();
                        JSONArray array = new JSONArray(devCodeType);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(list, codeTypeTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception ignore) {

                    }
                }
            }
        });
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                int code = -2147483635;

                optionsDialogFragment.setRequestCode(code);
                // Resolution options come as a JSON array of strings; an empty or malformed value
                // means no dialog.
                String resolutionJSON = deviceConfig.querySubAttr(code, "1");
                if (TextUtils.isEmpty(resolutionJSON) == false) {
                    try {
                        List<String> list = new ArrayList<>();
                        JSONArray array = new JSONArray(resolutionJSON);
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(list, resolutionTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception ignored) {

                    }
                }
            }
        });
        frameRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                int code = -2147483634;
                optionsDialogFragment.setRequestCode(code);

                // The "1" attribute here is the highest frame rate as an integer, not a list.
                String deviceRenderFps = deviceConfig.querySubAttr(code, "1");

                if (TextUtils.isEmpty(deviceRenderFps) == false) {
                    try {
                        int fps = Integer.parseInt(deviceRenderFps);
                        List<String> list = new ArrayList<>();
                        // Builds the choices 1 to fps. Example: "25" gives "1" through "25", and
                        // picking position 4 sends "5" because onOption adds one.
                        for (int i = 1; i <= fps; i++) {
                            list.add(String.valueOf(i));
                        }
                        String defValue = "";
                        try {
                            // showContent writes the label as the number followed by "fps", so
                            // splitting on "fps" recovers the number for preselection. Example:
                            // "25fps" gives "25".
                            defValue = frameRateTextView.getText().toString().split("fps")[0];
                        } catch (Exception ignore) {

                        }
                        optionsDialogFragment.setOptionsList(list, defValue);
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception ignore) {

                    }
                }
            }
        });
        variableFixedCodeRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }

                int code = -2147483631;
                optionsDialogFragment.setRequestCode(code);

                // There are exactly two fixed choices here; their positions, 0 or 1, are sent back
                // as the value.
                String[] variableFixedCodeRateArray = new String[]{getString(R.string.variable_fixed_code_1rate),
                        getString(R.string.variable_fixed_code_2rate)};

                optionsDialogFragment.setOptionsList(Arrays.asList(variableFixedCodeRateArray), variableFixedCodeRateTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });
        qualityLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(deviceConfig == null)
                   return;
               int curQualityCode = -2147483518;
               if(!isCanSetting(deviceConfig.isSubMenuEnable(curQualityCode))){
                   return;
               }

               if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(curQualityCode);

                // The quality attribute is JSON holding an "array" of level numbers; each number
                // indexes the six quality labels below.
                String qualityJson = deviceConfig.querySubAttr(curQualityCode,"");
               try{
                   JSONObject jsonObject = new JSONObject(qualityJson);
                   int current = jsonObject.optInt("current");
                   JSONArray array = jsonObject.optJSONArray("array");
                   String[] qualityParams = new  String[array.length()];
                   qualityIndexList.clear();
                   int[] qualityParamsInt = new int[]{R.string.quality_params_1,R.string.quality_params_2,R.string.quality_params_3,
                           R.string.quality_params_4,R.string.quality_params_5,R.string.quality_params_6};
                   // Example: an array of [0, 2, 5] shows quality_params_1, quality_params_3 and
                   // quality_params_6, and qualityIndexList becomes [0, 2, 5], so picking position
                   // 1 sends "2".
                   for(int i = 0; i<array.length();i++){
                       qualityParams[i] = getString(qualityParamsInt[array.optInt(i)]);
                       qualityIndexList.add(array.optInt(i));
                   }
                   optionsDialogFragment.setOptionsList(Arrays.asList(qualityParams), qualityTextView.getText().toString());
                   optionsDialogFragment.show(getSupportFragmentManager(), "options");
               }catch (Exception e){
                 e.printStackTrace();
               }
            }
        });

        // Each EditText carries its setting code as a tag, so one listener implementation can
        // serve both fields.
        setEditTextListener(bitRate, -2147483633);
        setEditTextListener(iFrameInterval, -2147483630);
    }

    @Override
    public void showContent() {
        // Every refresh re-reads all values from deviceConfig, so handlers only need to write a
        // setting and call this.
        if (deviceConfig == null)
            return;
        // The Save button is hidden when isShouldRefresh approves the save code's enable state,
        // and shown otherwise.
        getCustomTitleView().getTitleRightContentTextView().setVisibility(isShouldRefresh(deviceConfig.isEnable(1073741828)) ? View.GONE : View.VISIBLE);
        // Each row's enabled state follows isCanShow for its own code; the H.264/H.265+ row, the
        // bit rate field and the watermark views are toggled both on their containers and on their
        // inner controls.
        encodingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483638)));

        codingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483637)));
        h2645PlusLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));
        h2645PlusTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));
        h2645plusSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));

        resolutionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483635)));
        frameRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483634)));
        variableFixedCodeRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483631)));
        bitRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483633)));
        bitRate.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483633)));
        iFrameIntervalLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483630)));
        iFrameInterval.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483630)));
        watermarkContentLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        ((ViewGroup) watermarkContentLayout).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        watermarkView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        watermark.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        ((View)qualityLayoutView.getParent()).setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483518)) ? View.VISIBLE : View.GONE);

        //码流类型
        String devCodeType = deviceConfig.querySubAttr(-2147483638, "0");
        try{
            // The stored stream type is an index into streamTypeRes, the same value onOption sends
            // from streamTypeIndexList. A non-number or an out-of-range index clears the label.
            int streamTypeIndex = Integer.parseInt(devCodeType);
            streamTypeTextView.setText(streamTypeRes[streamTypeIndex]);
        }catch (Exception ignored){
            streamTypeTextView.setText("");
        }

        // For this code, the "1" attribute is the JSON array of names and the "0" attribute is the
        // current index into it.
        String supportEncodeTypeLevelJSON = deviceConfig.querySubAttr(-2147483637, "1");
        String devCodeLevelType =  deviceConfig.querySubAttr(-2147483637, "0");
        if (TextUtils.isEmpty( supportEncodeTypeLevelJSON) == false) {
            try {
                int encodeTypeLevel = Integer.parseInt(devCodeLevelType);
                JSONArray array = new JSONArray(supportEncodeTypeLevelJSON);
                // An out-of-range level leaves the previous label in place, and a parse failure
                // clears it.
                if(encodeTypeLevel >=0 && encodeTypeLevel < array.length()){
                    String codeType = array.optString(encodeTypeLevel) ;
                    codeTypeTextView.setText(codeType);
                    // Only names starting with "H" update the plus-mode title. Example: "H.265"
                    // gives "H.265+"; other names keep whatever title was there before.
                    if(codeType.startsWith("H")){
                        h2645PlusTextView.setText(codeType + "+");
                    }
                }
            } catch (Exception ignored) {
                codeTypeTextView.setText("");
            }
        }
        //h264+ 是否开启
        String h2645plus = deviceConfig.querySubAttr(-2147483636, "");

        // The switch is on only for the exact string "1"; an empty or any other value turns it
        // off.
        h2645plusSwitch.setCheckedStatus(TextUtils.equals("1", h2645plus));

        //分辩率 0x8000000D
        String resolutionJSON = deviceConfig.querySubAttr(-2147483635, "1");
        // The "0" attribute is the current index into the "1" array; an out-of-range index leaves
        // the label unchanged.
        String resolutionLevel = deviceConfig.querySubAttr(-2147483635, "0");
        if (TextUtils.isEmpty(resolutionJSON) == false) {
            try {
                int level = Integer.parseInt(resolutionLevel);
                JSONArray array = new JSONArray(resolutionJSON);
                if(level >=0 && level < array.length()){
                    resolutionTextView.setText(array.optString(level));
                }
            } catch (Exception ignored) {
                resolutionTextView.setText("");
            }
        }

        //渲染帧率 0x8000000E
        String deviceRenderFps = deviceConfig.querySubAttr(-2147483634, "0");
        if (TextUtils.isEmpty(deviceRenderFps) == false) {
            // The "fps" suffix added here is what the frame-rate click handler strips off.
            frameRateTextView.setText(deviceRenderFps + "fps");
        } else {
            frameRateTextView.setText("");
        }
        // Passes the same two rate-mode labels the rate-mode dialog offers, the rate-mode code and
        // the view to fill to the base helper.
        showArrayValue(new String[]{getString(R.string.variable_fixed_code_1rate),
                        getString(R.string.variable_fixed_code_2rate)},
                -2147483631, variableFixedCodeRateTextView);

        //码率
        String bitRate = deviceConfig.querySubAttr(-2147483633, "");
        // The local String bitRate shadows the EditText field, so the field must be reached
        // through this.
        this.bitRate.setText(bitRate);

        //码流范围
        String bitMinMax = getString(R.string.variable_fixed_code_rate_value);
        // The range JSON holds "min" and "max"; a missing or zero max falls back to 32 to 16384.
        String minMax = deviceConfig.querySubAttr(-2147483632, "");
        try {
            if (TextUtils.isEmpty(minMax) == false) {
                JSONObject object = new JSONObject(minMax);
                int min = object.optInt("min");
                int max = object.optInt("max");

                if (max == 0) {
                    //配置为0时使用默认范围
                    min = 32;
                    max = 16384;
                }
                boolean isInnerValue = false;
                StringBuilder builder = new StringBuilder();

                // Copies the label template and replaces whatever sits between its parentheses
                // with "min-max". Example: a template "Range (x)" with 32 and 16384 becomes "Range
                // (32-16384)"; a template without '(' is copied unchanged.
                for (int i = 0; i < bitMinMax.length(); i++) {
                    char c = bitMinMax.charAt(i);
                    if (c == '(') {
                        isInnerValue = true;
                        builder.append(c);
                        builder.append(min + "-" + max);
                    } else if (c == ')') {
                        isInnerValue = false;
                    }

                    if (isInnerValue == false) {
                        builder.append(c);
                    }
                }

                // The range text is written onto bitRateLayout itself, which is a TextView; if the
                // range value is empty, the label is left as it was.
                bitRateLayout.setText(builder.toString());
            }
        }catch (Exception ignored){

        }
        //i帧间隔
        String iFrameInterval = deviceConfig.querySubAttr(-2147483630, "");
        // As with bit rate, the local String shadows the field.
        this.iFrameInterval.setText(iFrameInterval);
        //水印
        String waterText = deviceConfig.querySubAttr(-2147483629, "");

        // The watermark JSON carries both "enable" and "text"; invalid JSON turns the switch off
        // and hides the content row.
        try {
            JSONObject jsonObject = new JSONObject(waterText);
            String text = jsonObject.optString("text");
            boolean enable = jsonObject.optBoolean("enable");
            this.watermark.setCheckedStatus(enable);
            if (enable) {
                // The show animation runs only when the row is not already visible, so repeated
                // refreshes do not replay it.
                if (watermarkContentLayout.getVisibility() != View.VISIBLE) {
                    animationShowView(watermarkContentLayout);
                }
            } else {
                watermarkContentLayout.setVisibility(View.GONE);
            }
            this.watermarkContent.setText(text);
        } catch (JSONException e) {
            this.watermark.setCheckedStatus(false);
            watermarkContentLayout.setVisibility(View.GONE);
        }

        // "current" indexes the six quality labels; bad JSON or an index outside 0 to 5 prints a
        // trace and leaves the label unchanged.
        String qualityJson = deviceConfig.querySubAttr(-2147483518, "");
        KLog.d("debug BVChannelConfigInfo query quality = "+qualityJson);
        try{
            JSONObject jsonObject = new JSONObject(qualityJson);
            int current = jsonObject.optInt("current");
            int[] qualityParamsInt = new int[]{R.string.quality_params_1,R.string.quality_params_2,R.string.quality_params_3,
                    R.string.quality_params_4,R.string.quality_params_5,R.string.quality_params_6};
            qualityTextView.setText(qualityParamsInt[current]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String deviceConfigUrl() {
        // The endpoint path this screen hands to the base configuration class.
        return "/api/video/video-encode";
    }

    @Override
    public void onOption(int position, int requestCode) {
        // Every pick first shows the loading view and marks isWaitSettingBack when isShouldRefresh
        // approves the row's sub-menu state, then sends the setting and re-renders.
        if (isShouldRefresh(deviceConfig.isSubMenuEnable(requestCode))) {
            showLoading();
            isWaitSettingBack = true;
        }
        switch (requestCode) {
            case -2147483638:
                // Stream type and quality send the index listed at that position; coding type,
                // resolution and rate mode send the list position unchanged.
                deviceConfig.setting(-2147483638, String.valueOf(streamTypeIndexList.get(position)));
                showContent();
                break;
            case -2147483637:
                // The coding-type position is sent as is, matching the "0" index that showContent
                // reads back into the names array.
                deviceConfig.setting(-2147483637, String.valueOf(position));
                showContent();
                break;

            case -2147483635:
                deviceConfig.setting(-2147483635, String.valueOf(position));
                showContent();
                break;
            case -2147483634:
                // Positions start at 0 and frame rates at 1, so position 0 sends "1".
                deviceConfig.setting(-2147483634, String.valueOf(position + 1));
                showContent();
                break;
            case -2147483631:
                deviceConfig.setting(-2147483631, String.valueOf(position));
                showContent();
                break;
            case -2147483518:
                // Sends the level number stored for that position, not the position itself,
                // because the device may offer only some of the six levels.
                deviceConfig.setting(-2147483518, String.valueOf(qualityIndexList.get(position)));
                showContent();
                break;
        }
    }

    /**
     * The tag holds the setting code as an Integer, and the listeners unbox it with an (int) cast;
     * the typed text is sent without checks.
     */
    private void setEditTextListener(EditText editText, int tag) {
        editText.setTag(tag);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Commits only on the IME Done action; returning false lets the default Done
                // handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig == null)
                        return false;
                    int code = (int) textView.getTag();
                    deviceConfig.setting(code, ((EditText) textView).getText().toString());
                    showContent();
                }
                return false;
            }
        });

        // On API 28 and above, losing focus also commits the field, so leaving it without pressing
        // Done still saves; on older versions only Done commits.
        if (Build.VERSION.SDK_INT > 27) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b == false) {
                        if (deviceConfig == null)
                            return;

                        int code = (int) view.getTag();
                        deviceConfig.setting(code, ((EditText) view).getText().toString());
                        showContent();

                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The deviceConfig cache is cleared before super.onDestroy, so values are read fresh the
        // next time the screen opens.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
        super.onDestroy();
    }
}
