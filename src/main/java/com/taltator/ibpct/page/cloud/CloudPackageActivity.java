/*
 * Shows the cloud-storage packages for one device channel and lets the user pick one, claim it
 * free or pay for it. On its first start the activity observes two Room queries: device info fills
 * the header, and the cached package JSON is parsed into goodsMap, which holds two Goods entries
 * keyed by tab, each splitting items by currency and by lifetime in days. Every start then runs
 * refreshPackageInfo, which chains two WorkManager jobs and shows loading until the second one
 * finishes. The fields currentType, showUSD and chooseGoodsItem are shared by the list adapter,
 * the bottom price bar and the pay dialog, so a change to any of them is followed by a full list
 * rebind.
 */
package com.taltator.ibpct.page.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.PayOptionsDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.CloudChannelBean;
import com.taltator.ibpct.model.room.entity.Goods;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.AndroidUnitUtils;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.view.CustomTitleView;
import com.taltator.ibpct.worker.GetCloudPackageInfoWork;
import com.taltator.ibpct.worker.GetCurrentPackageInfoWork;
import com.taltator.ibpct.worker.GetFreeCloudWork;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云存储-云服务-商品列表页
 */
public class CloudPackageActivity extends BaseActivity {

    //服务状态
    //默认-没激活过
    public static final int CLOUD_SERVICE_DEFAULT = 0;
    // 激活-未过期
    public static final int CLOUD_SERVICE_ACTIVE = 1;
    //激活-已过期
    public static final int CLOUD_SERVICE_INACTIVE = 2;
    // 设备id
    private static final String DEVICE_MARK_KEY = "device_mark";
    // 设备对应的通道
    private static final String DEVICE_CHANNEL_KEY = "device_CH_mark";
    /**
     * Parsed packages keyed by tab: 1 is the motion-detection Goods and 0 is the all-day one. The
     * package observer in onStart refills it in place on every emission, and the adapter and the
     * pay dialog read it.
     */
    private final Map<Integer, Goods> goodsMap = new HashMap<>();
    //设备id
    private String deviceId = "";
    //设备对应的通道
    private int channel = 0;
    private RecyclerView packageRecyclerView;
    private ImageView deviceImageView;
    private TextView deviceNameTextView;
    private TextView currentPackageTextView;
    private TextView serviceTimeTextView;
    private TextView serviceTimeStatusTextView;
    private TextView activateNowTextView;
    private View motionDetectionLayout;
    private View videoRecordingThroughoutTheDayLayout;
    /**
     * Key into goodsMap for the selected tab. It starts at 1, so the motion-detection packages
     * show first.
     */
    private int currentType = 1;
    private PayOptionsDialogFragment payOptionsDialogFragment;
    private TextView moneyTypeTextView;
    private TextView moneyNumberTextView;
    /**
     * Chooses which currency map the list, the default selection and the dialog's swap logic read.
     * onCreate sets it from the app locale, and the pay dialog flips it when the user switches
     * currency.
     */
    private boolean showUSD = true;
    /**
     * Item highlighted in the list and priced in the bottom bar. Null means no choice yet; the
     * next package parse or list bind then picks a default, and each tab switch resets it to null.
     */
    private Goods.GoodsItem chooseGoodsItem = null;
    /**
     * Makes sure the Room observers are attached only once, even though onStart runs on every
     * return to this screen. Observers owned by the activity stay active for its whole lifetime.
     */
    private boolean databaseObserved = false;
    /**
     * Kept so that each refresh can remove the observer on the previous job before it starts
     * watching the new one.
     */
    private LiveData<WorkInfo> packageInfoLiveData;

    /**
     * Both extras are needed. onCreate reads the channel only when the device-id extra is present.
     */
    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, CloudPackageActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //  默认白色 , 手机的模式
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));

        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_cloud_package);
        getCustomTitleView().setVisibility(View.GONE);
        getBaseStatusView().setBackgroundColor(Color.TRANSPARENT);
        getBaseStatusView().setBackgroundResource(R.drawable.cloud_storage_cloud_service_gradient_bg);

        initView();
        // USD is hidden only when the app locale is exactly Chinese language with country China.
        // For example, zh-TW has country TW, so isChina is false and prices show in USD.
        showUSD = !isChina();
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_MARK_KEY);
            channel = intent.getIntExtra(DEVICE_CHANNEL_KEY, 0);
            KLog.d("debug cloud page channel = "+channel);
            // A negative channel is replaced by 1. A channel of 0, which is also the default when
            // the extra is missing, is kept as is.
            if (channel < 0) {
                channel = 1;
            }
        }
    }

    /**
     * Binds the views and wires the tab switches, the activate button and the package list. Every
     * click handler reads deviceId, channel and the selection when it is clicked, so initView can
     * run before onCreate reads the intent.
     */
    private void initView() {
        CustomTitleView titleView = findViewById(R.id.title_view);
        titleView.setLeftBackClickListener(v -> finish());
        //云服务记录
        titleView.getTitleRightContentTextView().setOnClickListener(view -> {
            CloudStorageCloudServiceGoodsRecordActivity.start(CloudPackageActivity.this, deviceId, channel);
        });

        deviceImageView = findViewById(R.id.device_image);
        deviceNameTextView = findViewById(R.id.device_name);
        serviceTimeTextView = findViewById(R.id.service_time);
        serviceTimeStatusTextView = findViewById(R.id.service_time_status);
        currentPackageTextView = findViewById(R.id.current_package);
        activateNowTextView = findViewById(R.id.activate_now);
        moneyTypeTextView = findViewById(R.id.money_type);
        moneyNumberTextView = findViewById(R.id.money_num);
        activateNowTextView.setOnClickListener(v -> {
            // No item is chosen until the package data has been parsed or the list has bound, so a
            // tap before that does nothing.
            if (chooseGoodsItem == null) {
                return;
            }
            //判断底部是直接付款  还是首次免费
            boolean isFirstFree = chooseGoodsItem.isFirstFree();
            if (isFirstFree) {
                //首次免费  请求接口
                //字符串格式，当前套包对应某项服务的ID
                //这个参数是通过上个接口返回的数据中获取
                showLoading();

                // The cast to BtvGoodItem holds for every item in goodsMap, because onStart builds
                // each one with BtvGoodItem.parse. The channel is sent to the worker as a string.
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetFreeCloudWork.class)
                        .setInputData(new Data.Builder()
                                .putString("pref_id_k", ((Goods.BtvGoodItem) chooseGoodsItem).getPfeId())
                                .putString("dev_id_k", deviceId)
                            .putString("ch_k", channel+"")
                                .build())
                        .build();
                WorkManager.getInstance(requireActivity()).enqueue(request);
                // The observer lives as long as this activity. On failure it dismisses the loading
                // here and shows the worker's "ret_key" message if there is one. On success it
                // calls refreshPackageInfo, whose observer dismisses the loading once that chain
                // finishes.
                WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(request.getId())
                        .observe(CloudPackageActivity.this, workInfo -> {
                            if (workInfo.getState().isFinished()) {
                                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                    dismissLoading();
                                    String message = workInfo.getOutputData().getString("ret_key");
                                    if (!TextUtils.isEmpty(message)) {
                                        showMessage(message);
                                    }
                                } else {
                                    refreshPackageInfo();
                                }
                            }
                        });
            } else {
                //非免费，拉起付款
                if (payOptionsDialogFragment == null) {
                    // The dialog and its listener are created once and reused. The listener reads
                    // chooseGoodsItem and showUSD at call time, so it always sees the current
                    // selection.
                    payOptionsDialogFragment = new PayOptionsDialogFragment();
                    payOptionsDialogFragment.setListener(new PayOptionsDialogFragment.PayOptionsListener() {
                        @Override
                        public void onChoosePayType(int moneyType) {
                            // Swaps the selection to the item at the same position in the other
                            // currency, then flips showUSD and rebinds the list.
                            Goods goods = goodsMap.get(currentType);
                            List<Goods.GoodsItem> goodsItemList, oppositeGoodsItemList;
                            int activeDays = Integer.parseInt(chooseGoodsItem.getActiveDay());
                            // Money type 1 is USD, because onStart gives type 1 to items from the
                            // USD array. So this returns when the requested currency is already
                            // the one shown. For example, showUSD true and moneyType 1 gives true
                            // == true, and the method returns.
                            if (moneyType == 1 == showUSD) {
                                return;
                            }
                            if (isIotDevice()) {
                                if (showUSD) {
                                    goodsItemList = new ArrayList<>();
                                    Map<Integer, List<Goods.GoodsItem>> USDGoodsItem = goods.getGoodsUSD();
                                    for (Map.Entry<Integer, List<Goods.GoodsItem>> entry : USDGoodsItem.entrySet()) {
                                        goodsItemList.addAll(entry.getValue());
                                    }

                                    oppositeGoodsItemList = new ArrayList<>();
                                    Map<Integer, List<Goods.GoodsItem>> RMBGoodsItem = goods.getGoodsRMB();
                                    for (Map.Entry<Integer, List<Goods.GoodsItem>> entry : RMBGoodsItem.entrySet()) {
                                        oppositeGoodsItemList.addAll(entry.getValue());
                                    }
                                } else {
                                    goodsItemList = new ArrayList<>();
                                    Map<Integer, List<Goods.GoodsItem>> RMBGoodsItem = goods.getGoodsRMB();
                                    for (Map.Entry<Integer, List<Goods.GoodsItem>> entry : RMBGoodsItem.entrySet()) {
                                        goodsItemList.addAll(entry.getValue());
                                    }

                                    oppositeGoodsItemList = new ArrayList<>();
                                    Map<Integer, List<Goods.GoodsItem>> USDGoodsItem = goods.getGoodsUSD();
                                    for (Map.Entry<Integer, List<Goods.GoodsItem>> entry : USDGoodsItem.entrySet()) {
                                        oppositeGoodsItemList.addAll(entry.getValue());
                                    }
                                }

                            } else {
                                // Takes the list for the chosen item's day group from both
                                // currency maps. activeDays comes from parsing the item's
                                // active-day string, and it is used as a key into maps keyed by
                                // lifetime in days. If the key is missing, the lookup gives null
                                // and the loop below throws.
                                if (showUSD) {
                                    Map<Integer, List<Goods.GoodsItem>> USDGoodsItem = goods.getGoodsUSD();
                                    goodsItemList = USDGoodsItem.get(activeDays);
                                    Map<Integer, List<Goods.GoodsItem>> RMBGoodsItem = goods.getGoodsRMB();
                                    oppositeGoodsItemList = RMBGoodsItem.get(activeDays);
                                } else {
                                    Map<Integer, List<Goods.GoodsItem>> USDGoodsItem = goods.getGoodsUSD();
                                    oppositeGoodsItemList = USDGoodsItem.get(activeDays);
                                    Map<Integer, List<Goods.GoodsItem>> RMBGoodsItem = goods.getGoodsRMB();
                                    goodsItemList = RMBGoodsItem.get(activeDays);
                                }
                            }
                            // Items are matched by index. The item at position i in the shown
                            // currency is replaced by item i of the other currency, so both
                            // currencies must list a group's packages in the same order. If
                            // nothing matches, the selection stays the same and only the currency
                            // flag flips.
                            for (int i = 0; i < goodsItemList.size(); i++) {
                                if (chooseGoodsItem.equals(goodsItemList.get(i))) {
                                    chooseGoodsItem = oppositeGoodsItemList.get(i);
                                    payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(),
                                            chooseGoodsItem.getMoneyType() == 2 ? 2 : 1);
                                    showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree()?0:chooseGoodsItem.getPrice());
                                    break;
                                }
                            }
                            // The flag flips whether or not a match was found, and the rebind then
                            // lists the packages in the new currency.
                            showUSD = !showUSD;
                            packageRecyclerView.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void toPay(int moneyType) {
                            // Shows loading and opens the payment web page for the current
                            // selection, using the PayPal string as its title.
                            showLoading();
                            CloudPackageActivity.this.toPay(chooseGoodsItem, getString(R.string.PayPal));
                        }
                    });
                }
                // The price and currency are passed again on every open, so the dialog always
                // reflects the current selection. CNY items pass 2 and all others pass 1.
                payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(), chooseGoodsItem.getMoneyType() == 2 ? 2 : 1);
                payOptionsDialogFragment.show(getSupportFragmentManager(), "pay_options");
            }
        });

        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        videoRecordingThroughoutTheDayLayout = findViewById(R.id.video_recording_throughout_the_day_layout);

        //移动侦测
        motionDetectionLayout.setOnClickListener(v -> {
            motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
            videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
            chooseGoodsItem = null;
            currentType = 1;
            setAdapter();

        });
        //全天录像
        videoRecordingThroughoutTheDayLayout.setOnClickListener(v -> {
            motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
            videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
            chooseGoodsItem = null;
            currentType = 0;
            setAdapter();
        });


        packageRecyclerView = findViewById(R.id.package_recyclerview);
        // Rows are inflated with a null parent in onCreateViewHolder. This override gives them
        // full width and wrap-content height instead of the default size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        packageRecyclerView.setLayoutManager(layoutManager);
        // Adds a 10 dp gap below every row, the title rows included.
        packageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //bottom分割线
                outRect.bottom = AndroidUnitUtils.dp2px(requireActivity(), 10);
            }
        });
        // The adapter is set only once. Later data changes rebind it with notifyDataSetChanged.
        packageRecyclerView.setAdapter(new PackageAdapter());
    }

    /**
     * The Room observers are attached only on the first start, but refreshPackageInfo runs on
     * every start. Coming back from the payment web page therefore loads the packages again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!databaseObserved) {
        databaseObserved = true;
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        //基础信息
        appDatabase.deviceDao().liveDataCloudDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId)
                .observe(this, cloudDeviceInfo -> {
                    // IPC devices show the device name and the IPC image. Other devices show the
                    // name of the matching channel, or "name,CHn" as a fallback, with an NVR
                    // image.
                    if (cloudDeviceInfo != null) {
                        if (cloudDeviceInfo.deviceInfo.isIPC()) {
                            deviceNameTextView.setText(cloudDeviceInfo.deviceInfo.getDeviceName());
                            deviceImageView.setImageResource(R.mipmap.image_ipc);
                            if (cloudDeviceInfo.cloudDeviceBean != null) {
                                long endTime = cloudDeviceInfo.cloudDeviceBean.endTime;
                            }
                        } else {
                            String deviceName = cloudDeviceInfo.deviceInfo.getDeviceName();
                            String channelName = "";
                            //用通道名
                            if (cloudDeviceInfo.channelInfoList != null) {
                                for (ChannelInfo channelInfo : cloudDeviceInfo.channelInfoList) {
                                    if (channelInfo.getChannel() == channel) {
                                        channelName = channelInfo.getChannelName();
                                        break;
                                    }
                                }
                                // The label lets the inner loop leave the whole if block at once
                                // when a cloud channel matches.
                                outChannel:
                                if (cloudDeviceInfo.cloudChannelBeanList != null) {
                                    for (CloudChannelBean channelBean : cloudDeviceInfo.cloudChannelBeanList) {
                                        if (channelBean.getChannel() == channel) {
                                            //有云存储通道
                                            long endTime = channelBean.getEndTime();
                                            break outChannel;
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(channelName)) {
                                deviceNameTextView.setText(channelName);
                            } else {
                                // Used when no channel name was found. For example, device "Home"
                                // on channel 3 shows "Home,CH3".
                                deviceNameTextView.setText(deviceName + ",CH" + channel);
                            }
                            //组装NVR图片
                            int nvrImage = R.mipmap.img_nvr;
                            // Device type 2 uses wifi_nvr_large, and every other type keeps
                            // img_nvr.
                            if (cloudDeviceInfo.deviceInfo.getDevType() == 2) {
                                nvrImage = R.mipmap.wifi_nvr_large;
                            }
                            deviceImageView.setImageResource(nvrImage);

                        }
                    }
                });
        //云存储-表-获取套包商品信息
        appDatabase.cloudDao().query(deviceId, channel).observe(this, cloudPageItem -> {
            // The row's data string holds the JSON. Each emission rebuilds the whole goods
            // structure, replaces goodsMap and rebinds the list.
            if (cloudPageItem != null) {
                String data = cloudPageItem.data;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // 服务激活状态(0-未激活,1-已激活)
                    int isActive = jsonObject.optInt("isActive", 0);
                    //当前激活套包的过期时间
                    int endTime = jsonObject.optInt("endTime");
                    //当前激活的套包
                    String presentOrder = jsonObject.optString("presentOrder");

                    //服务状态
                    int cloudServiceStatus = CLOUD_SERVICE_DEFAULT;
                    // An endTime of 0 means the service was never activated, so the service time
                    // stays as it was. Any other value is seconds since the epoch and is shown as
                    // a medium-length date.
                    if (endTime == 0) {
                        //默认没激活过
                        cloudServiceStatus = CLOUD_SERVICE_DEFAULT;
                    } else {
                        // The value is widened to long before multiplying by 1000, which keeps the
                        // conversion from seconds to the milliseconds Date expects from
                        // overflowing int.
                        long endTimeSeconds = endTime;
                        serviceTimeTextView.setVisibility(View.VISIBLE);
                        String timeStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(endTimeSeconds * 1000));
                        serviceTimeTextView.setText(timeStr);
                        //未过期
                        if (endTimeSeconds > System.currentTimeMillis() / 1000) {
                            cloudServiceStatus = CLOUD_SERVICE_ACTIVE;
                        } else {
                            cloudServiceStatus = CLOUD_SERVICE_INACTIVE;
                        }
                    }
                    //变量组装
                    Map<Integer, Goods> goodsList = new HashMap<>();
                    Goods motionDetectionGoods = new Goods();
                    Goods videoRecordingThroughoutTheDayGoods = new Goods();
                    //0:移动侦测1:全天录像
                    motionDetectionGoods.setGoodsType(0);
                    videoRecordingThroughoutTheDayGoods.setGoodsType(1);
                    // Entries are looked up by currentType. The motion-detection tab and the
                    // initial value use key 1, and the all-day tab uses key 0.
                    goodsList.put(1, motionDetectionGoods);
                    goodsList.put(0, videoRecordingThroughoutTheDayGoods);

                    //map
                    Map<Integer, List<Goods.GoodsItem>> motionDetectionGoodsUSD = new HashMap<>();
                    Map<Integer, List<Goods.GoodsItem>> motionDetectionGoodsRMB = new HashMap<>();
                    motionDetectionGoods.setGoodsUSD(motionDetectionGoodsUSD);
                    motionDetectionGoods.setGoodsRMB(motionDetectionGoodsRMB);

                    Map<Integer, List<Goods.GoodsItem>> videoRecordingThroughoutTheDayGoodsUSD = new HashMap<>();
                    Map<Integer, List<Goods.GoodsItem>> videoRecordingThroughoutTheDayGoodsRMB = new HashMap<>();
                    videoRecordingThroughoutTheDayGoods.setGoodsUSD(videoRecordingThroughoutTheDayGoodsUSD);
                    videoRecordingThroughoutTheDayGoods.setGoodsRMB(videoRecordingThroughoutTheDayGoodsRMB);

                    // Each orderTypeList entry must have a "list" object with USD and CNY arrays.
                    // If any of them is missing, a NullPointerException jumps to the catch before
                    // goodsMap.clear, so the previous goods and status stay in place.
                    JSONArray goodsListArray = jsonObject.optJSONArray("orderTypeList");
                    for (int i = 0; i < goodsListArray.length(); i++) {
                        JSONObject listJsonObject = goodsListArray.optJSONObject(i);
                        JSONObject listMapJsonObject = listJsonObject.optJSONObject("list");
                        JSONArray USDArray = listMapJsonObject.optJSONArray("USD");
                        JSONArray CNYArray = listMapJsonObject.optJSONArray("CNY");
                        for (int j = 0; j < USDArray.length(); j++) {
                            Goods.BtvGoodItem goodsItem = Goods.BtvGoodItem.parse(USDArray.optJSONObject(j));
                            //迭代 USD 或者 RMB
                            goodsItem.setMoneyType(1);
                            goodsItem.setIsActive(isActive);
                            //lifeTime 单位为秒，换算成天
                            int lifeDays = Integer.parseInt(goodsItem.getLifeTime()) / (24 * 60 * 60);
                            // A pfcId of "1" goes to the motion-detection maps, and any other
                            // value goes to all-day. For example, a lifeTime of "2592000" gives
                            // 2592000 / 86400 = 30, so the item is filed under key 30.
                            if (TextUtils.equals("1", goodsItem.getPfcId())) {
                                // Creates the list when the first item of a day group arrives.
                                // Later items of the same group are appended in array order, and
                                // that order is what the currency swap in the pay dialog relies
                                // on.
                                if (motionDetectionGoodsUSD.get(lifeDays) == null) {
                                    motionDetectionGoodsUSD.put(lifeDays, new ArrayList<>());
                                }
                                motionDetectionGoodsUSD.get(lifeDays).add(goodsItem);
                            } else {
                                if (videoRecordingThroughoutTheDayGoodsUSD.get(lifeDays) == null) {
                                    videoRecordingThroughoutTheDayGoodsUSD.put(lifeDays, new ArrayList<>());
                                }
                                videoRecordingThroughoutTheDayGoodsUSD.get(lifeDays).add(goodsItem);
                            }
                        }
                        // Same filing for the CNY array, with money type 2.
                        for (int j = 0; j < CNYArray.length(); j++) {
                            Goods.BtvGoodItem goodsItem = Goods.BtvGoodItem.parse(CNYArray.optJSONObject(j));
                            goodsItem.setMoneyType(2);
                            goodsItem.setIsActive(isActive);
                            int lifeDays = Integer.parseInt(goodsItem.getLifeTime()) / (24 * 60 * 60);
                            if (TextUtils.equals("1", goodsItem.getPfcId())) {
                                if (motionDetectionGoodsRMB.get(lifeDays) == null) {
                                    motionDetectionGoodsRMB.put(lifeDays, new ArrayList<>());
                                }
                                motionDetectionGoodsRMB.get(lifeDays).add(goodsItem);
                            } else {
                                if (videoRecordingThroughoutTheDayGoodsRMB.get(lifeDays) == null) {
                                    videoRecordingThroughoutTheDayGoodsRMB.put(lifeDays, new ArrayList<>());
                                }
                                videoRecordingThroughoutTheDayGoodsRMB.get(lifeDays).add(goodsItem);
                            }
                        }
                    }
                    //服务状态
                    setCloudServiceStatus(presentOrder, cloudServiceStatus);
                    // The map is refilled in place, so the adapter, which reads this field, sees
                    // the new set.
                    goodsMap.clear();
                    goodsMap.putAll(goodsList);
                    // With no selection, the first item of the smallest day group in the shown
                    // currency becomes the default. For example, keys {30, 7, 365} sort to 7. If
                    // that currency has no items, keys.get(0) throws and the catch skips the list
                    // refresh, though goodsMap is already replaced.
                    if (chooseGoodsItem == null) {
                        Goods goods = goodsMap.get(currentType);
                        Map<Integer, List<Goods.GoodsItem>> goodsUSD = showUSD ? goods.getGoodsUSD() : goods.getGoodsRMB();
                        List<Integer> keys = new ArrayList<>(goodsUSD.keySet());
                        Collections.sort(keys);
                        chooseGoodsItem = goodsUSD.get(keys.get(0)).get(0);
                        if (chooseGoodsItem != null) {
                            showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree()?0:chooseGoodsItem.getPrice());
                        }
                    }
                    packageRecyclerView.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    // Any parse error is only printed, and the screen keeps whatever it last
                    // showed.
                    e.printStackTrace();
                }

            }
        });
        }
        refreshPackageInfo();
    }

    /**
     * An empty or "0" presentOrder shows none and continues to the status branches. A named
     * package shows its name unless the service has expired. In that case it shows none and
     * returns early, leaving the button text and the status label as they were.
     */
    private void setCloudServiceStatus(String presentOrder, int cloudServiceStatus) {
        if (TextUtils.isEmpty(presentOrder) || TextUtils.equals("0", presentOrder)) {
            currentPackageTextView.setText(R.string.none);
        } else {
            if (cloudServiceStatus == CLOUD_SERVICE_INACTIVE) {
                currentPackageTextView.setText(R.string.none);
                return;
            }
            currentPackageTextView.setText(presentOrder);
        }

        // INVISIBLE keeps the layout space of the time views, so the rows below do not shift when
        // they appear.
        if (cloudServiceStatus == CLOUD_SERVICE_DEFAULT) {
            serviceTimeTextView.setVisibility(View.INVISIBLE);
            serviceTimeStatusTextView.setVisibility(View.INVISIBLE);
            activateNowTextView.setText(R.string.buy_now);
        } else if (cloudServiceStatus == CLOUD_SERVICE_ACTIVE) {
            activateNowTextView.setText(R.string.renew_now);
            serviceTimeTextView.setVisibility(View.VISIBLE);
            serviceTimeStatusTextView.setText(R.string.service_expiration_time);
            serviceTimeStatusTextView.setVisibility(View.VISIBLE);
            serviceTimeStatusTextView.setTextColor(getColorIntByRes(R.color.cloud_service));
            serviceTimeTextView.setTextColor(getColorIntByRes(R.color.cloud_service));
        } else if (cloudServiceStatus == CLOUD_SERVICE_INACTIVE) {
            serviceTimeTextView.setVisibility(View.VISIBLE);
            serviceTimeStatusTextView.setText(R.string.service_inactive);
            serviceTimeStatusTextView.setVisibility(View.VISIBLE);
            serviceTimeTextView.setTextColor(getColorIntByRes(R.color.black_text));
            activateNowTextView.setText(R.string.renew_now);
        }
    }

    /**
     * Builds two jobs for this device and channel and runs them as a chain, with the
     * current-package job first and the package-list job second. Only the second job is observed.
     * WorkManager marks a dependent job as failed when its prerequisite fails, so loading is
     * dismissed in either case.
     */
    private void refreshPackageInfo() {
        showLoading();
        OneTimeWorkRequest cloudPackageInfo = new OneTimeWorkRequest
                .Builder(GetCloudPackageInfoWork.class)
                .setInputData(new Data.Builder()
                        .putString(DEVICE_MARK_KEY, deviceId)
                        .putInt(DEVICE_CHANNEL_KEY, channel)
                        .putBoolean("order_type_k", true)
                        .build())
                .build();

        OneTimeWorkRequest currentPackageInfo = new OneTimeWorkRequest
                .Builder(GetCurrentPackageInfoWork.class)
                .setInputData(new Data.Builder().putString(DEVICE_MARK_KEY, deviceId)
                        .putInt(DEVICE_CHANNEL_KEY, channel)
                        .build())
                .build();

        WorkManager.getInstance(CloudPackageActivity.this)
                .beginWith(currentPackageInfo)
                .then(cloudPackageInfo).enqueue();

        // Drops the observer on the previous job, so a job that finishes late cannot dismiss
        // loading or show a message during this refresh.
        if (packageInfoLiveData != null) {
            packageInfoLiveData.removeObservers(this);
        }
        packageInfoLiveData = WorkManager.getInstance(this).getWorkInfoByIdLiveData(cloudPackageInfo.getId());
        packageInfoLiveData.observe(this,
                workInfo -> {
                    if (workInfo.getState().isFinished()) {
                        dismissLoading();
                        if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                            String message = workInfo.getOutputData().getString("ret_key");
                            if (!TextUtils.isEmpty(message)) {
                                showMessage(message);
                            }
                        }
                    }
                });
    }

    //金额格式化显示
    public void showPrice(TextView moneyTypeTextView, TextView moneyNumTextView, int moneyType, double price) {
        // Callers pass 0 as the price for first-free items, so those rows and the bottom bar show
        // a zero amount.
        moneyTypeTextView.setText(getMoneySymbol(moneyType));
        moneyNumTextView.setText(fmtPrice(price));
    }

    /**
     * Money type 2 maps to CNY and any other value maps to USD. The symbol is localized to the app
     * locale; for example, USD in an English US locale gives "$".
     */
    public String getMoneySymbol(int moneyType) {
        return Currency.getInstance(moneyType == 2 ? "CNY" : "USD").getSymbol(getDefaultLocal());
    }


    /**
     * Same currency mapping as getMoneySymbol, but it returns the localized display name instead
     * of the symbol.
     */
    public String getMoneyName(int moneyType) {
        return Currency.getInstance(moneyType == 2 ? "CNY" : "USD").getDisplayName(getDefaultLocal());
    }

    /**
     * Whole prices print without decimals, and other prices use the double's own text. For
     * example, 30.0 gives "30" and 29.9 gives "29.9".
     */
    public String fmtPrice(double price) {
        if ((price == (long) price))
            return String.format("%d", (long) price);
        else
            return String.format("%s", price);
    }

    /**
     * Does not set a new adapter. It only rebinds every row of the existing one, so the rows
     * reflect the current tab, currency and selection.
     */
    private void setAdapter() {
        if (packageRecyclerView.getAdapter() != null) {
            packageRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Flattens the selected Goods into rows: each day group, in ascending key order, gets a title
     * row followed by its items, and one footer row ends the list. For example, a 7-day group with
     * 2 items and a 30-day group with 1 item give 6 rows: title at 0, items at 1 and 2, title at
     * 3, item at 4, and the footer at 5.
     */
    class PackageAdapter extends RecyclerView.Adapter {

        /**
         * View type for group titles and the footer. All package rows use type 0.
         */
        private static final int TITLE_VIEW = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Views are inflated without a parent, so their size comes from the layout manager's
            // default params.
            if (viewType == TITLE_VIEW) {
                @SuppressLint("InflateParams")
                View view = View.inflate(requireActivity(), R.layout.cloud_package_title_item, null);
                return new TitleViewHolder(view);
            } else {
                @SuppressLint("InflateParams")
                View view = View.inflate(requireActivity(), R.layout.cloud_package_item_layout, null);
                return new PackageViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The last row is the footer. It hides the main title and shows the exchange-rate note
            // in the subtitle.
            if (position == getItemCount() - 1) {
                if (holder instanceof TitleViewHolder) {
                    ((TitleViewHolder) holder).mainTitleTextView.setVisibility(View.GONE);
                    ((TitleViewHolder) holder).subTitleTextView.setVisibility(View.VISIBLE);
                    ((TitleViewHolder) holder).subTitleTextView.setText("· " + getString(R.string.exchange_rate_explained));
                }
                return;
            }
            // Rebuilds the flat item list on every bind. Each group's first item is added once
            // more before the group, which makes list indexes line up with adapter positions, and
            // title rows read that extra entry.
            Goods goods = goodsMap.get(currentType);
            List<Goods.GoodsItem> goodsItemList = new ArrayList<>();
            if (goods != null) {
                Map<Integer, List<Goods.GoodsItem>> goodsUSD = showUSD ? goods.getGoodsUSD() : goods.getGoodsRMB();
                List<Integer> keyGoodsUSD = new ArrayList<>(goodsUSD.keySet());
                Collections.sort(keyGoodsUSD);
                for (int key : keyGoodsUSD) {
                    goodsItemList.add(goodsUSD.get(key).get(0));
                    goodsItemList.addAll(goodsUSD.get(key));
                }
                // A title row at position p reads the first item of the group that follows it, and
                // a package row reads its own item.
                Goods.GoodsItem goodsItem = goodsItemList.get(position);
                if (goodsItem != null) {
                    if (holder instanceof TitleViewHolder) {
                        // If an item has no main title or subtitle, the storage-cycle strings are
                        // filled with its active-day value instead. Any exception while setting
                        // the text is ignored.
                        try {
                            ((TitleViewHolder) holder).mainTitleTextView.setVisibility(View.VISIBLE);
                            ((TitleViewHolder) holder).subTitleTextView.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(goodsItem.getMainTitle())) {
                                ((TitleViewHolder) holder).mainTitleTextView.setText(getString(R.string.seven_days_storage_cycle, goodsItem.getActiveDay() + ""));
                            } else {
                                ((TitleViewHolder) holder).mainTitleTextView.setText(goodsItem.getMainTitle());
                            }
                            if (TextUtils.isEmpty(goodsItem.getSubTitle())) {
                                ((TitleViewHolder) holder).subTitleTextView.setText(getString(R.string.seven_days_storage_cycle_content, goodsItem.getActiveDay() + ""));
                            } else {
                                ((TitleViewHolder) holder).subTitleTextView.setText(goodsItem.getSubTitle());
                            }
                        } catch (Exception ignored) {
                        }

                    } else {
                        ((PackageViewHolder) holder).packageNameTextView.setText(goodsItem.getGoods());
                        // Picks index 0 of the flat list as a default when nothing is chosen. That
                        // is the first item of the smallest day group, and the bottom bar is
                        // updated to match.
                        if (chooseGoodsItem == null) {
                            chooseGoodsItem = goodsItemList.get(0);
                            if (chooseGoodsItem != null) {
                                showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree()?0:chooseGoodsItem.getPrice());
                            }

                        }
                        if (goodsItem.isFirstFree()) {
                            showPrice(((PackageViewHolder) holder).moneyTypeTextView, ((PackageViewHolder) holder).moneyValueTextView, goodsItem.getMoneyType(), 0);
                        } else {
                            showPrice(((PackageViewHolder) holder).moneyTypeTextView, ((PackageViewHolder) holder).moneyValueTextView, goodsItem.getMoneyType(), goodsItem.getPrice());
                        }
                        ((PackageViewHolder) holder).setChooseStatus(goodsItem.equals(chooseGoodsItem));

                        ((PackageViewHolder) holder).backgroundView.setTag(goodsItem);
                        ((PackageViewHolder) holder).backgroundView.setOnClickListener(v -> {
                            // The tag holds the item bound last to this recycled view, so a click
                            // always selects what the row currently shows. The rebind then moves
                            // the highlight.
                            if (v.getTag() != null && v.getTag() instanceof Goods.GoodsItem) {
                                chooseGoodsItem = (Goods.GoodsItem) v.getTag();
                                packageRecyclerView.getAdapter().notifyDataSetChanged();
                                showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree()?0:chooseGoodsItem.getPrice());
                            }
                        });
                    }
                }
            }
        }

        /**
         * The count is the number of day groups plus all items, plus 1 for the footer. If goodsMap
         * has no entry for currentType, the size call throws and the catch returns 0, so the list
         * stays empty until data arrives.
         */
        @Override
        public int getItemCount() {
            //包含：标题， 商品列表
            try {
                Goods goods = goodsMap.get(currentType);
                int itemCount = (showUSD ? goods.getGoodsUSD() : goods.getGoodsRMB()).size();
                if (goods != null) {
                    Map<Integer, List<Goods.GoodsItem>> goodsUSD = showUSD ? goods.getGoodsUSD() : goods.getGoodsRMB();
                    List<Integer> keyGoodsUSD = new ArrayList<>(goodsUSD.keySet());
                    for (Map.Entry<Integer, List<Goods.GoodsItem>> entry : goodsUSD.entrySet()) {
                        itemCount += entry.getValue().size();
                    }
                }
                itemCount += 1;
                return itemCount;
            } catch (Exception ignored) {

            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last rows are always titles. Any other row is a title when its
            // position equals a running group boundary.
            if (position == 0 || position == getItemCount() - 1) {
                return TITLE_VIEW;
            }
            try {
                Goods goods = goodsMap.get(currentType);
                int total = 0;
                if (goods != null) {
                    Map<Integer, List<Goods.GoodsItem>> goodsUSD = showUSD ? goods.getGoodsUSD() : goods.getGoodsRMB();
                    List<Integer> keyGoodsUSD = new ArrayList<>(goodsUSD.keySet());
                    Collections.sort(keyGoodsUSD);
                    for (int key : keyGoodsUSD) {
                        // Each group adds its size plus its title row. For example, groups of
                        // sizes 2 and 1 give boundaries 3 and 5. Position 3 is the second title,
                        // and position 5 is the footer.
                        total += goodsUSD.get(key).size() + 1;
                        if (position == total) {
                            return TITLE_VIEW;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return 0;
        }
    }

    /**
     * Holds the two header texts. The footer reuses this holder and shows only the subtitle.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mainTitleTextView;
        private TextView subTitleTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mainTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle);
            subTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle_content);

        }
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        private TextView packageNameTextView;
        private View backgroundView;
        private TextView moneyTypeTextView;
        private TextView moneyValueTextView;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            packageNameTextView = itemView.findViewById(R.id.package_item_name);
            moneyTypeTextView = itemView.findViewById(R.id.money_type);
            moneyValueTextView = itemView.findViewById(R.id.money_num);
            // The name text's direct parent is used as the highlight and click target, so the row
            // layout must keep the name inside that container.
            backgroundView = (View) packageNameTextView.getParent();
        }

        /**
         * Called on every bind, so a recycled row loses its old highlight.
         */
        public void setChooseStatus(boolean isChoose) {
            if (isChoose) {
                backgroundView.setBackgroundResource(R.drawable.goods_item_choose);
            } else {
                backgroundView.setBackgroundResource(R.drawable.goods_item_unchoose);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class. Observers tied to this activity are removed by the
        // lifecycle.
        super.onDestroy();
    }



    /**
     * The cast to BtvGoodItem holds for items built in onStart. String.format fills the
     * placeholders in order: user id, device id, channel, package id and language code. The URL is
     * then opened in WebActivity.
     */
    private void toPay(Goods.GoodsItem goodsItem, String title) {
        String pfeId = ((Goods.BtvGoodItem) goodsItem).getPfeId();
        String userId = Repository.getInstance().getCurrentLoginUserId();
        String appLanguage = getAppLanguage();
        WebActivity.start(this, String.format(BtvWebApi.getInstance().getBaseUrl() + "home/order/paypal?user_id=%s&device_id=%s&channel=%s&pfe_id=%s&key=YOUR_APP_KEY&is_sand=false&lan=%s", userId, deviceId, channel, pfeId, appLanguage), title);
    }

    /**
     * Compares only the language part of the app locale and ignores the country, so es-MX gives
     * "es" as es-ES does. Simplified and traditional Chinese share the language "zh" and both give
     * "cn". Languages not listed fall back to "en".
     */
    private static String getAppLanguage() {
        String appLanguage;
        Locale locale = LanguageManager.getAppLocal();
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage()) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(locale.getLanguage())) {
            appLanguage = "cn";
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            appLanguage = "en";
        } else if (new Locale("hu", "HU").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "hu";
        } else if (new Locale("vi", "VN").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "vi";
        } else if (new Locale("it", "IT").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "it";
        } else if (new Locale("ru", "RU").getLanguage().equals(locale.getLanguage())) { // 俄语
            appLanguage = "ru";
        } else if (new Locale("fr", "FR").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "fr"; //法语
        } else if (new Locale("pt", "PT").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "por"; //　葡萄牙语（包括巴西)
        } else if (new Locale("de", "DE").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "de";  // 德语
        } else if (new Locale("lt", "LT").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "lt";
        } else if (new Locale("pl", "PL").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "pl";
        } else if (new Locale("es", "ES").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "es";
        }else if (new Locale("ko", "KR").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "ko";
        }
        else if (new Locale("iw", "IL").getLanguage().equals(locale.getLanguage())) { //以色列  希伯来
            appLanguage = "iw";
        } else if (new Locale("ar").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "ar";
        } else if (new Locale("cs", "CZ").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "cs";
        } else if (new Locale("nl").getLanguage().equals(locale.getLanguage())) {
            appLanguage = "nl";
        }else {
            //默认英语
            appLanguage = "en";
        }
        return appLanguage;
    }

    /**
     * Needs both the language and the country of the app locale to match Chinese/China. Used only
     * to decide the starting currency.
     */
    private boolean isChina() {
        Locale appLocal = getDefaultLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), appLocal.getCountry())
                && TextUtils.equals(Locale.CHINA.getLanguage(), appLocal.getLanguage());
    }

    /**
     * Uses the app's own locale from LanguageManager, not the system default, for currency
     * symbols, names and the China check.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    // 是否是IOT设备
    private boolean isIotDevice() {
        //暂时默认非IOT
        return false;
    }
}
