/*
 * Shows the logged-in user's self-cloud-capable devices as an expandable list, with an intro panel
 * when the list is empty. onStart first checks the stored login state, then observes the user's
 * cloud devices and rebuilds them into device and channel rows in the runtime device-list table
 * under key 1. A paging stream from the activity-scoped DeviceListChooseViewModel feeds the
 * adapter. Tapping a device row writes its new expand state back to that table; tapping a channel
 * row opens its video list, and the cart icon opens the package page. Pull-to-refresh and each
 * logged-in emission enqueue RefreshDeviceListWork, and the loading indicator is dismissed once
 * that work finishes.
 */
package com.taltator.ibpct.page.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.CloudServiceTipsDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.CloudDeviceInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.page.home.DeviceListChooseViewModel;
import com.taltator.ibpct.page.order.SelfCloudPackageActivity;
import com.taltator.ibpct.page.order.SelfCloudVideoListActivity;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.view.CustomTitleView;
import com.taltator.ibpct.worker.RefreshDeviceListWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudDeviceListFragment extends BaseFragment {

    public static final long ORDER_ID_GROUP = 1000000L;
    /**
     * Spacing between device rows' orderId values. The n-th shown device gets n * 500 and its
     * channels get that value plus 1, 2, 3 and so on. For example, the second device is 1000 and
     * its channels are 1001 and 1002, so channels sort between their device and the next one while
     * a device has fewer than 500 channels.
     */
    public static final long ORDER_ID_DEVICE = 500L;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout deviceRecyclerViewLayout;
    private CustomTitleView customTitleView;
    private View smartCloudStorageLayout;
    private RecyclerView deviceRecyclerView;
    private DeviceListAdapter deviceAdapter;
    private final Map<Object, Integer> expandMap = new HashMap<>();
    private final List<Object> deviceDataList = new ArrayList<>();
    private DeviceListChooseViewModel deviceListChooseViewModel;
    /**
     * Kept so onStart can drop the previous query's observers before creating a new one; otherwise
     * each restart would stack another observer that rewrites the table.
     */
    private LiveData<List<CloudDeviceInfo>> cloudDevicesLiveData;
    /**
     * Held for the same reason as cloudDevicesLiveData, but observed with the fragment itself, not
     * its view, as lifecycle owner.
     */
    private LiveData<AppRuntimeData> loginStatusLiveData;
    private CloudServiceTipsDialogFragment cloudServiceTipsDialogFragment;
    private TextView desc1TextView;
    private TextView desc2TextView;
    private TextView desc3TextView;
    private TextView desc4TextView;
    private TextView desc5TextView;

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The returned view is this inflated layout, not the base class view. It is inflated
        // without a parent, so its root layout params are not taken from the container.
        view = inflater.inflate(R.layout.activity_cloud_service_device, null);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        deviceRecyclerViewLayout = view.findViewById(R.id.device_recyclerView_layout);
        customTitleView = view.findViewById(R.id.custom_title_view);
        desc1TextView = view.findViewById(R.id.desc_1);
        desc2TextView = view.findViewById(R.id.desc_2);
        desc3TextView = view.findViewById(R.id.desc_3);
        desc4TextView = view.findViewById(R.id.desc_4);
        desc5TextView = view.findViewById(R.id.desc_5);
        // Each description line has two segments, a title and a body. colorText paints segment 0
        // black and segment 1 in the normal text color.
        colorText(new String[]{getString(R.string.self_cloud_service_description_1_title), getString(R.string.self_cloud_service_description_1)}, desc1TextView);
        colorText(new String[]{getString(R.string.self_cloud_service_description_2_title), getString(R.string.self_cloud_service_description_2)}, desc2TextView);
        colorText(new String[]{getString(R.string.self_cloud_service_description_3_title), getString(R.string.self_cloud_service_description_3)}, desc3TextView);
        colorText(new String[]{getString(R.string.self_cloud_service_description_4_title), getString(R.string.self_cloud_service_description_4)}, desc4TextView);
        colorText(new String[]{getString(R.string.self_cloud_service_description_5_title), getString(R.string.self_cloud_service_description_5)}, desc5TextView);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        // Setting alpha to 0 makes the title bar background fully transparent without removing the
        // drawable.
        customTitleView.getRootView().getBackground().setAlpha(0);
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.homeUserBackground);
        // A pull only enqueues the refresh worker. The spinner is cleared when the next paging
        // emission arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        smartCloudStorageLayout = view.findViewById(R.id.smart_cloud_storage_layout);
        deviceRecyclerView = view.findViewById(R.id.device_recyclerView);
        LinearLayoutManager deviceListLayoutManager = new LinearLayoutManager(requireContext());
        deviceListLayoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(deviceListLayoutManager);
        deviceAdapter = new DeviceListAdapter();
        deviceRecyclerView.setAdapter(deviceAdapter);
        return view;
    }

    /**
     * Builds a map from segment index to color int. The keys must match positions in strings: 0 is
     * the title and 1 is the description.
     */
    private void colorText(String[] strings, TextView textView) {
        Map<Integer, Integer> colors = new HashMap<>();
        colors.put(0, getColorIntByRes(R.color.black));
        colors.put(1, getColorIntByRes(R.color.normalText));
        LinkTextViewUtils.colorText(textView, strings, colors);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity share this view model.
        // It is assigned here, and onStart uses it, which the fragment lifecycle always runs after
        // onViewCreated.
        deviceListChooseViewModel = new ViewModelProvider(requireActivity()).get(DeviceListChooseViewModel.class);
    }


    /**
     * Each call enqueues one new one-time RefreshDeviceListWork and observes it by id. The
     * observer removes itself once the work reaches a finished state, so calls do not leave
     * observers behind after their work ends.
     */
    private void refreshList() {
        showLoading();
        OneTimeWorkRequest refreshDeviceListWork = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();
        UUID refreshWorkId = refreshDeviceListWork.getId();
        WorkManager workManager = WorkManager.getInstance(requireContext());
        workManager.enqueue(refreshDeviceListWork);
        LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(refreshWorkId);
        workInfoLiveData.observe(CloudDeviceListFragment.this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                // isFinished is true for succeeded, failed and cancelled work, so loading is
                // dismissed on failure as well as success.
                if (workInfo.getState().isFinished()) {
                    dismissLoading();
                    workInfoLiveData.removeObserver(this);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        // Read synchronously on the calling thread. A missing record means the user is not logged
        // out, so the list is built.
        AppRuntimeData queryData = appRuntimeDatabase.appRuntimeDataDao().queryData();
        // The activity closes only when a stored record exists and says the user is logged out.
        if (queryData != null && !queryData.isLoginStatus()) {
            requireActivity().finish();
        } else {
            if (cloudDevicesLiveData != null) {
                cloudDevicesLiveData.removeObservers(getViewLifecycleOwner());
            }
            // The query is keyed by the current login user id, so a change of user needs a new
            // query, which this restart path provides.
            cloudDevicesLiveData = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().liveDataCloudDevice(Repository.getInstance().getCurrentLoginUserId());
            cloudDevicesLiveData.observe(getViewLifecycleOwner(), new Observer<List<CloudDeviceInfo>>() {
                @Override
                public void onChanged(List<CloudDeviceInfo> cloudDeviceInfos) {
                    // Flattens the device list into rows: each shown device becomes one row, and
                    // non-IPC devices are followed by one row per channel.
                    AppRuntimeDatabase runtimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
                    List<GroupAndDeviceItem> deviceItemList = new ArrayList<>();
                    if (cloudDeviceInfos != null && !cloudDeviceInfos.isEmpty()) {
                        // Indexes the device rows already stored under key 1 by deviceId, so a
                        // device's expand state survives this rebuild.
                        Map<String, GroupAndDeviceItem> expandStatusMap = new HashMap<>();
                        List<GroupAndDeviceItem> groupAndDeviceItems = runtimeDatabase.appRuntimeDeviceListDao().groupDeviceList(1);
                        if (groupAndDeviceItems != null) {
                            for (GroupAndDeviceItem groupAndDeviceItem : groupAndDeviceItems) {
                                // Rows with channel >= 0 are channel rows and carry no expand
                                // state of their own, so only device rows are indexed.
                                if (groupAndDeviceItem.getChannel() >= 0) {
                                    continue;
                                }
                                expandStatusMap.put(groupAndDeviceItem.getDeviceId(), groupAndDeviceItem);
                            }
                        }
                        int groupCount = 0;
                        for (CloudDeviceInfo deviceInfo : cloudDeviceInfos) {
                            if (deviceInfo == null || deviceInfo.deviceInfo == null) {
                                continue;
                            }
                            // Devices with cateId 1, or without self-cloud support (value other
                            // than 1), get no row and do not advance groupCount. This keeps
                            // orderId values contiguous for the devices that are shown.
                            if (deviceInfo.deviceInfo.getCateId() == 1) {
                                //不显示该类别的设备
                            } else if (deviceInfo.deviceInfo.getSupportSelfCloud() != 1) {
                                //不显示不支持的设备
                            } else {
                                // Counting starts at 1, so the first shown device gets orderId
                                // 500.
                                groupCount++;
                                GroupAndDeviceItem parent = GroupAndDeviceItem.generate(deviceInfo.deviceInfo);
                                // Only IPC device rows carry a service status, taken from
                                // selfCloudStatus as a string. Other devices show status on their
                                // channel rows instead.
                                if (deviceInfo.deviceInfo.isIPC()) {
                                    parent.setServiceStatus(deviceInfo.deviceInfo.getSelfCloudStatus() + "");
                                }
                                // Device rows are always visible; only channel rows depend on
                                // expand state.
                                parent.setShowStatus(1);
                                parent.setOrderId(groupCount * ORDER_ID_DEVICE);
                                deviceItemList.add(parent);
                                // Non-IPC devices have channel children. They default to collapsed
                                // unless a stored row for the same deviceId was expanded.
                                if (!deviceInfo.deviceInfo.isIPC()) {
                                    boolean expandStatus = false;
                                    if (expandStatusMap.get(deviceInfo.deviceInfo.getDeviceId()) != null) {
                                        expandStatus = expandStatusMap.get(deviceInfo.deviceInfo.getDeviceId()).isExpandStatus();
                                    }
                                    parent.setExpandStatus(expandStatus);
                                    if (deviceInfo.channelInfoList != null && deviceInfo.channelInfoList.size() > 0) {
                                        long deviceOrderId = parent.getOrderId();
                                        int isOnline = parent.getDeviceOnline();
                                        int childIndex = 1;
                                        for (ChannelInfo channelInfo : deviceInfo.channelInfoList) {
                                            // Each channel row takes the parent's online value
                                            // rather than its own.
                                            GroupAndDeviceItem itemChild = GroupAndDeviceItem.generate(channelInfo, isOnline);
                                            // useNewCs becomes the status string that bind maps: 0
                                            // or empty shows none, 1 shows active and 2 shows
                                            // inactive.
                                            itemChild.setServiceStatus(channelInfo.getUseNewCs() + "");
                                            if (deviceOrderId >= 0) {
                                                itemChild.setOrderId(childIndex + deviceOrderId);
                                            } else {
                                                itemChild.setOrderId(-1);
                                            }
                                            // Channel rows are visible only when the parent is
                                            // expanded. The same rule is applied when a device row
                                            // is clicked.
                                            itemChild.setShowStatus(expandStatus ? 1 : 0);
                                            deviceItemList.add(itemChild);
                                            childIndex++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (deviceItemList.size() > 0) {
                        // Clear and insert run in one transaction, so observers of the table do
                        // not see an empty list between the two steps.
                        runtimeDatabase.runInTransaction(() -> {
                            runtimeDatabase.appRuntimeDeviceListDao().clearAll(1);
                            runtimeDatabase.appRuntimeDeviceListDao().insertAll(deviceItemList);
                        });
                    } else {
                        // An empty result, whether from no devices or all filtered out, leaves key
                        // 1 with no rows, and the empty panel then appears.
                        runtimeDatabase.appRuntimeDeviceListDao().clearAll(1);
                    }
                }
            });
            // Removes any observer from an earlier onStart before adding a new one, so each
            // emission is submitted once.
            deviceListChooseViewModel.getGroupDevicePaging().removeObservers(getViewLifecycleOwner());
            deviceListChooseViewModel.getGroupDevicePaging().observe(getViewLifecycleOwner(), new Observer<PagingData<GroupAndDeviceItem>>() {
                @Override
                public void onChanged(PagingData<GroupAndDeviceItem> groupAndDeviceItemPagingData) {
                    // Any paging emission stops the pull-to-refresh spinner, whether or not the
                    // data changed.
                    swipeRefreshLayout.setRefreshing(false);
                    // submitData applies the diff asynchronously, bound to the fragment's
                    // lifecycle.
                    deviceAdapter.submitData(CloudDeviceListFragment.this.getLifecycle(), groupAndDeviceItemPagingData);
                    // The count is read 1000 ms later because submitData does not update
                    // getItemCount at once. A count of 0 shows the intro layout and hides the
                    // list.
                    swipeRefreshLayout.postDelayed(() -> {
                        smartCloudStorageLayout.setVisibility(deviceAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        deviceRecyclerView.setVisibility(deviceAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                    }, 1000);
                }
            });
            if (loginStatusLiveData != null) {
                loginStatusLiveData.removeObservers(this);
            }
            loginStatusLiveData = appRuntimeDatabase.appRuntimeDataDao().query();
            // Each emission that reports logged in calls refreshList. The first emission after
            // observing can therefore start a refresh on every onStart.
            loginStatusLiveData.observe(this, new Observer<AppRuntimeData>() {
                @Override
                public void onChanged(AppRuntimeData appRuntimeData) {
                    if (appRuntimeData != null && appRuntimeData.isLoginStatus()) {
                        refreshList();
                    }
                }
            });
        }
    }

    /**
     * Paging adapter that diffs rows with diffCallback and binds each one through
     * DeviceItemViewHolder.
     */
    class DeviceListAdapter extends PagingDataAdapter<GroupAndDeviceItem, DeviceItemViewHolder> {

        public DeviceListAdapter() {
            super(diffCallback);
        }

        @NonNull
        @Override
        public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item's root layout params come from the
            // RecyclerView defaults, not the XML.
            @SuppressLint("InflateParams") View itemView = View.inflate(requireContext(), R.layout.item_cloud_service_device, null);
            return new DeviceItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final DeviceItemViewHolder holder, int position) {
            GroupAndDeviceItem groupAndDeviceItem = getItem(position);
            holder.bind(groupAndDeviceItem);
        }
    }

    /**
     * Rows count as the same item when their dataTag matches.
     */
    private static final DiffUtil.ItemCallback<GroupAndDeviceItem> diffCallback = new DiffUtil.ItemCallback<GroupAndDeviceItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull GroupAndDeviceItem oldItem, @NonNull GroupAndDeviceItem newItem) {
            return oldItem.getDataTag() == newItem.getDataTag();
        }

        @Override
        public boolean areContentsTheSame(@NonNull GroupAndDeviceItem oldItem, @NonNull GroupAndDeviceItem newItem) {
            // Contents match only if every listed field is equal. A change in expand state,
            // showStatus, orderId or serviceStatus therefore rebinds the row.
            if (!TextUtils.equals(oldItem.getGroupName(), newItem.getGroupName())) {
                return false;
            }
            if (oldItem.getDeviceTotal() != newItem.getDeviceTotal()) {
                return false;
            }
            if (oldItem.getDeviceOnline() != newItem.getDeviceOnline()) {
                return false;
            }
            if (!TextUtils.equals(oldItem.getDeviceName(), newItem.getDeviceName())) {
                return false;
            }
            if (!TextUtils.equals(oldItem.getDeviceType(), newItem.getDeviceType())) {
                return false;
            }
            if (oldItem.isExpandStatus() != newItem.isExpandStatus()) {
                return false;
            }
            if (oldItem.isChooseStatus() != newItem.isChooseStatus()) {
                return false;
            }
            if (oldItem.isPlaying() != newItem.isPlaying()) {
                return false;
            }
            if (oldItem.isFavorite() != newItem.isFavorite()) {
                return false;
            }
            if (oldItem.getOrderId() != newItem.getOrderId()) {
                return false;
            }
            if (oldItem.getShowStatus() != newItem.getShowStatus()) {
                return false;
            }
            if (!TextUtils.equals(oldItem.getServiceStatus(), newItem.getServiceStatus())) {
                return false;
            }
            return true;
        }
    };


    /**
     * Holds one row's views. Both click listeners read the row item from the view tag set in bind,
     * not from a captured field.
     */
    class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceServiceStatusTextView;
        private View shopCarView;

        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceServiceStatusTextView = itemView.findViewById(R.id.service_status);
            shopCarView = itemView.findViewById(R.id.shop_car);
            // Channel rows (image type 1) open the video list. Any other row toggles its expand
            // state in the runtime table. The device's expandStatus (by dataTag) and its channels'
            // showStatus (by deviceId) are written in one transaction, and the list updates only
            // through the observed data.
            itemView.setOnClickListener(v -> {
                GroupAndDeviceItem groupAndDeviceItem = (GroupAndDeviceItem) v.getTag();
                if (groupAndDeviceItem.getDeviceImageType() == 1) {
                    toVideoList(groupAndDeviceItem);
                } else {
                    boolean expandStatus = !groupAndDeviceItem.isExpandStatus();
                    AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
                    appRuntimeDatabase.runInTransaction(() -> {
                        appRuntimeDatabase.appRuntimeDeviceListDao().setDeviceExpandStatus(groupAndDeviceItem.getDataTag(), expandStatus ? 1 : 0);
                        appRuntimeDatabase.appRuntimeDeviceListDao().setDeviceChannelShowStatus(groupAndDeviceItem.getDeviceId(), expandStatus ? 1 : 0);
                    });
                }
            });
            // Opens the package page for the tagged row. The cart icon is shown only where bind
            // leaves it visible.
            shopCarView.setOnClickListener(v -> {
                GroupAndDeviceItem groupAndDeviceItem = (GroupAndDeviceItem) v.getTag();
                toCloudService(groupAndDeviceItem);
            });

        }


        @SuppressLint("SetTextI18n")
        public void bind(GroupAndDeviceItem groupAndDeviceItem) {
            // Tags are reset on every bind so that a recycled view's listeners act on the row now
            // shown.
            itemView.setTag(groupAndDeviceItem);
            shopCarView.setTag(groupAndDeviceItem);
            boolean isChannel = groupAndDeviceItem.getDeviceImageType() == 1;
            //判断是否通道节点
            int deviceType = groupAndDeviceItem.getDeviceImageType();
            // A device is an odd image type other than 1. For example, type 3 is a device, while
            // type 1 (a channel) and type 2 are not.
            boolean isDevice = (deviceType & 1) > 0 && deviceType != 1;
            //设置节点背景颜色
            if (isDevice) {
                itemView.setBackgroundResource(R.color.homeUserBackground);
            } else {
                itemView.setBackgroundResource(R.drawable.click_ripple);
            }
            //设置节点状态类型
            int nodeType;
            // Node types: 1 is a channel, 3 is a device, 2 is anything else. Image type 4
            // overrides to 4 below. For example, image type 2 gives node type 2, which hides both
            // the cart and the status, while type 4 hides the cart but shows the status.
            if (isChannel) {
                nodeType = 1;
            } else if (isDevice) {
                nodeType = 3;
            } else {
                nodeType = 2;
            }
            int imageType = groupAndDeviceItem.getDeviceImageType();
            if (imageType == 1) {
                deviceImageView.setImageResource(R.drawable.device_icon_ipc);
            } else if (imageType == 2) {
                deviceImageView.setImageResource(R.drawable.device_icon_nvr);
            } else if (imageType == 4) {
                nodeType = 4;
                deviceImageView.setImageResource(R.drawable.device_icon_wifi_nvr);
            }
            //显示或隐藏购物车按钮
            shopCarView.setVisibility((nodeType == 2 || nodeType == 4) ? View.GONE : View.VISIBLE);
            //名称
            deviceNameTextView.setText(groupAndDeviceItem.getDeviceName());
            //显示或隐藏服务状态
            deviceServiceStatusTextView.setVisibility(View.GONE);
            // Only node type 2 hides the status. Channels, devices and type 4 rows show it.
            if (nodeType == 2) {
                deviceServiceStatusTextView.setVisibility(View.GONE);
            } else {
                deviceServiceStatusTextView.setVisibility(View.VISIBLE);
                String serviceStatus = groupAndDeviceItem.getServiceStatus();
                // An empty or "0" status shows none in red with background 1, "1" shows active in
                // the 516696 color, and "2" shows inactive in red.
                if (TextUtils.isEmpty(serviceStatus) || TextUtils.equals("0", serviceStatus)) {
                    //ServiceStatus  0:无,1:使用中,2:到期
                    String text = getString(R.string.service_none);
                    deviceServiceStatusTextView.setText(text);
                    deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                    deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
                } else {
                    if (TextUtils.equals("1", serviceStatus)) {
                        String text = getString(R.string.service_active);
                        deviceServiceStatusTextView.setText(text);
                        deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_516696));
                        deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg2);
                    } else if (TextUtils.equals("2", serviceStatus)) {
                        String text = getString(R.string.service_inactive);
                        deviceServiceStatusTextView.setText(text);
                        deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                        deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
                    }
                }
            }
        }
    }


    /**
     * Passes the row's deviceId and channel to the video list screen.
     */
    private void toVideoList(GroupAndDeviceItem groupAndDeviceItem) {
        SelfCloudVideoListActivity.start(requireContext(), groupAndDeviceItem.getDeviceId(), groupAndDeviceItem.getChannel());
    }

    /**
     * Passes the same deviceId and channel pair to the cloud package purchase screen.
     */
    private void toCloudService(GroupAndDeviceItem groupAndDeviceItem) {
        SelfCloudPackageActivity.start(requireContext(), groupAndDeviceItem.getDeviceId(), groupAndDeviceItem.getChannel());
    }


}
