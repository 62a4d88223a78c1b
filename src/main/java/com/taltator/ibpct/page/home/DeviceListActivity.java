/*
 * Rebuilds a temporary chooser table in the runtime database from the user's bound devices,
 * marking what the play list of playType already holds. It then pages that table into a
 * GroupAndDeviceListAdapter that allows choosing both devices and channels. On confirm,
 * savePlayList reads the chosen state back from the same runtime table and replaces the stored
 * play list with it. Both the fill and the save touch Room, so they run on worker threads, and
 * only their UI steps return to the main thread.
 */
package com.taltator.ibpct.page.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.player.PlayerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the cameras and recorder channels that fill the player grid of one play list.
 */
public class DeviceListActivity extends BaseActivity {

    private static final String PLAY_TYPE_K = "play_type_k";

    /**
     * The play list being edited: it is read when the chooser is filled and cleared and rewritten
     * on save.
     */
    private String playType;

    public static void start(Context context, String playType) {
        Intent intent = new Intent(context, DeviceListActivity.class);
        intent.putExtra(PLAY_TYPE_K, playType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_device_list);
        getCustomTitleView().setTitleContent(R.string.live_choose_channels);
        playType = getIntent().getStringExtra(PLAY_TYPE_K);

        RecyclerView recyclerView = findViewById(R.id.device_choose_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        GroupAndDeviceListAdapter adapter = new GroupAndDeviceListAdapter(this, GroupAndDeviceListAdapter.CHOOSE_DEVICE | GroupAndDeviceListAdapter.CHOOSE_CHANNEL);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.device_choose_ok).setOnClickListener(v -> new Thread(this::savePlayList).start());
        // The list is paged once it is filled, so the first page cannot miss the rows.
        new Thread(() -> {
            fillDeviceList();
            runOnUiThread(() -> new ViewModelProvider(this).get(DeviceListChooseViewModel.class).getGroupDevicePaging().observe(this, pagingData -> adapter.submitData(getLifecycle(), pagingData)));
        }).start();
    }

    /**
     * Lists the bound devices with their channels; what the play list holds now starts chosen.
     */
    private void fillDeviceList() {
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        List<PlayerItem> playList = appDatabase.playerDao().queryPlayList2(playType);
        List<BindDeviceInfo> bindDeviceInfoList = appDatabase.deviceDao().queryBindDeviceList(Repository.getInstance().getCurrentLoginUserId());
        List<GroupAndDeviceItem> itemList = new ArrayList<>();
        int index = 0;
        // With no bound devices the item list stays empty, and the runtime table is still cleared
        // below.
        if (bindDeviceInfoList != null) {
            for (BindDeviceInfo bindDeviceInfo : bindDeviceInfoList) {
                if (bindDeviceInfo == null || bindDeviceInfo.deviceInfo == null) {
                    continue;
                }
                GroupAndDeviceItem deviceItem = GroupAndDeviceItem.generate(bindDeviceInfo.deviceInfo);
                deviceItem.setShowStatus(GroupAndDeviceItem.SHOW_STATUS_SHOW);
                // Device order ids are spaced 500 apart (0, 500, 1000), and a device's channels
                // take the next ids (501, 502, and so on). Each channel therefore sorts right
                // after its own device, as long as a device has fewer than 500 channels.
                deviceItem.setOrderId(index++ * 500L);
                // Only a camera can be chosen as a whole. It counts as playing when the play list
                // holds its id with channel 1.
                deviceItem.setChooseStatus(bindDeviceInfo.deviceInfo.isIPC() && isPlaying(playList, deviceItem.getDeviceId(), 1));
                itemList.add(deviceItem);
                // For a recorder, its channels follow it as separate rows, and each channel takes
                // the recorder's online state.
                if (!bindDeviceInfo.deviceInfo.isIPC() && bindDeviceInfo.channelInfoList != null) {
                    int channelOrderId = 1;
                    for (ChannelInfo channelInfo : bindDeviceInfo.channelInfoList) {
                        GroupAndDeviceItem channelItem = GroupAndDeviceItem.generate(channelInfo, deviceItem.getDeviceOnline());
                        channelItem.setOrderId(deviceItem.getOrderId() + channelOrderId++);
                        channelItem.setChooseStatus(isPlaying(playList, channelItem.getDeviceId(), channelItem.getChannel()));
                        channelItem.setShowStatus(GroupAndDeviceItem.SHOW_STATUS_SHOW);
                        itemList.add(channelItem);
                    }
                    // Recorders with channels start expanded, so their channel rows are visible at
                    // once.
                    deviceItem.setExpandStatus(true);
                }
            }
        }
        // Clearing and inserting in one transaction keeps readers from seeing the table empty or
        // half rebuilt.
        appRuntimeDatabase.runInTransaction(() -> {
            appRuntimeDatabase.appRuntimeDeviceListDao().clearAll();
            appRuntimeDatabase.appRuntimeDeviceListDao().insertAll(itemList);
        });
    }

    /**
     * A match needs both the device id and the channel. A null play list means nothing is playing.
     */
    private static boolean isPlaying(List<PlayerItem> playList, String deviceId, int channel) {
        if (playList != null) {
            for (PlayerItem item : playList) {
                if (TextUtils.equals(item.getDeviceId(), deviceId) && item.getChannel() == channel) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The chosen cameras and channels, in list order, become the play list.
     */
    private void savePlayList() {
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        List<GroupAndDeviceItem> itemList = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao().groupDeviceList();
        List<PlayerItem> playerItemList = new ArrayList<>();
        if (itemList != null) {
            for (GroupAndDeviceItem item : itemList) {
                // A camera row has a negative channel and the IPC type, and a channel row has a
                // channel of 0 or more. A chosen recorder header, negative but not IPC, is
                // therefore skipped.
                boolean isCamera = item.getChannel() < 0 && TextUtils.equals(item.getDeviceType(), GroupAndDeviceItem.IPC_DEVICE_TYPE);
                if (item.isChooseStatus() && (isCamera || item.getChannel() >= 0)) {
                    PlayerItem playerItem = item.generatePlayerItem(playType);
                    // Positions follow list order: the first chosen row gets 0, the next 1, and so
                    // on.
                    playerItem.setPosition(playerItemList.size());
                    playerItemList.add(playerItem);
                }
            }
        }
        // With nothing chosen, the message is shown and the stored play list is left as it was.
        if (playerItemList.isEmpty()) {
            showMessage(R.string.content_null);
            return;
        }
        // The runtime size for playType is recorded before the stored list is replaced.
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().setPlayPlayListSize(playType, playerItemList.size());
        // Clear and insert run as one transaction, so the play list is never left empty or only
        // partly written.
        appDatabase.runInTransaction(() -> {
            appDatabase.playerDao().clearAll(playType);
            appDatabase.playerDao().insertAll(playerItemList);
        });
        // finish must run on the main thread, since this method runs on the confirm button's
        // worker thread.
        runOnUiThread(this::finish);
    }
}
