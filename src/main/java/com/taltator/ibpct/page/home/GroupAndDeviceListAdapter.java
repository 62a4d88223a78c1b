/*
 * Renders the paged runtime list as three row kinds, group, device and channel, told apart by the
 * item's source and channel. Each holder finds its item through the view tag that bind sets, so
 * its click listeners act on whatever row it shows now. Taps never change the view directly. They
 * write the choose or expand status to the runtime database on a new thread, and the next page
 * from the pager redraws the rows through the diff callback.
 */
package com.taltator.ibpct.page.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;

/**
 * Group, device and channel rows of the runtime device list. A device with channels expands and
 * collapses on a tap; the choose box writes the choose status back to the runtime list.
 */
public class GroupAndDeviceListAdapter extends PagingDataAdapter<GroupAndDeviceItem, GroupAndDeviceListAdapter.ItemViewHolder> {

    /**
     * Bits of chooseMode: which rows carry a choose box.
     */
    public static final int CHOOSE_GROUP = 1;
    public static final int CHOOSE_DEVICE = 2;
    public static final int CHOOSE_CHANNEL = 4;

    private static final int GROUP_ITEM = 0;
    private static final int DEVICE_ITEM = 1;
    private static final int CHANNEL_ITEM = 2;

    private final Context context;
    /**
     * For example, a chooseMode of 6 (the device and channel bits) shows boxes on device and
     * channel rows but not on group rows.
     */
    private final int chooseMode;

    public GroupAndDeviceListAdapter(Context context, int chooseMode) {
        super(new DiffUtil.ItemCallback<GroupAndDeviceItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull GroupAndDeviceItem oldItem, @NonNull GroupAndDeviceItem newItem) {
                // Two rows are the same row when their data tags match. Contents compare only the
                // name, group name, and the choose, expand and online status.
                return oldItem.getDataTag() == newItem.getDataTag();
            }

            @Override
            public boolean areContentsTheSame(@NonNull GroupAndDeviceItem oldItem, @NonNull GroupAndDeviceItem newItem) {
                return TextUtils.equals(oldItem.getDeviceName(), newItem.getDeviceName()) && TextUtils.equals(oldItem.getGroupName(), newItem.getGroupName())
                        && oldItem.isChooseStatus() == newItem.isChooseStatus() && oldItem.isExpandStatus() == newItem.isExpandStatus()
                        && oldItem.getDeviceOnline() == newItem.getDeviceOnline();
            }
        });
        this.context = context;
        this.chooseMode = chooseMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Group source is checked before channel, so a group row stays a group whatever its
        // channel. A null placeholder counts as a device row.
        GroupAndDeviceItem item = getItem(position);
        if (item != null && item.getDeviceSource() == GroupAndDeviceItem.GROUP_SOURCE) {
            return GROUP_ITEM;
        }
        if (item != null && item.getChannel() >= 0) {
            return CHANNEL_ITEM;
        }
        return DEVICE_ITEM;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == GROUP_ITEM ? R.layout.device_list_group_item : (viewType == CHANNEL_ITEM ? R.layout.device_list_channel_item : R.layout.device_list_device_item);
        int chooseBit = viewType == GROUP_ITEM ? CHOOSE_GROUP : (viewType == CHANNEL_ITEM ? CHOOSE_CHANNEL : CHOOSE_DEVICE);
        // The choose box is shown only when chooseMode holds the bit for this row kind.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), (chooseMode & chooseBit) > 0);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final ImageView chooseImageView;

        ItemViewHolder(@NonNull View itemView, boolean canChoose) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.device_list_item_name);
            chooseImageView = itemView.findViewById(R.id.device_list_item_choose);
            chooseImageView.setVisibility(canChoose ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.device_list_item_choose_text).setVisibility(canChoose ? View.VISIBLE : View.GONE);
            chooseImageView.setOnClickListener(v -> {
                GroupAndDeviceItem item = (GroupAndDeviceItem) itemView.getTag();
                if (item != null) {
                    // Flips the current status: a chosen row sends 0 and any other row sends 1.
                    // The write runs off the main thread because it goes to the database.
                    new Thread(() -> choose(item, item.isChooseStatus() ? 0 : 1)).start();
                }
            });
            itemView.setOnClickListener(v -> {
                GroupAndDeviceItem item = (GroupAndDeviceItem) itemView.getTag();
                if (item == null) {
                    return;
                }
                // Only a device row whose type is not IPC expands. A group, channel or IPC row
                // acts like a tap on its choose box when that box is shown, and does nothing
                // otherwise.
                if (item.getChannel() < 0 && item.getDeviceSource() != GroupAndDeviceItem.GROUP_SOURCE
                        && !TextUtils.equals(item.getDeviceType(), GroupAndDeviceItem.IPC_DEVICE_TYPE)) {
                    new Thread(() -> expand(item, !item.isExpandStatus())).start();
                } else if (chooseImageView.getVisibility() == View.VISIBLE) {
                    chooseImageView.performClick();
                }
            });
        }

        void bind(GroupAndDeviceItem item) {
            // The tag is set even for a null placeholder, so a tap on a row that is still loading
            // finds null and is ignored.
            itemView.setTag(item);
            if (item == null) {
                return;
            }
            nameTextView.setText(item.getDeviceSource() == GroupAndDeviceItem.GROUP_SOURCE ? item.getGroupName() : item.getDeviceName());
            chooseImageView.setImageResource(item.isChooseStatus() ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
        }
    }

    /**
     * Picks the DAO call by row kind in the same order as getItemViewType: a group by group id, a
     * channel by device id and channel, and a device by device id.
     */
    private static void choose(GroupAndDeviceItem item, int chooseStatus) {
        AppRuntimeDeviceListDao dao = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao();
        if (item.getDeviceSource() == GroupAndDeviceItem.GROUP_SOURCE) {
            dao.setGroupChooseStatus(item.getGroupId(), chooseStatus);
        } else if (item.getChannel() >= 0) {
            dao.setChannelChooseStatus(item.getDeviceId(), item.getChannel(), chooseStatus);
        } else {
            dao.setDeviceChooseStatus(item.getDeviceId(), chooseStatus);
        }
    }

    private static void expand(GroupAndDeviceItem item, boolean expand) {
        AppRuntimeDeviceListDao dao = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao();
        // The device row's expand flag and its channel rows' show status change in one
        // transaction, so the list never shows an expanded device without its channels, or
        // channels under a collapsed device.
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().runInTransaction(() -> {
            item.setExpandStatus(expand);
            dao.update(item);
            dao.setDeviceChannelShowStatus(item.getDeviceId(), expand ? 1 : 0);
        });
    }
}
