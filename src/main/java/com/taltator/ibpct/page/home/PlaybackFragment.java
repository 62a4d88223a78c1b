/*
 * Drives the recorded-video playback screen. It wires the portrait and landscape controls to the
 * player view inherited from the base class, and keeps two timeline bars, the time labels and the
 * record-type and speed selectors in step with player callbacks. It also asks NVR devices which
 * days of a month hold recordings. Player callbacks (onPlayStateChanged, handleRate,
 * handlePlaybackFileType, onPlaybackProcessChanged) flow into playbackSearchRecordFiles,
 * playbackProcess, playbackRate and currentPlaybackFileType, which update both orientations
 * together, while user actions go the other way through getHsPlayerView() calls such as seek,
 * setRate, changePlaybackTime and changePlaybackType. State such as currentDateCalendar,
 * currentRate, currentRecordType and isTimeBarScrolling is written by both paths. onCreateView
 * must run first because it creates the views, the time format and the calendar that the later
 * callbacks read.
 */
package com.taltator.ibpct.page.home;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.HorizontalPlaybackDateTimePickerDialogFragment;
import com.taltator.ibpct.dialog.PlaybackDateTimePickerDialogFragment;
import com.taltator.ibpct.dialog.PlaybackRecordTypeChooseDialogFragment;
import com.taltator.ibpct.dialog.SelectSpeedMultiplierFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.PageTips;
import com.taltator.ibpct.page.order.SelfCloudPackageActivity;
import com.taltator.ibpct.page.order.SelfCloudVideoListActivity;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.view.CustomDispatchMotionEventConstraintLayout;
import com.taltator.ibpct.view.VerticalSeekBar;
import com.taltator.ibpct.view.timebar.TimerShaftBar;
import com.taltator.ibpct.view.timebar.TimerShaftRegionItem;
import com.taltator.ibpct.worker.DeviceSDKWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回放 fragment
 */
public class PlaybackFragment extends BasePlayFragment {
    /**
     * 所有录像
     */
    public static final int PLAYBACK_RECORD_ALL = 200600;
    /**
     * 移动侦测
     */
    public static final int MOTION_DETECTION = 200601;
    /**
     * 定时录像
     */
    public static final int TIMING = 200602;
    /**
     * 越界侦测
     */
    public static final int OUT_OF_BOUNDS_DETECTION = 200603;
    /**
     * 区域入侵
     */
    public static final int AREA_INVASION = 200604;
    /**
     * 进入区域侦测
     */
    public static final int ENTER_AREA_DETECTION = 200605;
    /**
     * 离开区域侦测
     */
    public static final int LEAVE_AREA_DETECTION = 200606;
    /**
     * 徘徊
     */
    public static final int WANDERING = 200607;
    /**
     * 人员聚集
     */
    public static final int PEOPLE_GATHER = 200608;
    /**
     * 人员侦测
     */
    public static final int PEOPLE_ALARM = 200609;
    /**
     * 宠物侦测
     */
    public static final int PET_ALARM = 200610;
    /**
     * 车形侦测
     */
    public static final int CAR_SHAPE = 200611;
    /**
     * 外触报警
     */
    public static final int EXTERNAL_ALARM = 200612;

    /**
     * Idle delay in milliseconds, five seconds, used by both auto-hide timers: the timeline zoom
     * panel after it opens or after a finger lifts, and the landscape menu after entering
     * landscape or after a finger lifts.
     */
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5000;

    /* 当前录像回放类型 */
    private int currentRecordType = R.string.all_type_event;

    /* 时间轴缩放布局 */
    private View timeBarZoomView;
    /* 时间轴缩放进度seek bar */
    private VerticalSeekBar timeBarSeekBar;
    /* 时间轴缩放不可见时的布局 */
    private View timeBarZoomAfterView;
    /* 是否能够隐藏 */
    private boolean isCanDismissTimeBarZoomView = true;
    /* 是否处于展示状态 */
    private boolean isTimeBarZoomViewShowing = false;

    /**
     * Outer layout of the screen. The zoom panel and the landscape menu add their touch listeners
     * to it only while they need to see touches, and remove them again when they close or when the
     * screen returns to portrait.
     */
    private CustomDispatchMotionEventConstraintLayout rootView;

    /**
     * Starts true and is set in onConfigurationChanged; the landscape touch listener does nothing
     * while it is true, so portrait touches never show or hide the landscape menu.
     */
    private boolean isPortrait = true;

    /**
     * Portrait play/pause and speed buttons. Their state is shown by drawable level, not by text:
     * onPlayStateChanged sets play/pause to level 1 or 2, and playbackRate sets the speed button
     * to a level from 1 to 8.
     */
    private AppCompatTextView mainMenuPlayCtrlTextView;
    private AppCompatTextView mainMenuRateTextView;


    /* 横屏布局 */
    private View landscapeMainMenuLayoutView;
    /* 横屏布局 */
    private View landscapeLayoutView;
    /* 横屏切换分屏 */
    private View landscapeScreenSwitchLayoutView;
    private View landscapeSwitchScreenView;

    private ImageView landscapePauseView;
    private TextView landscapePlayTimeTextView;

    private ImageView landscapeRateImageView;

    private View screenshotLandView;
    private ImageView recordLandView;
    private ImageView voiceImageLandView;
    private ImageView streamTextLandView;

    /**
     * Landscape speed panel with eight entries. Clicks are wired through one ordering in
     * onCreateView and highlighting uses another in playbackRate, so both orderings have to be
     * kept consistent when an entry is added or moved.
     */
    private View landscapeSwitchSpeedView;
    private TextView landscapeSwitchSpeed16TextView;
    private TextView landscapeSwitchSpeed8TextView;
    private TextView landscapeSwitchSpeed4TextView;
    private TextView landscapeSwitchSpeed2TextView;
    private TextView landscapeSwitchSpeed1TextView;
    private TextView landscapeSwitchSpeed12TextView;
    private TextView landscapeSwitchSpeed14TextView;
    private TextView landscapeSwitchSpeed18TextView;

    private TextView landscapeTitleTextView;

    /**
     * Landscape twin of timerShaftBar. Every item list, calendar reset and play position is sent
     * to both bars, so either orientation shows the same recordings and position.
     */
    private TimerShaftBar timerShaftBarLandscape;

    private TextView landscapePlaybackTypeTextView;

    private View landscapePlaybackTypeLayoutView;

    /**
     * Three-step tips overlay. onStart shows step 1 when the stored playback flag is not 1, and
     * the next buttons walk through the steps and then close it.
     */
    private View livePageTipsLayout;
    private View livePageTips1;
    private View livePageTips2;
    private View livePageTips3;

    private View livePageTipsNext1;
    private View livePageTipsNext2;
    private View livePageTipsNext3;

    /**
     * First of the thirteen landscape record-type entries. A click is resolved by comparing the
     * entry's visible text with the strings in playbackTypeResArray, so every entry's label must
     * equal one of those strings to have any effect.
     */
    private View landscapePlaybackTypeAllView;
    /* 移动侦测 */
    private View landscapePlaybackTypeMotionView;
    /* 定时录像 */
    private View landscapePlaybackTypeTimingView;
    /* 越界侦测 */
    private View landscapePlaybackTypeOutOfBoundsView;
    /* 区域入侵 */
    private View landscapePlaybackTypeAreaView;
    /* 进入区域侦测 */
    private View landscapePlaybackTypeEnterAreaView;
    /* 离开区域侦测 */
    private View landscapePlaybackTypeLeaveAreaView;
    /* 徘徊 */
    private View landscapePlaybackTypeWanderingView;
    /* 人员聚集 */
    private View landscapePlaybackTypePeopleGatherView;
    /* 人员侦测 */
    private View landscapePlaybackTypePeopleMotionView;
    /* 宠物侦测 */
    private View landscapePlaybackTypePetView;
    /* 车形侦测 */
    private View landscapePlaybackTypeCarView;
    /* 外触报警 */
    private View landscapePlaybackTypeExternalView;


    /* 竖屏布局 */
    private View portraitMainView;
    private View portraitMenuView;

    private View cloudView;
    private TextView currentRecordTypeTextView;
    private TextView currentPlayTimeTextView;

    /**
     * The record file list last drawn on the timelines, with its size kept separately.
     * onPlayStateChanged redraws when the player's list is a different object, or the same object
     * whose size no longer matches the stored size.
     */
    private List<TVideoFile> currentPlayRecordFiles;
    private int currentPlayRecordFilesSize = 0;


    /* 当前播放倍速 */
    private int currentRate = 1;

    private SelectSpeedMultiplierFragment selectSpeedMultiplierFragment;

    /**
     * Date-time pickers, created on first use and then reused. getRecordDaysNvr pushes the day
     * markers into whichever of them exists when a month query finishes.
     */
    private HorizontalPlaybackDateTimePickerDialogFragment horizontalPlaybackDateTimePickerDialogFragment;

    private PlaybackDateTimePickerDialogFragment playbackDatePickerDialogFragment;

    /**
     * Grow and shrink animators for the zoom panel, built once in showTimeBarZoomAnim and shared
     * with the dismiss runnable.
     */
    private ValueAnimator valueAnimator;

    private ValueAnimator valueAnimatorDismiss;

    private ValueAnimator valueAnimatorLandscape;

    private ValueAnimator valueAnimatorDismissLandscape;

    private PlaybackRecordTypeChooseDialogFragment playbackRecordTypeChooseDialogFragment;

    /* 是否仍然在拖动时间轴 */
    private boolean isTimeBarScrolling = false;

    private PlayerPageViewModel playerPageViewModel;

    /**
     * Last time accepted from either date picker, 0 until one is chosen. resetAllView centres both
     * timelines on it instead of on the current clock.
     */
    private long lastChooseTime = 0;

    /**
     * Portrait timeline bar. Its zoom level follows the vertical seek bar, and the seek bar is
     * synced from it when the zoom panel opens.
     */
    private TimerShaftBar timerShaftBar;

    /**
     * Builds the view tree once and wires every control. The date format is created before any
     * listener so that callbacks formatting times find it set; currentDateCalendar is only created
     * near the end, which works because it is read inside listeners and callbacks that run later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without a parent, so no container layout params are applied to the root; the
        // lint warning about that is suppressed.
        @SuppressLint("InflateParams")
        View rootView = inflater.inflate(R.layout.hs_fragment_playback, null);
        zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocal());


        initView(rootView);

        livePageTipsLayout = rootView.findViewById(R.id.live_page_tips_layout);
        livePageTips1 = rootView.findViewById(R.id.playback_step_1);
        livePageTips2 = rootView.findViewById(R.id.playback_step_2);
        livePageTips3 = rootView.findViewById(R.id.playback_step_3);
        livePageTipsNext1 = rootView.findViewById(R.id.next_1);
        livePageTipsNext2 = rootView.findViewById(R.id.next_2);
        livePageTipsNext3 = rootView.findViewById(R.id.next_3);
        // Step 1's next hides steps 1 and 3 and shows step 2. Step 2's next hides steps 1 and 2
        // and shows step 3. Step 3's next closes the whole overlay.
        livePageTipsNext1.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationDismissView(livePageTips3);
            animationShowView(livePageTips2);
        });
        livePageTipsNext2.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationDismissView(livePageTips2);
            animationShowView(livePageTips3);
        });
        livePageTipsNext3.setOnClickListener(v -> animationDismissView(livePageTipsLayout));

        // 最外侧布局
        this.rootView = rootView.findViewById(R.id.play_back_root_view);
        // The top bar leaves with the portrait part in landscape, where the landscape bar has the title.
        portraitMenuView = rootView.findViewById(R.id.playback_top_bar);
        portraitMainView = rootView.findViewById(R.id.portrait_layout);

        mainMenuRateTextView = rootView.findViewById(R.id.rate);
        mainMenuPlayCtrlTextView = rootView.findViewById(R.id.play_action);
        timerShaftBar = rootView.findViewById(R.id.portrait_time_bar);
        timerShaftBarLandscape = rootView.findViewById(R.id.landscape_time_bar);
        // 初始设置
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setPlayCalendar(currentTime);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setPlayCalendar(currentTime);


        timeBarSeekBar = rootView.findViewById(R.id.time_bar_zoom_seek);
        timeBarZoomAfterView = rootView.findViewById(R.id.time_bar_zoom_after);
        timeBarZoomView = rootView.findViewById(R.id.time_bar_zoom);


        this.currentPlayTimeTextView = rootView.findViewById(R.id.current_play_time);
        this.currentRecordTypeTextView = rootView.findViewById(R.id.record_type);

        // Giving the view a click listener, even an empty one, makes it clickable, so taps on it
        // are consumed rather than passed to views underneath.
        View timeSeekBarActionView = rootView.findViewById(R.id.time_seekbar_action);
        if (null != timeSeekBarActionView)
            timeSeekBarActionView.setOnClickListener(v -> {
            });

        // 横屏
        this.landscapeLayoutView = rootView.findViewById(R.id.landscape_layout);
        this.landscapeScreenSwitchLayoutView = rootView.findViewById(R.id.land_screen_switch_menu);
        this.landscapeMainMenuLayoutView = rootView.findViewById(R.id.hs_player_action_7);
        this.landscapeSwitchScreenView = rootView.findViewById(R.id.landscape_screen_size);
        this.landscapePauseView = rootView.findViewById(R.id.landscape_pause);
        this.landscapePlayTimeTextView = rootView.findViewById(R.id.landscape_play_time);
        this.screenshotLandView = rootView.findViewById(R.id.landscape_screenshot);
        this.recordLandView = rootView.findViewById(R.id.landscape_recording);
        this.voiceImageLandView = rootView.findViewById(R.id.landscape_voice);
        this.streamTextLandView = rootView.findViewById(R.id.landscape_stream_switch);
        this.landscapeRateImageView = rootView.findViewById(R.id.landscape_rate);

        this.landscapeSwitchSpeedView = rootView.findViewById(R.id.landscape_speed_layout);
        landscapeSwitchSpeed16TextView = rootView.findViewById(R.id.landscape_speed_16);
        landscapeSwitchSpeed8TextView = rootView.findViewById(R.id.landscape_speed_8);
        landscapeSwitchSpeed4TextView = rootView.findViewById(R.id.landscape_speed_4);
        landscapeSwitchSpeed2TextView = rootView.findViewById(R.id.landscape_speed_2);
        landscapeSwitchSpeed1TextView = rootView.findViewById(R.id.landscape_speed_1);
        landscapeSwitchSpeed12TextView = rootView.findViewById(R.id.landscape_speed_1_2);
        landscapeSwitchSpeed14TextView = rootView.findViewById(R.id.landscape_speed_1_4);
        landscapeSwitchSpeed18TextView = rootView.findViewById(R.id.landscape_speed_1_8);

        this.landscapeTitleTextView = rootView.findViewById(R.id.landscape_title);

        this.landscapePlaybackTypeTextView = rootView.findViewById(R.id.landscape_type);

        this.landscapePlaybackTypeLayoutView = rootView.findViewById(R.id.landscape_playback_type_layout);
        this.landscapePlaybackTypeAllView = rootView.findViewById(R.id.playback_type_all);
        this.landscapePlaybackTypeMotionView = rootView.findViewById(R.id.playback_type_motion);
        this.landscapePlaybackTypeTimingView = rootView.findViewById(R.id.playback_type_timing);
        this.landscapePlaybackTypeOutOfBoundsView = rootView.findViewById(R.id.playback_type_outofbounds);
        this.landscapePlaybackTypeAreaView = rootView.findViewById(R.id.playback_type_area);
        this.landscapePlaybackTypeEnterAreaView = rootView.findViewById(R.id.playback_type_enter_area);
        this.landscapePlaybackTypeLeaveAreaView = rootView.findViewById(R.id.playback_type_leave_area);
        this.landscapePlaybackTypeWanderingView = rootView.findViewById(R.id.playback_type_wandering);
        this.landscapePlaybackTypePeopleGatherView = rootView.findViewById(R.id.playback_type_people_gather);
        this.landscapePlaybackTypePeopleMotionView = rootView.findViewById(R.id.playback_type_people_motion);
        this.landscapePlaybackTypePetView = rootView.findViewById(R.id.playback_type_pet);
        this.landscapePlaybackTypeCarView = rootView.findViewById(R.id.playback_type_car);
        this.landscapePlaybackTypeExternalView = rootView.findViewById(R.id.playback_type_external);

        // Same order as playbackTypeResArray, but clicks are resolved by text, not by position, so
        // the order here only matters for readability.
        View[] views = new View[]{
                landscapePlaybackTypeAllView,
                landscapePlaybackTypeMotionView,
                landscapePlaybackTypeTimingView,
                landscapePlaybackTypeOutOfBoundsView,
                landscapePlaybackTypeAreaView,
                landscapePlaybackTypeEnterAreaView,
                landscapePlaybackTypeLeaveAreaView,
                landscapePlaybackTypeWanderingView,
                landscapePlaybackTypePeopleGatherView,
                landscapePlaybackTypePeopleMotionView,
                landscapePlaybackTypePetView,
                landscapePlaybackTypeCarView,
                landscapePlaybackTypeExternalView,
        };

        // Compares the tapped entry's text with each string in playbackTypeResArray and passes the
        // first matching resource id to chooseRecordType. A label with no match does nothing. For
        // example, tapping the entry whose text equals the string of timing_type_event calls
        // chooseRecordType with that string's resource id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                for (int resId : playbackTypeResArray) {
                    if (TextUtils.equals(text, getString(resId))) {
                        chooseRecordType(resId);
                        break;
                    }
                }
            }
        };
        for (View view : views) {
            view.setOnClickListener(listener);
        }

        // Closes only the type panel; the landscape main menu it replaced is not shown again here.
        rootView.findViewById(R.id.close_landscape_playback_type).setOnClickListener(v -> animationDismissView(landscapePlaybackTypeLayoutView));

        // Swaps the landscape main menu for the record-type panel.
        landscapePlaybackTypeTextView.setOnClickListener(v -> {
            animationDismissView(landscapeMainMenuLayoutView);
            animationShowView(landscapePlaybackTypeLayoutView);
        });

        // The cloud button starts hidden. onPlayStateChanged only enables or disables it and never
        // changes its visibility.
        this.cloudView = rootView.findViewById(R.id.cloud);
        if (null != cloudView) {
            cloudView.setVisibility(View.GONE);
            cloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading is shown on the main thread here and dismissed from the worker
                    // thread after the routing decision.
                    showLoading();
                    PlayerItem playerItem = getCurrentPlayItem();
                    if (null != playerItem) {
                        String deviceId = playerItem.getDeviceId();
                        int channel = playerItem.getChannel();
                        // The database reads run off the main thread. A bound device with support
                        // flag 1 opens the cloud video list when it is an IPC with cloud status 1,
                        // or when it is not an IPC and its channel row has getUseNewCs() equal to
                        // 1. Every other case under flag 1 opens the package page, including a
                        // missing channel row. With no bound device the package page opens. A
                        // bound device whose flag is not 1 opens nothing, and only the loading
                        // indicator is dismissed.
                        new Thread(() -> {
                            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                            DeviceInfo bindDeviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
                            if (null != bindDeviceInfo) {
                                int supportSelfCloud = bindDeviceInfo.getSupportSelfCloud();
                                if (supportSelfCloud == 1) {
                                    if (bindDeviceInfo.isIPC()) {
                                        if (bindDeviceInfo.getSelfCloudStatus() == 1) {
                                            SelfCloudVideoListActivity.start(requireActivity(), deviceId, channel);
                                        } else {
                                            SelfCloudPackageActivity.start(requireActivity(), deviceId, channel);
                                        }
                                    } else {
                                        ChannelInfo deviceChannelInfo = appDatabase.deviceDao().queryDeviceChannelInfo(deviceId, channel);
                                        if (null != deviceChannelInfo) {
                                            if (deviceChannelInfo.getUseNewCs() == 1) {
                                                SelfCloudVideoListActivity.start(requireActivity(), deviceId, channel);
                                            } else {
                                                SelfCloudPackageActivity.start(requireActivity(), deviceId, channel);

                                            }
                                        } else {
                                            SelfCloudPackageActivity.start(requireActivity(), deviceId, channel);
                                        }
                                    }
                                }
                            } else {
                                SelfCloudPackageActivity.start(requireActivity(), deviceId, channel);
                            }
                            dismissLoading();
                        }).start();

                    }
                }
            });
        }


        // ############################
        // 初始化横屏菜单栏
        // 横屏倍速
        TextView[] speedTVs = new TextView[]{landscapeSwitchSpeed12TextView,
                landscapeSwitchSpeed1TextView,
                landscapeSwitchSpeed16TextView,
                landscapeSwitchSpeed8TextView,
                landscapeSwitchSpeed4TextView,
                landscapeSwitchSpeed2TextView,
                landscapeSwitchSpeed14TextView,
                landscapeSwitchSpeed18TextView};

        // Rate sent to the player for each entry, matched by position to speedTVs. Each view's tag
        // is its index, so reordering either array alone changes which rate a view sends. For
        // example, tag 0 (the 1_2 view) sends 130 and tag 5 (the 2 view) sends 2. playbackRate
        // maps these same values back to the highlighted view.
        int[] rateValue = new int[]{130, 1, 16, 8, 4, 2, 132, 136};

        for (int i = 0; i < speedTVs.length; i++) {
            TextView speedTextView = speedTVs[i];
            speedTextView.setTag(i);
            speedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel first. setRate is skipped when the chosen rate is already
                    // current. currentRate itself is not changed here; it only changes when
                    // playbackRate runs through handleRate.
                    animationDismissView(landscapeSwitchSpeedView);
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        int index = (int) tag;
                        int rate = rateValue[index];
                        if (rate != currentRate) {
                            KLog.d("debug playback speed rate = " + rate);
                            getHsPlayerView().setRate(rate);
                        }

                    }

                }
            });
        }


        rootView.findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests portrait. The layout swap happens afterwards in
                // onConfigurationChanged.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        // Shared by the portrait and landscape pause buttons; the player toggles between play and
        // pause.
        View.OnClickListener playCtrlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHsPlayerView().playPause();
            }
        };

        landscapePauseView.setOnClickListener(playCtrlListener);
        // 竖屏暂停播放按钮
        mainMenuPlayCtrlTextView.setOnClickListener(playCtrlListener);
        // 竖屏选择倍速
        mainMenuRateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed dialog is created once. The current rate is passed before every show
                // so the dialog starts on the active speed, and a selection equal to currentRate
                // only closes it.
                if (null == selectSpeedMultiplierFragment) {
                    selectSpeedMultiplierFragment = new SelectSpeedMultiplierFragment();
                    selectSpeedMultiplierFragment.setListener(new SelectSpeedMultiplierFragment.SelectSpeedMultiplierListener() {
                        @Override
                        public void toSelectSpeedMultiplier(int rate) {
                            if (rate != currentRate) {
                                KLog.d("debug playback speed rate = " + rate);
                                getHsPlayerView().setRate(rate);
                            }
                            selectSpeedMultiplierFragment.dismiss();
                        }
                    });
                }
                selectSpeedMultiplierFragment.setRate(currentRate);
                selectSpeedMultiplierFragment.show(getChildFragmentManager(), "select_rate");
            }
        });

        // Swaps the landscape main menu for the speed panel.
        landscapeRateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(landscapeMainMenuLayoutView);
                animationShowView(landscapeSwitchSpeedView);
            }
        });

        landscapePlayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the month-day query for the month of currentDateCalendar. The query is
                // asynchronous, so the dialog is first given the last known marker string, and the
                // new one arrives through getRecordDaysNvr once the query finishes.
                getRecordMonthDay(currentDateCalendar.getTimeInMillis());
                if (null == horizontalPlaybackDateTimePickerDialogFragment) {
                    horizontalPlaybackDateTimePickerDialogFragment = new HorizontalPlaybackDateTimePickerDialogFragment();
                    horizontalPlaybackDateTimePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long millis) {
                            // Times at or after now are refused with a message and change nothing.
                            // An accepted time is stored in lastChooseTime and currentDateCalendar
                            // before the player is moved to it.
                            if (millis >= System.currentTimeMillis()) {
                                showMessage(R.string.player_error_425);
                                return;
                            }
                            lastChooseTime = millis;
                            currentDateCalendar.setTimeInMillis(millis);
                            getHsPlayerView().changePlaybackTime(millis);
                        }
                    });
                }
                horizontalPlaybackDateTimePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                if (!TextUtils.isEmpty(monthDateStr)) {
                    horizontalPlaybackDateTimePickerDialogFragment.setDataInMonth(monthDateStr);
                }
                horizontalPlaybackDateTimePickerDialogFragment.show(getChildFragmentManager(), "landscape_date_time_picker");
            }
        });

        // Leaves playback for live view. The player is closed and the database updated on a worker
        // thread.
        rootView.findViewById(R.id.live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new Thread(() -> {
                    getHsPlayerView().closeAll();

                    // Player rows are keyed by the user id plus a suffix. The ";1" rows are
                    // cleared, then changePlayType is called with the ";2" key and the ";1" key.
                    String sourceUserId = Repository.getInstance().getCurrentLoginUserId() + ";" + 1;
                    String targetUserId = Repository.getInstance().getCurrentLoginUserId() + ";" + 2;

                    AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                    // Both DAO calls run in one transaction, so they are applied together. The
                    // live activity is started, and this one finished, from inside the transaction
                    // block.
                    appDatabase.runInTransaction(() -> {
                        appDatabase.playerDao().clearAll(sourceUserId);
                        appDatabase.playerDao().changePlayType(targetUserId, sourceUserId);
                        PlayerActivity.start(requireActivity(), PlayerActivity.MODE_LIVE);
                        requireActivity().finish();
                    });


                }).start();
            }
        });


        // Initial state matches the default currentRecordType, the all-types string, with the all
        // entry highlighted in the landscape panel.
        landscapePlaybackTypeTextView.setText(currentRecordType);

        currentRecordTypeTextView.setText(currentRecordType);
        landscapePlaybackTypeAllView.setActivated(true);

        currentRecordTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type dialog is created once and reused. Before each show it receives
                // recordRes2TypeValue(currentRecordType), a value from 200600 to 200612, or 0 for
                // an unknown resource, and its choice comes back through chooseTypeListener.
                if (null == playbackRecordTypeChooseDialogFragment) {
                    playbackRecordTypeChooseDialogFragment = new PlaybackRecordTypeChooseDialogFragment();
                    playbackRecordTypeChooseDialogFragment.setListener(chooseTypeListener);
                }
                playbackRecordTypeChooseDialogFragment.setCurrentChoosePosition(recordRes2TypeValue(currentRecordType));
                playbackRecordTypeChooseDialogFragment.show(getChildFragmentManager(), "choose_record_type");
            }
        });
        // Day and time reference for the pickers and for playbackProcess; uses the app locale.
        // Until the first progress callback it holds the time at which the view was created.
        currentDateCalendar = Calendar.getInstance(getDefaultLocal());
        currentPlayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the landscape time label: query the month's recorded days, reject
                // future times, and remember and apply a valid choice.
                getRecordMonthDay(currentDateCalendar.getTimeInMillis());
                if (null == playbackDatePickerDialogFragment) {
                    playbackDatePickerDialogFragment = new PlaybackDateTimePickerDialogFragment();
                    playbackDatePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long millis) {
                            if (millis >= System.currentTimeMillis()) {
                                showMessage(R.string.player_error_425);
                                return;
                            }
                            lastChooseTime = millis;
                            currentDateCalendar.setTimeInMillis(millis);
                            getHsPlayerView().changePlaybackTime(millis);
                        }
                    });
                }
                playbackDatePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                if (!TextUtils.isEmpty(monthDateStr)) {
                    playbackDatePickerDialogFragment.setDataInMonth(monthDateStr);
                }
                playbackDatePickerDialogFragment.show(getChildFragmentManager(), "date_time_picker");
            }
        });

        /* 设置滑动进度条 */
        timeBarSeekBar.setMax(5);
        // The seek bar runs from 0 to 5, but 0 is pushed back to 1, so the timeline zoom only ever
        // receives 1 to 5. The setProgress(1) call re-enters this callback with 1, which then
        // reaches setZoom.
        timeBarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                KLog.d("debug seekBar progress = %d , fromUser = %s", progress, fromUser);
                if (progress < 1) {
                    // 最小不能低于1
                    seekBar.setProgress(1);
                    return;
                }
                timerShaftBar.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Tapping the collapsed strip opens the zoom panel. showTimeBarZoomAnim disables the strip
        // until the panel has shrunk back.
        timeBarZoomAfterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeBarZoomAnim();
            }
        });


        // One listener serves both bars, so a drag in either orientation updates the same shared
        // state and both sets of labels.
        TimerShaftBar.TimerShaftBarListener timerShaftBarListener = new TimerShaftBar.TimerShaftBarListener() {
            /**
             * 滑动到某个时间点结束 seek 到新的时间
             */
            @Override
            public void onTimerShaftBarPosChanged(Calendar pos) {
                // The drag has ended. isTimeBarScrolling is cleared so progress updates may write
                // the labels again, and the dropped time is stored. While paused (bit 0x100 of
                // getPlayState() set) no seek is sent, so the player keeps its position.
                long newTime = pos.getTimeInMillis();
                isTimeBarScrolling = false;
                currentDateCalendar.setTimeInMillis(newTime);

                int playState = getPlayState();
                boolean isPause = (playState & 0x100) > 0;
                if (isPause)
                    return;
                getHsPlayerView().seek(newTime);
            }

            /**
             * 滑动中时间改变
             */
            @Override
            public void onCurrentTimeChanged(long newTime) {
                // Marks a drag in progress so playbackProcess stops overwriting the labels. The
                // labels show the dragged time, or, while paused, the last play time reported by
                // playbackProcess.
                isTimeBarScrolling = true;
                String timeString;
                int playState = getPlayState();
                boolean isPause = (playState & 0x100) > 0;
                if (isPause) {
                    timeString = zeroTimeFormat.format(new Date(currentScreenPlayTime));
                } else {
                    timeString = zeroTimeFormat.format(new Date(newTime));
                }
                landscapePlayTimeTextView.setText(timeString);
                currentPlayTimeTextView.setText(timeString);
                KLog.d("222 debug reset time = " + timeString);
            }

            @Override
            public void onTimerShaftBarDown() {

            }
        };

        timerShaftBar.setTimerShaftLayoutListener(timerShaftBarListener);
        timerShaftBarLandscape.setTimerShaftLayoutListener(timerShaftBarListener);
        return rootView;
    }

    /**
     * String resources in the same order as the constants 200600 to 200612. The landscape click
     * handler searches this list, and typeValue2RecordRes depends on the same order.
     */
    private final int[] playbackTypeResArray = new int[]{
            R.string.all_type_event,
            R.string.alert_push,
            R.string.timing_type_event,
            R.string.outofbounds_type_event,
            R.string.area_type_event,
            R.string.config_enter_area,
            R.string.config_leave_area,
            R.string.wandering_type_event,
            R.string.people_gather_type_event,
            R.string.people_motion_type,
            R.string.pet_motion_type,
            R.string.car_shape_type_event,
            R.string.external_alarm_type_event,
    };

    /**
     * Collapses the zoom panel only when dismissal is allowed (no finger held on the panel), the
     * panel is showing, and the shrink animation is not already running. It detaches the touch
     * listener so later touches no longer restart the timer. valueAnimatorDismiss exists by then
     * because showTimeBarZoomAnim builds it before posting this runnable or adding the listener.
     */
    private final Runnable dismissTimeBarZoomView = new Runnable() {
        @Override
        public void run() {
            if (isCanDismissTimeBarZoomView) {
                if (isTimeBarZoomViewShowing) {
                    if (!valueAnimatorDismiss.isRunning()) {
                        KLog.d("debug playback seek bar anim dismissTimeBarZoomView runnable");
                        isCanDismissTimeBarZoomView = false;
                        isTimeBarZoomViewShowing = false;
                        rootView.removeListener(dispatchMotionEventListener);
                        valueAnimatorDismiss.start();
                    }
                }
            }
        }
    };

    /**
     * While the zoom panel is open, a finger lifted anywhere restarts the five-second timer. A
     * press inside the panel blocks dismissal and cancels the timer. A press outside it collapses
     * the panel at once.
     */
    private final CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener dispatchMotionEventListener = new CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // 抬起
                KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_UP");
                isCanDismissTimeBarZoomView = true;
                timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                timeBarZoomView.postDelayed(dismissTimeBarZoomView, LANDSCAPE_SHOW_TIMEOUT);

            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                boolean isTouchItem = isTouchItemLocal(timeBarZoomView, ev);
                if (isTouchItem) {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem true");
                    isCanDismissTimeBarZoomView = false;
                    timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                } else {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem false");
                    isCanDismissTimeBarZoomView = true;
                    dismissTimeBarZoomView.run();
                }

            }

        }
    };

    /**
     * Animates the zoom panel between 40dp and 30% of the screen height; for example, a
     * 2400px-tall display gives a maximum of 720px. Nothing happens while either animation is
     * running. Otherwise the collapsed strip is disabled, the touch listener attached and the
     * auto-dismiss scheduled.
     */
    private void showTimeBarZoomAnim() {
        int minHeight = dip2px(requireContext(), 40);
        int maxHeight = (int) (requireContext().getResources().getDisplayMetrics().heightPixels * 0.3);

        // Shared by both animators. The value field holds the previous frame's height so the
        // direction of motion can be seen. Only the instance made on the first call is attached,
        // because the animators are built once.
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            private int value = 0;

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int lastHeight = value;
                KLog.d("debug playback seek bar anim animatorUpdateListener last = %d , value = %d", lastHeight, value);
                value = (int) animation.getAnimatedValue();
                // Skipped on the very first frame, when no previous height exists. Growing past
                // minHeight shows the panel, hides the strip and syncs the seek bar to the
                // timeline zoom, animated from API 24. Shrinking to minHeight or below hides the
                // panel and shows the strip, which is re-enabled once the animation reaches its
                // end or its minimum.
                if (lastHeight != 0) {
                    if (value > lastHeight) {
                        // time bar view 动画显示
                        if (value >= minHeight) {
                            if (timeBarZoomView.getVisibility() != View.VISIBLE) {
                                timeBarZoomView.setVisibility(View.VISIBLE);
                                timeBarZoomAfterView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue(), true);
                                } else {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue());
                                }
                            }
                        }
                    } else if (value <= minHeight) {
                        if (timeBarZoomView.getVisibility() != View.GONE) {
                            timeBarZoomView.setVisibility(View.GONE);
                            timeBarZoomAfterView.setVisibility(View.VISIBLE);
                        }
                        if (animation.getCurrentPlayTime() == animation.getDuration() || value == minHeight) {
                            timeBarZoomAfterView.setEnabled(true);
                        }
                    }
                }

                // The panel's height follows every frame, whichever animator is running.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeBarZoomView.getLayoutParams();
                layoutParams.height = value;
                timeBarZoomView.setLayoutParams(layoutParams);
            }
        };

        // Built only once, so both sizes stay those computed on the first call even if the display
        // height changes later.
        if (null == valueAnimator) {
            valueAnimator = ValueAnimator.ofInt(minHeight, maxHeight);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }

        if (null == valueAnimatorDismiss) {
            valueAnimatorDismiss = ValueAnimator.ofInt(maxHeight, minHeight);
            valueAnimatorDismiss.setDuration(1000);
            valueAnimatorDismiss.addUpdateListener(animatorUpdateListener);

        }

        if (!valueAnimator.isRunning() && !valueAnimatorDismiss.isRunning()) {
            KLog.d("debug playback seek bar anim showTimeBarZoomAnim valueAnimator start");
            timeBarZoomAfterView.setEnabled(false);
            isTimeBarZoomViewShowing = true;
            valueAnimator.start();
            rootView.addListener(dispatchMotionEventListener);
            isCanDismissTimeBarZoomView = true;
            timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
            timeBarZoomView.postDelayed(dismissTimeBarZoomView, LANDSCAPE_SHOW_TIMEOUT);
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 40dp at
        // density 3.0 gives 120.5, which becomes 120.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 时间显示格式
     */
    private SimpleDateFormat zeroTimeFormat;


    /**
     * Builds a device command whose httpSDKParam carries the url, action "get" and data, converts
     * the 1-based channel to 0-based (channel 1 becomes 0), and runs it through DeviceSDKWork. A
     * JSONException is only printed, so the request is still sent with the fields added before the
     * failure.
     */
    private void getAttr(String url, JSONObject data, boolean showLoading, final boolean shouldRefresh) {
        PlayerItem playerItem = getCurrentPlayItem();
        if (null != playerItem) {
            JSONObject httpSDKParam = null;
            JSONObject command = new JSONObject();
            try {
                httpSDKParam = new JSONObject();
                httpSDKParam.put("url", url);
                httpSDKParam.put("action", "get");
                httpSDKParam.put("data", data);
                command.put("httpSDKParam", httpSDKParam);
                command.put("cmd", "cmd_set_param");
                command.put("device_id", playerItem.getDeviceId());
                // 通道从 0 开始
                command.put("channel_id", playerItem.getChannel() - 1);
                command.put("channel", playerItem.getChannel() - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (showLoading) {
                showLoading();
            }
            // Work input is the device id, the serialized command and the player item's source.
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeviceSDKWork.class);
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putString("device_id_key", playerItem.getDeviceId());
            dataBuilder.putString("req_key", command.toString());
            dataBuilder.putInt("device_source_key", playerItem.getSource());
            Data inputData = dataBuilder.build();
            OneTimeWorkRequest request = builder.setInputData(inputData).build();
            WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(request);
            // Observed with the view's lifecycle, so the callback stops when the view is
            // destroyed. The loading indicator is hidden once the work reaches any finished state.
            WorkManager.getInstance(Repository.getInstance().getContext()).getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo.getState().isFinished()) {
                        dismissLoading();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            if (shouldRefresh) {
                                if (TextUtils.equals(url, "/api/record/query-days")) {

                                }
                            }
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment gets the same instance the activity and its
        // other fragments obtain.
        playerPageViewModel = new ViewModelProvider(requireActivity()).get(PlayerPageViewModel.class);

    }

    /**
     * Compares the view's on-screen visible rectangle with the event's raw screen coordinates, so
     * the result does not depend on which parent received the event. A null view or event gives
     * false.
     */
    private boolean isTouchItemLocal(View v, MotionEvent event) {
        boolean isTouchItem = false;
        if (null != v && null != event) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            isTouchItem = rect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return isTouchItem;
    }

    /**
     * True when currentDateCalendar falls on the same year, month and day as now, both read in the
     * default time zone.
     */
    private boolean isToday() {
        long currentTime = System.currentTimeMillis();
        long currentPlayItemTime = currentDateCalendar.getTimeInMillis();

        Calendar l = Calendar.getInstance();
        l.setTimeInMillis(currentTime);

        Calendar r = Calendar.getInstance();
        r.setTimeInMillis(currentPlayItemTime);

        int leftYear = l.get(Calendar.YEAR);
        int leftMonth = l.get(Calendar.MONTH);
        int leftDay = l.get(Calendar.DAY_OF_MONTH);

        int rightYear = r.get(Calendar.YEAR);
        int rightMonth = r.get(Calendar.MONTH);
        int rightDay = r.get(Calendar.DAY_OF_MONTH);
        return leftYear == rightYear && leftMonth == rightMonth && leftDay == rightDay;
    }

    /**
     * Same calendar-day test for two given calendars, each read in its own time zone.
     */
    private boolean isToday(Calendar t, Calendar o) {
        int leftYear = t.get(Calendar.YEAR);
        int leftMonth = t.get(Calendar.MONTH);
        int leftDay = t.get(Calendar.DAY_OF_MONTH);

        int rightYear = o.get(Calendar.YEAR);
        int rightMonth = o.get(Calendar.MONTH);
        int rightDay = o.get(Calendar.DAY_OF_MONTH);
        return leftYear == rightYear && leftMonth == rightMonth && leftDay == rightDay;
    }

    /**
     * Takes a string resource id. Choosing the type already shown does nothing. Otherwise it
     * updates both labels and the landscape highlight, then tells the player the matching type
     * value, for example 200602 for timing_type_event.
     */
    private void chooseRecordType(int nameRes) {
        if (currentRecordType == nameRes)
            return;

        currentRecordType = nameRes;
        currentRecordTypeTextView.setText(nameRes);
        landscapePlaybackTypeTextView.setText(currentRecordType);
        showLandscapePlaybackType();
        int recordFileType = recordRes2TypeValue(nameRes);
        getHsPlayerView().changePlaybackType(recordFileType);

    }

    /**
     * Maps a type string resource to its 200600-range constant. An unknown resource gives 0, which
     * typeValue2RecordRes maps back to the all-types string.
     */
    private int recordRes2TypeValue(int res) {

        if (res == R.string.all_type_event) {
            return PLAYBACK_RECORD_ALL;
        } else if (res == R.string.alert_push) {
            return MOTION_DETECTION;
        } else if (res == R.string.timing_type_event) {
            return TIMING;
        } else if (res == R.string.area_type_event) {
            return AREA_INVASION;
        } else if (res == R.string.outofbounds_type_event) {
            return OUT_OF_BOUNDS_DETECTION;
        } else if (res == R.string.wandering_type_event) {
            return WANDERING;
        } else if (res == R.string.people_gather_type_event) {
            return PEOPLE_GATHER;
        } else if (res == R.string.car_shape_type_event) {
            return CAR_SHAPE;
        } else if (res == R.string.external_alarm_type_event) {
            return EXTERNAL_ALARM;
        } else if (res == R.string.people_motion_type) {
            return PEOPLE_ALARM;
        } else if (res == R.string.pet_motion_type) {
            return PET_ALARM;
        } else if (res == R.string.config_enter_area) {
            return ENTER_AREA_DETECTION;
        } else if (res == R.string.config_leave_area) {
            return LEAVE_AREA_DETECTION;
        }
        return 0;
    }

    /**
     * Maps a type value back to its string by offset from 200600, relying on the constants being
     * consecutive. For example, 200603 gives index 3, outofbounds_type_event. Any value outside
     * 200600 to 200612, including 0, falls back to all_type_event.
     */
    private int typeValue2RecordRes(int type) {
        int[] values = new int[]{
                R.string.all_type_event,
                R.string.alert_push,
                R.string.timing_type_event,
                R.string.outofbounds_type_event,
                R.string.area_type_event,
                R.string.config_enter_area,
                R.string.config_leave_area,
                R.string.wandering_type_event,
                R.string.people_gather_type_event,
                R.string.people_motion_type,
                R.string.pet_motion_type,
                R.string.car_shape_type_event,
                R.string.external_alarm_type_event,
        };

        int index = type - PLAYBACK_RECORD_ALL;
        if (index < 0 || index >= values.length) {
            return values[0];
        }
        return values[index];
    }


    /**
     * Landscape-only touch handling. A press cancels the pending hide. If the menu is visible and
     * the press is outside all of its controls, the menu and every sub-panel close. If the menu is
     * hidden, it reopens on its main menu with the sub-panels closed. A lift reschedules the hide
     * five seconds later.
     */
    private final CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener = new CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener() {

        @Override
        public void dispatchTouchEvent(MotionEvent ev) {

            if (!isPortrait) {
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    isLandscapeAction = true;
                    int layoutVisibility = landscapeLayoutView.getVisibility();
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);

                    if (layoutVisibility == View.VISIBLE) {
                        // 横屏主菜单显示
                        if (isCanHideLandscapeLayout(ev)) {
                            animationDismissView(landscapeLayoutView);
                            animationDismissView(landscapeScreenSwitchLayoutView);
                            animationDismissView(landscapeSwitchSpeedView);
                            animationDismissView(landscapePlaybackTypeLayoutView);
                        }
                    } else {
                        // 横屏主菜单显示
                        animationDismissView(landscapePlaybackTypeLayoutView);
                        animationDismissView(landscapeSwitchSpeedView);
                        animationDismissView(landscapeScreenSwitchLayoutView);
                        animationShowView(landscapeLayoutView);
                        animationShowView(landscapeMainMenuLayoutView);
                    }

                } else if (action == MotionEvent.ACTION_UP) {
                    isLandscapeAction = false;
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);

                }

            }
        }
    };
    /* 根据状态判断 dismiss 任务是否需要执行 */
    private boolean isLandscapeAction = false;
    /**
     * Hides the landscape layout and the screen-switch panel unless a touch is in progress.
     */
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            if (isLandscapeAction)
                return;
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
        }
    };
    /**
     * Closes the dialog before applying the choice, and passes the dialog's value unchanged to
     * chooseRecordType.
     */
    private final PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener chooseTypeListener = new PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener() {
        @Override
        public void onChooseType(int type) {
            playbackRecordTypeChooseDialogFragment.dismiss();
            chooseRecordType(type);
        }
    };

    /**
     * Swaps the landscape main menu for the screen-switch panel.
     */
    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        animationShowView(landscapeScreenSwitchLayoutView);
    }

    /**
     * Applies a type value reported by the player to the labels and the landscape highlight. It
     * does not call changePlaybackType, so a player report is not sent back to the player.
     */
    public void currentPlaybackFileType(int type) {
        currentRecordType = typeValue2RecordRes(type);
        currentRecordTypeTextView.setText(currentRecordType);
        landscapePlaybackTypeTextView.setText(currentRecordType);
        showLandscapePlaybackType();
    }

    /**
     * Highlights the landscape entry whose text equals the current type's string and clears the
     * highlight on every other entry.
     */
    private void showLandscapePlaybackType() {
        View[] views = new View[]{
                landscapePlaybackTypeAllView,
                landscapePlaybackTypeMotionView,
                landscapePlaybackTypeTimingView,
                landscapePlaybackTypeOutOfBoundsView,
                landscapePlaybackTypeAreaView,
                landscapePlaybackTypeEnterAreaView,
                landscapePlaybackTypeLeaveAreaView,
                landscapePlaybackTypeWanderingView,
                landscapePlaybackTypePeopleGatherView,
                landscapePlaybackTypePeopleMotionView,
                landscapePlaybackTypePetView,
                landscapePlaybackTypeCarView,
                landscapePlaybackTypeExternalView,
        };

        for (View view : views) {
            String text = ((TextView) view).getText().toString();
            if (TextUtils.equals(text, getString(currentRecordType))) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        }
    }

    /**
     * Clears the drawn recordings and the title, then centres both timelines on lastChooseTime, or
     * on now if no time was chosen, with empty item lists. The time labels are set to that same
     * moment.
     */
    @Override
    public void resetAllView() {
        super.resetAllView();
        currentPlayRecordFiles = null;
        currentPlayRecordFilesSize = 0;
        landscapeTitleTextView.setText("");
        long currentTime = lastChooseTime == 0 ? System.currentTimeMillis() : lastChooseTime;
        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.setTimeInMillis(currentTime);
        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setTimeShaftItems(new ArrayList<>());
        timerShaftBar.resetCalendar(currentTimeCalendar);

        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setTimeShaftItems(new ArrayList<>());
        timerShaftBarLandscape.resetCalendar(currentTimeCalendar);
        String timeString = zeroTimeFormat.format(new Date(currentTime));
        landscapePlayTimeTextView.setText(timeString);
        currentPlayTimeTextView.setText(timeString);
        KLog.d("111 debug reset time = " + timeString);
    }

    @Override
    public void showPageTitle(String title) {
        // Copies the title to the landscape bar as well.
        super.showPageTitle(title);
        landscapeTitleTextView.setText(title);
    }

    private int playState = 0;

    /**
     * Maps the player's state bits to button availability, the cloud button, redraws of recordings
     * and the play/pause icon.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        PlayerItem playerItem = getCurrentPlayItem();
        this.playState = playState;
        // A state of 0, or bit 1 or bit 8 set, resets the screen: rate back to 1, recordings
        // dropped, stream, pause and speed buttons disabled, and resetAllView called. Nothing
        // further is done for that state.
        if ((playState == 0) || (playState & 1) > 0 || (playState & 8) > 0) {
            this.currentRate = 1;
            currentPlayRecordFiles = null;
            currentPlayRecordFilesSize = 0;
            // 禁用主码流设置
            getStreamImageView().setEnabled(false);
            getStreamLandImageView().setEnabled(false);
            // 禁用暂停按钮
            setImageLevel(mainMenuPlayCtrlTextView, 1);
            mainMenuPlayCtrlTextView.setEnabled(false);
            landscapePauseView.setImageLevel(1);
            landscapePauseView.setEnabled(false);
            // 禁用倍速按钮
            setImageLevel(mainMenuRateTextView, 1);
            mainMenuRateTextView.setEnabled(false);
            landscapeRateImageView.setImageLevel(1);
            landscapeRateImageView.setEnabled(false);

            resetAllView();
            return;
        }

        // For source 1 the cloud-support flag is read on a worker thread and the result is posted
        // to the button. With no bound device the button's enabled state is left unchanged. Other
        // sources disable it directly.
        if (playerItem != null && playerItem.getSource() == 1) {
            // 获取云录播放状态进行支持判断
            new Thread(() -> {
                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                // 获取设备信息
                DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), playerItem.getDeviceId());
                if (null != deviceInfo) {
                    if (deviceInfo.getSupportSelfCloud() == 1) {
                        cloudView.post(() -> cloudView.setEnabled(true));
                    } else {
                        cloudView.post(() -> cloudView.setEnabled(false));
                    }
                }
            }).start();

        } else {
            cloudView.setEnabled(false);
        }

        // Bit 2 disables stream switching. Bit 4 enables pause and speed, and allows stream
        // switching only for device type 3 when getCurrentScreenSizeValue() is 1. Under bit 2
        // alone the pause and speed buttons keep their previous enabled state.
        if ((playState & 2) > 0) {
            getStreamImageView().setEnabled(false);
            getStreamLandImageView().setEnabled(false);
        } else if ((playState & 4) > 0) {
            if (null != playerItem) {
                // 设备类型 3 为 NVR
                if (playerItem.getDeviceType() == 3) {
                    int screenSize = getCurrentScreenSizeValue();
                    if (screenSize == 1) {
                        getStreamImageView().setEnabled(true);
                        getStreamLandImageView().setEnabled(true);
                    } else {
                        getStreamImageView().setEnabled(false);
                        getStreamLandImageView().setEnabled(false);
                    }
                } else {
                    getStreamImageView().setEnabled(false);
                    getStreamLandImageView().setEnabled(false);
                }
            }
            mainMenuPlayCtrlTextView.setEnabled(true);
            landscapePauseView.setEnabled(true);
            mainMenuRateTextView.setEnabled(true);
            landscapeRateImageView.setEnabled(true);
            // At any speed other than 1, voice and recording are disabled; handleRate applies the
            // same rule when the rate changes.
            if (currentRate != 1) {
                getVoiceView().setEnabled(false);
                getVoiceViewLandscape().setEnabled(false);
                getRecordView().setEnabled(false);
                getRecordViewLandscape().setEnabled(false);
            } else {
                getVoiceView().setEnabled(true);
                getVoiceViewLandscape().setEnabled(true);
                getRecordView().setEnabled(true);
                getRecordViewLandscape().setEnabled(true);
            }
        }
        // Redraws the timelines when the player's list is a new object, or the same object whose
        // size changed since the last draw.
        if (null != getHsPlayerView().getCurrentPlayer()) {
            List<TVideoFile> videoFiles = getHsPlayerView().getCurrentPlayer().getVideoFiles();
            if (videoFiles != currentPlayRecordFiles) {
                playbackSearchRecordFiles(videoFiles);
            } else {
                if (null != videoFiles) {
                    if (videoFiles.size() != currentPlayRecordFilesSize) {
                        playbackSearchRecordFiles(videoFiles);
                    }
                }
            }
        }
        // Bit 0x100 selects icon level 2 and its absence selects level 1, so exactly one of the
        // two branches runs.
        boolean isPause = (playState & 0x100) > 0;
        if (isPause) {
            setImageLevel(mainMenuPlayCtrlTextView, 2);
            landscapePauseView.setImageLevel(2);
        }
        boolean isPlay = (playState & 0x100) == 0;
        if (isPlay) {
            setImageLevel(mainMenuPlayCtrlTextView, 1);
            landscapePauseView.setImageLevel(1);
        }
    }


    @Override
    public void handleRate(int rate) {
        super.handleRate(rate);
        playbackRate(rate);
        if (rate != 1) {
            getVoiceView().setEnabled(false);
            getVoiceViewLandscape().setEnabled(false);
            getRecordView().setEnabled(false);
            getRecordViewLandscape().setEnabled(false);
        } else {
            getVoiceView().setEnabled(true);
            getVoiceViewLandscape().setEnabled(true);
            getRecordView().setEnabled(true);
            getRecordViewLandscape().setEnabled(true);
        }
    }

    @Override
    public void handlePlaybackFileType(int playbackFileType) {
        super.handlePlaybackFileType(playbackFileType);
        currentPlaybackFileType(playbackFileType);
    }

    @Override
    public void onPlaybackProcessChanged(long playbackProcess) {
        super.onPlaybackProcessChanged(playbackProcess);
        KLog.d("debug playback playbackProcess = " + playbackProcess);
        playbackProcess(playbackProcess);
    }


    /**
     * A null list is ignored and the previous drawing is kept. Each file becomes a region spanning
     * its start and end in milliseconds, tagged with its file type, and the same list object is
     * given to both bars.
     */
    public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
        if (null == tVideoFiles) {
            return;
        }
        this.currentPlayRecordFiles = tVideoFiles;
        this.currentPlayRecordFilesSize = tVideoFiles.size();
        List<TimerShaftRegionItem> items = new ArrayList<>();
        if (null != tVideoFiles) {
            for (TVideoFile tVideoFile : tVideoFiles) {
                TimerShaftRegionItem timerShaftRegionItem = new TimerShaftRegionItem(tVideoFile.startTime.getTimeInMillis(), tVideoFile.endTime.getTimeInMillis(), tVideoFile.getFileType());
                items.add(timerShaftRegionItem);

            }
        }

        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setTimeShaftItems(items);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setTimeShaftItems(items);
    }


    /**
     * Last play time passed to playbackProcess. onCurrentTimeChanged shows it while paused, and
     * onConfigurationChanged replays it after rotation.
     */
    private long currentScreenPlayTime;

    /**
     * A time of 0 is replaced by now. The bars jump to a new calendar only when the time is on a
     * different day and more than an hour away from currentDateCalendar. For example, 23:59:50
     * followed by 00:00:05 the next day only moves the play position. The labels change only when
     * no drag is in progress.
     */
    public void playbackProcess(long playTime) {
        if (playTime == 0)
            playTime = System.currentTimeMillis();
        currentScreenPlayTime = playTime;
        Calendar playTimeCalendar = Calendar.getInstance();
        playTimeCalendar.setTimeInMillis(playTime);
        if (!isToday(playTimeCalendar, currentDateCalendar)) {
            if (Math.abs(playTime - currentDateCalendar.getTimeInMillis()) > 1000 * 60 * 60) {
                timerShaftBar.resetCalendar(playTimeCalendar);
                timerShaftBarLandscape.resetCalendar(playTimeCalendar);
            }
        }
        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setPlayCalendar(playTimeCalendar);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setPlayCalendar(playTimeCalendar);
        if (!isTimeBarScrolling) {
            String timeString = zeroTimeFormat.format(new Date(playTime));
            KLog.d("debug playback playbackProcess = " + timeString + ", t = " + playTime);
            landscapePlayTimeTextView.setText(timeString);
            currentPlayTimeTextView.setText(timeString);
            KLog.d("333 debug reset time = " + timeString);
        }
        // Stored last, so the next call compares against this position.
        currentDateCalendar.setTimeInMillis(playTime);
    }

    /**
     * Stores the rate and converts it to a 1-based index used both for the highlight and for the
     * icon level. For example, 2 gives 5, which highlights speedTVs[4], the 2 view; 130 gives 4,
     * the 1_2 view, matching the value that view sends. Any unlisted rate keeps index 1.
     */
    public void playbackRate(int rate) {
        KLog.d("debug playback speed current rate = " + rate);
        this.currentRate = rate;
        int index = 1;
        if (rate == 1) {
            index = 1;
        } else if (rate == 2) {
            index = 5;
        } else if (rate == 4) {
            index = 6;
        } else if (rate == 8) {
            index = 7;
        } else if (rate == 16) {
            index = 8;
        } else if (rate == 130) {
            index = 4;
        } else if (rate == 132) {
            index = 3;
        } else if (rate == 136) {
            index = 2;
        }
        // Ordered to match the index values above, so the entry at index minus 1 is activated and
        // every other entry is cleared.
        TextView[] speedTVs = new TextView[]{landscapeSwitchSpeed1TextView,
                landscapeSwitchSpeed18TextView,
                landscapeSwitchSpeed14TextView,
                landscapeSwitchSpeed12TextView,
                landscapeSwitchSpeed2TextView,
                landscapeSwitchSpeed4TextView,
                landscapeSwitchSpeed8TextView,
                landscapeSwitchSpeed16TextView};

        for (int i = 0; i < speedTVs.length; i++) {
            if (i == (index - 1)) {
                speedTVs[i].setActivated(true);
            } else {
                speedTVs[i].setActivated(false);
            }
        }

        // 竖屏按钮图标
        setImageLevel(mainMenuRateTextView, index);
        // 横屏按钮图标
        landscapeRateImageView.setImageLevel(index);
    }


    @Override
    public void animationShowView(View view) {
        super.animationShowView(view);
    }

    /**
     * Portrait closes the landscape picker and every landscape panel, shows the portrait parts and
     * detaches the landscape touch listener. Landscape does the reverse and starts the auto-hide
     * cycle. The timeline bar's activated state follows the orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*
         * 监听手机的方向, 根据手机屏幕的方向 装载布局内容
         */
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (null != horizontalPlaybackDateTimePickerDialogFragment) {
                horizontalPlaybackDateTimePickerDialogFragment.dismiss();
            }
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(landscapePlaybackTypeLayoutView);
            animationDismissView(landscapeSwitchSpeedView);
            animationShowView(portraitMenuView);
            animationShowView(portraitMainView);
            timerShaftBar.setActivated(false);
            rootView.removeListener(customDispatchMotionEventListener);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(portraitMenuView);
            animationDismissView(portraitMainView);
            animationDismissView(landscapeSwitchSpeedView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(landscapePlaybackTypeLayoutView);
            animationShowView(landscapeLayoutView);
            handleLandscapeMenuShowAndHide();
            timerShaftBar.setActivated(true);
        }

        // Half a second later the stored recordings and last play time are replayed into both bars
        // and labels.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackSearchRecordFiles(currentPlayRecordFiles);
                playbackProcess(currentScreenPlayTime);
            }
        }, 500);

    }

    /**
     * Clears the touch flag so the first hide, five seconds after entering landscape, is not
     * skipped. It also attaches the landscape touch listener.
     */
    private void handleLandscapeMenuShowAndHide() {
        isLandscapeAction = false;

        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);

        rootView.addListener(customDispatchMotionEventListener);
    }

    /**
     * Returns true only when the touch hits none of the listed landscape controls, and stops
     * checking at the first hit.
     */
    private boolean isCanHideLandscapeLayout(MotionEvent ev) {
        View[] views = new View[]{
                screenshotLandView,
                recordLandView,
                voiceImageLandView,
                streamTextLandView,
                landscapePauseView,
                landscapePlayTimeTextView,
                landscapeRateImageView,
                landscapeScreenSwitchLayoutView,
                timerShaftBarLandscape,
                landscapeSwitchScreenView,
                landscapeSwitchSpeedView,
                landscapePlaybackTypeLayoutView,
                landscapePlaybackTypeTextView,
        };

        boolean isCanDismiss = true;
        for (View view : views) {
            isCanDismiss = !isTouchItem(view, ev);
            if (!isCanDismiss) {
                break;
            }
        }
        return isCanDismiss;
    }

    /**
     * Changes the passed calendar's hour, minute and second in place and returns its time. The
     * milliseconds keep their previous value.
     */
    private long getTime(Calendar currentDateCalendar, int hour, int min, int second) {
        currentDateCalendar.set(Calendar.HOUR_OF_DAY, hour);
        currentDateCalendar.set(Calendar.MINUTE, min);
        currentDateCalendar.set(Calendar.SECOND, second);
        return currentDateCalendar.getTimeInMillis();
    }


    /**
     * The app's chosen locale, used for the time format and for currentDateCalendar.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    public void refreshCurrentDeviceInfo() {
        // 不做任何操作
    }

    /**
     * Shared day reference. Pickers, drags and playbackProcess all write it, and playbackProcess
     * reads it to detect a day change.
     */
    private Calendar currentDateCalendar;

    /**
     * Kept so that a later onStart can remove the earlier observers before observing a fresh
     * query, which stops callbacks piling up.
     */
    private LiveData<PageTips> pageTipsLiveData;

    @Override
    public void onStart() {
        // Each start re-observes the tips row with the view lifecycle. A null row is replaced by a
        // new PageTips so the flag check still runs. A flag other than 1 shows step 1 of the
        // overlay and marks the flag on a worker thread.
        super.onStart();

        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        if (null != pageTipsLiveData) {
            pageTipsLiveData.removeObservers(getViewLifecycleOwner());
        }
        pageTipsLiveData = appDatabase.pageTipsDao().liveData();
        pageTipsLiveData.observe(getViewLifecycleOwner(), new Observer<PageTips>() {
            @Override
            public void onChanged(PageTips pageTips) {
                if (null == pageTips) {
                    pageTips = new PageTips();
                }

                if (pageTips.playback != 1) {
                    animationShowView(livePageTipsLayout);
                    animationDismissView(livePageTips2);
                    animationDismissView(livePageTips3);
                    animationShowView(livePageTips1);
                    new Thread(() -> appDatabase.pageTipsDao().setPlayback()).start();
                }
            }
        });
    }


    /**
     * 获取当前时区偏移秒数
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public static int getTimeZoneOffset() {
        // Combines the zone and daylight offsets and converts milliseconds to seconds. For
        // example, a zone eight hours ahead of UTC without daylight saving gives 28800.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int offset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        return (offset + dstOffset) / 1000;
    }

    /**
     * 获取偏移时区后的毫秒时间戳(零时区)
     */
    public static long getZeroZoneTime(long millis) {
        // Subtracts that offset. With an offset of 28800 seconds, 28,800,000 ms are removed.
        return millis - getTimeZoneOffset() * 1000L;
    }

    /**
     * The last month's day markers, 31 characters of 1 or 0, or empty before any query succeeds.
     * The picker handlers only pass it on when it is non-empty.
     */
    private String monthDateStr = "";

    /**
     * Only runs for a current item whose device type is 3. It picks the device-side file code for
     * the current type, clamps the stream to 0 or 1, and queries the month of the given time.
     */
    private void getRecordMonthDay(long time) {

        PlayerItem playerItem = getCurrentPlayItem();
        if (null == playerItem)
            return;
        // 仅 NVR（设备类型 3）查询有录像的日期
        if (playerItem.getDeviceType() != 3)
            return;

        // 设备端查询使用的录像类型
        int fileType = 0x0013;
        // Three types (people, pet and car shape) return without any query. A resource matching
        // none of the branches keeps the initial all-types code.
        if (currentRecordType == R.string.all_type_event) {
            fileType = 0x0013;
        } else if (currentRecordType == R.string.alert_push) {
            fileType = 0x0002;
        } else if (currentRecordType == R.string.timing_type_event) {
            fileType = 0x0005;
        } else if (currentRecordType == R.string.outofbounds_type_event) {
            fileType = 0x0031;
        } else if (currentRecordType == R.string.area_type_event) {
            fileType = 0x0030;
        } else if (currentRecordType == R.string.config_enter_area) {
            fileType = 0x0046;
        } else if (currentRecordType == R.string.config_leave_area) {
            fileType = 0x0047;
        } else if (currentRecordType == R.string.wandering_type_event) {
            fileType = 0x003a;
        } else if (currentRecordType == R.string.people_gather_type_event) {
            fileType = 0x003b;
        } else if (currentRecordType == R.string.people_motion_type) {
            return;
        } else if (currentRecordType == R.string.pet_motion_type) {
            return;
        } else if (currentRecordType == R.string.car_shape_type_event) {
            return;
        } else if (currentRecordType == R.string.external_alarm_type_event) {
            fileType = 0x002e;
        }
        if (fileType < 0) {
            return;
        }
        // Any stream value other than 0 or 1 is sent as 1.
        int streamNo = getCurrentStream();
        if (streamNo != 0 && streamNo != 1) {
            streamNo = 1;
        }
        getRecordDaysNvr(time, streamNo, fileType);
    }


    /**
     * Sends a query-days command for one calendar month in UTC seconds. When the work succeeds, it
     * parses the returned days, stores the marker string and pushes it into any existing picker.
     */
    private void getRecordDaysNvr(long time, int streamNo, int fileType) {


        PlayerItem playerItem = getCurrentPlayItem();
        if (null != playerItem) {
            JSONObject httpSDKParam = null;
            JSONObject command = new JSONObject();
            try {
                httpSDKParam = new JSONObject();
                httpSDKParam.put("url", "/api/record/query-days");
                httpSDKParam.put("action", "get");
                JSONObject data = new JSONObject();
                data.put("channel", playerItem.getChannel() - 1);
                data.put("streamNo", streamNo);
                data.put("fileType", fileType);

                // The calendar is switched to UTC after its instant is set, so the month
                // boundaries are UTC midnights. For any time in a month, startTime is the first
                // day of that month at 00:00:00 UTC, in seconds.
                TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                calendar.setTimeZone(tz);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                data.put("startTime", "" + (calendar.getTimeInMillis() / 1000));

                // Moving to the next month and subtracting one second gives the month's last
                // second. For December, month 12 rolls over into January of the next year because
                // the calendar is lenient.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                data.put("endTime", "" + ((calendar.getTimeInMillis() - 1000) / 1000));

                httpSDKParam.put("data", data);
                command.put("httpSDKParam", httpSDKParam);
                command.put("cmd", "cmd_get_param");
                command.put("device_id", playerItem.getDeviceId());
                // 通道从 0 开始
                command.put("channel_id", playerItem.getChannel() - 1);
                command.put("channel", playerItem.getChannel() - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeviceSDKWork.class);
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putString("device_id_key", playerItem.getDeviceId());
            dataBuilder.putString("req_key", command.toString());
            dataBuilder.putInt("device_source_key", playerItem.getSource());
            Data inputData = dataBuilder.build();
            OneTimeWorkRequest request = builder.setInputData(inputData).build();
            WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(request);
            WorkManager.getInstance(Repository.getInstance().getContext()).getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo.getState().isFinished()) {
                        dismissLoading();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            // Expects httpSDKParam.data.days as an array of day numbers. A missing
                            // object or array, or malformed JSON, raises an exception that is
                            // caught here, leaving monthDateStr unchanged.
                            String result = workInfo.getOutputData().getString("ret_key");
                            try {
                                JSONObject resJO = new JSONObject(result);
                                JSONObject httpSDKParam = resJO.optJSONObject("httpSDKParam");
                                JSONObject data = httpSDKParam.optJSONObject("data");
                                JSONArray daysJA = data.optJSONArray("days");
                                List<Integer> indexList = new ArrayList<>();
                                for (int i = 0; i < daysJA.length(); i++) {
                                    indexList.add(daysJA.optInt(i));
                                }
                                String monthDay = createMonthDay(indexList);
                                monthDateStr = monthDay;
                                if (null != playbackDatePickerDialogFragment) {
                                    playbackDatePickerDialogFragment.setDataInMonth(monthDay);
                                }
                                if (null != horizontalPlaybackDateTimePickerDialogFragment) {
                                    horizontalPlaybackDateTimePickerDialogFragment.setDataInMonth(monthDay);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one character per day, 1 to 31, with 1 where the day is listed. For example, days 1
     * and 3 give 101 followed by 28 zeros. Days outside 1 to 31 are ignored, and a null list gives
     * an empty string.
     */
    private String createMonthDay(List<Integer> indexList) {
        if (null == indexList)
            return "";
        int maxSize = 31;
        StringBuilder sb = new StringBuilder(maxSize);
        for (int i = 1; i <= maxSize; i++) {
            if (indexList.contains(i)) {
                sb.append(1);
            } else {
                sb.append(0);
            }
        }
        return sb.toString();
    }

    /**
     * Converts record codes in another numbering to the 200600-range constants. Both 1024 and 16
     * map to PEOPLE_ALARM, and any code not listed is returned unchanged.
     */
    private int getRecType(int recType) {
        if (recType == 4) {
            return PLAYBACK_RECORD_ALL;
        } else if (recType == 1) {
            return MOTION_DETECTION;
        } else if (recType == 2) {
            return TIMING;
        } else if (recType == 64) {
            return AREA_INVASION;
        } else if (recType == 256) {
            return OUT_OF_BOUNDS_DETECTION;
        } else if (recType == 512) {
            return WANDERING;
        } else if (recType == 128) {
            return PEOPLE_GATHER;
        } else if (recType == 2048) {
            return CAR_SHAPE;
        } else if (recType == 8) {
            return EXTERNAL_ALARM;
        } else if (recType == 1024 || recType == 16) {
            return PEOPLE_ALARM;
        } else if (recType == 4096) {
            return PET_ALARM;
        } else if (recType == 8192) {
            return ENTER_AREA_DETECTION;
        } else if (recType == 16384) {
            return LEAVE_AREA_DETECTION;
        }
        return recType;
    }

}
