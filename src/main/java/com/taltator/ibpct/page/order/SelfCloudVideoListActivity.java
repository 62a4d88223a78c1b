/*
 * Shows one device channel's event recordings for a chosen day and plays one on a tap. The day is
 * held in a Calendar set to local midnight. Each day change and each onStart runs refreshList,
 * which enqueues a worker to query that day from the server while a pager shows recordings from
 * the Room database. Tapping a row runs a second worker that asks for the clip's playable URL and
 * opens it in ViewVideoActivity. Both workers report back only through their WorkInfo output under
 * ret_key.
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
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.media.ViewVideoActivity;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.worker.GetMsgCloudVideoWork;
import com.taltator.ibpct.worker.QueryCloudVideoListWork;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;

/**
 * The cloud recordings of one device channel, a day at a time; a recording plays on a tap.
 */
public class SelfCloudVideoListActivity extends BaseActivity {
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_CHANNEL_KEY = "device_CH_mark";
    /**
     * Recordings the cloud keeps on events.
     */
    private static final int EVENT_RECORD_TYPE = 1;

    public static void start(Context context, String deviceId, int channel) {
        Intent intent = new Intent(context, SelfCloudVideoListActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    /**
     * These defaults hold only until onCreate overwrites them from the intent.
     */
    private String deviceId = "";
    private int channel = 0;
    /**
     * Starts at the current moment; onCreate truncates it to midnight, and after that it only
     * moves in whole days.
     */
    private final Calendar day = Calendar.getInstance();
    private TextView dayTextView;
    private View emptyView;
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_cloud_video_list);
        getCustomTitleView().setTitleContent(R.string.cloud_video);
        deviceId = getIntent().getStringExtra(DEVICE_MARK_KEY);
        channel = getIntent().getIntExtra(DEVICE_CHANNEL_KEY, 0);
        // As on the package page, a whole IPC (channel -1) is channel 1.
        if (channel < 0) {
            channel = 1;
        }
        // Clearing hour through millisecond makes the begin time sent to the worker the start of
        // the day; for example 14:35:12.250 becomes 00:00:00.000 of the same date.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dayTextView = findViewById(R.id.video_day);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.previous_day).setOnClickListener(v -> changeDay(-1));
        // Moving forward is allowed only when the next midnight has passed. If the shown day is
        // today, midnight plus 24 h lies in the future and the tap does nothing. If it is
        // yesterday, the sum is today's midnight, which is at or before now, so the day moves.
        findViewById(R.id.next_day).setOnClickListener(v -> {
            // No later day than today.
            if (day.getTimeInMillis() + 24 * 60 * 60 * 1000L <= System.currentTimeMillis()) {
                changeDay(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.video_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoAdapter = new VideoAdapter();
        // This runs on each load state change, so the empty view also shows while the first page
        // is still loading and the count is 0. The Unit return is required by the Kotlin listener
        // type.
        videoAdapter.addLoadStateListener(loadStates -> {
            emptyView.setVisibility(videoAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            return Unit.INSTANCE;
        });
        recyclerView.setAdapter(videoAdapter);
        // The paged query filters by device, channel and type only; the day is passed only to the
        // worker.
        Pager<Integer, SelfCloudVideoItem> pager = new Pager<>(new PagingConfig(20),
                () -> AppDatabaseIml.getInstance().getAppDatabase().selfCloudDao().queryCloudVideoList(deviceId, channel, EVENT_RECORD_TYPE));
        PagingLiveData.getLiveData(pager).observe(this, pagingData -> videoAdapter.submitData(getLifecycle(), pagingData));
    }

    /**
     * Refreshing in onStart rather than onCreate also queries again when the user comes back, for
     * example after a played video closes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshList();
    }

    /**
     * Calendar.add carries across month and year ends; for example one day back from the 1st gives
     * the last day of the previous month.
     */
    private void changeDay(int days) {
        day.add(Calendar.DAY_OF_MONTH, days);
        refreshList();
    }

    /**
     * Replaces the held recordings with the shown day's.
     */
    private void refreshList() {
        // The label is set before the query starts, so it shows the new day at once.
        dayTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getAppLocal()).format(day.getTime()));
        showLoading();
        // begin_time_k carries the day's midnight in epoch seconds, cast to int, together with the
        // device, channel and type.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(QueryCloudVideoListWork.class)
                .setInputData(new Data.Builder()
                        .putString("dev_id_k", deviceId)
                        .putInt("ch_k", channel)
                        .putInt("type_k", EVENT_RECORD_TYPE)
                        .putInt("begin_time_k", (int) (day.getTimeInMillis() / 1000))
                        .build())
                .build();
        // With one unique name and REPLACE, a new query cancels one still running. The cancelled
        // request ends as CANCELLED, which counts as finished, so its own observer below also
        // runs.
        WorkManager.getInstance(this).enqueueUniqueWork("cloud_video_list", ExistingWorkPolicy.REPLACE, request);
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, workInfo -> {
            if (workInfo != null && workInfo.getState().isFinished()) {
                dismissLoading();
                // Room's paged source can miss a write that lands just after its first load, so
                // the list reads the held day again once the query is done.
                videoAdapter.refresh();
                // A non-empty ret_key is shown whatever the final state.
                String message = workInfo.getOutputData().getString("ret_key");
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Looks up the clip by the item's amId through a worker, then opens the player with the
     * address the worker returns.
     */
    private void play(SelfCloudVideoItem item) {
        showLoading();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetMsgCloudVideoWork.class)
                .setInputData(new Data.Builder().putString("dev_id_k", deviceId).putString("amid_mark", item.amId).build())
                .build();
        WorkManager.getInstance(this).enqueue(request);
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, workInfo -> {
            if (workInfo != null && workInfo.getState().isFinished()) {
                dismissLoading();
                // ret_key holds either the URL or an error text. An empty value shows the generic
                // failure message, a run that did not succeed shows the text, and only a succeeded
                // run opens the video, titled with the item's type name.
                String url = workInfo.getOutputData().getString("ret_key");
                if (TextUtils.isEmpty(url)) {
                    showMessage(R.string.operateFaile);
                } else if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                    showMessage(url);
                } else {
                    ViewVideoActivity.start(this, url, item.typeName, deviceId, channel + "");
                }
            }
        });
    }

    /**
     * Items are matched by amId, and their contents are compared only on alarm time and type name,
     * the two fields a row shows.
     */
    private static final DiffUtil.ItemCallback<SelfCloudVideoItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<SelfCloudVideoItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull SelfCloudVideoItem oldItem, @NonNull SelfCloudVideoItem newItem) {
            return TextUtils.equals(oldItem.amId, newItem.amId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SelfCloudVideoItem oldItem, @NonNull SelfCloudVideoItem newItem) {
            return oldItem.alarmTime == newItem.alarmTime && TextUtils.equals(oldItem.typeName, newItem.typeName);
        }
    };

    class VideoAdapter extends PagingDataAdapter<SelfCloudVideoItem, VideoViewHolder> {
        VideoAdapter() {
            super(DIFF_CALLBACK);
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoViewHolder(getLayoutInflater().inflate(R.layout.item_cloud_service_cloud_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            SelfCloudVideoItem item = getItem(position);
            if (item != null) {
                // alarmTime is in epoch seconds, and 1000L keeps the millisecond product in long
                // range. Only the time of day is shown, since the list covers a single day.
                holder.timeTextView.setText(DateFormat.getTimeInstance(DateFormat.MEDIUM, LanguageManager.getAppLocal()).format(new Date(item.alarmTime * 1000L)));
                holder.typeTextView.setText(item.typeName);
                // The listener is set on every bind, so a recycled row plays the item it now
                // shows.
                holder.itemView.setOnClickListener(v -> play(item));
            }
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTextView;
        final TextView typeTextView;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.video_time);
            typeTextView = itemView.findViewById(R.id.video_type);
        }
    }
}
