/*
 * Shows the cloud goods records of one device channel, paged from the local Room database through
 * cloudDao().queryCloudRecord into a PagingDataAdapter. At the same time it queues a one-off
 * GetCloudRecordWork job for the same device and channel, and keeps the loading indicator up until
 * that job reaches a finished state. Any text the job returns under ret_key is then shown. Rows
 * are matched by oId and show name, price with currency, and creation time.
 */
package com.taltator.ibpct.page.cloud;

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
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BtvCloudRecord;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.worker.GetCloudRecordWork;

import java.text.DateFormat;
import java.util.Date;

/**
 * The cloud goods bought for one device channel, newest first.
 */
public class CloudStorageCloudServiceGoodsRecordActivity extends BaseActivity {
    /**
     * Intent extra keys shared by start and onCreate; both must use the same pair.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_CHANNEL_KEY = "device_CH_mark";

    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, CloudStorageCloudServiceGoodsRecordActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_cloud_service_goods_record);
        getCustomTitleView().setTitleContent(R.string.cloud_service_record);
        String deviceId = getIntent().getStringExtra(DEVICE_MARK_KEY);
        // A missing channel extra falls back to channel 0.
        int channel = getIntent().getIntExtra(DEVICE_CHANNEL_KEY, 0);
        RecordAdapter recordAdapter = new RecordAdapter();
        RecyclerView recyclerView = findViewById(R.id.record_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recordAdapter);
        // The pager calls the lambda for each new PagingSource it needs, for example after an
        // invalidation, and loads pages of 20. submitData is tied to the activity lifecycle, so
        // submission stops when the activity is destroyed.
        PagingLiveData.getLiveData(new Pager<>(new PagingConfig(20), () -> AppDatabaseIml.getInstance().getAppDatabase().cloudDao().queryCloudRecord(deviceId, channel)))
                .observe(this, pagingData -> recordAdapter.submitData(getLifecycle(), pagingData));

        showLoading();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetCloudRecordWork.class)
                .setInputData(new Data.Builder().putString("dev_id_k", deviceId).putInt("ch_k", channel).build())
                .build();
        WorkManager.getInstance(this).enqueue(request);
        // The LiveData can emit null before the job is known, and it also emits for enqueued and
        // running states. Only a finished state (succeeded, failed or cancelled) ends the loading.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, workInfo -> {
            if (workInfo != null && workInfo.getState().isFinished()) {
                dismissLoading();
                // An absent or empty ret_key means there is nothing to tell the user.
                String message = workInfo.getOutputData().getString("ret_key");
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Rows are the same record when oId matches. Contents compare only name and price, so a change
     * to currency or createTime alone does not rebind the row.
     */
    private static final DiffUtil.ItemCallback<BtvCloudRecord> DIFF_CALLBACK = new DiffUtil.ItemCallback<BtvCloudRecord>() {
        @Override
        public boolean areItemsTheSame(@NonNull BtvCloudRecord oldItem, @NonNull BtvCloudRecord newItem) {
            return oldItem.oId == newItem.oId;
        }

        @Override
        public boolean areContentsTheSame(@NonNull BtvCloudRecord oldItem, @NonNull BtvCloudRecord newItem) {
            return TextUtils.equals(oldItem.getCommodityName(), newItem.getCommodityName()) && TextUtils.equals(oldItem.getPrice(), newItem.getPrice());
        }
    };

    class RecordAdapter extends PagingDataAdapter<BtvCloudRecord, RecordViewHolder> {
        RecordAdapter() {
            super(DIFF_CALLBACK);
        }

        @NonNull
        @Override
        public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordViewHolder(getLayoutInflater().inflate(R.layout.item_cloud_service_goods_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
            // getItem returns null for a placeholder not yet loaded. The row then keeps whatever
            // its recycled views last showed.
            BtvCloudRecord item = getItem(position);
            if (item != null) {
                holder.nameTextView.setText(item.getCommodityName());
                holder.priceTextView.setText(String.format("%s %s", item.getPrice(), item.getCurrency()));
                // createTime is in seconds and is multiplied by the long 1000L to avoid int
                // overflow, e.g. 90 becomes 90000 ms. The date is medium style and the time short,
                // both in the app's locale.
                holder.timeTextView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LanguageManager.getAppLocal()).format(new Date(item.getCreateTime() * 1000L)));
            }
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView timeTextView;
        final TextView priceTextView;

        RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.record_name);
            timeTextView = itemView.findViewById(R.id.record_time);
            priceTextView = itemView.findViewById(R.id.record_price);
        }
    }
}
