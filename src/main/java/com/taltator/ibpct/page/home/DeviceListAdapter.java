/*
 * Shows paged DeviceAll records as device cards in one of four layouts. getItemViewType picks the
 * layout from column, where 1 means large cards and anything else small. When shouldHandleNVR is
 * set, it also checks the device image type: 1 keeps the camera layouts and any other value takes
 * the NVR layouts. onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * paged item to that holder's bind. Each holder tags its views with the bound item, and its click
 * handlers read that tag back and pass it to the one listener given to setOnItemClickListener.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.entity.DeviceAll;
import com.taltator.ibpct.tools.FileManager;

import java.io.File;

public class DeviceListAdapter extends PagingDataAdapter<DeviceAll, DeviceListAdapter.BaseViewHolder> {

    private Context context;

    /**
     * Holders read this at click time, so a listener set after holders exist still works; while it
     * is null, taps do nothing.
     */
    private onItemClickListener onItemClickListener;

    /**
     * Set only in the constructors, so an adapter instance never switches between large and small
     * layouts.
     */
    private int column; // 1 大，其他小

    /**
     * When false, every item gets a camera layout whatever its image type; the two-argument
     * constructor always leaves it false.
     */
    private boolean shouldHandleNVR;

    /**
     * These values only link getItemViewType to onCreateViewHolder, so they must stay distinct
     * from one another.
     */
    private static final int IPC_LARGE = 1; // 大IPC
    private static final int IPC_SMALL = 0; // 小IPC
    private static final int NVR_LARGE_ITEM = 2; // 大NVR
    private static final int NVR_SMALL_ITEM = 3; // 小NVR

    // 定义一个 DiffUtil.ItemCallback 来比较项
    private static final DiffUtil.ItemCallback<DeviceAll> diffCallback = new DiffUtil.ItemCallback<DeviceAll>() {
        // An item whose favorite flag changed counts as a different item even with the same data
        // tag. For example, favorite going from 0 to 1 returns false, so DiffUtil reports a
        // removal and an insertion rather than a change.
        @Override
        public boolean areItemsTheSame(@NonNull DeviceAll oldItem, @NonNull DeviceAll newItem) {

            if(oldItem.getFavorite()!=newItem.getFavorite()){
                return false;
            }

            return oldItem.getDataTag() == newItem.getDataTag();
        }

        // Called only after areItemsTheSame returned true. TextUtils.equals treats two null
        // strings as equal, so a name that stays null does not force a rebind.
        @Override
        public boolean areContentsTheSame(@NonNull DeviceAll oldItem, @NonNull DeviceAll newItem) {
            // Only the fields compared below trigger a rebind, including channel total, image
            // type, channel and device id.
            if (!TextUtils.equals(oldItem.getGroupName(), newItem.getGroupName())) {
                return false;
            }

            // 检查设备总数
            if (oldItem.getDeviceTotal() != newItem.getDeviceTotal()) {
                return false;
            }

            // 检查在线设备数
            if (oldItem.getDeviceOnline() != newItem.getDeviceOnline()) {
                return false;
            }

            // 检查设备名
            if (!TextUtils.equals(oldItem.getDeviceName(), newItem.getDeviceName())) {
                return false;
            }

            // 检查设备类型
            if (!TextUtils.equals(oldItem.getDeviceType(), newItem.getDeviceType())) {
                return false;
            }

            // 检查展开状态
            if (oldItem.isExpandStatus() != newItem.isExpandStatus()) {
                return false;
            }

            // 检查通道order_id
            if (oldItem.getOrderId() != newItem.getOrderId()) {
                return false;
            }

            if(oldItem.getShowStatus() != newItem.getShowStatus()){
                return false;
            }

            if (oldItem.getChannelTotalNum() != newItem.getChannelTotalNum()) {
                return false;
            }

            if (oldItem.getDeviceImageType() != newItem.getDeviceImageType()) {
                return false;
            }

            if (oldItem.getChannel() != newItem.getChannel()) {
                return false;
            }

            if (!TextUtils.equals(oldItem.getDeviceId(), newItem.getDeviceId())) {
                return false;
            }

            // Every compared field matched, so the row keeps its current binding and bind is not
            // called again.
            return true;
        }
    };

    /**
     * Both constructors share the static diff callback. The context is kept for inflation, Glide
     * requests and string lookups for as long as the adapter lives.
     */
    public DeviceListAdapter(Context context, int column,boolean shouldHandleNVR) {
        super(diffCallback);
        this.context = context;
        this.column = column;
        this.shouldHandleNVR = shouldHandleNVR;
    }

    /**
     * Same as the three-argument constructor with shouldHandleNVR false, so this adapter never
     * produces the NVR view types.
     */
    public DeviceListAdapter(Context context, int column) {
        super(diffCallback);
        this.context = context;
        this.column = column;
        this.shouldHandleNVR = false;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The NVR types arrive only from getItemViewType when shouldHandleNVR is true; both camera
        // types fall through to the else branch.
        if(viewType == NVR_LARGE_ITEM){
            View v = LayoutInflater.from(context).inflate(R.layout.home_nvr_big_status, parent, false);
            return new NVRLargeViewHolder(v);
        }else if(viewType==NVR_SMALL_ITEM){
            View v = LayoutInflater.from(context).inflate(R.layout.home_nvr_small_status, parent, false);
            return new NVRSmallViewHolder(v);
        }else{
            // Views are inflated against the parent without attaching, so the layout_* attributes
            // on each layout's root are applied.
            View v = LayoutInflater.from(context).inflate((viewType == IPC_LARGE ? R.layout.hs_adapter_home_device  : R.layout.hs_adapter_home_device_small), parent, false);
            // Both camera types share one holder class; only the inflated layout differs.
            return new ViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // With paging placeholders the item can be null. The bind methods skip filling views in
        // that case but still tag them with null, so a tap passes null to the listener.
        DeviceAll deviceAll = getItem(position);
        holder.bind(deviceAll);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: column 2, shouldHandleNVR true, image type 3 gives NVR_SMALL_ITEM (3), while
        // image type 1 gives IPC_SMALL (0). A null item or any exception falls back to the camera
        // type for the current column.
        try {
            if (!shouldHandleNVR) {
                return column == 1 ? IPC_LARGE : IPC_SMALL;
            }

            DeviceAll device = getItem(position);
            if (device != null) {
                if (device.getDeviceImageType() == 1) {
                    return column == 1 ? IPC_LARGE : IPC_SMALL;
                }
                return column == 1 ? NVR_LARGE_ITEM : NVR_SMALL_ITEM;
            }
            return column == 1 ? IPC_LARGE : IPC_SMALL;
        } catch (Exception e) {
            e.printStackTrace();
            return column == 1 ? IPC_LARGE : IPC_SMALL;
        }
    }

    /**
     * Camera card holder. NVRSmallViewHolder extends it and runs this bind first before overriding
     * the image and status.
     */
    class ViewHolder extends BaseViewHolder {

        /**
         * Protected so NVRSmallViewHolder can replace the image after this bind has set it.
         */
        protected ImageView deviceImageView;

        private TextView channelSizeTextView;

        private TextView deviceNameTextView;

        private ImageView cloudStatusImageView;

        private View offlineView;

        private View moreView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceImageView = itemView.findViewById(R.id.image_src);

            deviceNameTextView = itemView.findViewById(R.id.device_name);

            offlineView = itemView.findViewById(R.id.device_offline_status);

            moreView = itemView.findViewById(R.id.home_device_item_more);

            channelSizeTextView = itemView.findViewById(R.id.channel_size_layout);

            cloudStatusImageView = itemView.findViewById(R.id.home_device_item_cloud);

            // Listeners are attached once per holder. Each one reads the tag that bind refreshes,
            // so a recycled holder reports its current item. A card tap goes to onItemClick; the
            // name and the more view go to onItemClickMore.
            itemView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(deviceInfo);
                }
            });

            deviceNameTextView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickMore(deviceInfo);
                }
            });

            moreView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickMore(deviceInfo);
                }
            });
        }

        @Override
        public void bind(DeviceAll deviceAll) {
            super.bind(deviceAll);

            // Each clickable view carries its own tag because each listener reads the tag from the
            // view that was clicked.
            itemView.setTag(deviceAll);

            deviceNameTextView.setTag(deviceAll);

            moreView.setTag(deviceAll);

            // The cloud badge is hidden on every bind, whatever the item, and its background is
            // reset.
            cloudStatusImageView.setVisibility(View.GONE);

            cloudStatusImageView.setBackgroundResource(R.drawable.home_cloud_shape_bg);

            if (deviceAll != null) {
                // Clearing cancels a Glide load still running for the previous item, so a late
                // image cannot land on the recycled view.
                Glide.with(context).clear(deviceImageView);
                // For types other than 1 the label joins the count with a string resource; for
                // example, 8 channels shows "8" followed by that text.
                if (deviceAll.getDeviceImageType() != 1) {
                    channelSizeTextView.setVisibility(View.VISIBLE);
                    channelSizeTextView.setText(deviceAll.getChannelTotalNum() + context.getString(R.string.home_nvr_ipc_camera_size));

                } else {
                    channelSizeTextView.setVisibility(View.GONE);
                }

                if (deviceAll.getDeviceOnline() == 1) {
                    if (deviceAll.getDeviceImageType() == 1) {
                        // A negative channel becomes 1. Channel 3 looks for <deviceId>_3_1.jpeg
                        // and <deviceId>_3_2.jpeg in the cache directory.
                        int channel = deviceAll.getChannel() >= 0 ? deviceAll.getChannel() : 1;

                        String cacheDir = FileManager.getCacheFileDir();
                        String fileName1 = deviceAll.getDeviceId() + "_" + channel + "_1";
                        String fileName2 = deviceAll.getDeviceId() + "_" + channel + "_2";

                        File file1 = new File(cacheDir, fileName1 + ".jpeg");
                        File file2 = new File(cacheDir, fileName2 + ".jpeg");

                        // File.length returns 0 for a missing file, so reading sizes before the
                        // existence checks does no harm.
                        long size1 = file1.length();
                        long size2 = file2.length();

                        // When both files exist, a file under 5120 bytes has its timestamp zeroed
                        // so the other one wins. Example: sizes 3000 and 8000 make lastModified1
                        // 0, so file2 loads. If both are small, or the timestamps are equal, the
                        // default image is shown.
                        if (file1.exists() && file2.exists()) {
                            long lastModified1 = file1.lastModified();
                            long lastModified2 = file2.lastModified();

                            // 小于 5KB 的截图视为无效
                            if (size1 < 1024 * 5) {
                                lastModified1 = 0;
                            }

                            if (size2 < 1024 * 5) {
                                lastModified2 = 0;
                            }

                            // Memory and disk caches are skipped, so each load decodes the file as
                            // it is on disk at bind time rather than an earlier copy stored under
                            // the same path.
                            if (lastModified1 > lastModified2) {
                                // file1 更新
                                Glide.with(context)
                                        .load(file1)
                                        .error(R.mipmap.home_device_def)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(deviceImageView);
                            } else if (lastModified2 > lastModified1) {
                                // file2 更新
                                Glide.with(context)
                                        .load(file2)
                                        .error(R.mipmap.home_device_def)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(deviceImageView);
                            } else {
                                deviceImageView.setImageResource(R.mipmap.home_device_def);
                            }
                        } else if (file1.exists()) {
                            // 只有 file1 存在
                            if (size1 < 1024 * 5) {
                                // A lone file under 5 KB is treated the same as no file.
                                deviceImageView.setImageResource(R.mipmap.home_device_def);
                            } else {
                                Glide.with(context)
                                        .load(file1)
                                        .error(R.mipmap.home_device_def)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(deviceImageView);
                            }
                        } else if (file2.exists()) {
                            // 只有 file2 存在
                            if (size2 < 1024 * 5) {
                                deviceImageView.setImageResource(R.mipmap.home_device_def);
                            } else {
                                Glide.with(context)
                                        .load(file2)
                                        .error(R.mipmap.home_device_def)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(deviceImageView);
                            }
                        } else {
                            deviceImageView.setImageResource(R.mipmap.home_device_def);
                        }
                    } else {
                        // Online devices whose image type is not 1 get the default image here;
                        // NVRSmallViewHolder replaces it with its own icon after this bind.
                        deviceImageView.setImageResource(R.mipmap.home_device_def);
                    }
                    // Any online value other than 1 counts as offline and shows the offline
                    // background and overlay instead.
                    offlineView.setVisibility(View.GONE);
                } else {
                    deviceImageView.setImageResource(R.mipmap.home_offline_big_bg);
                    offlineView.setVisibility(View.VISIBLE);
                }

                deviceNameTextView.setText(deviceAll.getDeviceName());
            }
        }
    }

    /**
     * Runs the full camera bind, which sets tags, name, channel label and hides the cloud badge.
     * It then replaces the image with an NVR icon and shows the online state.
     */
    class NVRSmallViewHolder extends ViewHolder {

        /**
         * Shadows the parent's field for the same view id with an ImageView type so setImageLevel
         * is available. The parent's bind may hide the view through its own field, and this bind
         * makes it visible again.
         */
        private ImageView offlineView;

        private TextView deviceOnlineStatusTextView;

        public NVRSmallViewHolder(@NonNull View itemView) {
            super(itemView);

            offlineView = itemView.findViewById(R.id.device_offline_status);

            deviceOnlineStatusTextView = itemView.findViewById(R.id.device_offline_status_text);
        }

        @Override
        public void bind(DeviceAll deviceAll) {
            super.bind(deviceAll);

            if (deviceAll != null) {
                // Level 2 for online (value 1) and 0 for anything else; the drawable on this view
                // decides what each level shows.
                int onlineLevel = deviceAll.getDeviceOnline() == 1 ? 2 : 0;
                offlineView.setImageLevel(onlineLevel);
                offlineView.setVisibility(View.VISIBLE);

                // Image type 4 uses device_icon_wifi_nvr; every other value reaching here uses
                // device_icon_nvr.
                if (deviceAll.getDeviceImageType() == 4) {
                    deviceImageView.setImageResource(R.drawable.device_icon_wifi_nvr);
                } else {
                    deviceImageView.setImageResource(R.drawable.device_icon_nvr);
                }
                deviceOnlineStatusTextView.setText(deviceAll.getDeviceOnline() == 1 ? R.string.on_line : R.string.off_line);
            }
        }
    }

    /**
     * Standalone NVR card holder that does not reuse ViewHolder's bind. It never loads snapshots
     * and always shows the channel label and status level.
     */
    class NVRLargeViewHolder extends BaseViewHolder {

        private TextView deviceNameTextView;

        private View moreView;

        private TextView channelSizeTextView;

        private ImageView offlineView;

        private ImageView deviceImageView;

        private TextView deviceOnlineStatusTextView;

        private ImageView cloudStatusImageView;

        public NVRLargeViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceNameTextView = itemView.findViewById(R.id.device_name);

            moreView = itemView.findViewById(R.id.home_device_item_more);

            deviceImageView = itemView.findViewById(R.id.image_src);

            channelSizeTextView = itemView.findViewById(R.id.channel_size_layout);

            offlineView = itemView.findViewById(R.id.device_offline_status);

            deviceOnlineStatusTextView = itemView.findViewById(R.id.device_offline_status_text);

            cloudStatusImageView = itemView.findViewById(R.id.home_device_item_cloud);

            // Same routing as ViewHolder: a card tap goes to onItemClick, and the name or more
            // view goes to onItemClickMore, each with the item from its own tag.
            itemView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(deviceInfo);
                }
            });

            deviceNameTextView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickMore(deviceInfo);
                }
            });

            moreView.setOnClickListener(v -> {
                DeviceAll deviceInfo = (DeviceAll) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickMore(deviceInfo);
                }
            });
        }

        @Override
        public void bind(DeviceAll deviceAll) {
            super.bind(deviceAll);
            // Tags are set even for a null item, so a tap on a placeholder passes null to the
            // listener.
            itemView.setTag(deviceAll);

            deviceNameTextView.setTag(deviceAll);

            moreView.setTag(deviceAll);

            cloudStatusImageView.setVisibility(View.GONE);

            if (deviceAll != null) {
                // Always shown here, unlike in ViewHolder, which hides the label for image type 1.
                channelSizeTextView.setText(deviceAll.getChannelTotalNum() + context.getString(R.string.home_nvr_ipc_camera_size));
                int onlineLevel = deviceAll.getDeviceOnline() == 1 ? 2 : 0;
                offlineView.setImageLevel(onlineLevel);
                deviceNameTextView.setText(deviceAll.getDeviceName());
                if (deviceAll.getDeviceImageType() == 4) {
                    deviceImageView.setImageResource(R.drawable.device_icon_wifi_nvr);
                } else {
                    deviceImageView.setImageResource(R.drawable.device_icon_nvr);
                }
                deviceOnlineStatusTextView.setText(deviceAll.getDeviceOnline() == 1 ? R.string.on_line : R.string.off_line);
            }
        }
    }

    /**
     * The common type lets onBindViewHolder call bind on any of the three holder kinds; the
     * default bind does nothing.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(DeviceAll deviceAll) {

        }
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null turns taps off.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The device passed to either method comes from a view tag and can be null when a placeholder
     * row was bound.
     */
    public interface onItemClickListener {
        void onItemClick(DeviceAll device);

        void onItemClickMore(DeviceAll device);
    }
}
