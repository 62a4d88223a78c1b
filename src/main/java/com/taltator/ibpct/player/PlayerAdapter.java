/*
 * Backs a RecyclerView grid of video cells, one item per screen cell on the current page; a cell's
 * global position is currentPage * screenSize plus its slot. Each ViewHolder draws its cell from
 * the PlayerIml that PlayerManager holds for that position: a cached thumbnail when idle, a
 * buffering percentage, or the live play view moved into the cell, plus a recording timer and an
 * error banner. Updates arrive through a local broadcast receiver, registered on attach and
 * removed on detach, and through the layout's status callback. Both find the holder currently
 * bound to a position through the shared viewHolderMaps; the chosen cell and screen count come
 * from the runtime database, observed as LiveData.
 */
package com.taltator.ibpct.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlenia.lsplat.btv.player.ls.MyZoomTextureView;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.tools.FileManager;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.view.MyPlayerConstraintLayout;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holders of one adapter share playType, currentPage and screenSize, so every global position they
 * compute lies in the range currentPage * screenSize up to, but not including, (currentPage + 1) *
 * screenSize.
 */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.ViewHolder> {

    private final boolean isShowDeviceTitle = true;
    private final Context context;
    private final String playType;
    private final HsPlayerView.OnPlayerCenterButtonClickListener listener;
    /**
     * Taken from the platform's short animation time; used for both the fade-in and the fade-out
     * of the error banner.
     */
    private final int animationDurationTime;
    private final int currentPage;
    private final int screenSize;
    private final float screenAspectRatio;
    /**
     * Maps a global position to the holder last bound to it. Soft references let a holder that
     * RecyclerView has dropped be collected instead of being kept alive by this map. The map is
     * shared by all holders, so a lookup can return a holder other than the caller.
     */
    private final Map<Integer, SoftReference<ViewHolder>> viewHolderMaps = new HashMap<>();


    /**
     * screenSize is the number of cells per page and also the item count. currentPage offsets
     * every position, so page 2 with 4 cells covers global positions 8 to 11.
     */
    public PlayerAdapter(Context context, String playType, int currentPage, int screenSize, float screenAspectRatio, HsPlayerView.OnPlayerCenterButtonClickListener listener) {
        this.context = context;
        this.playType = playType;
        this.currentPage = currentPage;
        this.screenSize = screenSize;
        this.screenAspectRatio = screenAspectRatio;
        this.listener = listener;
        animationDurationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the view itself when it lays the item
        // out.
        View inflate = LayoutInflater.from(context).inflate(R.layout.media_window_item, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Any exception from binding is caught and printed, so a failing cell stays in
            // whatever state it had and does not crash the list.
            holder.bind(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        // Paired with the unregister call on detach, so only cells on screen receive player
        // broadcasts.
        super.onViewAttachedToWindow(holder);
        //统一在这里注册广播
        holder.registerBroadcastReceiver();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        //统一在这里解注册广播
        holder.unregisterBroadcastReceiver();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // One item per cell of the current page, not per player, so the list never scrolls past
        // one page.
        return screenSize;
    }


    /**
     * Holds the views of one cell and the per-cell state: the play view now shown, the broadcast
     * receiver, the recording timer flags and the LiveData observer. Callers reach it through
     * bind, updatePlayStatus and the broadcast receiver.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private MyPlayerConstraintLayout constraintLayout;
        private View screenItemView;
        private View colorFilter;
        private FrameLayout videoViewContainer;
        private View addDeviceBtn;
        private ImageView deviceImageView;
        private ImageView noImageView;
        private TextView titleView;
        private ImageView recordingStatusView;
        private View lineView;
        private TextView recordTimeProgressContentTextView;

        private View playErrorLayout;
        private TextView playErrorTextView;
        private View loadingStatusView;
        private View bottomStatusBackgroundView;
        private TextView bufferingTextView;

        private boolean vrMode = false;

        private View lastPlayView;
        /**
         * Null while detached; being non-null is what marks the receiver as registered.
         */
        private PlayStatusBroadcastReceiver playStatusBroadcastReceiver;

        /**
         * Should-run is the request to keep ticking, while running is set only inside
         * recordTimerRunnable. Clearing should-run stops the timer at its next tick without
         * removing the posted callback.
         */
        private boolean isRecordTimerShouldRunnable = false;
        private boolean isRecordTimerRunning = false;
        /**
         * Wall-clock start of the recording in milliseconds; the elapsed display is the current
         * time minus this value.
         */
        private long startRecordTimeProgress = 0;
        private View recordTimeProgressLayout;

        private String deviceImagePath = "";

        /**
         * Kept so bind can detach the previous observer before this holder is bound to a new
         * position.
         */
        private LiveData<PlayRuntimeConfig> playRuntimeConfigLiveData;
        private Observer<PlayRuntimeConfig> playRuntimeConfigObserver;

        /**
         * Example: page 1 with 4 cells and layout slot 2 gives 1 * 4 + 2 = 6. It depends on
         * getLayoutPosition, so it reflects the slot the view now occupies.
         */
        private int getCurrentPosition() {
            return currentPage * screenSize + getLayoutPosition();
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.itemParent);
            screenItemView = itemView.findViewById(R.id.play_item_constraintLayout);
            colorFilter = itemView.findViewById(R.id.color_filter);
            videoViewContainer = itemView.findViewById(R.id.video_layout);
            addDeviceBtn = itemView.findViewById(R.id.add_video_img);
            loadingStatusView = itemView.findViewById(R.id.video_progress);
            bufferingTextView = itemView.findViewById(R.id.buffering_value);
            playErrorLayout = itemView.findViewById(R.id.play_error_layout);
            playErrorTextView = itemView.findViewById(R.id.play_error_text);
            titleView = itemView.findViewById(R.id.video_item_title);
            recordingStatusView = itemView.findViewById(R.id.play_status_img);
            lineView = itemView.findViewById(R.id.line_view);
            bottomStatusBackgroundView = itemView.findViewById(R.id.playerBottom);
            recordTimeProgressLayout = itemView.findViewById(R.id.record_time_layout);
            recordTimeProgressContentTextView = itemView.findViewById(R.id.record_time_content);
            deviceImageView = itemView.findViewById(R.id.device_image);
            noImageView = itemView.findViewById(R.id.no_video_img);

            // The global position is stored as the chosen cell before the listener runs, so the
            // code that handles the choice can read which cell asked for a device.
            addDeviceBtn.setOnClickListener((View v) -> {
                //修改配置，再通知回调去选人
                AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().setPlayChoosePosition(playType, getCurrentPosition());
                if (listener != null) {
                    listener.onClick();
                }
            });

            constraintLayout.setPlayerStatusListener(new MyPlayerConstraintLayout.PlayerStatusListener() {
                @Override
                public void toCheckPlayStatus(View v) {
                    // The tag is the global position set in bind. Any other tag, including the
                    // unset null, is ignored. The update goes to the holder mapped to that
                    // position, which may not be this holder.
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        PlayerIml playerIml = PlayerManager.getInstance().queryPlayerIml(playType, position);
                        if (viewHolderMaps.containsKey(position)) {
                            SoftReference<ViewHolder> softReference = viewHolderMaps.get(position);
                            if (softReference != null) {
                                ViewHolder holder = softReference.get();
                                if (holder != null) {
                                    holder.updatePlayStatus(playerIml);
                                }
                            }
                        }
                    }
                }
            });
            constraintLayout.setListener(new MyPlayerConstraintLayout.PlayerScreenStatusListener() {
                @Override
                public void onPlayScreenChoose(int currentPosition) {
                    KLog.d("debug PlayerAdapter onPlayScreenChoose currentPosition = " + currentPosition);
                    //记录选中的画面位置
                    AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().setPlayChoosePosition(playType, currentPosition);
                }

                @Override
                public void onPlayScreenDoubleTap() {
                    // Double taps are ignored in VR mode, so neither zoom reset nor screen count
                    // changes happen.
                    if (vrMode) {
                        return;
                    }
                    // A zoomed cell takes priority: the first double tap only restores scale, and
                    // a further double tap is needed to change the screen count.
                    if (isZoom()) {
                        //把画面放回去
                        resetZoom();
                    } else {
                        //多画面切换到单画面，单画面切换回上次记录的画面数量
                        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
                        PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playType);
                        if (playRuntimeConfig != null) {
                            // Example: showing 4 cells, a double tap stores 1 as the new size with
                            // 4 as the previous one. From 1 cell it restores the stored last size,
                            // unless that is 0, meaning none was recorded, and then nothing
                            // changes. Each stored call passes this cell's global position.
                            int pageSize = playRuntimeConfig.getPageSize();
                            //先更新数据，再更新当前位置索引
                            if (pageSize == 1) {
                                if (playRuntimeConfig.getLastPageSize() == 0) {
                                    return;
                                } else {
                                    //恢复上次记录的画面数量
                                    appRuntimeDatabase.playRuntimeDao().setPlayScreenSize(playType, playRuntimeConfig.getLastPageSize(), pageSize, getCurrentPosition());
                                }
                            } else {
                                //由多画面切换到单画面
                                appRuntimeDatabase.playRuntimeDao().setPlayScreenSize(playType, 1, pageSize, getCurrentPosition());
                            }
                            //切换画面
                            trySwitchPage(constraintLayout);
                        }
                    }
                }
            });
            dismissRecordTimeProgress();
        }

        /**
         * Looks for an HsPlayerView above v and asks it to rebuild its pages. Does nothing when v
         * is null or no such ancestor is found.
         */
        private void trySwitchPage(View v) {
            if (v == null) {
                return;
            }
            ViewParent parent = v.getParent();
            // The first check is made on the grandparent, since parent moves up before the
            // instanceof test, and the loop ends before testing an ancestor that has no parent of
            // its own.
            while (parent != null && parent.getParent() != null) {
                parent = parent.getParent();
                if (parent instanceof HsPlayerView) {
                    ((HsPlayerView) parent).trySwitchPage();
                    break;
                }
            }
        }

        /**
         * The start time is always updated, but the timer is posted only when it is not already
         * ticking, so repeated READY updates do not stack callbacks.
         */
        private void showRecordTimeProgress(long startTime) {
            this.startRecordTimeProgress = startTime;
            if (!isRecordTimerRunning) {
                this.isRecordTimerShouldRunnable = true;
                recordTimeProgressLayout.setVisibility(View.VISIBLE);
                recordTimeProgressContentTextView.post(recordTimerRunnable);
            }
        }

        /**
         * Returns early when the layout is already hidden, so the flags are only cleared if the
         * timer was showing. The constructor calls this to hide the layout if the XML left it
         * visible.
         */
        private void dismissRecordTimeProgress() {
            if (recordTimeProgressLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            this.isRecordTimerShouldRunnable = false;
            this.isRecordTimerRunning = false;
            recordTimeProgressLayout.setVisibility(View.GONE);
        }

        /**
         * Splits milliseconds into hours, minutes and seconds, padding each to two digits.
         * Example: 3,725,000 ms is 1 h, 2 min and 5 s, giving "01:02:05". Hours above 99 print
         * with more digits.
         */
        private String formatTime(long duration) {
            long hour = TimeUnit.MILLISECONDS.toHours(duration);
            long minute = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hour));
            long second = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute));
            StringBuilder sb = new StringBuilder();
            if (hour < 10) {
                sb.append(0);
            }
            sb.append(hour);
            sb.append(":");
            if (minute < 10) {
                sb.append(0);
            }
            sb.append(minute);
            sb.append(":");
            if (second < 10) {
                sb.append(0);
            }
            sb.append(second);
            return sb.toString();
        }

        /**
         * Shows the idle look of a cell: it stops the timer, drops the play view and shows a
         * thumbnail when the player has a device, or the empty placeholder when it does not.
         * Exceptions are caught so a bad file cannot break the update.
         */
        private void reset(PlayerIml playerIml) {
            try {
                KLog.d("debug adapter item reset position = " + getCurrentPosition());
                // Clearing this lets play add the same view again after a reset, since play
                // returns at once for the view it added last.
                lastPlayView = null;
                dismissRecordTimeProgress();
                videoViewContainer.removeAllViews();

                titleView.setText(R.string.name_channel);
                addDeviceBtn.setVisibility(View.GONE);
                deviceImageView.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                noImageView.setVisibility(View.VISIBLE);
                loadingStatusView.setVisibility(View.GONE);
                bufferingTextView.setVisibility(View.GONE);
                bufferingTextView.setText("");
                recordingStatusView.setImageLevel(0);
                // The highlight is read from the stored config, not kept in the holder, so a reset
                // cell still shows whether it is the chosen one.
                colorFilter.setVisibility(isChoose() ? View.VISIBLE : View.GONE);
                if (playerIml != null && playerIml.getDevice() != null) {
                    KLog.d("screen debug player photo position = " + getCurrentPosition());
                    addDeviceBtn.setVisibility(View.VISIBLE);
                    deviceImageView.setVisibility(View.VISIBLE);
                    noImageView.setVisibility(View.GONE);
                    int channel = playerIml.getDevice().getChannel();
                    String fileDir = FileManager.getCacheFileDir();
                    // Two thumbnail files may exist for one device channel, named with suffix 1
                    // and suffix 2; the code below picks one of them.
                    String photoName = playerIml.getDevice().getDeviceId() + "_" + channel + "_" + "1";
                    String photoName2 = playerIml.getDevice().getDeviceId() + "_" + channel + "_" + "2";
                    File photoFile = new File(fileDir, photoName + PlayerIml.IMG_FILE);
                    File photoFile2 = new File(fileDir, photoName2 + PlayerIml.IMG_FILE);
                    // The lengths are read before the exists checks; File.length returns 0 for a
                    // missing file, so the size tests below also treat a missing file as too
                    // small.
                    long fileSize = photoFile.length();
                    long fileSize2 = photoFile2.length();
                    if (photoFile.exists() && photoFile2.exists()) {
                        long lastModified = photoFile.lastModified();
                        long lastModified2 = photoFile2.lastModified();
                        // Files under 5 KiB are treated as unusable by zeroing their time.
                        // Example: file 1 is 3 KiB and file 2 is 8 KiB, so file 1 counts as time 0
                        // and the newer-looking file 2 is loaded.
                        if (fileSize < 5 * 1024) {
                            lastModified = 0;
                        }
                        if (fileSize2 < 5 * 1024) {
                            lastModified2 = 0;
                        }
                        // When both times end up equal, including both files being under 5 KiB,
                        // neither is loaded and the cell shows transparent.
                        if (lastModified > lastModified2) {
                            KLog.d("screen debug player photo name = " + photoFile.getName());
                            // Memory and disk caching are both off, so a thumbnail rewritten under
                            // the same path is read again and not served stale. A load error
                            // leaves a transparent image.
                            Glide.with(Repository.getInstance().getContext())
                                    .load(photoFile)
                                    .error(R.color.transparent)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(deviceImageView);
                        } else if (lastModified2 > lastModified) {
                            KLog.d("screen debug player photo name = " + photoFile2.getName());
                            Glide.with(Repository.getInstance().getContext())
                                    .load(photoFile2)
                                    .error(R.color.transparent)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(deviceImageView);
                        } else {
                            deviceImageView.setImageResource(R.color.transparent);
                        }

                    } else if (photoFile.exists()) {
                        KLog.d("screen debug player photo name = " + photoFile.getName());
                        // With only one file present, the same 5 KiB limit decides between loading
                        // it and showing transparent.
                        if (fileSize < 5 * 1024) {
                            deviceImageView.setImageResource(R.color.transparent);
                        } else {
                            Glide.with(Repository.getInstance().getContext())
                                    .load(photoFile)
                                    .error(R.color.transparent)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(deviceImageView);
                        }
                    } else if (photoFile2.exists()) {
                        KLog.d("screen debug player photo name = " + photoFile2.getName());
                        if (fileSize2 < 5 * 1024) {
                            deviceImageView.setImageResource(R.color.transparent);
                        } else {
                            Glide.with(Repository.getInstance().getContext())
                                    .load(photoFile2)
                                    .error(R.color.transparent)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(deviceImageView);
                        }
                    } else {
                        deviceImageView.setImageResource(R.color.transparent);
                    }
                } else {
                    // No player or no device: the cell keeps the empty placeholder and no add
                    // button.
                    deviceImageView.setImageResource(R.color.transparent);
                    noImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Public entry that shows the empty look, the same as a null player in updatePlayStatus.
         */
        public void clearPlayView() {
            reset(null);
        }

        /**
         * Moves the player's view into this cell. It hides every idle and loading overlay first
         * and returns without re-adding when the view is already a child of the container.
         */
        private void play(View v) {
            // The view added last needs no work, not even overlay changes; reset clears this so
            // the next play goes through in full.
            if (v == lastPlayView) {
                return;
            }
            KLog.d("debug adapter item play playType = " + playType);
            if (loadingStatusView.getVisibility() != View.GONE) {
                loadingStatusView.setVisibility(View.GONE);
                bufferingTextView.setVisibility(View.GONE);
            }
            if (addDeviceBtn.getVisibility() != View.GONE) {
                addDeviceBtn.setVisibility(View.GONE);
            }
            if (deviceImageView.getVisibility() != View.GONE) {
                deviceImageView.setVisibility(View.GONE);
            }
            if (noImageView.getVisibility() != View.GONE) {
                noImageView.setVisibility(View.GONE);
            }
            if (lineView.getVisibility() != View.GONE) {
                lineView.setVisibility(View.GONE);
            }

            //该view已在容器中则不重复添加
            if (videoViewContainer.getChildCount() > 0) {
                // Looks at every child, not just the first, so the view is never added twice.
                for (int i = 0; i < videoViewContainer.getChildCount(); i++) {
                    View childView = videoViewContainer.getChildAt(i);
                    if (childView == v) {
                        return;
                    }
                }
            }
            if (v != null) {
                // A second guard through the view's parent, for the case where the view sits in
                // the container under another path.
                if (v.getParent() != null && v.getParent() == videoViewContainer) {
                    return;
                }
                // The container keeps at most one play view; older children are removed before the
                // new one is added.
                if (videoViewContainer.getChildCount() > 0) {
                    //移除所有的视图，防止crash
                    videoViewContainer.removeAllViews();
                    KLog.d("debug adapter item play 111");
                }
                // A view can have only one parent, so it is detached from its old container first.
                // removeAllViews empties that whole container, not only this view.
                if (v.getParent() != null) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    if (parent != null) {
                        KLog.d("debug adapter item play 222");
                        parent.removeAllViews();
                    }
                }

                lastPlayView = v;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                videoViewContainer.addView(v, layoutParams);
                // Keeps the screen on while this view is shown; handleViewZoom then enables pinch
                // zoom only for a one-cell page.
                v.setKeepScreenOn(true);
                handleViewZoom(v);
            }
        }

        /**
         * Buffering look: spinner and percentage visible, thumbnail, placeholder, add button and
         * divider hidden.
         */
        private void loading() {
            loadingStatusView.setVisibility(View.VISIBLE);
            bufferingTextView.setVisibility(View.VISIBLE);
            // The text is set to "0%" only when empty, so a later buffering state keeps the last
            // percentage. reset clears the text, so a fresh buffering phase starts at 0%.
            if (TextUtils.isEmpty(bufferingTextView.getText())) {
                bufferingTextView.setText("0%");
            }
            addDeviceBtn.setVisibility(View.GONE);
            deviceImageView.setVisibility(View.GONE);
            noImageView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        /**
         * playState is received but not used; only the percentage is shown.
         */
        private void showLoadingProcess(int process, int playState) {
            bufferingTextView.setText(process + "%");
        }

        /**
         * Fades the banner out and sets it GONE only when the fade ends. A banner that is not
         * visible is left alone.
         */
        private void dismissPlayError() {
            if (playErrorLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            playErrorLayout.animate()
                    .alpha(0f)
                    .setDuration(animationDurationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            playErrorLayout.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Alpha is set to 0 before the banner is made visible, so it fades in from fully clear. It
         * stays up 2500 ms after the fade-in ends, then dismissPlayError fades it out.
         */
        private void showPlayError(int errorCode) {
            String humanErrorMessage = errorCode2HumanReadable(errorCode);
            playErrorTextView.setText(humanErrorMessage);
            playErrorLayout.setAlpha(0f);
            playErrorLayout.setVisibility(View.VISIBLE);

            playErrorLayout.animate()
                    .alpha(1f)
                    .setDuration(animationDurationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Posted on the banner view, so the delay runs on the main thread with
                            // the other view updates.
                            playErrorLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissPlayError();
                                }
                            }, 2500);
                        }
                    });
        }

        /**
         * Codes 402 and 403 each map to their own message, 425 and 10022 share one, and every
         * other code, 0 from a missing extra included, gets the generic connect failure text.
         */
        private String errorCode2HumanReadable(int errorCode) {
            if (errorCode == 402) {
                return context.getString(R.string.player_error_402);
            }
            if (errorCode == 403) {
                return context.getString(R.string.player_error_403);
            }

            if (errorCode == 425 || errorCode == 10022) {
                return context.getString(R.string.player_error_425);
            }

            return context.getString(R.string.player_error_connect_failed);
        }

        /**
         * Highlights the cell only when the chosen position equals this cell's global position, so
         * at most one cell of a page is lit.
         */
        private void chooseChanged(int choosePosition) {
            boolean isChoose = (choosePosition == getCurrentPosition());
            colorFilter.setVisibility(isChoose ? View.VISIBLE : View.GONE);
        }

        /**
         * Reads the stored config for this play type; with no config stored, no cell counts as
         * chosen.
         */
        private boolean isChoose() {
            PlayRuntimeConfig playRuntimeConfig = AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().queryPlayRuntimeConfig(playType);
            if (playRuntimeConfig == null) {
                return false;
            }
            return playRuntimeConfig.getCurrentScreenPosition() == getCurrentPosition();
        }

        /**
         * Zoom is judged from the scale of the container's first child; any scale other than 1 on
         * either axis counts as zoomed.
         */
        private boolean isZoom() {
            int childCount = videoViewContainer.getChildCount();
            if (childCount > 0) {
                View child = videoViewContainer.getChildAt(0);
                if (child != null) {
                    return child.getScaleX() != 1f || child.getScaleY() != 1f;
                }
            }
            return false;
        }

        /**
         * Only a MyZoomTextureView can be reset; other child views are left untouched.
         */
        private void resetZoom() {
            int childCount = videoViewContainer.getChildCount();
            if (childCount > 0) {
                View child = videoViewContainer.getChildAt(0);
                if (child != null && child instanceof MyZoomTextureView) {
                    ((MyZoomTextureView) child).resetZoom();
                    handleViewZoom(child);
                }
            }
        }

        private void handleViewZoom(View playView) {
            if (playView == null) {
                return;
            }
            // Zoom is allowed only when the page has one cell, so in a grid the play view keeps
            // its normal scale.
            if (playView instanceof MyZoomTextureView) {
                ((MyZoomTextureView) playView).setZoomEnable(screenSize == 1);
            }
        }

        /**
         * Takes the adapter position and works with the global position. Registration order
         * matters: the map entry and the tag come first, so any update for this position finds
         * this holder, then the observer and receiver are set up, and PlayerManager is told last.
         */
        public void bind(int position) {
            int currentListPosition = currentPage * screenSize + position;
            // The entry for this position is cleared before the new one is stored. Other keys that
            // still point to this holder, from earlier binds, are not removed.
            if (viewHolderMaps.containsKey(currentListPosition)) {
                SoftReference<ViewHolder> softReference = viewHolderMaps.get(currentListPosition);
                if (softReference != null) {
                    softReference.clear();
                }
            }
            viewHolderMaps.put(currentListPosition, new SoftReference<>(this));

            KLog.d("debug PlayerAdapter bind currentListPosition = " + currentListPosition);
            // The tag is what toCheckPlayStatus reads back to find the position of this cell.
            constraintLayout.setTag(currentListPosition);
            constraintLayout.setScreenAspectRatio(screenAspectRatio, screenSize, position);
            constraintLayout.setPosition(currentListPosition);
            constraintLayout.setPlayType(playType);
            KLog.d("debug PlayerAdapter bind screenAspectRatio onConfigurationChanged = " + screenAspectRatio);
            AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
            AppDatabaseIml.getInstance().getAppDatabase();
            // A recycled holder would otherwise keep observing for its old binding, with a second
            // observer added at every bind.
            if (playRuntimeConfigLiveData != null && playRuntimeConfigObserver != null) {
                playRuntimeConfigLiveData.removeObserver(playRuntimeConfigObserver);
            }
            playRuntimeConfigLiveData = appRuntimeDatabase.playRuntimeDao().queryLiveDataPlayRuntimeConfig(playType);
            playRuntimeConfigObserver = new Observer<PlayRuntimeConfig>() {
                @Override
                public void onChanged(PlayRuntimeConfig playRuntimeConfig) {
                    if (playRuntimeConfig == null) {
                        return;
                    }
                    playConfig(playRuntimeConfig);

                }
            };
            // The context must be a FragmentActivity, or the cast throws and onBindViewHolder
            // catches it. The observer then stops with the activity's lifecycle.
            playRuntimeConfigLiveData.observe((FragmentActivity) context, playRuntimeConfigObserver);
            //添加广播
            registerBroadcastReceiver();

            // The receiver may have been made earlier with a layout position; it is reset here to
            // the position this bind computed, so the broadcast filter matches.
            if (playStatusBroadcastReceiver != null) {
                playStatusBroadcastReceiver.setPosition(currentListPosition);
            }
            PlayerManager.getInstance().bind(playType, currentListPosition);
        }

        private String buildPlayType(int playType) {
            return Repository.getInstance().getCurrentLoginUserId() + ";" + playType;
        }

        private void playConfig(PlayRuntimeConfig playRuntimeConfig) {
            if (playRuntimeConfig == null) {
                return;
            }
            chooseChanged(playRuntimeConfig.getCurrentScreenPosition());
        }

        /**
         * Maps the player's state bits to the cell's look. The tests run in a fixed order, so the
         * lowest listed bit wins. Example: state 6 has bits 2 and 4 set and takes the buffering
         * branch, not the playing one.
         */
        public void updatePlayStatus(PlayerIml playerIml) {
            // No player for this position: the cell shows the empty placeholder.
            if (playerIml == null) {
                KLog.d("debug adapter item play playerIml = null");
                reset(null);
                return;
            }
            int state = playerIml.getPlayState();
            KLog.d("debug adapter item play state = " + state);
            KLog.d("debug adapter updatePlayStatus state = " + state + " , position = " + getCurrentPosition());
            // Bit 1 or bit 8 shows the idle look with the device thumbnail.
            if (((state & 1) > 0) || ((state & 8) > 0)) {
                KLog.d("debug adapter updatePlayStatus state PLAY_STATE_IDLE , position = " + getCurrentPosition());
                reset(playerIml);
            } else if ((state & 2) > 0) {
                KLog.d("debug adapter updatePlayStatus state PLAY_STATE_BUFFERING , position = " + getCurrentPosition());
                dismissPlayError();
                loading();
            } else if ((state & 4) > 0) {
                KLog.d("debug adapter updatePlayStatus state PLAY_STATE_READY , position = " + getCurrentPosition());
                dismissPlayError();

                // The timer runs only while bit 0x40 is set and the player gives a start time
                // above 0; otherwise it is hidden.
                if ((state & 0x40) > 0) {
                    //有录像，并获取开始录像的时间戳成功，开始录像计时
                    long startTime = playerIml.getStartRecordTime();
                    if (startTime > 0) {
                        showRecordTimeProgress(startTime);
                    } else {
                        dismissRecordTimeProgress();
                    }
                } else {
                    dismissRecordTimeProgress();
                }

                // Bit 0x100 removes the posted tick but leaves the should-run flag set, so a later
                // update without that bit posts the timer again.
                if ((state & 0x100) > 0) {
                    //停止录像计时
                    recordTimeProgressContentTextView.removeCallbacks(recordTimerRunnable);
                } else {
                    //正在刷新录像布局中，重新挂中去
                    if (isRecordTimerShouldRunnable) {
                        recordTimeProgressContentTextView.post(recordTimerRunnable);
                    }
                }
                //播放
                try {
                    // An exception while moving the view is caught, so the timer and error updates
                    // above still stand.
                    play(playerIml.getPlayView());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A state with none of the bits 1, 2, 4 or 8 set is shown as idle.
                reset(playerIml);
            }
        }

        /**
         * Ticks once per second while the should-run flag is set, each time writing the elapsed
         * time and posting itself again on the text view. When the flag is cleared it stops
         * posting and marks itself as not running.
         */
        private Runnable recordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                isRecordTimerRunning = false;
                if (isRecordTimerShouldRunnable) {
                    isRecordTimerRunning = true;
                    // Example: with the start 65,000 ms before now, the text becomes "00:01:05".
                    long duration = System.currentTimeMillis() - startRecordTimeProgress;
                    recordTimeProgressContentTextView.setText(formatTime(duration));
                    recordTimeProgressContentTextView.postDelayed(recordTimerRunnable, 1000);
                }
            }
        };

        /**
         * Safe to call more than once: a second call while registered does nothing. bind and
         * onViewAttachedToWindow both call it.
         */
        public void registerBroadcastReceiver() {
            if (playStatusBroadcastReceiver == null) {
                playStatusBroadcastReceiver = new PlayStatusBroadcastReceiver();
                // This first position may be stale; bind sets the position again after
                // registering.
                playStatusBroadcastReceiver.setPosition(getCurrentPosition());
                IntentFilter intentFilter = new IntentFilter("com.hs.player.STATE_ACTION");
                intentFilter.addAction("com.hs.player.ERROR_ACTION");
                intentFilter.addAction("com.hs.player.BUFFERING_ACTION");
                intentFilter.addAction("com.hs.player.RECORD_ACTION");
                // Registered with LocalBroadcastManager, so it receives only intents sent through
                // that manager within the app.
                LocalBroadcastManager.getInstance(context).registerReceiver(playStatusBroadcastReceiver, intentFilter);
            }
        }

        /**
         * Setting the field to null lets the next attach register a fresh receiver.
         */
        public void unregisterBroadcastReceiver() {
            if (playStatusBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(playStatusBroadcastReceiver);
                playStatusBroadcastReceiver = null;
            }
        }

        /**
         * Acts only on intents whose play type and position match this cell. State changes go
         * through the position map; error and buffering updates act on the holder that owns this
         * receiver.
         */
        class PlayStatusBroadcastReceiver extends BroadcastReceiver {
            private int position = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // A missing position extra reads as 0, so such an intent can match only the
                // receiver bound to position 0.
                int position = intent.getIntExtra("play_position", 0);
                String playType = intent.getStringExtra("play_type_p");
                // Filtering by play type keeps grids of other play types from reacting to one
                // another's players.
                if (!TextUtils.equals(PlayerAdapter.this.playType, playType)) {
                    return;
                }
                if (position != this.position) {
                    return;
                }
                if ("com.hs.player.STATE_ACTION".equals(action)) {
                    int status = intent.getIntExtra("play_state_value", 0);
                    KLog.d("debug PlayStatusBroadcastReceiver PLAY_STATE_ACTION position = " + this.position + " , status = " + status);
                    PlayerIml playerIml = PlayerManager.getInstance().queryPlayerIml(PlayerAdapter.this.playType, this.position);
                    // The player is read again from PlayerManager instead of using the status
                    // extra, which is only logged.
                    if (viewHolderMaps.containsKey(this.position)) {
                        SoftReference<ViewHolder> softReference = viewHolderMaps.get(this.position);
                        if (softReference != null) {
                            ViewHolder holder = softReference.get();
                            if (holder != null) {
                                holder.updatePlayStatus(playerIml);
                            }
                        }
                    }
                } else if ("com.hs.player.ERROR_ACTION".equals(action)) {
                    int error = intent.getIntExtra("play_error_value", 0);
                    // Error and buffering updates act on this receiver's own holder without a map
                    // lookup.
                    showPlayError(error);
                } else if ("com.hs.player.BUFFERING_ACTION".equals(action)) {
                    int process = intent.getIntExtra("play_buffering_value", 0);
                    int playState = intent.getIntExtra("play_state_value", 0);
                    showLoadingProcess(process, playState);
                }
            }

            /**
             * Updated by bind, since one holder is bound to different global positions over time.
             */
            public void setPosition(int position) {
                this.position = position;
            }
        }

        public void playError(int cmd) {

        }

        public void clearItem() {
        }
    }
}
