/*
 * Shows the cloud storage plans for one device channel, lets the user pick a plan, and sends the
 * purchase to a web payment page, a native payment flow or a free-claim job. Tier data and the
 * current subscription come from database LiveData observers that onStart registers once.
 * refreshPackageInfo enqueues a chained WorkManager job on every start and after a successful
 * native payment or free claim. All views read the same shared state: the parsed tier list,
 * currentPage, which picks the tier, and currentCspId, which picks the plan. Changes to that state
 * go through updateData, which refreshes the bottom price bar and rebinds the whole list.
 */
package com.taltator.ibpct.page.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenlenia.lsplat.thirdpay.ThirdPayClient;
import com.fenlenia.lsplat.wechatpay.JPay;
import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.CloudPayDialogFragment;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.OwnResultJsonDeserializer;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.CloudPageItem;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.SelfCloudPackage;
import com.taltator.ibpct.model.room.entity.SelfCloudPackageMenu;
import com.taltator.ibpct.model.room.entity.SelfCloudPackageMenuItem;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.AndroidUnitUtils;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.worker.CreateWechatOrderWork;
import com.taltator.ibpct.worker.GetCloudPackageInfoWork;
import com.taltator.ibpct.worker.GetCurrentPackageInfoWork;
import com.taltator.ibpct.worker.GetSelfFreeCloudWork;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class SelfCloudPackageActivity extends BaseActivity {
    /**
     * Extra keys for the Intent built by start(). refreshPackageInfo also reuses them as input
     * keys for its two work requests, while the free-claim and order jobs use their own key names.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_CHANNEL_KEY = "device_CH_mark";

    /**
     * Opens the page for one device channel. onCreate turns a negative channel into 1. If the
     * device extra is missing, deviceId stays an empty string and channel stays 0.
     */
    public static void start(Context context ,String devId,int ch){
        Intent intent = new Intent(context, SelfCloudPackageActivity.class);
        intent.putExtra(DEVICE_MARK_KEY,devId);
        intent.putExtra(DEVICE_CHANNEL_KEY,ch);
        context.startActivity(intent);
    }

    private ImageView deviceImageView;
    private TextView deviceNameTextView;
    private TextView deviceCurrentPackageStatusTextView;
    private TextView deviceCurrentPackageNameTextView;
    private TextView deviceCurrentPackageTimeTextView;
    private TextView package1TextView;
    private TextView package2TextView;
    private RecyclerView recyclerView;
    private TextView payPriceTextView;
    private TextView oldPayPriceTextView;
    private TextView toPayTextView;
    private TextView protocolTextView;
    private View toPayActionView;

    /**
     * deviceId and channel identify the channel this page sells plans for; they are passed to
     * every database query, background job and payment URL below.
     */
    private String deviceId = "";
    private int channel = 0;
    /**
     * Values of currentPage. BASIC_PAGE selects the tier whose versionId is "basics" and
     * ADVANCE_PAGE selects "advanced". Any other value, HIGH_PAGE included, selects "high" in
     * every tier lookup in this class.
     */
    private static final int BASIC_PAGE = 0;
    private static final int ADVANCE_PAGE = 1;
    private static final int HIGH_PAGE = 2;
    private int currentPage = BASIC_PAGE;
    /**
     * Tiers parsed from the cached JSON array. The cloud data observer clears and refills this
     * list in place, and the adapter, the price bar and both payment paths search it by
     * currentPage and currentCspId on each call instead of keeping indexes.
     */
    private final List<SelfCloudPackage> selfCloudPackage = new ArrayList<>();
    /**
     * Id of the selected plan. It is first set to the first plan of the first "basics" menu and
     * afterwards only by a tap on a plan row, so switching tabs keeps the old id even when that id
     * belongs to a different tier.
     */
    private String currentCspId;
    /**
     * Toggled by taps on the protocol text. While it is false, the price text and the pay button
     * show the agreement hint, and the pay button stops there.
     */
    private boolean isProtocolAgree = false;

    /**
     * Created on the first pay tap and reused afterwards; its free mode and price are set again
     * before each show when a matching plan is found.
     */
    private CloudPayDialogFragment cloudPayDialogFragment;
    /**
     * Page the second tab switches to. It is ADVANCE_PAGE by default and is set, while parsing, to
     * whichever of the "advanced" and "high" tiers with menus comes last in the array.
     */
    private int packageType = 1;
    private boolean shouldRefresh = false;
    /**
     * Stops onStart from registering the database observers again when the activity returns to the
     * foreground. LiveData observers bound to this lifecycle stay registered across stop and
     * start.
     */
    private boolean dataObserversAdded = false;
    /**
     * LiveData of the last refresh chain, kept so that the next refresh can drop its observer
     * before it watches the new one.
     */
    private LiveData<WorkInfo> packageInfoLiveData;
    /**
     * Built in onCreate with the app locale and used for the subscription date range only when
     * isChina is true.
     */
    private SimpleDateFormat simpleDateFormat ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setStatusColor(getColorIntByRes(R.color.transparent), getColorIntByRes(R.color.cloud_bg));
        super.onCreate(savedInstanceState);
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd",getDefaultLocal());
        setContentView(R.layout.activity_self_cloud_package);
        // The status view and title bar get color 0, which is fully transparent, so the page
        // background drawable shows behind them.
        getBaseRootView().setBackgroundResource(R.drawable.self_cloud_page_res_bg);
        getBaseStatusView().setBackgroundColor(0);
        getCustomTitleView().getRootView().setBackgroundColor(0);
        getCustomTitleView().setTitleContent(R.string.cloud_storage);
        getCustomTitleView().getTitleRightContentTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.cloud_record, 0);
        getCustomTitleView().setTitleRightContent(getString(R.string.cloud_service_record));
        // The title's right-hand action opens the service record page for the same device and
        // channel.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(v->{
            SelfCloudPackageRecordActivity.start(requireActivity(),deviceId,channel);
        });
        initView();
        Intent intent = getIntent();
        // Extras are read only when the device extra is present. A negative channel is replaced by
        // 1, so a request for channel -1 shows channel 1.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_MARK_KEY);
            channel = intent.getIntExtra(DEVICE_CHANNEL_KEY, 0);
            KLog.d("debug cloud page channel = " + channel);
            if (channel < 0) {
                channel = 1;
            }
        }
    }

    /**
     * Looks up the views and installs every click listener, the list's layout manager, its row
     * spacing and its adapter. It runs before the Intent extras are read; the listeners read
     * deviceId and channel only when clicked, so they see the values taken from the Intent.
     */
    private void initView() {
        deviceImageView  = findViewById(R.id.device_image);
        deviceNameTextView  = findViewById(R.id.device_name);
        deviceCurrentPackageStatusTextView  = findViewById(R.id.package_status);
        deviceCurrentPackageNameTextView  = findViewById(R.id.current_package_name);
        deviceCurrentPackageTimeTextView  = findViewById(R.id.current_package_time);
        package1TextView  = findViewById(R.id.motion_detection_layout);
        package2TextView  = findViewById(R.id.video_recording_throughout_the_day_layout);
        recyclerView = findViewById(R.id.package_recyclerview);

        payPriceTextView = findViewById(R.id.real_pay_price);
        oldPayPriceTextView = findViewById(R.id.old_pay_price);
        toPayTextView = findViewById(R.id.to_pay_btn);
        toPayActionView = findViewById(R.id.to_pay);

        protocolTextView = findViewById(R.id.protocol_link);
        // Each tap flips the agreement flag and swaps the check icon between the checked and
        // unchecked drawables.
        protocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProtocolAgree = !isProtocolAgree;
                int id = isProtocolAgree ? R.mipmap.cloud_package_check_normal : R.mipmap.cloud_package_check_normal_def;
                protocolTextView.setCompoundDrawablesWithIntrinsicBounds(id,0,0,0);
            }
        });
        setProtocol(protocolTextView);

        // Tapping the price only shows the agreement hint while the terms are not accepted;
        // otherwise the tap does nothing.
        payPriceTextView.setOnClickListener(v -> {
            if (!isProtocolAgree){
                showMessage(R.string.pay_agree_tips);
            }
        });
        // Selects the basic tier and highlights this tab. currentCspId is left as it is, so a plan
        // stays selected only if it belongs to this tier.
        package1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                package2TextView.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                currentPage = BASIC_PAGE;
                SelfCloudPackageActivity.this.updateData();
            }
        });

        // The second tab opens whichever tier packageType holds, advanced or high, as set while
        // the cached tiers were parsed.
        package2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                package1TextView.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                currentPage = packageType;
                SelfCloudPackageActivity.this.updateData();
            }
        });

        // Requires accepted terms, creates the dialog and its completion listener on first use,
        // then looks up the selected plan to set the dialog's free mode and price before showing
        // it. If no plan in the current tier matches currentCspId, the dialog is shown with the
        // values from an earlier lookup, or with its own defaults the first time.
        toPayActionView.setOnClickListener(v -> {
            if (!isProtocolAgree){
                showMessage(R.string.pay_agree_tips);
                return;
            }
            if (cloudPayDialogFragment == null){
                cloudPayDialogFragment = new CloudPayDialogFragment();
                cloudPayDialogFragment.setListener(new CloudPayDialogFragment.OnCompleteListener(){
                    @Override
                    public void onComplete(int payType) {
                        if (cloudPayDialogFragment.isFree()){
                            showLoading();
                            OneTimeWorkRequest getFreeCloudWork = new OneTimeWorkRequest.Builder(GetSelfFreeCloudWork.class)
                                    .setInputData(new Data.Builder().putString("dev_id_k", deviceId).putInt("ch_k", channel).build()).build();
                            WorkManager.getInstance(requireActivity()).enqueue(getFreeCloudWork);
                            WorkManager.getInstance(requireActivity())
                                    .getWorkInfoByIdLiveData(getFreeCloudWork.getId()).observe(SelfCloudPackageActivity.this, new Observer<WorkInfo>() {
                                @Override
                                public void onChanged(WorkInfo workInfo) {
                                    // Only finished states are handled. On failure the job's
                                    // "ret_key" output is shown if it is not empty. On success
                                    // refreshPackageInfo reloads the data, and its own observer
                                    // takes down the loading indicator.
                                    if (workInfo.getState().isFinished()) {
                                        if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                            dismissLoading();
                                            String errorMsg = workInfo.getOutputData().getString("ret_key");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                showMessage(errorMsg);
                                            }
                                        }else {
                                            refreshPackageInfo();
                                        }
                                    }
                                }
                            });
                        }else {
                            shouldRefresh = true;
                            if (payType == 1){
                                toPayPal();
                            }else {
                                toWechat();
                            }
                        }

                    }
                });
            }
            // Tier lookup shared with updateData and the payment methods: the first tier whose
            // versionId matches currentPage wins, and nothing is found when the list is empty. The
            // nested search then stops at the first plan whose cspId equals currentCspId, skipping
            // null menus and menus without a list.
            if (selfCloudPackage!= null){
                List<SelfCloudPackageMenu> currentPackageMenus = null;
                for (SelfCloudPackage next : selfCloudPackage) {
                    if (currentPage == BASIC_PAGE){
                        if (TextUtils.equals(next.versionId,"basics")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    } else if (currentPage == ADVANCE_PAGE){
                        if (TextUtils.equals(next.versionId,"advanced")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }else {
                        if (TextUtils.equals(next.versionId,"high")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }
                }
                if (currentPackageMenus != null){
                    SelfCloudPackageMenuItem selfCloudPackageMenuItem = null;
                    for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                        if (currentPackageMenu != null && currentPackageMenu.list != null){
                            for (SelfCloudPackageMenuItem selfCloudPackageMenuItem1 : currentPackageMenu.list) {
                                if (TextUtils.equals(currentCspId,selfCloudPackageMenuItem1.cspId)){
                                    selfCloudPackageMenuItem = selfCloudPackageMenuItem1;
                                    break;
                                }
                            }
                        }
                        if (selfCloudPackageMenuItem != null){
                            break;
                        }
                    }
                    // The dialog gets the discounted price when isDiscount is set, and the
                    // original price otherwise. Both are strings parsed with Double.parseDouble,
                    // so a non-numeric value throws a NumberFormatException here. The service
                    // cycle is passed as text by appending it to an empty string.
                    if (selfCloudPackageMenuItem != null){
                        cloudPayDialogFragment.setFreeMode(selfCloudPackageMenuItem.free);
                        double price = 0d;
                        if (selfCloudPackageMenuItem.price.isDiscount){
                            price = Double.parseDouble(selfCloudPackageMenuItem.price.discountPrice);
                        }else {
                            price = Double.parseDouble(selfCloudPackageMenuItem.price.originalPrice);
                        }
                        cloudPayDialogFragment.setPrice(price,selfCloudPackageMenuItem.price.currency, selfCloudPackageMenuItem.name,""+selfCloudPackageMenuItem.serviceCycle);
                    }
                }
            }
            cloudPayDialogFragment.show(getSupportFragmentManager(),"choose_pay_type");
        });
        // Rows are inflated with a null parent, so the layout params from their XML are lost. The
        // RecyclerView then falls back to these defaults, which make every row fill the list width
        // and wrap its content height.
        LinearLayoutManager manager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Adds 10dp below every row, title rows included, converted to pixels for the screen
        // density.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom  = AndroidUnitUtils.dp2px(requireActivity(),10);
            }
        });
        recyclerView.setAdapter(new PackageAdapter());
    }

    /**
     * Opens the web payment page in WebActivity for the selected plan. The plan lookup is the same
     * as the pay button's. cspId stays empty when nothing matches, and the URL then carries an
     * empty csp_id.
     */
    private void toPayPal() {
        String cspId = "";
        if (selfCloudPackage!= null){
            List<SelfCloudPackageMenu> currentPackageMenus = null;
            for (SelfCloudPackage next : selfCloudPackage) {
                if (currentPage == BASIC_PAGE){
                    if (TextUtils.equals(next.versionId,"basics")){
                        currentPackageMenus = next.data;
                        break;
                    }
                } else if (currentPage == ADVANCE_PAGE){
                    if (TextUtils.equals(next.versionId,"advanced")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }else {
                    if (TextUtils.equals(next.versionId,"high")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }
            }
            if (currentPackageMenus != null){
                SelfCloudPackageMenuItem selfCloudPackageMenuItem = null;
                for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                    if (currentPackageMenu != null && currentPackageMenu.list != null){
                        for (SelfCloudPackageMenuItem selfCloudPackageMenuItem1 : currentPackageMenu.list) {
                            if (TextUtils.equals(currentCspId,selfCloudPackageMenuItem1.cspId)){
                                selfCloudPackageMenuItem = selfCloudPackageMenuItem1;
                                break;
                            }
                        }
                    }
                    if (selfCloudPackageMenuItem != null){
                        break;
                    }
                }
                if (selfCloudPackageMenuItem != null){
                    cspId = selfCloudPackageMenuItem.cspId;
                }
            }
        }
        String webTitle = getString(R.string.PayPal);
        String uid = Repository.getInstance().getCurrentLoginUserId();
        String lan = getAppLanguage();
        // The query carries the logged-in user id, the device, the channel, the plan id and the
        // language code from getAppLanguage. channel is an int formatted with %s, so channel 2
        // appears as "2".
        String url = String.format(BtvWebApi.getInstance().getBaseUrl() + "home/self-order/paypal?user_id=%s&device_id=%s&channel=%s&csp_id=%s&app_type=Android&ps_id=1&is_sand=false&lan=%s&app_id=%s"
                , uid, deviceId, channel, cspId, lan, 553);
        WebActivity.start(this,url, webTitle);
    }


    /**
     * Creates an order through a background job and hands the returned payment data to the native
     * payment SDK. The plan lookup matches toPayPal, and an empty cspId is still sent when nothing
     * matches.
     */
    private void toWechat(){
        String cspId = "";
        if (selfCloudPackage!= null){
            List<SelfCloudPackageMenu> currentPackageMenus = null;
            for (SelfCloudPackage next : selfCloudPackage) {
                if (currentPage == BASIC_PAGE){
                    if (TextUtils.equals(next.versionId,"basics")){
                        currentPackageMenus = next.data;
                        break;
                    }
                } else if (currentPage == ADVANCE_PAGE){
                    if (TextUtils.equals(next.versionId,"advanced")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }else {
                    if (TextUtils.equals(next.versionId,"high")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }
            }
            if (currentPackageMenus != null){
                SelfCloudPackageMenuItem selfCloudPackageMenuItem = null;
                for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                    if (currentPackageMenu != null && currentPackageMenu.list != null){
                        for (SelfCloudPackageMenuItem selfCloudPackageMenuItem1 : currentPackageMenu.list) {
                            if (TextUtils.equals(currentCspId,selfCloudPackageMenuItem1.cspId)){
                                selfCloudPackageMenuItem = selfCloudPackageMenuItem1;
                                break;
                            }
                        }
                    }
                    if (selfCloudPackageMenuItem != null){
                        break;
                    }
                }
                if (selfCloudPackageMenuItem != null){
                    cspId = selfCloudPackageMenuItem.cspId;
                }
            }
        }
        showLoading();
        // The payment client receives the context and is initialized before the order job is
        // queued, so it is ready when the job's result comes back.
        ThirdPayClient.getInstance().setAppContext(requireContext());
        ThirdPayClient.getInstance().initWeChatClient("YOUR_WECHAT_APP_ID");
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder( CreateWechatOrderWork.class)
                .setInputData(new Data.Builder().putString("dev_id_k", deviceId).putInt("ch_k" ,channel).putString("csp_id_k" ,cspId).build()).build();
        WorkManager.getInstance(requireActivity()).enqueue(oneTimeWorkRequest);
        WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(oneTimeWorkRequest.getId()).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                // Loading is removed as soon as the order job ends. On success the "ret_key"
                // output is not error text but the payment data passed to JPay.toPay, and the
                // SDK's success callback refreshes the package info.
                if (workInfo.getState().isFinished()){
                    dismissLoading();
                    if (workInfo.getState()!=WorkInfo.State.SUCCEEDED){
                        String errorMsg = workInfo.getOutputData().getString("ret_key");
                        if (!TextUtils.isEmpty(errorMsg)){
                            showMessage(errorMsg);
                        }
                    }else {
                        String pay_info = workInfo.getOutputData().getString("ret_key");
                        JPay.getIntance(requireActivity()).toPay(pay_info,new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                refreshPackageInfo();
                            }

                            // Error and cancel only call dismissLoading again; no message is shown
                            // to the user.
                            @Override
                            public void onPayError(final int error_code, String error_msg) {
                                dismissLoading();
                            }

                            @Override
                            public void onPayCancel() {
                                dismissLoading();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Registers four database observers once per activity instance, then starts a refresh on every
     * start. Returning from the web payment page or the record page therefore reloads the plan and
     * subscription data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!dataObserversAdded) {
        dataObserversAdded = true;
        AppDatabase appDatabase =  AppDatabaseIml.getInstance().getAppDatabase();
        // An IPC device shows its own name and the camera icon. Any other device shows the channel
        // icon and takes its name from the channel entry whose number equals this page's channel;
        // if several entries match, the last one wins.
        appDatabase.deviceDao().liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId(),deviceId).observe(this, new Observer<BindDeviceInfo>() {
            @Override
            public void onChanged(BindDeviceInfo bindDeviceInfo) {
                if (bindDeviceInfo != null && bindDeviceInfo.deviceInfo != null){
                    if (bindDeviceInfo.deviceInfo.isIPC()){
                        deviceNameTextView.setText(bindDeviceInfo.deviceInfo.getDeviceName());
                        deviceImageView.setImageResource(R.mipmap.cloud_ipc);
                    }else {
                        deviceImageView.setImageResource(R.mipmap.set_channel);
                        List<ChannelInfo> channelInfoList = bindDeviceInfo.channelInfoList;
                        for (ChannelInfo channelInfo : channelInfoList) {
                            if (channelInfo.getChannel() == channel){
                                deviceNameTextView.setText(channelInfo.getChannelName());
                            }
                        }

                    }
                }


            }
        });
        appDatabase.deviceDao().liveDataDeviceInfo(Repository.getInstance().getCurrentLoginUserId(),deviceId).observe(this, new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo deviceInfo) {
            }
        });
        // Rebuilds the tier list from the cached JSON whenever the stored page item changes. Each
        // array element is parsed on its own with Gson. Along the way the loop sets the tab
        // labels, tab visibility, packageType and, if it is still empty, currentCspId. Example: an
        // array with "basics" and then "high", both with menus, shows both tabs, labels the second
        // tab with the high tier's name and sets packageType to HIGH_PAGE.
        appDatabase.cloudDao().query(deviceId,channel).observe(this, new Observer<CloudPageItem>() {
            @Override
            public void onChanged(CloudPageItem cloudPageItem) {
                if (cloudPageItem != null && !TextUtils.isEmpty(cloudPageItem.data)){
                    Gson gson = new GsonBuilder().serializeNulls().setLenient()
                            .registerTypeHierarchyAdapter(MyResult.class, new OwnResultJsonDeserializer()).create();
                    TypeToken<SelfCloudPackage> packageTypeToken = new TypeToken<SelfCloudPackage>() {
                    };
                    try {
                        JSONArray jsonArray = new JSONArray(cloudPageItem.data);
                        selfCloudPackage.clear();
                        // noAdvancedTier stays true only when no advanced or high tier with menus is
                        // found, and then the second tab is hidden.
                        boolean noAdvancedTier = true;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SelfCloudPackage packageTier = gson.fromJson(jsonArray.optString(i),packageTypeToken.getType());
                            selfCloudPackage.add(packageTier);
                            if (TextUtils.equals(packageTier.versionId,"basics")){
                                if (packageTier.data != null && packageTier.data.size()>0) {
                                    package1TextView.setText(packageTier.versionName);
                                    package1TextView.setVisibility(View.VISIBLE);
                                    if (TextUtils.isEmpty(currentCspId)){
                                        // Defaults the selection to the first plan of the first
                                        // basic menu. This requires that menu and its list to be
                                        // non-null and non-empty.
                                        currentCspId = packageTier.data.get(0).list.get(0).cspId;
                                    }
                                }
                            }else if (TextUtils.equals(packageTier.versionId,"advanced")) {
                                if (packageTier.data != null && packageTier.data.size() > 0) {
                                    package2TextView.setText(packageTier.versionName);
                                    package2TextView.setVisibility(View.VISIBLE);
                                    noAdvancedTier = false;
                                    packageType = ADVANCE_PAGE;
                                }
                            }else if (TextUtils.equals(packageTier.versionId,"high")) {
                                if (packageTier.data != null && packageTier.data.size() > 0) {
                                    package2TextView.setText(packageTier.versionName);
                                    package2TextView.setVisibility(View.VISIBLE);
                                    noAdvancedTier = false;
                                    packageType = HIGH_PAGE;
                                }
                            }
                        }
                        if (noAdvancedTier){
                            package2TextView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateData();
                }
            }
        });
        // Fills the current-subscription header and marks the status view as activated when status
        // is 1. A status other than 0, 1 or 2 leaves the previous status text in place.
        appDatabase.selfCloudDao().query(deviceId,channel).observe(this, new Observer<CloudCurrentPackageInfo>() {
            @Override
            public void onChanged(CloudCurrentPackageInfo cloudCurrentPackageInfo) {
                if (cloudCurrentPackageInfo != null){
                    deviceCurrentPackageStatusTextView.setActivated(cloudCurrentPackageInfo.getStatus() == 1);
                    if (TextUtils.isEmpty(cloudCurrentPackageInfo.getPackageName())){
                        deviceCurrentPackageNameTextView.setText("--");
                    }else {
                        deviceCurrentPackageNameTextView.setText(cloudCurrentPackageInfo.getPackageName());
                    }

                    if (isChina()){
                        // Order times are in seconds; multiplying by 1000L gives the long
                        // milliseconds that Date expects. If either time is 0 the view shows "--"
                        // instead of a range, although both dates are still formatted first.
                        String startDate = simpleDateFormat.format(new Date(cloudCurrentPackageInfo.getOrderStartTime() * 1000L));
                        String endDate = simpleDateFormat.format(new Date(cloudCurrentPackageInfo.getOrderEndTime() * 1000L));
                        if (cloudCurrentPackageInfo.getOrderStartTime() == 0 || cloudCurrentPackageInfo.getOrderEndTime() == 0){
                            deviceCurrentPackageTimeTextView.setText("--");
                        }else {
                            deviceCurrentPackageTimeTextView.setText(String.format("%s-%s",startDate,endDate));
                        }
                    }else {
                        // Outside China the SHORT date style of the app locale is used, so the
                        // order of day, month and year and the separators follow that locale.
                        String startDate = DateFormat.getDateInstance(DateFormat.SHORT,getDefaultLocal()).format(new Date(cloudCurrentPackageInfo.getOrderStartTime() * 1000L));
                        String endDate = DateFormat.getDateInstance(DateFormat.SHORT,getDefaultLocal()).format(new Date(cloudCurrentPackageInfo.getOrderEndTime() * 1000L));
                        if (cloudCurrentPackageInfo.getOrderStartTime() == 0 || cloudCurrentPackageInfo.getOrderEndTime() == 0){
                            deviceCurrentPackageTimeTextView.setText("--");
                        }else {
                            deviceCurrentPackageTimeTextView.setText(String.format("%s-%s",startDate,endDate));
                        }
                    }
                    if (cloudCurrentPackageInfo.getStatus() == 0){
                        deviceCurrentPackageStatusTextView.setText(R.string.service_none);
                    }else if (cloudCurrentPackageInfo.getStatus() == 1){
                        deviceCurrentPackageStatusTextView.setText(R.string.card_using);
                    }else if (cloudCurrentPackageInfo.getStatus() == 2){
                        deviceCurrentPackageStatusTextView.setText(R.string.service_inactive);
                    }
                }
            }
        });

        }
        refreshPackageInfo();
    }
    /**
     * Builds the agreement text from two strings and makes only the second one, the terms title,
     * clickable. The span is stored under key 1, which is that string's index in result, and it
     * opens WebActivity with the id 79. The first icon follows isProtocolAgree, which is false
     * when initView calls this.
     */
    private void setProtocol(TextView passwordTextView) {
        int checkResId = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
        passwordTextView.setCompoundDrawablesWithIntrinsicBounds(checkResId,0,0,0);

        String[] result = {getString(R.string.I_have_read_and_agree), getString(R.string.terms_of_service)};
        Map<Integer, ClickableSpan> spanMaps = new HashMap<>();
        {
            ClickableSpan userProtocolSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.start(requireActivity(), 79);
                }
            };
            spanMaps.put(1, userProtocolSpan);
        }
        LinkTextViewUtils.linkText(passwordTextView, result, spanMaps);
    }

    /**
     * Common holder type, so the adapter can bind title rows and plan rows through one
     * bind(position, item) call; the base bind does nothing.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder{

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public  void  bind(int position,SelfCloudPackageMenuItem menuItem) {

        }
    }

    /**
     * Row for one plan. bind stores the plan as the row's tag, so the click listener reads the
     * plan currently bound to a recycled view, not the one it had when created.
     */
    class PackageViewHolder extends BaseViewHolder {

        private ImageView chooseImageView;
        private TextView packageNameTextView;
        private TextView moneyTypeTextView;
        private TextView moneyValueTextView;
        private TextView tipsTextView;
        private TextView oldMoneyTextView;
        private View backgroundView;
        public PackageViewHolder(View itemView) {
            super(itemView);
            chooseImageView = itemView.findViewById(R.id.choose_status_view);
            packageNameTextView = itemView.findViewById(R.id.package_item_name);
            moneyTypeTextView = itemView.findViewById(R.id.money_type);
            moneyValueTextView = itemView.findViewById(R.id.money_num);
            tipsTextView = itemView.findViewById(R.id.tips_item);
            oldMoneyTextView = itemView.findViewById(R.id.old_money_num);
            // The chosen and unchosen backgrounds go on the name's parent container, not on the
            // whole item view.
            backgroundView = (View)packageNameTextView.getParent();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof SelfCloudPackageMenuItem){
                        SelfCloudPackageMenuItem cloudPackageMenuItem = (SelfCloudPackageMenuItem)v.getTag();
                        currentCspId = cloudPackageMenuItem.cspId;
                        updateData();
                    }
                }
            });
        }

        public void setChooseStatus(boolean isChoose){
            if (isChoose){
                backgroundView.setBackgroundResource(R.drawable.goods_item_choose);
            }else {
                backgroundView.setBackgroundResource(R.drawable.goods_item_unchoose);
            }
        }

        /**
         * A row is chosen when its cspId equals currentCspId. A free plan shows 0 with the
         * original price struck through, and a discounted plan shows the discount with the
         * original struck through. Otherwise only the original shows, and the old price view
         * becomes INVISIBLE, which keeps its space in the row. Example: original "30" with
         * discount "19.9" shows 19.9 and a struck 30.
         */
        @Override
        public void bind(int position, SelfCloudPackageMenuItem menuItem) {
            super.bind(position, menuItem);
            itemView.setTag(menuItem);
            boolean isChooseStatus = TextUtils.equals(currentCspId,menuItem.cspId);
            setChooseStatus(isChooseStatus);
            chooseImageView.setActivated(isChooseStatus);
            packageNameTextView.setText(menuItem.name);
            moneyTypeTextView.setText(getMoneySymbol(menuItem.price.currency));
            if (menuItem.free){
                moneyValueTextView.setText(fmtPrice(0));
                String oldPrice = fmtPrice(Double.parseDouble(menuItem.price.originalPrice));
                SpannableString spannableString = new SpannableString(oldPrice);
                spannableString.setSpan(new StrikethroughSpan(),0,oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                oldMoneyTextView.setText(spannableString);
                oldMoneyTextView.setVisibility(View.VISIBLE);
            }else if (menuItem.price.isDiscount){
                moneyValueTextView.setText(fmtPrice(Double.parseDouble(menuItem.price.discountPrice)));
                String oldPrice = fmtPrice(Double.parseDouble(menuItem.price.originalPrice));
                SpannableString spannableString = new SpannableString(oldPrice);
                spannableString.setSpan(new StrikethroughSpan(),0,oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                oldMoneyTextView.setText(spannableString);
                oldMoneyTextView.setVisibility(View.VISIBLE);
            }else {
                moneyValueTextView.setText(fmtPrice(Double.parseDouble(menuItem.price.originalPrice)));
                oldMoneyTextView.setVisibility(View.INVISIBLE);
            }

            // An empty label hides the tip badge with GONE, so it takes no space.
            if (TextUtils.isEmpty(menuItem.label)){
                tipsTextView.setVisibility(View.GONE);
            }else {
                tipsTextView.setVisibility(View.VISIBLE);
                tipsTextView.setText(menuItem.label);
            }

        }
    }
    /**
     * Header row of one menu. bind ignores the item and finds the menu whose title row sits at
     * this position, counting rows the same way getItemViewType does.
     */
    class TitleViewHolder extends BaseViewHolder {

        private TextView mainTitleTextView;
        private TextView subTitleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mainTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle);
            subTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle_content);
        }

        @Override
        public void bind(int position, SelfCloudPackageMenuItem menuItem) {
            super.bind(position, menuItem);
            List<SelfCloudPackageMenu> currentPackageMenus = null;
            if (selfCloudPackage.size()>0){
                for (SelfCloudPackage next : selfCloudPackage) {
                    if (currentPage == BASIC_PAGE){
                        if (TextUtils.equals(next.versionId,"basics")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    } else if (currentPage == ADVANCE_PAGE){
                        if (TextUtils.equals(next.versionId,"advanced")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }else {
                        if (TextUtils.equals(next.versionId,"high")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }
                }
                if (currentPackageMenus != null){
                    // size holds the position of the current menu's title row, and each menu
                    // advances it by its plan count plus one. With menus of 2 and 3 plans the
                    // titles sit at 0 and 3.
                    int size = 0;
                    for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                        if (size == position){
                            if (currentPackageMenu != null){
                                mainTitleTextView.setText(currentPackageMenu.title);
                                subTitleTextView.setText(currentPackageMenu.subTitle);
                            }
                            return;
                        }
                        if (currentPackageMenu != null && currentPackageMenu.list != null ){
                            size+=currentPackageMenu.list.size();
                        }
                        size+=1;
                    }
                }
            }

        }
    }
    // Each menu takes one title row followed by one row per menu item.
    class PackageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private static final int TITLE_VIEW = 1;



        /**
         * View type 1 inflates a title row; every other type, including the 0 that getItemViewType
         * returns for plans, inflates a plan row.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TITLE_VIEW){
                View view = View.inflate(requireActivity(), R.layout.cloud_package_title_item,null);
                return new TitleViewHolder(view);
            }else {
                View view = View.inflate(requireActivity(), R.layout.cloud_package_item_layout,null);
                return new PackageViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            SelfCloudPackageMenuItem menuItem = getItemDataMenuItem(position);
            holder.bind(position,menuItem);
        }

        /**
         * Counts one row per menu, null menus included, plus one row per plan in each menu that
         * has a list. Menus of 2 and 3 plans give 2 + 5 = 7 rows, and no matching tier gives 0.
         */
        @Override
        public int getItemCount() {
            if (selfCloudPackage.size()>0){
                List<SelfCloudPackageMenu> currentPackageMenus = null;
                for (SelfCloudPackage next : selfCloudPackage) {
                    if (currentPage == BASIC_PAGE){
                        if (TextUtils.equals(next.versionId,"basics")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    } else if (currentPage == ADVANCE_PAGE){
                        if (TextUtils.equals(next.versionId,"advanced")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }else {
                        if (TextUtils.equals(next.versionId,"high")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }
                }
                if (currentPackageMenus != null){
                    int size = currentPackageMenus.size();
                    for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                        if (currentPackageMenu != null && currentPackageMenu.list != null){
                            size += currentPackageMenu.list.size();
                        }
                    }
                    return size;
                }
            }
            return 0;
        }

        /**
         * Position 0 is always a title. Any other position is a title when it equals a menu's
         * title offset, and otherwise gets 0, which becomes a plan row. With menus of 2 and 3
         * plans, positions 0 and 3 are titles and positions 1, 2, 4, 5 and 6 are plans.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0){
                return TITLE_VIEW;
            }
            if (selfCloudPackage.size()>0){
                List<SelfCloudPackageMenu> currentPackageMenus = null;
                for (SelfCloudPackage next : selfCloudPackage) {
                    if (currentPage == BASIC_PAGE){
                        if (TextUtils.equals(next.versionId,"basics")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    } else if (currentPage == ADVANCE_PAGE){
                        if (TextUtils.equals(next.versionId,"advanced")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }else {
                        if (TextUtils.equals(next.versionId,"high")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }
                }
                if (currentPackageMenus != null){
                    int size  = 0;
                    for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                        if (size == position){
                            return TITLE_VIEW;
                        }
                        if (currentPackageMenu != null && currentPackageMenu.list != null){
                            size += currentPackageMenu.list.size();
                        }
                        size+=1;
                    }
                }
            }
            return 0;
        }

        /**
         * Maps a list position to its plan, or returns null when no tier matches or the position
         * is past the last row. A title position returns the first plan of its menu, which
         * TitleViewHolder ignores. Tracing menus of 2 and 3 plans: positions 1 and 2 give the
         * first menu's plans, 3 gives the second menu's first plan as title data, and 4, 5 and 6
         * give its three plans.
         */
        public SelfCloudPackageMenuItem getItemDataMenuItem(int position) {
            if (selfCloudPackage.size()>0){
                List<SelfCloudPackageMenu> currentPackageMenus = null;
                for (SelfCloudPackage next : selfCloudPackage) {
                    if (currentPage == BASIC_PAGE){
                        if (TextUtils.equals(next.versionId,"basics")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    } else if (currentPage == ADVANCE_PAGE){
                        if (TextUtils.equals(next.versionId,"advanced")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }else {
                        if (TextUtils.equals(next.versionId,"high")){
                            currentPackageMenus = next.data;
                            break;
                        }
                    }
                }
                if (currentPackageMenus != null){
                    SelfCloudPackageMenuItem menuItem = null;
                    int size = 0;
                    for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                        // The title check runs before size is advanced for the menu's plans, so
                        // the title position is tested against the menu's starting offset.
                        if (size == position ){
                            if (currentPackageMenu != null && currentPackageMenu.list != null && currentPackageMenu.list.size() > 0){
                                menuItem = currentPackageMenu.list.get(0);
                                break;
                            }
                        }
                        if (currentPackageMenu != null && currentPackageMenu.list != null ){
                            for (SelfCloudPackageMenuItem selfCloudPackageMenuItem : currentPackageMenu.list) {
                                size+=1;
                                if (size == position){
                                    menuItem = selfCloudPackageMenuItem;
                                    break;
                                }
                            }
                        }
                        if (menuItem != null){
                            break;
                        }
                        size+=1;
                    }
                    return menuItem;
                }
            }
            return null;
        }

    }

    /**
     * Currency code 2 means CNY and any other value means USD. The symbol is localized with the
     * app locale, so USD shows "$" in a US English locale.
     */
    public String getMoneySymbol(int moneyType){
        Currency currency = Currency.getInstance(moneyType == 2 ? "CNY" : "USD");
        return currency.getSymbol(getDefaultLocal());
    }

    public String getMoneyName(int moneyType){
        Currency currency = Currency.getInstance(moneyType == 2 ? "CNY" : "USD");
        return currency.getDisplayName(getDefaultLocal());
    }

    /**
     * Whole prices lose the decimal part: 30.0 equals its long cast and prints as "30", while 19.9
     * fails the equality test and %s prints it as "19.9".
     */
    public String fmtPrice(double price){
        long intValue = (long) price;
        if (price == intValue ){
            return String.format("%d",intValue);
        }
        return String.format("%s",price);
    }

    /**
     * Chains the current-order job before the plan job, so WorkManager runs the plan job only
     * after the first job succeeds. The page content comes from the database observers set up in
     * onStart. This observer only watches the first job: it dismisses loading when that job
     * finishes and shows its "ret_key" text on failure, so loading can disappear while the plan
     * job is still running.
     */
    private void refreshPackageInfo(){
        showLoading();
        OneTimeWorkRequest getCloudPackageInfoWork =  new OneTimeWorkRequest.Builder(GetCloudPackageInfoWork.class)
                .setInputData(new Data.Builder()
                        .putString(DEVICE_MARK_KEY, deviceId)
                        .putInt(DEVICE_CHANNEL_KEY, channel).build())
                .build();
        OneTimeWorkRequest getCurrentOrderInfoWork =  new OneTimeWorkRequest.Builder(GetCurrentPackageInfoWork.class)
                .setInputData(new Data.Builder()
                        .putString(DEVICE_MARK_KEY, deviceId)
                        .putInt(DEVICE_CHANNEL_KEY, channel).build())
                .build();
        WorkManager.getInstance(this).
                beginWith(getCurrentOrderInfoWork).then(getCloudPackageInfoWork).enqueue();
        // Removing the earlier observer keeps repeated refreshes from piling up handlers on old
        // work that could dismiss loading or show errors again.
        if (packageInfoLiveData != null) {
            packageInfoLiveData.removeObservers(this);
        }
        packageInfoLiveData = WorkManager.getInstance(SelfCloudPackageActivity.this).getWorkInfoByIdLiveData(getCurrentOrderInfoWork.getId());
        packageInfoLiveData.observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo.getState().isFinished()) {
                    dismissLoading();
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        String errorMsg = workInfo.getOutputData().getString("ret_key");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessage(errorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the selected plan in the tier chosen by currentPage and writes its price into the
     * bottom bar, then rebinds the whole list so that row highlights and titles follow the new
     * state. If currentCspId is not in this tier, the bar keeps its last price and the list shows
     * no selected row.
     */
    private void updateData(){
        if (selfCloudPackage!= null){
            List<SelfCloudPackageMenu> currentPackageMenus = null;
            for (SelfCloudPackage next : selfCloudPackage) {
                if (currentPage == BASIC_PAGE){
                    if (TextUtils.equals(next.versionId,"basics")){
                        currentPackageMenus = next.data;
                        break;
                    }
                } else if (currentPage == ADVANCE_PAGE){
                    if (TextUtils.equals(next.versionId,"advanced")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }else {
                    if (TextUtils.equals(next.versionId,"high")){
                        currentPackageMenus = next.data;
                        break;
                    }
                }
            }
            if (currentPackageMenus != null){
                SelfCloudPackageMenuItem selfCloudPackageMenuItem = null;
                for (SelfCloudPackageMenu currentPackageMenu : currentPackageMenus) {
                    if (currentPackageMenu != null && currentPackageMenu.list != null){
                        for (SelfCloudPackageMenuItem selfCloudPackageMenuItem1 : currentPackageMenu.list) {
                            if (TextUtils.equals(currentCspId,selfCloudPackageMenuItem1.cspId)){
                                selfCloudPackageMenuItem = selfCloudPackageMenuItem1;
                                break;
                            }
                        }
                    }
                    if (selfCloudPackageMenuItem != null){
                        break;
                    }
                }
                if (selfCloudPackageMenuItem != null){
                    // The bottom bar follows the same three cases as a plan row, except that a
                    // price without a discount hides the old price with GONE instead of INVISIBLE.
                    if (selfCloudPackageMenuItem.free){
                        payPriceTextView.setText(fmtPrice(0));
                        String oldPrice = fmtPrice(Double.parseDouble(selfCloudPackageMenuItem.price.originalPrice));
                        SpannableString spannableString = new SpannableString(oldPrice);
                        spannableString.setSpan(new StrikethroughSpan(),0,oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        oldPayPriceTextView.setText(spannableString);
                        oldPayPriceTextView.setVisibility(View.VISIBLE);
                    }else {
                        if (selfCloudPackageMenuItem.price.isDiscount){
                            payPriceTextView.setText(fmtPrice(Double.parseDouble(selfCloudPackageMenuItem.price.discountPrice)));
                            String oldPrice = fmtPrice(Double.parseDouble(selfCloudPackageMenuItem.price.originalPrice));
                            SpannableString spannableString = new SpannableString(oldPrice);
                            spannableString.setSpan(new StrikethroughSpan(),0,oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            oldPayPriceTextView.setText(spannableString);
                            oldPayPriceTextView.setVisibility(View.VISIBLE);
                        }else {
                            payPriceTextView.setText(fmtPrice(Double.parseDouble(selfCloudPackageMenuItem.price.originalPrice)));
                            oldPayPriceTextView.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }
        if (recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Maps the app locale's language to the lan code sent to the payment page. Both Chinese
     * locales share the language "zh" and give "cn", Portuguese gives "por", and any language not
     * listed falls back to "en". Only the language part is compared, so a French locale for Canada
     * also gives "fr".
     */
    private static String getAppLanguage() {
        Locale appLocal = LanguageManager.getAppLocal();
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(appLocal.getLanguage())
                || Locale.TRADITIONAL_CHINESE.getLanguage().equals(appLocal.getLanguage())) {
            return "cn";
        } else if (Locale.ENGLISH.getLanguage().equals(appLocal.getLanguage())) {
            return "en";
        } else if (new Locale("hu", "HU").getLanguage().equals(appLocal.getLanguage())) {
            return "hu";
        } else if (new Locale("vi", "VN").getLanguage().equals(appLocal.getLanguage())) {
            return "vi";
        } else if (new Locale("it", "IT").getLanguage().equals(appLocal.getLanguage())) {
            return "it";
        } else if (new Locale("ru", "RU").getLanguage().equals(appLocal.getLanguage())) {
            return "ru";
        } else if (new Locale("fr", "FR").getLanguage().equals(appLocal.getLanguage())) {
            return "fr";
        } else if (new Locale("pt", "PT").getLanguage().equals(appLocal.getLanguage())) {
            return "por";
        } else if (new Locale("de", "DE").getLanguage().equals(appLocal.getLanguage())) {
            return "de";
        } else if (new Locale("lt", "LT").getLanguage().equals(appLocal.getLanguage())) {
            return "lt";
        } else if (new Locale("pl", "PL").getLanguage().equals(appLocal.getLanguage())) {
            return "pl";
        } else if (new Locale("es", "ES").getLanguage().equals(appLocal.getLanguage())) {
            return "es";
        } else if (new Locale("ko", "KR").getLanguage().equals(appLocal.getLanguage())) {
            return "ko";
        } else if (new Locale("iw", "IL").getLanguage().equals(appLocal.getLanguage())) {
            return "iw";
        } else if (new Locale("ar").getLanguage().equals(appLocal.getLanguage())) {
            return "ar";
        } else if (new Locale("cs", "CZ").getLanguage().equals(appLocal.getLanguage())) {
            return "cs";
        } else if (new Locale("nl").getLanguage().equals(appLocal.getLanguage())) {
            return "nl";
        }
        return "en";
    }

    /**
     * True only when the language is zh and the country is CN; zh-TW or en-CN get the locale's
     * SHORT date style instead.
     */
    private boolean isChina() {
        Locale defaultLocal = getDefaultLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), defaultLocal.getCountry())
                && TextUtils.equals(Locale.CHINA.getLanguage(), defaultLocal.getLanguage());
    }

    /**
     * Returns the locale from LanguageManager rather than the system default; the date formats,
     * the currency symbols and isChina all use it.
     */
    private Locale getDefaultLocal(){
        return LanguageManager.getAppLocal();
    }

}
