/*
 * Lists one device channel's cloud package orders from the local Room database while a background
 * worker fetches them from the server. Two pagers query the current orders and the ended orders
 * separately. A ConcatAdapter stacks their two adapters, so the current orders always come first
 * in one scrolling list. The worker's result is watched only for completion and a message; the
 * rows themselves come only from the paged database queries.
 */
package com.taltator.ibpct.page.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PagingLiveData;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.SelfCloudDao;
import com.taltator.ibpct.model.room.entity.CloudOrderItem;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.worker.GetCloudOrderListWork;

import java.text.DateFormat;
import java.util.Date;

/**
 * The cloud package orders of one device channel: the current ones, then the ended ones.
 */
public class SelfCloudPackageRecordActivity extends BaseActivity {
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_CHANNEL_KEY = "device_CH_mark";

    /**
     * The channel travels as an int and is read back with a default of 0 when the extra is
     * missing.
     */
    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, SelfCloudPackageRecordActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_cloud_package_record);
        getCustomTitleView().setTitleContent(R.string.cloud_service_record);
        String deviceId = getIntent().getStringExtra(DEVICE_MARK_KEY);
        int channel = getIntent().getIntExtra(DEVICE_CHANNEL_KEY, 0);
        // Orders are filtered by the logged-in user as well as by device and channel.
        String userId = Repository.getInstance().getCurrentLoginUserId();
        SelfCloudDao selfCloudDao = AppDatabaseIml.getInstance().getAppDatabase().selfCloudDao();
        OrderAdapter currentAdapter = new OrderAdapter();
        OrderAdapter oldAdapter = new OrderAdapter();
        RecyclerView recyclerView = findViewById(R.id.record_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ConcatAdapter(currentAdapter, oldAdapter));
        // Each pager loads 20 rows per page and asks the DAO for a fresh paging source whenever
        // the old one is invalidated. submitData gets the activity lifecycle, so paging work stops
        // when the page is destroyed.
        PagingLiveData.getLiveData(new Pager<>(new PagingConfig(20), () -> selfCloudDao.queryCurrentCloudOrderItemList(userId, deviceId, channel)))
                .observe(this, pagingData -> currentAdapter.submitData(getLifecycle(), pagingData));
        PagingLiveData.getLiveData(new Pager<>(new PagingConfig(20), () -> selfCloudDao.queryOldCloudOrderItemList(userId, deviceId, channel)))
                .observe(this, pagingData -> oldAdapter.submitData(getLifecycle(), pagingData));

        // The loading indicator stays up until the worker finishes. isFinished is true for
        // succeeded, failed and cancelled, so it comes down in every one of those cases.
        showLoading();
        // The worker gets the device and channel under the keys dev_id_k and ch_k.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetCloudOrderListWork.class)
                .setInputData(new Data.Builder().putString("dev_id_k", deviceId).putInt("ch_k", channel).build())
                .build();
        WorkManager.getInstance(this).enqueue(request);
        // The observer fires on every state change (enqueued, running, then finished), hence the
        // isFinished check; it stops when this activity is destroyed.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, workInfo -> {
            if (workInfo != null && workInfo.getState().isFinished()) {
                dismissLoading();
                // A non-empty ret_key is shown whichever way the work ended; an empty or missing
                // value shows nothing.
                String message = workInfo.getOutputData().getString("ret_key");
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Turns epoch seconds into a short date in the app's locale, or "--" for 0. Multiplying by
     * 1000L makes the product a long, since in int any value above 2,147,483 seconds would
     * overflow; for example 86400 becomes 86,400,000 ms.
     */
    private static String formatTime(int seconds) {
        return seconds == 0 ? "--" : DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.getAppLocal()).format(new Date(seconds * 1000L));
    }

    /**
     * Orders are matched by order id, so an order whose fields change is rebound in place rather
     * than removed and inserted. Two versions count as unchanged when their toString texts are
     * equal.
     */
    private static final DiffUtil.ItemCallback<CloudOrderItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<CloudOrderItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull CloudOrderItem oldItem, @NonNull CloudOrderItem newItem) {
            return TextUtils.equals(oldItem.getOrderId(), newItem.getOrderId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull CloudOrderItem oldItem, @NonNull CloudOrderItem newItem) {
            return TextUtils.equals(oldItem.toString(), newItem.toString());
        }
    };

    /**
     * An inner class so it can use the activity's getLayoutInflater; both lists share this row
     * layout and diff callback.
     */
    class OrderAdapter extends PagingDataAdapter<CloudOrderItem, OrderViewHolder> {
        OrderAdapter() {
            super(DIFF_CALLBACK);
        }

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderViewHolder(getLayoutInflater().inflate(R.layout.self_cloud_record_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
            CloudOrderItem item = getItem(position);
            // PagingConfig enables placeholders by default, so getItem returns null for rows not
            // loaded yet; those rows are not bound.
            if (item != null) {
                holder.nameTextView.setText(item.getPackageName());
                // A zero start time gives "--" followed by the dash separator and then the end
                // date.
                holder.timeTextView.setText(String.format("%s-%s", formatTime(item.getStartTime()), formatTime(item.getEndTime())));
                // 0 unpaid, 1 in service; ended orders (6) are listed last.
                if (item.getStatus() == 0) {
                    holder.statusTextView.setText(R.string.order_unpaid);
                } else if (item.getStatus() == 1) {
                    holder.statusTextView.setText(R.string.card_using);
                } else {
                    // Every status other than 0 and 1 lands here, not only 6.
                    holder.statusTextView.setText(R.string.service_inactive);
                }
            }
        }
    }

    /**
     * Looks up the three text views once per holder, so binding does not search the row layout
     * again.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView timeTextView;
        final TextView statusTextView;

        OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.record_name);
            timeTextView = itemView.findViewById(R.id.record_time);
            statusTextView = itemView.findViewById(R.id.record_status);
        }
    }
}
