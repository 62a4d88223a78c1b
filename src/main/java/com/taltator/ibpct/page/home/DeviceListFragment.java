/*
 * Shows the account's bound devices as a paged card grid and keeps that grid current. Once the
 * view exists, it watches the login row. Each change of that row switches to the current user's
 * bound devices, which one background thread turns into DeviceAll rows through the activity-scoped
 * DeviceListViewModel, and those paged rows feed the adapter. A logged-in row or a pull to refresh
 * enqueues the cloud refresh chain. The spinner stops when that chain finishes or the adapter
 * reports a load state.
 */
package com.taltator.ibpct.page.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceAll;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.worker.RefreshDeviceListWork;
import com.taltator.ibpct.worker.RefreshGroupWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Home tab 0: the account's devices as cards (DeviceListAdapter). A card opens the live page on
 * that device, its "more" opens the device details.
 */
public class DeviceListFragment extends BaseFragment {

    private DeviceListViewModel deviceListViewModel;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyTextView;
    private TextView columnTextView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * One thread runs every list rebuild in arrival order, so two quick database emissions never
     * replace the DeviceAll rows at once, and the rebuild's queries stay off the main thread.
     */
    private final ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
    /**
     * 1 one large card a row, 2 two small cards a row.
     */
    private int column = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hs_fragment_device_list, container, false);
        recyclerView = rootView.findViewById(R.id.device_list_recyclerView);
        refreshLayout = rootView.findViewById(R.id.device_list_refresh);
        emptyTextView = rootView.findViewById(R.id.device_list_empty);
        columnTextView = rootView.findViewById(R.id.device_list_column);
        refreshLayout.setOnRefreshListener(this::refreshList);
        columnTextView.setOnClickListener(v -> setColumn(column == 1 ? 2 : 1));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the paged rows outlive this fragment's view when it is
        // recreated.
        deviceListViewModel = new ViewModelProvider(requireActivity()).get(DeviceListViewModel.class);
        // Must come before the observer below, because it creates the adapter that the observer
        // submits to.
        setColumn(column);
        deviceListViewModel.getDeviceAllPaging().observe(getViewLifecycleOwner(), pagingData -> deviceListAdapter.submitData(getLifecycle(), pagingData));

        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        LiveData<AppRuntimeData> loginLiveData = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().query();
        // Each login, switch or sign-out watches the bound devices of the user logged in now.
        Transformations.switchMap(loginLiveData, appRuntimeData -> appDatabase.deviceDao().liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId())).observe(getViewLifecycleOwner(), bindDeviceInfoList ->
                updateExecutor.execute(() -> deviceListViewModel.updateDeviceAll(bindDeviceInfoList, appDatabase.deviceGroupDao().queryGroupList(Repository.getInstance().getCurrentLoginUserId()))));
        // Also fires on the current value, so a user already logged in gets a cloud refresh as
        // soon as the view opens. A null row or a logged-out row starts no refresh.
        loginLiveData.observe(getViewLifecycleOwner(), appRuntimeData -> {
            if (appRuntimeData != null && appRuntimeData.isLoginStatus()) {
                refreshList();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is a field of the fragment, not of its view, so it is shut down only when
        // the fragment itself ends.
        updateExecutor.shutdown();
    }

    /**
     * Builds a fresh adapter instead of changing the old one, because the card size is passed to
     * the adapter's constructor. The grid spans 1 column for large cards and 2 for small ones. A
     * new adapter starts empty, so when it replaces an old one it is handed the latest PagingData
     * at once.
     */
    private void setColumn(int column) {
        this.column = column;
        columnTextView.setText(column == 1 ? R.string.live_screen_4 : R.string.live_screen_1);
        DeviceListAdapter oldAdapter = deviceListAdapter;
        deviceListAdapter = new DeviceListAdapter(requireContext(), column, true);
        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(DeviceAll device) {
                if (device != null) {
                    play(device);
                }
            }

            @Override
            public void onItemClickMore(DeviceAll device) {
                if (device != null) {
                    DeviceInfoActivity.start(requireContext(), device.getDeviceId());
                }
            }
        });
        // Any load state change ends the pull-to-refresh spinner and shows the empty text while
        // the adapter holds no item.
        deviceListAdapter.addLoadStateListener(combinedLoadStates -> {
            refreshLayout.setRefreshing(false);
            emptyTextView.setVisibility(deviceListAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            return null;
        });
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), column == 1 ? 1 : 2));
        recyclerView.setAdapter(deviceListAdapter);
        if (oldAdapter != null && deviceListViewModel != null && deviceListViewModel.getDeviceAllPaging().getValue() != null) {
            deviceListAdapter.submitData(getLifecycle(), deviceListViewModel.getDeviceAllPaging().getValue());
        }
    }

    /**
     * Groups first, then the bound devices, from the cloud.
     */
    private void refreshList() {
        // The device list request is built separately so that its id can be watched below. Each
        // call adds another observer for that id, which lasts until the view is destroyed.
        OneTimeWorkRequest refreshDeviceListWork = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();
        WorkManager.getInstance(requireContext())
                .beginWith(new OneTimeWorkRequest.Builder(RefreshGroupWork.class).build())
                .then(refreshDeviceListWork)
                .enqueue();
        // The device list work ends the chain: it also ends (failed) when the group work fails.
        WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(refreshDeviceListWork.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            // Any finished state, whether succeeded, failed or cancelled, stops the spinner.
            if (workInfo != null && workInfo.getState().isFinished()) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Puts the device into the live play list: an IPC as one screen, a recorder with one screen a
     * channel it holds, then opens the live page.
     */
    private void play(DeviceAll device) {
        // Runs on its own thread because it reads channels from the database and writes the play
        // list; only the activity start goes back to the main thread.
        new Thread(() -> {
            // The live list key is the user id plus ";1", the same key used below to size, clear
            // and fill the list.
            String playType = Repository.getInstance().getCurrentLoginUserId() + ";1";
            boolean isIpc = device.getDeviceImageType() == GroupAndDeviceItem.IPC_IMAGE_TYPE;
            // A recorder plays the channels that the account holds (a friend holds only the shared ones).
            List<Integer> channels = new ArrayList<>();
            if (isIpc) {
                channels.add(1);
            } else {
                for (ChannelInfo channelInfo : AppDatabaseIml.getInstance().getAppDatabase().deviceDao()
                        .queryBindDeviceInfo(Repository.getInstance().getCurrentLoginUserId(), device.getDeviceId()).channelInfoList) {
                    channels.add(channelInfo.getChannel());
                }
                // Sorted ascending so the screens follow channel number: channels 3, 1, 2 become
                // screens 0, 1, 2 holding CH1, CH2, CH3.
                Collections.sort(channels);
            }
            List<PlayerItem> playerItemList = new ArrayList<>();
            for (int channel : channels) {
                PlayerItem playerItem = new PlayerItem();
                playerItem.setPosition(playerItemList.size());
                playerItem.setDeviceId(device.getDeviceId());
                playerItem.setChannel(channel);
                playerItem.setDeviceType(isIpc ? 1 : 3);
                playerItem.setUserId(Repository.getInstance().getCurrentLoginUserId());
                playerItem.setPlayType(playType);
                playerItem.setSource(device.getDeviceSource());
                playerItem.setDeviceModel(device.getDeviceModel());
                playerItem.setTitle(isIpc ? device.getDeviceName() : device.getDeviceName() + " CH" + channel);
                playerItemList.add(playerItem);
            }
            // The size is written before the items. A recorder with no held channels writes a size
            // of 0 and an empty list.
            AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().setPlayPlayListSize(playType, playerItemList.size());
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            // Clear and insert run in one transaction, so the old list and the new one are never
            // mixed.
            appDatabase.runInTransaction(() -> {
                appDatabase.playerDao().clearAll(playType);
                appDatabase.playerDao().insertAll(playerItemList);
            });
            // Posted to the view's main thread, where the activity start must happen.
            recyclerView.post(() -> PlayerActivity.start(requireContext()));
        }).start();
    }
}
