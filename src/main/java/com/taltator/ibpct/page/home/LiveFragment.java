/*
 * Runs the live-view page around the shared player view: favorites, two-way talk, PTZ with presets
 * and cruises, VR modes, image settings and a landscape overlay. onCreateView finds the views and
 * attaches the listeners. onStart and updateStatus bind Room LiveData for the current play item,
 * and onPlayStateChanged plus the capability and device-config observers then enable or disable
 * buttons from play-state bits and device capabilities. Device commands are wrapped as
 * cmd_set_param JSON and run in WorkManager through DeviceSDKWork, after which presets or cruises
 * are reloaded from PtzViewModel paging data. In landscape a custom touch dispatcher shows the
 * overlay on touch and hides it after five seconds without touches.
 */
package com.taltator.ibpct.page.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LoadState;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PagingLiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.DeviceLocalCapability;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.PresetItem;
import com.taltator.ibpct.device.PtzCruise;
import com.taltator.ibpct.device.PtzCruiseChild;
import com.taltator.ibpct.dialog.CruiseManagerDialogFragment;
import com.taltator.ibpct.dialog.EditValueDialogFragment;
import com.taltator.ibpct.dialog.ListDialog;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.FavoriteAll;
import com.taltator.ibpct.model.room.entity.FavoriteDeviceItem;
import com.taltator.ibpct.model.room.entity.IpDirectDevice;
import com.taltator.ibpct.model.room.entity.PageTips;
import com.taltator.ibpct.model.room.entity.PresetItemAddValue;
import com.taltator.ibpct.model.room.entity.SNDeviceInfo;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.page.device.config.wifi.WifiChannelActivity;
import com.taltator.ibpct.page.home.favorite.FavoriteGroupManagerActivity;
import com.taltator.ibpct.player.PlayRuntimeConfig;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.player.PlayerManager;
import com.taltator.ibpct.tools.AndroidUnitUtils;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.tools.ScreenOrientationUtil;
import com.taltator.ibpct.view.CustomDispatchMotionEventConstraintLayout;
import com.taltator.ibpct.view.HandleView;
import com.taltator.ibpct.view.MyLinearLayoutManager;
import com.taltator.ibpct.view.SwipeMenuLayout;
import com.taltator.ibpct.worker.DeviceSDKWork;
import com.taltator.ibpct.worker.PtzCruiseWork;
import com.taltator.ibpct.worker.RefreshPtzPresetWork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Live-page fragment on top of BasePlayFragment. Its state is split between view references found
 * once in onCreateView, flags changed by touch and play-state callbacks, and LiveData observers
 * that updateStatus and the PTZ menus swap whenever they run for a new item.
 */
public class LiveFragment extends BasePlayFragment {
    /**
     * 横屏菜单自动隐藏时间
     */
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5 * 1000L;
    /**
     * 默认值
     */
    private static final int NONE_CHILD_MENU = 0x0001;

    /**
     * 上层菜单标识符
     */
    private static final int TOP_CHILD_MENU = 0x0002;

    /**
     * 右侧菜单标识符
     */
    private static final int RIGHT_CHILD_MENU = 0x0004;
    /**
     * Row indexes into valueArray, menuViews, typeNameArray and the per-type command arrays. All
     * of them must keep the same order as R.id.brightness, contrast, saturation and sharpness in
     * initDeviceImageSetting.
     */
    public static final int BRIGHTNESS_TYPE = 0;
    public static final int CONTRAST_TYPE = 1;
    public static final int SATURATION_TYPE = 2;
    public static final int SHARPNESS_TYPE = 3;


    /**
     * Inner live_root_view, not the inflated layout. It carries the dispatch and intercept
     * listeners that drive the landscape overlay and the portrait touch lock during talk.
     */
    private CustomDispatchMotionEventConstraintLayout rootView;

    /**
     * 收藏入口
     */
    private View favoritesView;

    /**
     * 收藏分组菜单
     */
    private View favoritesMenuLayoutView;

    /**
     * Lists the favorite groups inside favoritesMenuLayoutView. setFavoritesGroup gives it a
     * vertical layout manager and favoritesAdapter.
     */
    private RecyclerView favoritesMenuRecyclerView;

    /**
     * Created in setFavoritesGroup during onCreateView. The paging observer in onStart and the
     * menu openers only touch it when it is not null.
     */
    private FavoritesAdapter favoritesAdapter;

    /**
     * 去playback view
     */
    private View toPlaybackView;

    /**
     * 开启对讲按钮
     */
    private View startTalkView;

    /**
     * 开启云台按钮
     */
    private View startPTZView;

    /**
     * 开启vr view
     */
    private View startVRView;

    /**
     * Activity-scoped and obtained in onViewCreated. The preset and cruise tab handlers read it,
     * so they only work once the view has been created.
     */
    private PtzViewModel ptzViewModel;

    /**
     * Shows the tip after favoritesAction adds an item. Its tag holds the time the tip was last
     * shown, which the delayed hide compares against.
     */
    private TextView favoriteTipsTextView;

    /**
     * 报警查询 设备设置 设备图像设置 分享
     */
    private View callAlarmView;
    private View toDeviceSettingView;
    private View deviceImageSettingView;
    private View toShareView;
    private View callAlarmLandscapeView;

    /**
     * 云台菜单
     */
    private View ptzCtrlView;

    /**
     * 云台预设巡航view
     */
    private RecyclerView ptzRecyclerView;

    /**
     * 停止巡航view 在展示巡航才会显示
     */
    private View stopCruiseView;

    /**
     * 返回菜单
     */
    private View bottomPtzBackLayoutView;

    /**
     * 底部ptz view
     */
    private View bottomPtzMenuLayoutView;

    /**
     * ptz菜单主view
     */
    private View bottomPtzMenuPTZView;

    /**
     * ptz 预设菜单
     */
    private View bottomPtzMenuPTZPresetView;

    /**
     * 巡航
     */
    private View bottomPtzMenuPTZCruiseView;

    /**
     * Hold-to-move PTZ buttons. They send direction 0 (large), 1 (small), 7 (large-right) and 8
     * (small-right). Each landscape twin shares the same touch listener, so a press in either
     * orientation sends the same commands.
     */
    private View bottomPtzLargeView;

    private View bottomPtzSmallView;

    private View bottomPtzLargeRightView;

    private View bottomPtzSmallRightView;

    /**
     * Portrait joystick. It shares one orientation listener with ptzLandscapeHandleView, and
     * therefore one lastOrientation value.
     */
    private HandleView ptzHandleView;


    private View bottomPtzLargeLandscapeView;

    private View bottomPtzSmallLandscapeView;

    private View bottomPtzLargeRightLandscapeView;

    private View bottomPtzSmallRightLandscapeView;

    private HandleView ptzLandscapeHandleView;


    /**
     * 记录了当前开启的巡航
     */
    private int currentChooseCruisePosition = -1;

    /**
     * Landscape overlay root. A touch shows it and landscapeHideWork hides it. The delayed hide
     * callbacks are posted on this view.
     */
    private View landscapeLayoutView;
    private View landscapeVrView;


    private View landscapefavoriteView;


    private View landscapeShareView;


    private View landscapeSettingView;

    /**
     * True from ACTION_DOWN to ACTION_UP in landscape. A pending landscapeHideWork does nothing
     * while it is set, so the overlay does not vanish under a finger.
     */
    private boolean isLandscapeAction = false;

    /**
     * Set by onConfigurationChanged. Both root touch listeners use it to pick their portrait or
     * landscape behaviour.
     */
    private boolean isPortrait = true;
    /**
     * The player's place in portrait (a band below the title), kept while landscape fills the screen.
     */
    private ViewGroup.LayoutParams portraitPlayerLayoutParams;

    /**
     * Bit set of NONE_CHILD_MENU, TOP_CHILD_MENU and RIGHT_CHILD_MENU. Only the TOP and RIGHT bits
     * are ever cleared, so with no group open the value is exactly NONE_CHILD_MENU again and
     * compares equal to it.
     */
    private int showChildMenuType = NONE_CHILD_MENU;


    /**
     * vr 子菜单
     */
    private View vrChildMenuView;
    private View vrLandscapeChildMenuView;
    /**
     * 云台控制view
     */
    private View ptzCtrlLandscapeView;


    /**
     * 横屏顶部和右侧view group
     */
    private View topChildMenuGroupView;
    private View rightChildMenuGroupView;
    private View vrMenuLayoutView;
    private View landscapeVrLayoutView;
    /**
     * Top and right group toggles in both orientations. Image level 2 marks the open group and
     * level 1 a closed one.
     */
    private ImageView topMenuImageView;
    private ImageView rightMenuImageView;

    private ImageView topLandscapeMenuImageView;
    private ImageView rightLandscapeMenuImageView;
    private View topChildLandscapeMenuGroupView;
    private View rightChildLandscapeMenuGroupView;

    /**
     * Talk overlay made visible while bit 0x20 or 0x80 is set in the play state. The landscape
     * dispatcher ignores touches on it and on nvrTalkCloseView, so talking never toggles the
     * landscape overlay.
     */
    private View nvrTalkView;
    private View nvrTalkBgView;
    private View nvrTalkCloseView;
    /**
     * Built on first use and kept, so its option listener is attached once and reused for later
     * talk requests.
     */
    private ListDialog talkOptionsDialog;


    /**
     * Views a touch may land on without hiding the landscape overlay. It is filled in onCreateView
     * and initVrMenuView and scanned by isCanHideLandscapeLayout.
     */
    private List<View> clickViews = new ArrayList<>();

    /**
     * Unused by the code shown; group editing goes through FavoriteGroupManagerActivity.
     */
    private EditValueDialogFragment addFavoritesGroupEditValueDialogFragment;

    /**
     * Copy of the current user's favorite devices, refilled by the onStart observer.
     * onPlayStateChanged checks it to mark whether the current item is already a favorite.
     */
    private List<FavoriteDeviceItem> favoriteDeviceItemList = new ArrayList<>();

    /**
     * First-run tip layer with four steps. Each Next view hides the other steps and shows the
     * following one, and the fourth closes the layer.
     */
    private View livePageTipsLayout;

    private View livePageTips1;
    private View livePageTips2;
    private View livePageTips3;
    private View livePageTips4;

    private View livePageTipsNext1;
    private View livePageTipsNext2;
    private View livePageTipsNext3;
    private View livePageTipsNext4;

    /**
     * 记录顶部条目是否展示
     */
    private boolean isShowTopMenu = true;

    /**
     * One row per image type (BRIGHTNESS_TYPE to SHARPNESS_TYPE), holding {min, max, current}.
     * Rows start as zeros and are replaced whole by setCurrentValue rather than edited in place.
     */
    private final int[][] valueArray = new int[4][3];

    /**
     * Image-setting panel opened by deviceImageSettingView. Its type buttons, seek bar and labels
     * below are bound in initDeviceImageSetting.
     */
    private View deviceImageSettingMenuLayoutView;
    /**
     * Selected image type, 0 to 3. showValue shows row currentType, and the seek bar release sends
     * the command for that type.
     */
    private int currentType = 0;
    private View[] menuViews = new View[4];
    private SeekBar seekBar;
    private TextView currentTypeNameTextView;
    private TextView currentValueTextView;

    /**
     * Portrait talk panel. While it is visible and isCanTouchPlayerView is false, the intercept
     * listener swallows every touch except one on talkMenuCloseView.
     */
    private View talkMenuView;
    private TextView talkTimeTextView;
    private TextView talkTimeLandscapeTextView;
    private View talkMenuLandscapeView;
    private View talkMenuCloseView;
    /**
     * Wall-clock time when talking began. updateTalkTime shows the current time minus this value.
     */
    private long startTalkTime = 0L;

    /**
     * 是否可以点击播放页面
     */
    private boolean isCanTouchPlayerView = true;

    /**
     * 当前菜单展示的是预设(false)还是巡航(true)
     */
    private boolean isShowPtzCruise = false;
    /**
     * Created lazily in showPtzCruiseAndPreset. The paging observers submit into them, so
     * showPtzCruiseAndPreset must run before either LiveData below is observed.
     */
    private PresetAdapter presetAdapter;
    private CruiseAdapter cruiseAdapter;
    /**
     * Replaced each time the preset or cruise tab opens. The old instance loses its observer
     * first, so only one list feeds each adapter.
     */
    private LiveData<PagingData<PresetItem>> presetItemPagingDataLiveData;
    private LiveData<PagingData<PtzCruise>> ptzCruisePagingDataLiveData;


    private View landscapeBackView;

    /**
     * Landscape PTZ toggle. channelCapabilityObserver resets its image level to 1 and enables it
     * when ptzEnable is not 0.
     */
    private ImageView ptzLandscapeView;

    private ImageView talkLandscapeImageView;

    /**
     * Built on first use and reused. The per-use data (cruise index, edited preset, preset to
     * delete) is set on them before each show.
     */
    private CruiseManagerDialogFragment cruiseManagerDialogFragment;
    private EditValueDialogFragment presetNameEditValueDialogFragment;
    private WarningDialogFragment deletePresetWarningDialogFragment;
    /**
     * Current item's config LiveData from updateStatus, all observed by the single
     * deviceConfigObserver. Each one is detached from that observer before it is replaced.
     */
    private LiveData<DeviceConfig> deviceConfigLiveData;
    private LiveData<DeviceConfig> deviceConfigImageConfigLiveData;
    /**
     * Activity-scoped like ptzViewModel and obtained in onViewCreated.
     */
    private PlayerPageViewModel playerPageViewModel;

    private LiveData<DeviceConfig> nvrChannelDeviceConfigLiveData;
    private LiveData<DeviceConfig> nvrDeviceConfigLiveData;
    /**
     * Capability row for the current item's channel, rebound by updateStatus and consumed by
     * channelCapabilityObserver.
     */
    private LiveData<ChannelCapability> channelCapabilityLiveData;
    /**
     * Every LiveData observed in onStart, kept so the next onStart can drop their observers before
     * adding new ones. Without this, each restart would stack another observer.
     */
    private final List<LiveData<?>> startLiveDataList = new ArrayList<>();

    public LiveFragment() {
    }


    /**
     * Inflates the live layout, finds the views and attaches every listener. States that depend on
     * the play state (enabled, activated) are set later by onPlayStateChanged and the observers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent. The method returns this layout, while the field rootView is
        // set to its inner live_root_view.
        View rootView = inflater.inflate(R.layout.hs_fragment_live, null);
        initView(rootView);
        livePageTipsLayout = rootView.findViewById(R.id.live_page_tips_layout);

        livePageTips1 = rootView.findViewById(R.id.live_step_1);
        livePageTips2 = rootView.findViewById(R.id.live_step_2);
        livePageTips3 = rootView.findViewById(R.id.live_step_3);
        livePageTips4 = rootView.findViewById(R.id.live_step_4);

        livePageTipsNext1 = rootView.findViewById(R.id.next_1);
        livePageTipsNext2 = rootView.findViewById(R.id.next_2);
        livePageTipsNext3 = rootView.findViewById(R.id.next_3);
        livePageTipsNext4 = rootView.findViewById(R.id.next_4);

        // Tips advance from step 1 to 2 to 3 to 4. Each Next hides all other steps so only one
        // shows, and Next 4 dismisses the whole layer.
        livePageTipsNext1.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationDismissView(livePageTips3);
            animationDismissView(livePageTips4);
            animationShowView(livePageTips2);
        });
        livePageTipsNext2.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationDismissView(livePageTips2);
            animationDismissView(livePageTips4);
            animationShowView(livePageTips3);
        });
        livePageTipsNext3.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationDismissView(livePageTips2);
            animationDismissView(livePageTips3);
            animationShowView(livePageTips4);
        });
        livePageTipsNext4.setOnClickListener(v -> {
            animationDismissView(livePageTipsLayout);
        });

        this.rootView = rootView.findViewById(R.id.live_root_view);
        this.favoritesView = rootView.findViewById(R.id.favorites_action);
        this.toPlaybackView = rootView.findViewById(R.id.to_playback);
        this.startTalkView = rootView.findViewById(R.id.play_talk);
        this.startPTZView = rootView.findViewById(R.id.play_ptz);
        this.startVRView = rootView.findViewById(R.id.play_vr_view);
        this.favoriteTipsTextView = rootView.findViewById(R.id.show_favorite_msg);

        this.callAlarmView = rootView.findViewById(R.id.alarm_settings);
        this.toDeviceSettingView = rootView.findViewById(R.id.device_settings);
        this.deviceImageSettingView = rootView.findViewById(R.id.device_image_settings);
        this.toShareView = rootView.findViewById(R.id.share_settings);

        // Device settings and share start disabled in local mode. channelCapabilityObserver
        // disables them again each time it runs in local mode.
        if (isLocalModel()) {
            this.toDeviceSettingView.setEnabled(false);
            this.toShareView.setEnabled(false);
        }

        this.ptzCtrlView = rootView.findViewById(R.id.ptz_ctrl_layout);
        this.ptzRecyclerView = rootView.findViewById(R.id.ptz_menu_recyclerView);
        this.stopCruiseView = rootView.findViewById(R.id.xun_hang_stop);

        this.bottomPtzBackLayoutView = rootView.findViewById(R.id.close_ptz_menu);
        this.bottomPtzMenuLayoutView = rootView.findViewById(R.id.ptz_menu);
        this.bottomPtzMenuPTZView = rootView.findViewById(R.id.menu_ptz_item);
        this.bottomPtzMenuPTZPresetView = rootView.findViewById(R.id.menu_preset_item);

        this.bottomPtzMenuPTZCruiseView = rootView.findViewById(R.id.menu_cruise_item);

        this.ptzHandleView = rootView.findViewById(R.id.ptz_ctrl_handle_def);

        this.bottomPtzLargeView = rootView.findViewById(R.id.ptz_large_def);
        this.bottomPtzSmallView = rootView.findViewById(R.id.ptz_small_def);

        this.bottomPtzLargeRightView = rootView.findViewById(R.id.ptz_menu3_def);
        this.bottomPtzSmallRightView = rootView.findViewById(R.id.ptz_menu4_def);

        this.bottomPtzLargeLandscapeView = rootView.findViewById(R.id.ptz_large);
        this.bottomPtzSmallLandscapeView = rootView.findViewById(R.id.ptz_small);

        this.bottomPtzLargeRightView = rootView.findViewById(R.id.ptz_menu3_def);
        this.bottomPtzSmallRightView = rootView.findViewById(R.id.ptz_menu4_def);

        this.bottomPtzLargeRightLandscapeView = rootView.findViewById(R.id.ptz_menu3);
        this.bottomPtzSmallRightLandscapeView = rootView.findViewById(R.id.ptz_menu4);


        this.vrMenuLayoutView = rootView.findViewById(R.id.vr_menu);
        this.deviceImageSettingMenuLayoutView = rootView.findViewById(R.id.device_image_setting_menu);

        this.callAlarmLandscapeView = rootView.findViewById(R.id.landscape_call_alarm);
        this.landscapeVrLayoutView = rootView.findViewById(R.id.landscape_menu);

        this.ptzLandscapeView = rootView.findViewById(R.id.landscape_ptz);
        this.ptzCtrlLandscapeView = rootView.findViewById(R.id.landscape_ptz_ctrl_layout);


        this.talkLandscapeImageView = rootView.findViewById(R.id.landscape_talk);

        this.ptzLandscapeHandleView = rootView.findViewById(R.id.land_ptz_ctrl_handle);


        nvrTalkView = rootView.findViewById(R.id.talk_anim_nvr);
        nvrTalkBgView = rootView.findViewById(R.id.nvr_talk_bg);
        nvrTalkCloseView = rootView.findViewById(R.id.close_nvr_talk);

        // The empty listener makes the PTZ menu clickable, so taps inside it are consumed instead
        // of reaching the views underneath.
        bottomPtzMenuLayoutView.setOnClickListener(v -> {

        });
        // Installed here so the portrait talk lock works before any rotation.
        // handleLandscapeMenuShowAndHide installs it again on entering landscape.
        this.rootView.setCustomInterceptTouchEventListener(customInterceptTouchEventListener);

        stopCruiseView.setOnClickListener(v -> {
            // Stops the running cruise. When no cruise is recorded the position is -1, which
            // enableCruise turns into 0 before sending.
            enableCruise(false, currentChooseCruisePosition);
        });

        landscapeBackView = rootView.findViewById(R.id.landscape_back);
        landscapeBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in landscape only asks for portrait. onConfigurationChanged then restores
                // the saved portrait player layout.
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        if (this.ptzLandscapeView != null) {
            rootView.findViewById(R.id.close_ptz_menu_landscape).setOnClickListener(v -> {
                this.ptzCtrlLandscapeView.setVisibility(View.GONE);
            });

            this.ptzLandscapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ptzCtrlLandscapeView.getVisibility() == View.VISIBLE) {
                        animationDismissView(ptzCtrlLandscapeView);
                    } else {
                        animationShowView(ptzCtrlLandscapeView);
                    }
                }
            });
        }

        this.talkMenuView = rootView.findViewById(R.id.talk_menu);
        this.talkTimeTextView = rootView.findViewById(R.id.talking_time);
        this.talkTimeLandscapeTextView = rootView.findViewById(R.id.talking_time_landscape);
        talkMenuLandscapeView = rootView.findViewById(R.id.landscape_talk_layout);

        // Ends talk from the overlay close view. It hides both talk menus and the overlay, unlocks
        // player touches, then calls talk() when bit 0x20 is set or nvrTalk() when bit 0x80 is
        // set, on the calling thread. onBackPressed reuses this path through performClick.
        nvrTalkCloseView.setOnClickListener(v -> {
            dismissLoading();
            animationDismissView(talkMenuView);
            nvrTalkView.setVisibility(View.GONE);
            animationDismissView(talkMenuLandscapeView);
            isCanTouchPlayerView = true;
            if ((getPlayState() & 0x20) > 0) {
                getHsPlayerView().talk();
            } else if ((getPlayState() & 0x80) > 0) {
                getHsPlayerView().nvrTalk();
            }
        });
        this.talkMenuCloseView = rootView.findViewById(R.id.close_talk_menu);
        // Same teardown as nvrTalkCloseView, except that the talk() or nvrTalk() call runs on a
        // new thread.
        this.talkMenuCloseView.setOnClickListener(v -> {
            KLog.d("debug closeTalk = talkMenuCloseView click");
            dismissLoading();
            animationDismissView(talkMenuView);
            nvrTalkView.setVisibility(View.GONE);
            animationDismissView(talkMenuLandscapeView);
            isCanTouchPlayerView = true;

            if ((getPlayState() & 0x20) > 0) {
                new Thread(() -> {
                    getHsPlayerView().talk();
                }).start();
            } else if ((getPlayState() & 0x80) > 0) {
                new Thread(() -> {
                    getHsPlayerView().nvrTalk();
                }).start();
            }
        });

        this.favoritesMenuLayoutView = rootView.findViewById(R.id.favorites_menu);
        View groupEditView = rootView.findViewById(R.id.group_editor);
        // Opens the group editor. Groups changed there come back through the favorites paging
        // LiveData observed in onStart.
        groupEditView.setOnClickListener(v -> {
            FavoriteGroupManagerActivity.start(requireActivity());
        });
        View groupHiddenView = rootView.findViewById(R.id.close_favorites_menu);
        groupHiddenView.setOnClickListener(v -> {
            animationDismissView(favoritesMenuLayoutView);
        });
        this.favoritesMenuRecyclerView = rootView.findViewById(R.id.favorites_group_recyclerView);


        // Opening favorites is blocked while the PTZ menu is open or when getCurrentPlayItem() is
        // null. notifyDataSetChanged re-runs bind for every row, so the add or remove label
        // matches the current item.
        this.favoritesView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getCurrentPlayItem() == null) {
                return;
            }
            animationShowView(favoritesMenuLayoutView);
            if (this.favoritesAdapter != null) {
                this.favoritesAdapter.notifyDataSetChanged();
            }
        });
        // Switches to playback on a worker thread. It closes every player, then in one transaction
        // deletes rows under <user>;2 and moves the live rows from <user>;1 to that key (user 42
        // moves 42;1 to 42;2). Finally it starts PlayerActivity in playback mode and finishes this
        // activity.
        this.toPlaybackView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            new Thread(() -> {
                getHsPlayerView().closeAll();
                String liveRuntimeKey = Repository.getInstance().getCurrentLoginUserId() + ";1";
                String playbackRuntimeKey = Repository.getInstance().getCurrentLoginUserId() + ";2";

                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                appDatabase.runInTransaction(() -> {
                    appDatabase.playerDao().clearAll(playbackRuntimeKey);
                    appDatabase.playerDao().changePlayType(liveRuntimeKey, playbackRuntimeKey);
                    PlayerActivity.start(requireActivity(), PlayerActivity.MODE_PLAYBACK);
                    requireActivity().finish();
                });

            }).start();

        });

        // Talk starts through the permission flow. The flag tells hasPermissionCanToDo that the
        // coming callback belongs to the record-audio request.
        this.startTalkView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!isCurrentPlaying()) {
                return;
            }
            ScreenOrientationUtil.getInstance().pause();
            isRequestRecordAudioPermission = true;
            requestPermissionsIml(Manifest.permission.RECORD_AUDIO, getString(R.string.voice_permi));
        });
        this.talkLandscapeImageView.setOnClickListener(v -> {
            if (!isCurrentPlaying()) {
                return;
            }
            ScreenOrientationUtil.getInstance().pause();
            isRequestRecordAudioPermission = true;
            requestPermissionsIml(Manifest.permission.RECORD_AUDIO, getString(R.string.voice_permi));
        });

        // Leaves VR: hides both VR menus, releases the single-screen lock and stops VR playback.
        rootView.findViewById(R.id.close_vr_menu).setOnClickListener(v -> {
            animationDismissView(vrMenuLayoutView);
            animationDismissView(landscapeVrLayoutView);
            getHsPlayerView().setSingScreenLock(false);
            getHsPlayerView().vrPlay(false);

        });

        // VR needs one locked screen, so the grid is cut to a single page before vrPlay(true).
        // close_vr_menu undoes both steps.
        startVRView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            animationShowView(vrMenuLayoutView);
            animationShowView(landscapeVrLayoutView);
            getHsPlayerView().setScreenPageSize(1);
            getHsPlayerView().setSingScreenLock(true);
            getHsPlayerView().vrPlay(true);
        });


        // Both alarm buttons send the same setting command with an empty value. They drop the
        // loading state after a fixed 1000 ms, whatever the device replies.
        this.callAlarmLandscapeView.setOnClickListener(v -> {
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null) {
                showLoading();
                currentPlayItem.getDeviceConfig().setting(-2147483538, "");
                v.postDelayed(() -> {
                    dismissLoading();
                }, 1000);

            }
        });
        this.callAlarmView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null) {
                showLoading();
                currentPlayItem.getDeviceConfig().setting(-2147483538, "");
                v.postDelayed(() -> {
                    dismissLoading();
                }, 1000);
            }

        });
        // Alarm buttons start disabled. channelCapabilityObserver enables them only when the
        // channel reports alert support.
        this.callAlarmView.setEnabled(false);
        this.callAlarmLandscapeView.setEnabled(false);

        // Picks a settings screen from the bound-device row, read on a worker thread. IPC devices
        // go to IPCDeviceConfigurationActivity, devType 2 to WifiChannelActivity, and others to
        // NewChannelConfigActivity. When no row is found nothing opens, but loading still ends.
        this.toDeviceSettingView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            showLoading();
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null) {
                String deviceId = currentPlayItem.getDeviceId();
                new Thread(() -> {
                    AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                    DeviceInfo info = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);

                    if (info != null) {
                        if (info.isIPC()) {
                            IPCDeviceConfigurationActivity.start(requireActivity(), deviceId);

                        } else {
                            if (info.getDevType() == 2) {
                                WifiChannelActivity.start(requireActivity(), deviceId, currentPlayItem.getChannel());
                            } else {
                                NewChannelConfigActivity.start(requireActivity(), deviceId, currentPlayItem.getChannel());
                            }
                        }
                    }
                    dismissLoading();
                }).start();
            }
        });

        // Opens the image panel and refreshes the device config, plus the /api/image/image-param
        // url. Loading ends when deviceConfigObserver receives an image-param row.
        this.deviceImageSettingView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            animationShowView(deviceImageSettingMenuLayoutView);
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null) {
                showLoading();
                currentPlayItem.getDeviceConfig().refresh();
                currentPlayItem.getDeviceConfig().refresh("/api/image/image-param");
            }
        });
        // Share works only for source 1 items outside group 1. Type-3 devices (getDeviceType() ==
        // 3) choose a channel first. Other devices pass the channel in brackets, so channel 3
        // becomes "[3]". Locale.US keeps the digits ASCII.
        this.toShareView.setOnClickListener(v -> {
            if (this.bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                return;
            }
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null && currentPlayItem.getSource() == 1) {
                if (currentPlayItem.getGroupId() != 1L) {
                    if (currentPlayItem.getDeviceType() == 3) {
                        ShareChooseChannelActivity.start(requireActivity(), currentPlayItem.getDeviceId());
                    } else {
                        ShareMenuActivity.start(requireActivity(), currentPlayItem.getDeviceId(), String.format(Locale.US, "[%d]", currentPlayItem.getChannel()));
                    }
                }
            }
        });

        // Preset and cruise start disabled until startPTZView, updateStatus or a capability config
        // row enables them. The three tabs are exclusive, and the selected one is shown through
        // its activated state.
        if (this.bottomPtzMenuPTZPresetView != null) {

            this.bottomPtzMenuPTZPresetView.setEnabled(false);
            this.bottomPtzMenuPTZCruiseView.setEnabled(false);
            this.bottomPtzMenuPTZView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(true);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    hidePtzCruiseAndPreset();
                }
            });

            this.bottomPtzMenuPTZPresetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(true);
                    bottomPtzMenuPTZCruiseView.setActivated(false);

                    // isShowPtzCruise picks the branch in showPtzCruiseAndPreset. That call must
                    // come before the observe below because it creates presetAdapter, which
                    // presetItemPagingDataObserver submits into.
                    isShowPtzCruise = false;
                    showPtzCruiseAndPreset();

                    //设置预设数据源
                    PlayerItem currentPlayItem = getCurrentPlayItem();
                    if (presetItemPagingDataLiveData != null) {
                        presetItemPagingDataLiveData.removeObserver(presetItemPagingDataObserver);
                    }
                    // Presets are keyed by the item's own channel and source. The cruise list in
                    // showPtzCruiseAndPreset is keyed by channel minus one instead.
                    presetItemPagingDataLiveData = ptzViewModel.getPresetItemLiveData(currentPlayItem.getDeviceId(), currentPlayItem.getChannel(), currentPlayItem.getSource());
                    presetItemPagingDataLiveData.observe(getViewLifecycleOwner(), presetItemPagingDataObserver);
                }
            });

            // The cruise tab loads its list and starts the cruise refresh inside
            // showPtzCruiseAndPreset.
            this.bottomPtzMenuPTZCruiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(true);

                    isShowPtzCruise = true;

                    showPtzCruiseAndPreset();
                }
            });

        }
        // Hold buttons send start (status 0) on ACTION_DOWN and stop (status 1) on ACTION_UP or
        // ACTION_CANCEL. Returning false lets the view keep its normal touch handling, such as its
        // pressed state.
        View.OnTouchListener largePtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(0, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzCtrlIml(0, 1);
                }
                return false;
            }
        };
        View.OnTouchListener smallPtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(1, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzCtrlIml(1, 1);
                }
                return false;
            }
        };
        // Right-hand buttons use directions 7 and 8. ptzCtrlIpc and ptzCtrlNvr turn each direction
        // and status pair into a device code.
        View.OnTouchListener largeRightPtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(7, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzCtrlIml(7, 1);
                }
                return false;
            }
        };
        View.OnTouchListener smallRightPtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(8, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzCtrlIml(8, 1);
                }
                return false;
            }
        };
        // Portrait and landscape buttons get the same listener objects, so both orientations send
        // identical commands.
        if (this.bottomPtzLargeView != null) {
            this.bottomPtzLargeView.setOnTouchListener(largePtzTouchListener);
            this.bottomPtzLargeLandscapeView.setOnTouchListener(largePtzTouchListener);

            this.bottomPtzSmallView.setOnTouchListener(smallPtzTouchListener);
            this.bottomPtzSmallLandscapeView.setOnTouchListener(smallPtzTouchListener);

            this.bottomPtzLargeRightView.setOnTouchListener(largeRightPtzTouchListener);
            this.bottomPtzLargeRightLandscapeView.setOnTouchListener(largeRightPtzTouchListener);

            this.bottomPtzSmallRightView.setOnTouchListener(smallRightPtzTouchListener);
            this.bottomPtzSmallRightLandscapeView.setOnTouchListener(smallRightPtzTouchListener);
        }


        // Joystick orientations 1, 3, 4 and 2 map to directions 2, 3, 4 and 5. On a change the old
        // direction is stopped before the new one starts, so moving from 1 to 3 sends
        // ptzCtrlIml(2, 1) and then ptzCtrlIml(3, 0).
        HandleView.OnHandleOrientationListener onHandleOrientationListener = new HandleView.OnHandleOrientationListener() {
            private int lastOrientation = 0;

            @Override
            public void onOrientation(int orientation) {
                // Repeated reports of the same orientation send nothing, so holding one direction
                // yields a single start.
                if (lastOrientation == orientation) {
                    return;
                }

                stopPTZ(lastOrientation);

                lastOrientation = orientation;

                if (orientation == 1) {
                    ptzCtrlIml(2, 0);
                } else if (orientation == 3) {
                    ptzCtrlIml(3, 0);
                } else if (orientation == 4) {
                    ptzCtrlIml(4, 0);
                } else if (orientation == 2) {
                    ptzCtrlIml(5, 0);
                }
            }

            @Override
            public void centerClick() {
                // Direction 6 is sent with start status only. ptzCtrlIpc and ptzCtrlNvr have no
                // case for 6, so it reaches a device only through getHsPlayerView().ptz, for items
                // whose source is not 1.
                ptzCtrlIml(6, 0);
            }

            @Override
            public void onTouchUp() {
                // Lifting the finger stops the active direction and resets lastOrientation to 0,
                // so the next drag starts without stopping anything first.
                stopPTZ(lastOrientation);
                lastOrientation = 0;
            }

            // Orientation 0 or any unlisted value stops nothing.
            private void stopPTZ(int orientation) {
                if (orientation == 1) {
                    ptzCtrlIml(2, 1);
                } else if (orientation == 3) {
                    ptzCtrlIml(3, 1);
                } else if (orientation == 4) {
                    ptzCtrlIml(4, 1);
                } else if (orientation == 2) {
                    ptzCtrlIml(5, 1);
                }
            }
        };
        if (this.ptzHandleView != null) {
            this.ptzHandleView.setOnHandleOrientationListener(onHandleOrientationListener);
            this.ptzLandscapeHandleView.setOnHandleOrientationListener(onHandleOrientationListener);
        }


        // Closing the PTZ menu releases the single-screen lock taken when it opened.
        if (bottomPtzBackLayoutView != null) {
            this.bottomPtzBackLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animationDismissView(bottomPtzMenuLayoutView);
                    getHsPlayerView().setSingScreenLock(false);
                }
            });
        }
        if (startPTZView != null) {
            this.startPTZView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomPtzMenuLayoutView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    animationShowView(bottomPtzMenuLayoutView);
                    bottomPtzMenuPTZView.setActivated(true);
                    // Preset and cruise tabs are enabled only for source 1 items. On opening, the
                    // PTZ tab is selected and the preset/cruise list is hidden in favour of the
                    // joystick.
                    if (getCurrentPlayItem().getSource() == 1) {
                        bottomPtzMenuPTZPresetView.setEnabled(true);
                        bottomPtzMenuPTZCruiseView.setEnabled(true);
                    } else {
                        bottomPtzMenuPTZPresetView.setEnabled(false);
                        bottomPtzMenuPTZCruiseView.setEnabled(false);
                    }
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    hidePtzCruiseAndPreset();
                    // PTZ acts on one screen, so the grid is cut to a single page and locked until
                    // the menu closes.
                    getHsPlayerView().setScreenPageSize(1);
                    getHsPlayerView().setSingScreenLock(true);
                }
            });
        }

        this.landscapeLayoutView = rootView.findViewById(R.id.landscape_root_layout);
        this.landscapeVrView = rootView.findViewById(R.id.landscape_vr);

        this.landscapeShareView = rootView.findViewById(R.id.landscape_share);

        this.landscapefavoriteView = rootView.findViewById(R.id.landscape_favorite);

        this.landscapeSettingView = rootView.findViewById(R.id.landscape_settings);

        // Same VR start as startVRView, but without the PTZ-menu check.
        landscapeVrView.setOnClickListener(v -> {
            animationShowView(vrMenuLayoutView);
            animationShowView(landscapeVrLayoutView);
            getHsPlayerView().setScreenPageSize(1);
            getHsPlayerView().setSingScreenLock(true);
            getHsPlayerView().vrPlay(true);
        });

        // The landscape share, favorites and settings buttons first ask for portrait, then do what
        // their portrait twins do.
        landscapeShareView.setOnClickListener(v -> {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem.getSource() == 1 && currentPlayItem.getGroupId() != 1L) {
                if (currentPlayItem.getDeviceType() == 3) {
                    ShareChooseChannelActivity.start(requireActivity(), currentPlayItem.getDeviceId());
                } else {
                    ShareMenuActivity.start(requireActivity(), currentPlayItem.getDeviceId(), String.format(Locale.US, "[%d]", currentPlayItem.getChannel()));
                }
            }
        });

        landscapefavoriteView.setOnClickListener(v -> {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getCurrentPlayItem() == null) {
                return;
            }
            animationShowView(favoritesMenuLayoutView);
            if (this.favoritesAdapter != null) {
                this.favoritesAdapter.notifyDataSetChanged();
            }
        });

        // Settings from landscape use the same device-row routing as toDeviceSettingView on a
        // worker thread.
        landscapeSettingView.setOnClickListener(v -> {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showLoading();
            PlayerItem currentPlayItem = getCurrentPlayItem();
            if (currentPlayItem != null) {
                String deviceId = currentPlayItem.getDeviceId();
                new Thread(() -> {
                    AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                    DeviceInfo info = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
                    if (info != null) {
                        if (info.isIPC()) {
                            IPCDeviceConfigurationActivity.start(requireActivity(), deviceId);
                        } else {
                            if (info.getDevType() == 2) {
                                WifiChannelActivity.start(requireActivity(), deviceId, currentPlayItem.getChannel());
                            } else {
                                NewChannelConfigActivity.start(requireActivity(), deviceId, currentPlayItem.getChannel());
                            }
                        }
                    }
                    dismissLoading();
                }).start();
            }
        });
        // Landscape controls a touch may land on without hiding the overlay.
        // isCanHideLandscapeLayout scans this list, and initVrMenuView adds the VR controls to it.
        View[] views = new View[]{screenshotLandView, recordLandView, voiceImageLandView, streamTextLandView, ptzLandscapeView, talkLandscapeImageView, playScreenLandTextView, talkLandscapeImageView, landscapeScreenSwitchLayoutView, ptzCtrlLandscapeView, landscapeVrView, landscapeSettingView, landscapefavoriteView, landscapeShareView};

        clickViews.addAll(Arrays.asList(views));

        // The adapter and the VR and image menus are set up last because their listeners use
        // fields assigned above.
        setFavoritesGroup();
        initVrMenuView(rootView);
        initVrChildMenuView(rootView);

        initDeviceImageSetting(rootView);
        return rootView;
    }


    /**
     * Set by the talk buttons just before requestPermissionsIml and cleared on first use.
     * hasPermissionCanToDo therefore acts on the audio request only once.
     */
    private boolean isRequestRecordAudioPermission = false;

    /**
     * Not read or written by the code shown.
     */
    private int shouldStartTalk = 0;

    /**
     * After a grant, a worker thread inspects getCurrentPlayItem(). For a type-3 device with
     * either capability row missing, or with intercom enabled at both device and channel level, it
     * shows a choice between NVR/XVR (nvrTalk) and IP Camera (talk). Otherwise it calls talk()
     * directly. Both paths then cut the grid to one page on the view's thread.
     */
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            // Checked again so no talk starts unless the record-audio permission is actually held.
            if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                new Thread(() -> {
                    AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                    PlayerItem deviceItem = getCurrentPlayItem();
                    KLog.d("debug talk deviceItem = " + deviceItem);
                    if (deviceItem != null) {
                        KLog.d("debug talk deviceItem.getDeviceType() = " + deviceItem.getDeviceType());
                        if (deviceItem.getDeviceType() == 3) {
                            DeviceCapability deviceCapability = appDatabase.deviceDao().queryDeviceCapability2(deviceItem.getDeviceId());
                            // The channel capability is queried with getChannel() - 1, as in every
                            // device-table query in this class; channel 1 reads row 0.
                            ChannelCapability channelCapability = appDatabase.deviceDao().queryChannelCapability2(deviceItem.getDeviceId(), deviceItem.getChannel() - 1);
                            if (deviceCapability == null || channelCapability == null || (deviceCapability.getDeviceIntercomEnable() == 1 && channelCapability.getChannelIntercomEnable() == 1)) {
                                //弹窗
                                if (talkOptionsDialog == null) {
                                    talkOptionsDialog = new ListDialog();
                                    talkOptionsDialog.setOptionsList(Arrays.asList("NVR/XVR", "IP Camera"));
                                    talkOptionsDialog.setListener(new ListDialog.OptionsListener() {
                                        @Override
                                        public void onOption(int position, int requestCode) {
                                            showLoading();
                                            if (position == 0) {
                                                new Thread(() -> {
                                                    getHsPlayerView().nvrTalk();
                                                    if (getHsPlayerView().getPageSize() != 1) {
                                                        // setScreenPageSize is posted because this code runs
                                                        // on a worker thread, and posting moves it to the
                                                        // view's thread.
                                                        getHsPlayerView().post(() -> {
                                                            getHsPlayerView().setScreenPageSize(1);
                                                        });
                                                    }
                                                }).start();
                                            } else {
                                                new Thread(() -> {
                                                    getHsPlayerView().talk();
                                                    if (getHsPlayerView().getPageSize() != 1) {
                                                        getHsPlayerView().post(() -> {
                                                            getHsPlayerView().setScreenPageSize(1);
                                                        });
                                                    }
                                                }).start();
                                            }
                                        }
                                    });
                                }
                                talkOptionsDialog.show(getChildFragmentManager(), "talk_dialog_options");
                                return;
                            }
                        }
                    }
                    // Fallback for non-type-3 items, for a null item, or when intercom is not
                    // enabled at both levels: plain talk() on its own thread.
                    showLoading();
                    new Thread(() -> {
                        getHsPlayerView().talk();
                    }).start();
                    if (getHsPlayerView().getPageSize() != 1) {
                        getHsPlayerView().post(() -> {
                            getHsPlayerView().setScreenPageSize(1);
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public boolean checkShouldChangeStream() {
        return super.checkShouldChangeStream();
    }

    /**
     * Reads the runtime row synchronously. A missing row counts as logged out.
     */
    private boolean isLogin() {
        AppRuntimeData data = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData();
        if (data != null) {
            return data.isLoginStatus();
        }
        return false;
    }


    /**
     * Wires the image panel. The type buttons pick which valueArray row is shown, the seek bar
     * sends the chosen value on release, and reset asks the device for defaults.
     */
    private void initDeviceImageSetting(View rootView) {
        rootView.findViewById(R.id.close_image_setting_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(deviceImageSettingMenuLayoutView);
            }
        });

        rootView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Reset sends get_default with a command code that is also sent, with an empty
                // value, after each seek-bar change. Loading ends in deviceConfigObserver.
                getCurrentPlayItem().getDeviceConfig().setting(-2147483622, "get_default");
            }
        });
        int[] menuIds = new int[]{R.id.brightness, R.id.contrast, R.id.saturation, R.id.sharpness};
        // menuViews[i] is bound to type i, so the id order here must match the *_TYPE constants.
        for (int i = 0; i < menuViews.length; i++) {
            menuViews[i] = rootView.findViewById(menuIds[i]);
            menuViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Activates only the tapped button and records its index as currentType before
                    // redrawing.
                    for (int type = 0; type < menuViews.length; type++) {
                        if (menuViews[type] == v) {
                            currentType = type;
                            menuViews[type].setActivated(true);
                        } else {
                            menuViews[type].setActivated(false);
                        }
                    }
                    showValue();
                }
            });
        }
        currentTypeNameTextView = rootView.findViewById(R.id.name);
        currentValueTextView = rootView.findViewById(R.id.value);
        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the label here. Programmatic progress from showValue
                // writes the label itself.
                if (fromUser) {
                    currentValueTextView.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release it sends the value with this type's code from cmds, which follows the
            // *_TYPE order, then the follow-up command that reset also uses. deviceConfigObserver
            // ends the loading when an image-param row arrives.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                IDeviceConfig deviceConfig = getCurrentPlayItem().getDeviceConfig();
                int[] cmds = new int[]{-2147483614, -2147483613, -2147483612, -2147483611};
                deviceConfig.setting(cmds[currentType], String.valueOf(seekBar.getProgress()));
                showLoading();
                deviceConfig.setting(-2147483622, "");

            }
        });
        showValue();
    }

    /**
     * Shows row currentType as {min, max, current}; a row {0, 100, 50} gives range 0..100 at 50.
     * setMin exists only from API 26 and animated setProgress from API 24, so older systems keep
     * minimum 0 and jump to the value. Any exception is swallowed, leaving the views as they were.
     */
    private void showValue() {
        int[] typeNameArray = new int[]{R.string.brightness, R.string.contrast, R.string.saturation, R.string.sharpness};
        try {
            if (currentTypeNameTextView != null) {
                currentTypeNameTextView.setText(typeNameArray[currentType]);
            }
            if (currentValueTextView != null) {
                currentValueTextView.setText(String.valueOf(valueArray[currentType][2]));
            }
            if (seekBar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    seekBar.setMin(valueArray[currentType][0]);
                }
                seekBar.setMax(valueArray[currentType][1]);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(valueArray[currentType][2], true);
                } else {
                    seekBar.setProgress(valueArray[currentType][2]);
                }
            }
            menuViews[currentType].setActivated(true);
        } catch (Exception e) {
        }
    }

    /**
     * The top toggles (menu_action_1, landscape_menu1) and right toggles share one listener. It
     * flips showChildMenuType, redraws both orientations, and may click a default VR mode.
     */
    private void initVrMenuView(View rootView) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Worked example from 1 (NONE). Tapping top clears RIGHT (still 1) and sets TOP,
                // giving 3. Tapping right clears TOP (1) and sets RIGHT, giving 5. Tapping right
                // again clears it and returns to 1, with no group open.
                int previousShowChildMenuType = showChildMenuType;

                // value is the default mode clicked when a group opens: 2 for the top group and 7
                // for the right group.
                int value = 2;
                if (v.getId() == R.id.menu_action_1 || v.getId() == R.id.landscape_menu1) {
                    showChildMenuType &= ~RIGHT_CHILD_MENU;
                    if ((showChildMenuType & TOP_CHILD_MENU) > 0) {
                        showChildMenuType &= ~TOP_CHILD_MENU;
                    } else {
                        showChildMenuType |= TOP_CHILD_MENU;
                    }
                    value = 2;
                } else {
                    showChildMenuType &= ~TOP_CHILD_MENU;
                    if ((showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                        showChildMenuType &= ~RIGHT_CHILD_MENU;
                    } else {
                        showChildMenuType |= RIGHT_CHILD_MENU;
                    }
                    value = 7;
                }

                if ((showChildMenuType & TOP_CHILD_MENU) > 0) {
                    topMenuImageView.setImageLevel(2);
                    topLandscapeMenuImageView.setImageLevel(2);
                    rightMenuImageView.setImageLevel(1);
                    rightLandscapeMenuImageView.setImageLevel(1);
                    vrChildMenuView.setVisibility(View.VISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.VISIBLE);
                    topChildMenuGroupView.setVisibility(View.VISIBLE);
                    topChildLandscapeMenuGroupView.setVisibility(View.VISIBLE);

                    rightChildMenuGroupView.setVisibility(View.GONE);
                    rightChildLandscapeMenuGroupView.setVisibility(View.GONE);

                } else if ((showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                    topMenuImageView.setImageLevel(1);
                    topLandscapeMenuImageView.setImageLevel(1);
                    rightMenuImageView.setImageLevel(2);
                    rightLandscapeMenuImageView.setImageLevel(2);
                    vrChildMenuView.setVisibility(View.VISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.VISIBLE);
                    topChildMenuGroupView.setVisibility(View.GONE);
                    topChildLandscapeMenuGroupView.setVisibility(View.GONE);

                    rightChildMenuGroupView.setVisibility(View.VISIBLE);
                    rightChildLandscapeMenuGroupView.setVisibility(View.VISIBLE);
                } else {
                    topMenuImageView.setImageLevel(1);
                    topLandscapeMenuImageView.setImageLevel(1);
                    rightMenuImageView.setImageLevel(1);
                    rightLandscapeMenuImageView.setImageLevel(1);
                    // Closing both groups leaves the portrait child bar INVISIBLE, so it keeps its
                    // space, while the landscape one becomes GONE.
                    vrChildMenuView.setVisibility(View.INVISIBLE);
                    vrLandscapeChildMenuView.setVisibility(View.GONE);
                }

                // A default mode is clicked only when the state changed and a group is now open.
                // It is skipped when coming from no group into the group the current mode already
                // belongs to; isShowTopMenu is true for modes 1 to 6, the top group.
                if (previousShowChildMenuType != showChildMenuType) {
                    if (showChildMenuType != NONE_CHILD_MENU) {
                        if (previousShowChildMenuType == NONE_CHILD_MENU && !isShowTopMenu && (showChildMenuType & RIGHT_CHILD_MENU) > 0) {
                            return;
                        }

                        if (previousShowChildMenuType == NONE_CHILD_MENU && isShowTopMenu && (showChildMenuType & TOP_CHILD_MENU) > 0) {
                            return;
                        }

                        // Clicks the default item in both layouts, so vrMode runs twice with the
                        // same value and both highlights follow.
                        String[] prefixes = new String[]{"vr_menu_item_", "landscape_vr_menu_item_"};
                        for (int i = 0; i < prefixes.length; i++) {
                            String prefix = prefixes[i];
                            int viewId = getResources().getIdentifier(prefix + value, "id", requireContext().getPackageName());
                            rootView.findViewById(viewId).performClick();
                        }
                    }
                }
            }
        };


        topMenuImageView = rootView.findViewById(R.id.menu_action_1);
        rightMenuImageView = rootView.findViewById(R.id.menu_action_2);

        topLandscapeMenuImageView = rootView.findViewById(R.id.landscape_menu1);
        rightLandscapeMenuImageView = rootView.findViewById(R.id.landscape_menu2);

        vrChildMenuView = rootView.findViewById(R.id.menu_item_vr);
        vrLandscapeChildMenuView = rootView.findViewById(R.id.landscape_menu_item_vr);

        topChildMenuGroupView = rootView.findViewById(R.id.vr_menu_action_1);
        rightChildMenuGroupView = rootView.findViewById(R.id.vr_menu_action_2);

        topChildLandscapeMenuGroupView = rootView.findViewById(R.id.landscape_vr_menu_action_1);
        rightChildLandscapeMenuGroupView = rootView.findViewById(R.id.landscape_vr_menu_action_2);


        topMenuImageView.setOnClickListener(onClickListener);
        rightMenuImageView.setOnClickListener(onClickListener);

        topLandscapeMenuImageView.setOnClickListener(onClickListener);
        rightLandscapeMenuImageView.setOnClickListener(onClickListener);


        // Landscape VR controls are registered so touching them does not hide the landscape
        // overlay.
        clickViews.add(topChildLandscapeMenuGroupView);
        clickViews.add(topLandscapeMenuImageView);
        clickViews.add(rightLandscapeMenuImageView);
        clickViews.add(vrLandscapeChildMenuView);
    }

    /**
     * Registers VR mode items 1..8 of the portrait layout and, keyed 9..16, the same modes of the
     * landscape layout. Each tag is the item's key, and item 2 starts highlighted as the default mode.
     */
    private void initVrChildMenuView(View rootView) {
        String[] prefixes = new String[]{"vr_menu_item_", "landscape_vr_menu_item_"};
        Map<Integer, View> childMenuViewMap = new HashMap<>();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Integer) {
                    int tag = (Integer) v.getTag();
                    // Worked example: tapping landscape item 11 highlights keys 11 and 3
                    // (difference 8) and dims the rest. It then folds 11 to 3, sets isShowTopMenu
                    // to true and calls vrMode(3).
                    for (Map.Entry<Integer, View> mapEntry : childMenuViewMap.entrySet()) {
                        // The selected item is drawn at level 2 and the others at level 1. Keys
                        // above 8 use levels 4 and 3.
                        if (mapEntry.getKey() == tag || Math.abs(mapEntry.getKey() - tag) == 8) {
                            if (mapEntry.getKey() <= 8) {
                                ((ImageView) mapEntry.getValue()).setImageLevel(2);
                            } else {
                                ((ImageView) mapEntry.getValue()).setImageLevel(4);
                            }
                            continue;
                        }


                        if (mapEntry.getKey() <= 8) {
                            ((ImageView) mapEntry.getValue()).setImageLevel(1);
                        } else {
                            ((ImageView) mapEntry.getValue()).setImageLevel(3);
                        }
                    }
                    if (tag > 8) {
                        tag = tag - 8;
                    }
                    // Modes 7 and 8 belong to the right group. initVrMenuView reads this flag to
                    // skip re-clicking a default mode for the group already in use.
                    isShowTopMenu = tag < 7;
                    getHsPlayerView().vrMode(tag);
                }
            }
        };
        for (String prefix : prefixes) {
            for (int i = 1; i <= 8; i++) {
                View view = rootView.findViewById(getResources().getIdentifier(prefix + i, "id", requireContext().getPackageName()));
                int key = prefix.equals(prefixes[0]) ? i : i + 8;
                if (i == 2) {
                    ((ImageView) view).setImageLevel(key <= 8 ? 2 : 4);
                }
                view.setTag(key);
                view.setOnClickListener(onClickListener);
                childMenuViewMap.put(key, view);
            }
        }

    }

    /**
     * Returns false as soon as the touch lies inside any view in clickViews, as judged by
     * isTouchItem. Otherwise, including for an empty list, it returns true.
     */
    public boolean isCanHideLandscapeLayout(MotionEvent event) {
        boolean isDisplayMsg = true;
        for (View clickView : clickViews) {
            isDisplayMsg = !isTouchItem(clickView, event);
            if (!isDisplayMsg) {
                break;
            }
        }

        if (!isDisplayMsg) {
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ViewModels are scoped to the activity, so they outlive this fragment's view and are
        // shared with other fragments of the same activity.
        ptzViewModel = new ViewModelProvider(requireActivity()).get(PtzViewModel.class);
        playerPageViewModel = new ViewModelProvider(requireActivity()).get(PlayerPageViewModel.class);
    }

    @Override
    public void resetAllView() {
        super.resetAllView();
        // After the base reset, resetViews disables the controls that depend on the item.
        resetViews();
    }

    /**
     * Receives play-state bits. It first sets favorites enablement and marks. A state of 0, or bit
     * 0x1 or 0x8, tears down talk, disables buttons and returns. Bit 0x4 without 0x2 enables talk,
     * and PTZ for sources other than 1; it then starts or stops the talk timer by bits 0x20 and
     * 0x80 and rebinds observers through updateStatus. Finally settings and share follow source
     * and group.
     */
    @Override
    public void onPlayStateChanged(int data) {
        super.onPlayStateChanged(data);

        // Kept so the talk clock restarts only on the change from no talk bit to a talk bit.
        int lastPlayState = this.currentPlayState;

        this.currentPlayState = data;

        if (!isLocalModel() && isLogin()) {
            this.favoritesView.setEnabled(true);
            this.landscapefavoriteView.setEnabled(true);
        } else {
            this.favoritesView.setEnabled(false);
            this.landscapefavoriteView.setEnabled(false);
        }

        this.favoritesView.setActivated(false);
        this.landscapefavoriteView.setActivated(false);

        PlayerItem currentItem = getCurrentPlayItem();

        // VR is offered only for source 1 items whose model is IPC_5.
        if (currentItem != null && currentItem.getSource() == 1) {
            if (TextUtils.equals("IPC_5", currentItem.getDeviceModel())) {
                this.startVRView.setEnabled(true);
                this.landscapeVrView.setEnabled(true);
            } else {
                this.startVRView.setEnabled(false);
                this.landscapeVrView.setEnabled(false);
            }
        } else {
            this.startVRView.setEnabled(false);
            this.landscapeVrView.setEnabled(false);
        }

        if (currentItem != null) {
            for (FavoriteDeviceItem item : favoriteDeviceItemList) {
                if (TextUtils.equals(item.getDeviceId(), currentItem.getDeviceId()) && item.getChannel() == currentItem.getChannel() && currentItem.getSource() == item.getSource()) {
                    this.favoritesView.setActivated(true);
                    this.landscapefavoriteView.setActivated(true);
                    break;
                }
            }
        }
        // An open favorites menu is rebound so each row's add or remove label matches the new
        // item.
        if (this.favoritesMenuLayoutView.getVisibility() == View.VISIBLE) {
            if (this.favoritesAdapter != null) {
                this.favoritesAdapter.notifyDataSetChanged();
            }
        }
        // The early return skips the source and group block below, leaving the disabled state from
        // resetViews.
        if (data == 0 || (data & 1) > 0 || (data & 8) > 0) {
            this.talkTimeRunning = false;
            this.talkTimeTextView.removeCallbacks(updateTalkTime);
            animationDismissView(talkMenuView);
            nvrTalkView.setVisibility(View.GONE);
            animationDismissView(talkMenuLandscapeView);
            isCanTouchPlayerView = true;
            resetViews();
            startTalkView.setEnabled(false);
            talkLandscapeImageView.setEnabled(false);
            return;
        } else if ((data & 2) <= 0 && (data & 4) > 0) {
            if (!isLocalModel()) {
                startTalkView.setEnabled(true);
                talkLandscapeImageView.setEnabled(true);
            }
            // PTZ for source 1 items is decided by channelCapabilityObserver instead.
            if (currentItem != null && currentItem.getSource() != 1) {
                if (!isLocalModel()) {
                    startPTZView.setEnabled(true);
                    this.ptzLandscapeView.setEnabled(true);
                }
            }
            KLog.d("111 debug play data = " + data);
            if ((data & 0x20) > 0 || (data & 0x80) > 0) {
                KLog.d("222 debug play data = " + data);
                dismissLoading();
                isCanTouchPlayerView = false;
                // Example: the state goes from 0x4 to 0x24. lastPlayState has neither talk bit, so
                // startTalkTime is reset and the clock begins. A later state that still has 0x20
                // keeps the old start time.
                if ((lastPlayState & 0x20) == 0 && (lastPlayState & 0x80) == 0) {
                    startTalkTime = System.currentTimeMillis();
                    // talkTimeRunning prevents posting a second self-reposting runnable, which
                    // would make the clock tick twice a second.
                    if (!this.talkTimeRunning) {
                        this.talkTimeTextView.post(this.updateTalkTime);
                    }
                }
                getStreamImageView().setEnabled(false);
                getStreamLandImageView().setEnabled(false);
                // The talk menus appear 300 ms later. Any pending dismissLoadingTalk is removed
                // first.
                talkMenuView.removeCallbacks(dismissLoadingTalk);
                talkMenuView.postDelayed(() -> {
                    animationShowView(talkMenuView);
                    nvrTalkView.setVisibility(View.VISIBLE);
                    animationShowView(talkMenuLandscapeView);
                }, 300);
            } else {
                KLog.d("3333 debug play data = " + data);
                this.talkTimeRunning = false;
                this.talkTimeTextView.removeCallbacks(updateTalkTime);

                // Stream switching stays enabled only when getCurrentScreenSizeValue() is 1.
                if (getCurrentScreenSizeValue() == 1) {
                    getStreamImageView().setEnabled(true);
                    getStreamLandImageView().setEnabled(true);
                } else {
                    getStreamImageView().setEnabled(false);
                    getStreamLandImageView().setEnabled(false);
                }
                animationDismissView(talkMenuView);
                nvrTalkView.setVisibility(View.GONE);
                animationDismissView(talkMenuLandscapeView);
                isCanTouchPlayerView = true;
            }
            updateStatus();
        }
        if (currentItem != null) {
            if (currentItem.getSource() == 1) {
                // Group 1 items lose alarm, settings, image and share. Other source 1 items get
                // settings and share, while alarm and image stay under channelCapabilityObserver.
                if (currentItem.getGroupId() == 1L) {
                    this.callAlarmView.setEnabled(false);
                    this.callAlarmLandscapeView.setEnabled(false);

                    this.toDeviceSettingView.setEnabled(false);
                    this.landscapeSettingView.setEnabled(false);

                    this.deviceImageSettingView.setEnabled(false);

                    this.toShareView.setEnabled(false);
                    this.landscapeShareView.setEnabled(false);

                } else {
                    this.toDeviceSettingView.setEnabled(true);
                    this.landscapeSettingView.setEnabled(true);

                    this.toShareView.setEnabled(true);
                    this.landscapeShareView.setEnabled(true);
                }
            } else {
                this.callAlarmView.setEnabled(false);
                this.callAlarmLandscapeView.setEnabled(false);

                this.toDeviceSettingView.setEnabled(false);
                this.landscapeSettingView.setEnabled(false);

                this.deviceImageSettingView.setEnabled(false);

                this.toShareView.setEnabled(false);
                this.landscapeShareView.setEnabled(false);
            }
        }


    }

    /**
     * Last play-state bits seen by onPlayStateChanged. The onStart runtime-config observer and
     * onBackPressed also read them.
     */
    private int currentPlayState = 0;
    private boolean talkTimeRunning = false;
    /**
     * Ticks once a second from startTalkTime and writes both the portrait and landscape labels. It
     * reposts itself on talkTimeTextView, so only removeCallbacks on that view stops it.
     */
    private Runnable updateTalkTime = new Runnable() {
        @Override
        public void run() {
            talkTimeRunning = true;
            long elapsedTime = System.currentTimeMillis() - startTalkTime;
            talkTimeTextView.setText(formatTime(elapsedTime));
            talkTimeLandscapeTextView.setText(formatTime(elapsedTime));
            talkTimeTextView.postDelayed(this, 1000);
        }
    };


    /**
     * Formats elapsed time as zero-padded hours:minutes:seconds; 3,725,000 ms gives 01:02:05.
     * Hours above 99 simply print with three digits.
     */
    private String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder builder = new StringBuilder();
        if (hours < 10) {
            builder.append(0);
        }
        builder.append(hours);
        builder.append(":");
        if (minutes < 10) {
            builder.append(0);
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10) {
            builder.append(0);
        }
        builder.append(seconds);

        return builder.toString();
    }

    /**
     * Disables every control that depends on the item. Favorites stay enabled only when not in
     * local mode, logged in, and getCurrentPlayItem() is not null.
     */
    private void resetViews() {
        this.startTalkView.setEnabled(false);
        this.talkLandscapeImageView.setEnabled(false);
        this.startPTZView.setEnabled(false);
        this.ptzLandscapeView.setEnabled(false);
        this.startVRView.setEnabled(false);
        this.landscapeVrView.setEnabled(false);
        if (!isLocalModel() && isLogin()) {
            if (getCurrentPlayItem() == null) {
                this.favoritesView.setEnabled(false);
                this.landscapefavoriteView.setEnabled(false);
            } else {
                this.favoritesView.setEnabled(true);
                this.landscapefavoriteView.setEnabled(true);
            }
        } else {
            this.favoritesView.setEnabled(false);
            this.landscapefavoriteView.setEnabled(false);
        }
        this.landscapefavoriteView.setActivated(false);
        this.callAlarmView.setEnabled(false);
        this.callAlarmLandscapeView.setEnabled(false);

        this.toDeviceSettingView.setEnabled(false);
        this.landscapeSettingView.setEnabled(false);

        this.deviceImageSettingView.setEnabled(false);

        this.toShareView.setEnabled(false);
        this.landscapeShareView.setEnabled(false);

    }

    /**
     * Pages favorite groups into the favorites menu. Rows are matched by group id and count as
     * unchanged when the name and device count are equal.
     */
    class FavoritesAdapter extends PagingDataAdapter<FavoriteAll, FavoritesAdapterViewHolder> {

        public FavoritesAdapter() {
            super(new DiffUtil.ItemCallback<FavoriteAll>() {
                @Override
                public boolean areItemsTheSame(@NonNull FavoriteAll oldItem, @NonNull FavoriteAll newItem) {
                    return oldItem.favoriteGroup.getId() == newItem.favoriteGroup.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull FavoriteAll oldItem, @NonNull FavoriteAll newItem) {
                    if (!TextUtils.equals(oldItem.favoriteGroup.getGroupName(), newItem.favoriteGroup.getGroupName())) {
                        return false;
                    }
                    // Two null device lists are equal and one null list is a change. Otherwise
                    // only the list sizes are compared.
                    if (oldItem.favoriteDeviceItemList == null && newItem.favoriteDeviceItemList == null) {
                        return true;
                    }
                    if (oldItem.favoriteDeviceItemList == null || newItem.favoriteDeviceItemList == null) {
                        return false;
                    }
                    return oldItem.favoriteDeviceItemList.size() == newItem.favoriteDeviceItemList.size();
                }
            });
        }

        @NonNull
        @Override
        public FavoritesAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.favorites_live_item, null);
            return new FavoritesAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FavoritesAdapterViewHolder holder, int position) {
            FavoriteAll favoriteAll = getItem(position);
            holder.bind(favoriteAll);
        }
    }

    /**
     * Row for one favorite group. The FavoriteAll is stored as the tag of the action and play
     * views, so the fixed listeners act on whatever group the row holds now.
     */
    class FavoritesAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView groupNameTextView;
        private ImageView groupActionImageView;
        private TextView groupActionTextView;
        private View groupPlayView;

        public FavoritesAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            this.groupNameTextView = itemView.findViewById(R.id.group_title);
            this.groupActionImageView = itemView.findViewById(R.id.favorties_edit);
            this.groupActionTextView = itemView.findViewById(R.id.favorites_edit_text);
            this.groupPlayView = itemView.findViewById(R.id.favorites_play);

            // Adds the current item to this group, or removes it, on a worker thread.
            this.groupActionImageView.setOnClickListener(v -> {
                FavoriteAll favoriteAll = (FavoriteAll) v.getTag();
                new Thread(() -> {
                    favoritesAction(favoriteAll);
                }).start();
            });

            // Replaces the live list with the group's devices. Each favorite is looked up in the
            // table for its source (1 bound, 2 IP direct, 3 SN) and skipped when absent. Positions
            // count only kept items, so three favorites with the middle one missing become
            // positions 0 and 1.
            this.groupPlayView.setOnClickListener(v -> {
                FavoriteAll favoriteAll = (FavoriteAll) v.getTag();
                if (favoriteAll.favoriteDeviceItemList != null && favoriteAll.favoriteDeviceItemList.size() > 0) {
                    new Thread(() -> {
                        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

                        getHsPlayerView().closeAll();
                        List<PlayerItem> playerItemList = new ArrayList<>();
                        int index = 0;
                        for (FavoriteDeviceItem item : favoriteAll.favoriteDeviceItemList) {
                            PlayerItem playerItem = new PlayerItem();
                            playerItem.setPosition(index);
                            playerItem.setDeviceId(item.getDeviceId());
                            playerItem.setChannel(item.getChannel());
                            playerItem.setTitle(item.getDeviceName());
                            // Type 3 is the default. Sources 1 to 3 replace it with 1 when the
                            // stored device is an IPC.
                            playerItem.setDeviceType(3);
                            playerItem.setUserId(Repository.getInstance().getCurrentLoginUserId());

                            if (item.getSource() == 1) {
                                DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), item.getDeviceId());
                                if (deviceInfo == null) {
                                    continue;
                                }
                                playerItem.setDeviceModel(deviceInfo.getDeviceModel());
                                playerItem.setDeviceType(deviceInfo.isIPC() ? 1 : 3);
                            } else if (item.getSource() == 2) {
                                IpDirectDevice deviceInfo = appDatabase.deviceDao().queryIpDevice(item.getDeviceId());
                                if (deviceInfo == null) {
                                    continue;
                                }
                                playerItem.setDeviceType(deviceInfo.isIPC() ? 1 : 3);
                            } else if (item.getSource() == 3) {
                                SNDeviceInfo deviceInfo = appDatabase.deviceDao().querySNDevice(item.getDeviceId());
                                if (deviceInfo == null) {
                                    continue;
                                }
                                playerItem.setDeviceType(deviceInfo.isIPC() ? 1 : 3);
                            }
                            playerItem.setPlayType(getHsPlayerView().getPlayType());
                            playerItem.setSource(1);

                            playerItemList.add(playerItem);
                            index++;
                        }

                        // An empty result leaves the current list untouched. Otherwise the list
                        // size is stored, the <user>;1 rows are replaced in one transaction, and
                        // the player refresh is posted to the view's thread.
                        if (playerItemList.size() > 0) {
                            getHsPlayerView().closeAll();
                            String runtimeKey = Repository.getInstance().getCurrentLoginUserId() + ";1";
                            AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().setPlayPlayListSize(runtimeKey, playerItemList.size());
                            appDatabase.runInTransaction(() -> {
                                appDatabase.playerDao().clearAll(runtimeKey);
                                appDatabase.playerDao().insertAll(playerItemList);
                                getHsPlayerView().post(() -> {
                                    PlayerManager.getInstance().clearNotPlay(getHsPlayerView().getPlayType());
                                    getHsPlayerView().notifyDataSetChanged();
                                });
                            });
                        }

                    }).start();
                }
            });
        }

        /**
         * Removes from the group's own list the source 1 favorites saved by another user, keeping
         * null entries and other sources, so the count covers only this user's. It then writes
         * name(count) with the count in red, for example Home(3), and picks the add or remove
         * action via checkFavorites.
         */
        public void bind(FavoriteAll favoriteAll) {
            if (favoriteAll == null || favoriteAll.favoriteGroup == null || favoriteAll.favoriteDeviceItemList == null) {
                return;
            }
            Iterator<FavoriteDeviceItem> iterator = favoriteAll.favoriteDeviceItemList.iterator();
            FavoriteDeviceItem favoriteDeviceItem;
            while (iterator.hasNext()) {
                favoriteDeviceItem = iterator.next();
                if (favoriteDeviceItem == null) {
                    continue;
                }
                if (favoriteDeviceItem.getSource() != 1) {
                    continue;
                }
                if (TextUtils.equals(Repository.getInstance().getCurrentLoginUserId(), favoriteDeviceItem.getUserId())) {
                    continue;
                }
                iterator.remove();
            }
            this.groupActionImageView.setTag(favoriteAll);
            this.groupPlayView.setTag(favoriteAll);
            boolean isAddToGroup = false;
            if (favoriteAll != null) {
                int size = (favoriteAll.favoriteDeviceItemList == null) ? 0 : favoriteAll.favoriteDeviceItemList.size();
                String groupName = favoriteAll.favoriteGroup.getGroupName();
                // A system default group with an empty name shows the localized my-favorites title
                // instead.
                String defaultGroupName = (TextUtils.isEmpty(favoriteAll.favoriteGroup.getGroupName()) && favoriteAll.favoriteGroup.getDefaultSystem() == 1) ? getString(R.string.ls_MyFavoriteFolders) : groupName;
                String[] displayText = new String[]{defaultGroupName + "(", "" + size, ")"};
                Map<Integer, Integer> colorMap = new HashMap<>();
                colorMap.put(1, getColorIntByRes(R.color.red));
                LinkTextViewUtils.colorText(this.groupNameTextView, displayText, colorMap);
                isAddToGroup = checkFavorites(favoriteAll);
                if (isAddToGroup) {
                    this.groupActionImageView.setImageResource(R.mipmap.ptz_edit_cancel);
                    this.groupActionTextView.setText(R.string.favorite_remove);
                } else {
                    this.groupActionImageView.setImageResource(R.mipmap.ptz_edit);
                    this.groupActionTextView.setText(R.string.add);
                }
            }
        }

        /**
         * Finds the player item at the selected screen position. Returns true when the group holds
         * a favorite with the same source, device id and channel.
         */
        private boolean checkFavorites(FavoriteAll favoriteAll) {
            if (favoriteAll != null && favoriteAll.favoriteDeviceItemList != null) {
                int position = getCurrentChooseScreenPlayListPosition();
                KLog.d("debug checkFavorites position = " + position);
                PlayerItem currentItem = null;
                for (PlayerItem item : getMyPlayerItemList()) {
                    if (item.getPosition() == position) {
                        currentItem = item;
                        break;
                    }
                }
                if (currentItem != null) {
                    for (FavoriteDeviceItem item : favoriteAll.favoriteDeviceItemList) {
                        if (currentItem.getSource() == item.getSource() && TextUtils.equals(currentItem.getDeviceId(), item.getDeviceId()) && currentItem.getChannel() == item.getChannel()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Toggles membership. A matching favorite is deleted and the method returns. Otherwise a
         * new one is inserted, named from the title view's text, and a tip is shown.
         */
        private void favoritesAction(FavoriteAll favoriteAll) {
            if (favoriteAll == null || favoriteAll.favoriteDeviceItemList == null) {
                return;
            }
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

            int position = getCurrentChooseScreenPlayListPosition();
            PlayerItem currentItem = null;
            for (PlayerItem item : getMyPlayerItemList()) {
                if (item.getPosition() == position) {
                    currentItem = item;
                    break;
                }
            }
            if (currentItem == null) {
                return;
            }
            for (FavoriteDeviceItem item : favoriteAll.favoriteDeviceItemList) {
                if (currentItem.getSource() == item.getSource() && TextUtils.equals(currentItem.getDeviceId(), item.getDeviceId()) && currentItem.getChannel() == item.getChannel()) {
                    appDatabase.favoriteDao().deleteFavoriteDeviceItem(item);
                    return;
                }
            }
            FavoriteDeviceItem favoriteDeviceItem = new FavoriteDeviceItem();
            favoriteDeviceItem.setDeviceName(getTitleTextView().getText().toString());
            favoriteDeviceItem.setDeviceId(currentItem.getDeviceId());
            favoriteDeviceItem.setChannel(currentItem.getChannel());
            favoriteDeviceItem.setFavoriteGroupId(favoriteAll.favoriteGroup.getId());
            favoriteDeviceItem.setSource(currentItem.getSource());
            favoriteDeviceItem.setUserId(Repository.getInstance().getCurrentLoginUserId());
            favoriteDeviceItem.setCreateTime(System.currentTimeMillis());
            appDatabase.favoriteDao().insert(favoriteDeviceItem);
            favoriteTipsTextView.post(new Runnable() {
                @Override
                public void run() {
                    // The timestamp tag lets a newer tip outlive an older hide. For tips at 0 ms
                    // and 1500 ms, the check at 2000 ms sees 500 ms and keeps the tip; the check
                    // at 3500 ms sees 2000 ms and hides it.
                    favoriteTipsTextView.setTag(System.currentTimeMillis());
                    String groupName = favoriteAll.favoriteGroup.getGroupName();
                    String defaultGroupName = (TextUtils.isEmpty(favoriteAll.favoriteGroup.getGroupName()) && favoriteAll.favoriteGroup.getDefaultSystem() == 1) ? getString(R.string.ls_MyFavoriteFolders) : groupName;
                    favoriteTipsTextView.setText(getString(R.string.favorite_tips) + "\"" + defaultGroupName + "\"");
                    favoriteTipsTextView.setVisibility(View.VISIBLE);
                    favoriteTipsTextView.postDelayed(() -> {
                        if (System.currentTimeMillis() - (Long) favoriteTipsTextView.getTag() > 1900) {
                            favoriteTipsTextView.setVisibility(View.GONE);
                        }
                    }, 2000);

                }
            });
        }
    }

    /**
     * Re-subscribes on every start. It first drops the observers from the previous start, then
     * observes favorite groups, favorite devices, the player runtime config and page tips.
     */
    @Override
    public void onStart() {
        super.onStart();
        for (LiveData<?> liveData : startLiveDataList) {
            // Both owners are cleared because the group paging LiveData is observed with the
            // fragment as owner and the others with the view lifecycle owner.
            liveData.removeObservers(this);
            liveData.removeObservers(getViewLifecycleOwner());
        }
        startLiveDataList.clear();

        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // A page size of Integer.MAX_VALUE loads all groups in one page. cachedIn ties the cached
        // paging data to this fragment's lifecycle.
        Pager<Integer, FavoriteAll> pager = new Pager(new PagingConfig(Integer.MAX_VALUE), () -> appDatabase.favoriteDao().favoriteAllPagingSource());
        trackStartLiveData(PagingLiveData.cachedIn(PagingLiveData.getLiveData(pager), getLifecycle())).observe(this, new Observer<PagingData<FavoriteAll>>() {
            @Override
            public void onChanged(PagingData<FavoriteAll> FavoriteAllPagingData) {
                if (favoritesAdapter != null) {
                    favoritesAdapter.submitData(getLifecycle(), FavoriteAllPagingData);
                }
            }
        });

        trackStartLiveData(appDatabase.favoriteDao().favoriteDeviceItemList(Repository.getInstance().getCurrentLoginUserId())).observe(getViewLifecycleOwner(), new Observer<List<FavoriteDeviceItem>>() {
            @Override
            public void onChanged(List<FavoriteDeviceItem> favoriteDeviceItems) {
                // The copy is refilled even when logged out, but the favorite marks are set only
                // when logged in.
                favoriteDeviceItemList.clear();
                favoritesView.setActivated(false);
                landscapefavoriteView.setActivated(false);
                if (favoriteDeviceItems != null) {
                    favoriteDeviceItemList.addAll(favoriteDeviceItems);
                    if (!isLogin()) {
                        return;
                    }
                    PlayerItem currentItem = getCurrentPlayItem();
                    //检验当前项目是否已经收藏
                    if (currentItem != null) {
                        for (FavoriteDeviceItem item : favoriteDeviceItems) {
                            if (TextUtils.equals(item.getDeviceId(), currentItem.getDeviceId()) && item.getChannel() == currentItem.getChannel() && currentItem.getSource() == item.getSource()) {
                                favoritesView.setActivated(true);
                                landscapefavoriteView.setActivated(true);
                                break;
                            }
                        }
                    }
                }
            }
        });

        trackStartLiveData(appRuntimeDatabase.playRuntimeDao().queryLiveDataPlayRuntimeConfig(getHsPlayerView().getPlayType())).observe(getViewLifecycleOwner(), new Observer<PlayRuntimeConfig>() {
            @Override
            public void onChanged(PlayRuntimeConfig result) {
                // Runtime-config changes matter only while the play state has bit 0x2 or 0x4.
                if (((currentPlayState & 2) > 0 || (currentPlayState & 4) > 0)) {
                    updateStatus();
                }
            }
        });


        trackStartLiveData(appDatabase.pageTipsDao().liveData()).observe(getViewLifecycleOwner(), new Observer<PageTips>() {
            @Override
            public void onChanged(PageTips pageTips) {
                if (pageTips == null) {
                    pageTips = new PageTips();
                }
                // Tips run once. Step 1 is shown and live is marked on a worker thread, so the
                // emission after setLive does not show them again. A missing row is treated as a
                // new PageTips.
                if (pageTips.live != 1) {
                    animationShowView(livePageTipsLayout);
                    animationDismissView(livePageTips2);
                    animationDismissView(livePageTips3);
                    animationDismissView(livePageTips4);
                    animationShowView(livePageTips1);
                    new Thread(() -> {
                        appDatabase.pageTipsDao().setLive();
                    }).start();
                }
            }
        });
    }

    /**
     * Records the LiveData for the next onStart and returns it, so registration chains into
     * observe.
     */
    private <T extends LiveData<?>> T trackStartLiveData(T liveData) {
        startLiveDataList.add(liveData);
        return liveData;
    }

    /**
     * Submits into presetAdapter, which showPtzCruiseAndPreset creates before this observer is
     * attached.
     */
    private Observer<PagingData<PresetItem>> presetItemPagingDataObserver = new Observer<PagingData<PresetItem>>() {
        @Override
        public void onChanged(PagingData<PresetItem> presetItemPagingData) {
            presetAdapter.submitData(getLifecycle(), presetItemPagingData);
        }
    };

    /**
     * Turns the channel capability row into button states. A null row means talk on and ptzEnable
     * 1; local mode means talk off and ptzEnable 0. ptzEnable 0 disables the PTZ entry, 1 enables
     * the large/small hold buttons and both joysticks, 2 only those buttons, and 3 only the
     * joysticks. Local mode, group 1 and sources other than 1 then lose alarm, settings, image and
     * share.
     */
    private Observer<ChannelCapability> channelCapabilityObserver = new Observer<ChannelCapability>() {
        @Override
        public void onChanged(ChannelCapability channelCapability) {
            KLog.d("debug player channelCapability = " + channelCapability);
            boolean isSupportTalk = true;
            boolean isSupportAlarm = false;
            boolean isSupportImageSetting = false;

            int ptzEnable;
            if (isLocalModel()) {
                isSupportTalk = false;
                ptzEnable = 0;
            } else {
                if (channelCapability != null) {
                    isSupportAlarm = (channelCapability.getChannelAlertEnable() == 1);
                    isSupportImageSetting = channelCapability.getChannelImageConfigEnable() == 1;
                    isSupportTalk = (channelCapability.getChannelIntercomEnable() == 1);
                    ptzEnable = channelCapability.getPtzEnable();
                } else {
                    ptzEnable = 1;
                }
            }

            ptzLandscapeView.setImageLevel(1);
            startPTZView.setEnabled(ptzEnable != 0);
            ptzLandscapeView.setEnabled(ptzEnable != 0);
            bottomPtzLargeView.setEnabled(ptzEnable == 1 || ptzEnable == 2);
            bottomPtzLargeLandscapeView.setEnabled(ptzEnable == 1 || ptzEnable == 2);
            bottomPtzSmallView.setEnabled(ptzEnable == 1 || ptzEnable == 2);
            bottomPtzSmallLandscapeView.setEnabled(ptzEnable == 1 || ptzEnable == 2);

            ptzHandleView.setEnabled(ptzEnable == 1 || ptzEnable == 3);
            ptzLandscapeHandleView.setEnabled(ptzEnable == 1 || ptzEnable == 3);


            talkLandscapeImageView.setImageLevel(1);
            startTalkView.setEnabled(isSupportTalk);
            talkLandscapeImageView.setEnabled(isSupportTalk);

            callAlarmView.setEnabled(isSupportAlarm);
            callAlarmLandscapeView.setEnabled(isSupportAlarm);

            deviceImageSettingView.setEnabled(isSupportImageSetting);

            if (isLocalModel()) {
                callAlarmView.setEnabled(false);
                callAlarmLandscapeView.setEnabled(false);

                toDeviceSettingView.setEnabled(false);
                landscapeSettingView.setEnabled(false);

                deviceImageSettingView.setEnabled(false);

                toShareView.setEnabled(false);
                landscapeShareView.setEnabled(false);
                return;
            }
            PlayerItem currentItem = getCurrentPlayItem();
            if (currentItem != null) {
                if (currentItem.getSource() == 1) {
                    if (currentItem.getGroupId() == 1L) {
                        callAlarmView.setEnabled(false);
                        callAlarmLandscapeView.setEnabled(false);

                        toDeviceSettingView.setEnabled(false);
                        landscapeSettingView.setEnabled(false);

                        deviceImageSettingView.setEnabled(false);

                        toShareView.setEnabled(false);
                        landscapeShareView.setEnabled(false);
                    }
                } else {
                    callAlarmView.setEnabled(false);
                    callAlarmLandscapeView.setEnabled(false);

                    toDeviceSettingView.setEnabled(false);
                    landscapeSettingView.setEnabled(false);

                    deviceImageSettingView.setEnabled(false);

                    toShareView.setEnabled(false);
                    landscapeShareView.setEnabled(false);
                }
            }
        }
    };

    /**
     * Rebinds the current item's Room LiveData: the channel capability and four device-config
     * rows, each queried with channel minus one and detached from the old LiveData first. Type-3
     * devices enable the preset and cruise tabs and read image params from
     * /api/channel/image-param when getDevTypeBindDeviceParams() is 2, else from image-param-v2.
     * Other types use /api/image/image-param.
     */
    private void updateStatus() {
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            if (currentItem.getDeviceType() == 3) {
                this.bottomPtzMenuPTZPresetView.setEnabled(true);
                this.bottomPtzMenuPTZCruiseView.setEnabled(true);
            }
            if (channelCapabilityLiveData != null) {
                channelCapabilityLiveData.removeObserver(channelCapabilityObserver);
            }

            channelCapabilityLiveData = appDatabase.deviceDao().queryChannelCapability(currentItem.getDeviceId(), currentItem.getChannel() - 1);
            channelCapabilityLiveData.observe(getViewLifecycleOwner(), channelCapabilityObserver);

            if (deviceConfigLiveData != null) {
                deviceConfigLiveData.removeObserver(deviceConfigObserver);
            }
            deviceConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/system/capability");
            deviceConfigLiveData.observe(getViewLifecycleOwner(), deviceConfigObserver);

            if (nvrDeviceConfigLiveData != null) {
                nvrDeviceConfigLiveData.removeObserver(deviceConfigObserver);
            }
            nvrDeviceConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/system/device-capabilities");
            nvrDeviceConfigLiveData.observe(getViewLifecycleOwner(), deviceConfigObserver);


            if (nvrChannelDeviceConfigLiveData != null) {
                nvrChannelDeviceConfigLiveData.removeObserver(deviceConfigObserver);
            }
            nvrChannelDeviceConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/channel/channel-capability");
            nvrChannelDeviceConfigLiveData.observe(getViewLifecycleOwner(), deviceConfigObserver);


            if (deviceConfigImageConfigLiveData != null) {
                deviceConfigImageConfigLiveData.removeObserver(deviceConfigObserver);
            }
            if (currentItem.getDeviceType() == 3) {
                if (currentItem.getDevTypeBindDeviceParams() == 2) {
                    deviceConfigImageConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/channel/image-param");
                } else {
                    deviceConfigImageConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/channel/image-param-v2");
                }
            } else {
                deviceConfigImageConfigLiveData = appDatabase.deviceConfigDao().query(currentItem.getDeviceId(), currentItem.getChannel() - 1, "/api/image/image-param");
            }
            deviceConfigImageConfigLiveData.observe(getViewLifecycleOwner(), deviceConfigObserver);
        }
    }

    /**
     * Dispatches on httpSDKParam.url in each config row. Capability rows set the preset and cruise
     * tabs from supportPreset and supportCruise; device-capabilities rows only reparse;
     * image-param rows also end the loading. Each passes the JSON to the item's device config and
     * reloads valueArray. Rows without httpSDKParam, and unparsable JSON, change nothing.
     */
    private Observer<DeviceConfig> deviceConfigObserver = new Observer<DeviceConfig>() {
        @Override
        public void onChanged(DeviceConfig deviceConfig) {
            if (deviceConfig != null) {

                try {
                    String json = deviceConfig.getData();
                    JSONObject root = new JSONObject(json);
                    if (root.has("httpSDKParam")) {
                        JSONObject httpSDKParam = root.optJSONObject("httpSDKParam");
                        String url = httpSDKParam.optString("url");
                        if (TextUtils.equals(url, "/api/system/capability")) {
                            DeviceLocalCapability localCapability = DeviceLocalCapability.parse(httpSDKParam.optJSONObject("data"));
                            if (localCapability != null) {
                                bottomPtzMenuPTZPresetView.setEnabled(localCapability.getSupportPreset() == 1);
                                bottomPtzMenuPTZCruiseView.setEnabled(localCapability.getSupportCruise() == 1);
                            }
                            PlayerItem deviceItem = getCurrentPlayItem();
                            if (deviceItem != null) {
                                deviceItem.getDeviceConfig().parse(json);
                                setImageValue();
                            }
                        } else if (TextUtils.equals(url, "/api/system/device-capabilities")) {
                            PlayerItem deviceItem = getCurrentPlayItem();
                            if (deviceItem != null) {
                                deviceItem.getDeviceConfig().parse(json);
                                setImageValue();
                            }
                        } else if (TextUtils.equals(url, "/api/image/image-param") || TextUtils.equals(url, "/api/channel/image-param") || TextUtils.equals(url, "/api/channel/image-param-v2")) {
                            dismissLoading();
                            PlayerItem deviceItem = getCurrentPlayItem();
                            if (deviceItem != null) {
                                deviceItem.getDeviceConfig().parse(json);
                                setImageValue();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Delayed target that onPlayStateChanged cancels before showing the talk menus.
     */
    private Runnable dismissLoadingTalk = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    /**
     * Replaces a whole row, ignores types outside 0 to 3, and redraws the selected row.
     */
    private void setCurrentValue(int type, int[] value) {
        if (type < 0 || type >= 4) {
            return;
        }
        valueArray[type] = value;
        showValue();
    }

    /**
     * Fills {min, max, current} from JSON: {"min":0,"max":100,"current":50} gives [0, 100, 50],
     * and missing keys become 0. Returns false without writing for a short array, empty text or
     * invalid JSON.
     */
    private boolean getValue(String json, int[] outValue) {
        if (outValue == null || outValue.length < 3) {
            return false;
        }
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            outValue[0] = root.optInt("min");
            outValue[1] = root.optInt("max");
            outValue[2] = root.optInt("current");
            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Swaps the landscape main menu for the screen-switch panel and cancels the auto-hide. Touches
     * inside the panel are ignored by the dispatcher, so it stays until a touch elsewhere.
     */
    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        animationShowView(landscapeScreenSwitchLayoutView);
    }

    /**
     * Does nothing while a finger is down. Otherwise it hides the overlay, the switch panel and
     * the landscape PTZ pad.
     */
    private Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            KLog.d("debug live root view landscapeHideWork isLandscapeAction = " + isLandscapeAction);
            if (isLandscapeAction) {
                return;
            }
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(ptzCtrlLandscapeView);
        }
    };


    /**
     * Starts the five-second auto-hide on entering landscape and attaches the root view's dispatch
     * and intercept listeners.
     */
    private void handleLandscapeMenuShowAndHide() {
        isLandscapeAction = false;
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
        rootView.addListener(this.customDispatchMotionEventListener);
        rootView.setCustomInterceptTouchEventListener(customInterceptTouchEventListener);
    }

    /**
     * Portrait touches, and touches on the switch panel or talk overlay, are left alone.
     * ACTION_DOWN cancels the auto-hide and toggles the overlay: a visible one hides unless the
     * touch is on a view in clickViews, and a hidden one appears with its main menu. ACTION_UP
     * restarts the five-second timer.
     */
    private CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener = new CustomDispatchMotionEventConstraintLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            if (isPortrait) {
                return;
            }
            if (isTouchItem(landscapeScreenSwitchLayoutView, event)) {
                return;
            }
            if (isTouchItem(nvrTalkCloseView, event)) {
                return;
            }
            if (isTouchItem(nvrTalkView, event)) {
                return;
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                isLandscapeAction = true;
                int landscapeLayoutVisibility = landscapeLayoutView.getVisibility();
                KLog.d("debug live root view landscapeLayoutVisibility = " + landscapeLayoutVisibility);
                landscapeLayoutView.removeCallbacks(landscapeHideWork);
                if (landscapeLayoutVisibility == View.VISIBLE) {
                    if (isCanHideLandscapeLayout(event)) {
                        animationDismissView(landscapeLayoutView);
                        animationDismissView(landscapeScreenSwitchLayoutView);
                        animationDismissView(ptzCtrlLandscapeView);
                    }
                } else {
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
    };

    /**
     * Portrait talk lock: while isCanTouchPlayerView is false and the talk menu is visible, every
     * touch is intercepted except one on talkMenuCloseView. In landscape nothing is intercepted.
     */
    private CustomDispatchMotionEventConstraintLayout.CustomInterceptTouchEventListener customInterceptTouchEventListener = new CustomDispatchMotionEventConstraintLayout.CustomInterceptTouchEventListener() {
        @Override
        public boolean interceptTouchEvent(MotionEvent event) {
            if (isPortrait) {
                if (isCanTouchPlayerView) {
                    return false;
                }
                if (talkMenuView == null || talkMenuView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                boolean isCloseTalk = isTouchItem(talkMenuCloseView, event);
                KLog.d("debug closeTalk = " + isCloseTalk);
                return !isCloseTalk;
            } else {
                if (nvrTalkView == null || nvrTalkView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                boolean isCloseTalk = isTouchItem(nvrTalkCloseView, event) || isTouchItem(landscapeBackView, event);
                return false;
            }
        }
    };

    /**
     * Reads the four image attributes using the same codes the seek bar sends, and each one that
     * parses replaces its row. temValue is reused for all four, so each row gets its own copy;
     * without it all rows would share one array.
     */
    private void setImageValue() {

        IDeviceConfig deviceConfig = getCurrentPlayItem().getDeviceConfig();

        int[] temValue = new int[3];
        String json = deviceConfig.querySubAttr(-2147483614, "");
        if (getValue(json, temValue)) {
            setCurrentValue(BRIGHTNESS_TYPE, Arrays.copyOf(temValue, 3));
        }
        json = deviceConfig.querySubAttr(-2147483613, "");
        if (getValue(json, temValue)) {
            setCurrentValue(CONTRAST_TYPE, Arrays.copyOf(temValue, 3));
        }
        json = deviceConfig.querySubAttr(-2147483612, "");
        if (getValue(json, temValue)) {
            setCurrentValue(SATURATION_TYPE, Arrays.copyOf(temValue, 3));
        }
        json = deviceConfig.querySubAttr(-2147483611, "");
        if (getValue(json, temValue)) {
            setCurrentValue(SHARPNESS_TYPE, Arrays.copyOf(temValue, 3));
        }

    }

    private void hidePtzCruiseAndPreset() {
        // Back to the joystick: the pad shows and the list and stop-cruise button hide.
        ptzCtrlView.setVisibility(View.VISIBLE);
        stopCruiseView.setVisibility(View.GONE);
        ptzRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the cruise or preset list in place of the PTZ pad. Each call installs a fresh layout
     * manager with 58 dp rows. Cruise mode creates its adapter once, rebinds the cruise paging for
     * channel minus one and starts requestCruise. Preset mode creates its adapter once, with a
     * loading listener.
     */
    private void showPtzCruiseAndPreset() {

        LinearLayoutManager ptzLayoutManager = new LinearLayoutManager(requireContext()) {
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUnitUtils.dp2px(requireContext(), 58));
            }
        };
        ptzRecyclerView.setLayoutManager(ptzLayoutManager);

        if (isShowPtzCruise) {

            if (cruiseAdapter == null) {
                cruiseAdapter = new CruiseAdapter(requireContext(), new DiffUtil.ItemCallback<PtzCruise>() {
                    @Override
                    public boolean areItemsTheSame(@NonNull PtzCruise oldItem, @NonNull PtzCruise newItem) {
                        return TextUtils.equals(oldItem.getDeviceId(), newItem.getDeviceId()) && oldItem.getChannel() == newItem.getChannel() && oldItem.getCruiseIdx() == newItem.getCruiseIdx();
                    }

                    @Override
                    public boolean areContentsTheSame(@NonNull PtzCruise oldItem, @NonNull PtzCruise newItem) {
                        if (oldItem.getCruisePresetList() == null && newItem.getCruisePresetList() == null) {
                            return true;
                        }
                        if (oldItem.getCruisePresetList() != newItem.getCruisePresetList()) {
                            return false;
                        }
                        return oldItem.getCruisePresetList().size() == newItem.getCruisePresetList().size();
                    }
                });
            }
            ptzRecyclerView.setAdapter(cruiseAdapter);
            animationShowView(stopCruiseView);
            PlayerItem currentItem = getCurrentPlayItem();
            if (ptzCruisePagingDataLiveData != null) {
                ptzCruisePagingDataLiveData.removeObserver(ptzCruisePagingDataObserver);
            }
            ptzCruisePagingDataLiveData = ptzViewModel.getPtzCruiseChildLiveData(currentItem.getDeviceId(), currentItem.getChannel() - 1);
            ptzCruisePagingDataLiveData.observe(getViewLifecycleOwner(), ptzCruisePagingDataObserver);
            requestCruise();
        } else {
            if (presetAdapter == null) {
                presetAdapter = new PresetAdapter(requireContext(), new DiffUtil.ItemCallback<PresetItem>() {
                    @Override
                    public boolean areItemsTheSame(@NonNull PresetItem oldItem, @NonNull PresetItem newItem) {
                        return TextUtils.equals(oldItem.getDeviceId(), newItem.getDeviceId()) && oldItem.getChannel() == newItem.getChannel() && oldItem.getPresetIdx() == newItem.getPresetIdx();
                    }

                    @Override
                    public boolean areContentsTheSame(@NonNull PresetItem oldItem, @NonNull PresetItem newItem) {
                        if (!TextUtils.equals(oldItem.getPresetName(), newItem.getPresetName())) {
                            return false;
                        }
                        if (oldItem.getEnablePreset() != newItem.getEnablePreset()) {
                            return false;
                        }
                        return oldItem.getReadOnly() == newItem.getReadOnly();
                    }
                });
                presetAdapter.addLoadStateListener(combinedLoadStates -> {
                    // Loading follows the refresh state, so presetAdapter.refresh() after a PTZ
                    // command shows a spinner until the reload ends.
                    if (combinedLoadStates.getSource().getRefresh() instanceof LoadState.Loading) {
                        showLoading();
                    } else {
                        dismissLoading();
                    }
                    return null;
                });

            }

            ptzRecyclerView.setAdapter(presetAdapter);
            animationDismissView(stopCruiseView);
        }
        ptzRecyclerView.setVisibility(View.VISIBLE);
        ptzCtrlView.setVisibility(View.GONE);
    }

    /**
     * Submits into cruiseAdapter, which is created before this observer is attached.
     */
    private Observer<PagingData<PtzCruise>> ptzCruisePagingDataObserver = new Observer<PagingData<PtzCruise>>() {
        @Override
        public void onChanged(PagingData<PtzCruise> ptzCruiseChildPagingData) {
            cruiseAdapter.submitData(getLifecycle(), ptzCruiseChildPagingData);
        }
    };


    /**
     * Pages cruises. Tapping a row opens the cruise editor for that cruise, and its start view
     * starts the cruise unless it is already the recorded one.
     */
    public class CruiseAdapter extends PagingDataAdapter<PtzCruise, CruiseAdapter.CruiseViewHolder> {

        private Context context;

        public CruiseAdapter(Context context, @NonNull DiffUtil.ItemCallback<PtzCruise> diffCallback) {
            super(diffCallback);
            this.context = context;
        }

        @NonNull
        @Override
        public CruiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(context, R.layout.cruise_item_layout, null);
            return new CruiseViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull CruiseViewHolder holder, int position) {
            PtzCruise ptzCruise = getItem(position);
            holder.itemView.setTag(ptzCruise);
            holder.toStartView.setTag(ptzCruise);
            if (ptzCruise != null) {
                // Labels rows with getPosition(), not with the cruise index.
                holder.cruiseNameTextView.setText(context.getString(R.string.ptz_cruise_id) + " " + ptzCruise.getPosition());
            }
        }

        public class CruiseViewHolder extends RecyclerView.ViewHolder {
            private View toStartView;
            private TextView cruiseNameTextView;

            public CruiseViewHolder(@NonNull View itemView) {
                super(itemView);
                toStartView = itemView.findViewById(R.id.to_start_ptz);
                cruiseNameTextView = itemView.findViewById(R.id.cruise_text);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PtzCruise ptzCruise = (PtzCruise) v.getTag();
                        if (cruiseManagerDialogFragment == null) {
                            cruiseManagerDialogFragment = new CruiseManagerDialogFragment();
                            cruiseManagerDialogFragment.setEditMode(false);
                            // The save listener reads the index from the dialog, so this one
                            // listener serves every row.
                            cruiseManagerDialogFragment.setListener(new CruiseManagerDialogFragment.CruiseManagerListener() {
                                @Override
                                public void savePresetList() {
                                    showLoading();
                                    setCruise(cruiseManagerDialogFragment.getCruiseIdx());
                                }
                            });
                        }
                        cruiseManagerDialogFragment.setCruiseIdx(ptzCruise.getCruiseIdx());
                        cruiseManagerDialogFragment.setEditMode(false);

                        PlayerItem currentItem = getCurrentPlayItem();
                        boolean isNVR = false;
                        if (currentItem != null && currentItem.getDeviceType() == 3) {
                            isNVR = true;
                        }
                        cruiseManagerDialogFragment.setNvr(isNVR);
                        cruiseManagerDialogFragment.setPlayerItem(getCurrentPlayItem());
                        if (ptzCruise != null) {
                            cruiseManagerDialogFragment.setMaxChoosePresetSize(ptzCruise.getCruisePresetMax());
                        }
                        cruiseManagerDialogFragment.show(getChildFragmentManager(), "cruise_dia");
                    }
                });


                toStartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PtzCruise ptzCruise = (PtzCruise) v.getTag();

                        // Tapping the recorded cruise again sends nothing; stopCruiseView stops
                        // it.
                        if (ptzCruise.getCruiseIdx() != currentChooseCruisePosition) {
                            enableCruise(true, ptzCruise.getCruiseIdx());
                        }
                    }
                });
            }
        }
    }

    /**
     * Pages presets. Swiping to rename or delete is allowed only for enabled, writable presets,
     * and disabled presets show a configure action instead.
     */
    public class PresetAdapter extends PagingDataAdapter<PresetItem, PresetAdapter.PresetViewHolder> {
        private Context context;

        public PresetAdapter(Context context, @NonNull DiffUtil.ItemCallback<PresetItem> diffCallback) {
            super(diffCallback);

            this.context = context;
        }

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(context, R.layout.preset_item_layout, null);
            return new PresetViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            PresetItem presetItem = getItem(position);
            if (presetItem == null) {
                return;
            }
            holder.presetConfigureTextView.setTag(presetItem);
            holder.presetRenameView.setTag(presetItem);
            holder.presetDeleteView.setTag(presetItem);
            holder.mainMenuView.setTag(presetItem);

            boolean isEnable = (presetItem.getEnablePreset() == 1);

            holder.swipeMenuLayout.setSwipeEnable(isEnable && presetItem.getReadOnly() == 0);
            holder.presetStatusImageView.setImageLevel(isEnable ? 2 : 1);
            holder.presetConfigureTextView.setVisibility(isEnable ? View.GONE : View.VISIBLE);


            // Unnamed presets show a number. Type-3 devices show index + 1 (index 0 shows 1) and
            // others the raw index.
            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                PlayerItem currentItem = getCurrentPlayItem();
                if (currentItem != null && currentItem.getDeviceType() == 3) {
                    holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + (presetItem.getPresetIdx() + 1));
                } else {
                    holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + presetItem.getPresetIdx());
                }
            } else {
                holder.presetNameTextView.setText(presetItem.getPresetName());
            }
        }

        public class PresetViewHolder extends RecyclerView.ViewHolder {

            private SwipeMenuLayout swipeMenuLayout;
            private ImageView presetStatusImageView;
            private TextView presetNameTextView;
            private TextView presetConfigureTextView;
            private View presetRenameView;
            private View presetDeleteView;
            private View mainMenuView;

            public PresetViewHolder(@NonNull View itemView) {
                super(itemView);

                swipeMenuLayout = itemView.findViewById(R.id.swipe_menu);
                presetStatusImageView = itemView.findViewById(R.id.preset_status);
                presetNameTextView = itemView.findViewById(R.id.preset_name);
                presetConfigureTextView = itemView.findViewById(R.id.preset_setting);
                presetRenameView = itemView.findViewById(R.id.rename_item);
                presetDeleteView = itemView.findViewById(R.id.delete_item);
                mainMenuView = itemView.findViewById(R.id.main_menu_preset);


                // Decided once per holder from the item current at creation: type-3 devices get no
                // rename.
                PlayerItem currentItem = getCurrentPlayItem();
                if (currentItem != null && currentItem.getDeviceType() == 3) {
                    presetRenameView.setVisibility(View.GONE);
                }


                // Configure and rename share this listener. Type-3 devices store the preset at
                // once, while others first ask for a name.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PresetItem presetItem = (PresetItem) v.getTag();
                        if (presetItem == null) {
                            return;
                        }
                        PlayerItem currentItem = getCurrentPlayItem();
                        if (currentItem != null && currentItem.getDeviceType() == 3) {
                            setPresetName(presetItem);
                        } else {
                            if (presetNameEditValueDialogFragment == null) {
                                presetNameEditValueDialogFragment = new EditValueDialogFragment();
                                presetNameEditValueDialogFragment.setTitle(getString(R.string.ptz_set_preset));
                                presetNameEditValueDialogFragment.setInputFilter(false);
                                //20 bytes
                                presetNameEditValueDialogFragment.setMaxInputLength(20);
                                presetNameEditValueDialogFragment.setLengthByByte(true);
                                presetNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                    @Override
                                    public boolean onEditValue(String value) {
                                        if (TextUtils.isEmpty(value)) {
                                            showMessage(R.string.content_null);
                                            return false;
                                        }
                                        // The limit counts UTF-8 bytes, not characters: 20 ASCII
                                        // letters pass, but 7 CJK characters (21 bytes) fail.
                                        int byteSize = value.getBytes(StandardCharsets.UTF_8).length;

                                        if (byteSize > 20) {
                                            showMessage(R.string.rtspInputError);
                                            return false;
                                        }
                                        // The new item takes only the index from the tapped
                                        // preset, and is sent as enabled with the new name.
                                        PresetItem presetItem = new PresetItem();
                                        presetItem.setPresetIdx(((PresetItem) presetNameEditValueDialogFragment.getTmpValue()).getPresetIdx());
                                        presetItem.setPresetName(value);
                                        presetItem.setEnablePreset(1);
                                        setPresetName(presetItem);
                                        return true;
                                    }
                                });
                            }
                            presetNameEditValueDialogFragment.setTmpValue(presetItem);
                            presetNameEditValueDialogFragment.setDefaultEditName(presetItem.getPresetName());
                            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                                presetNameEditValueDialogFragment.setEditTextHint(getString(R.string.ptz_Preset_id) + " " + presetItem.getPresetIdx());
                            } else {
                                presetNameEditValueDialogFragment.setEditTextHint(presetItem.getPresetName());
                            }
                            presetNameEditValueDialogFragment.show(getChildFragmentManager(), "edit_preset_name");
                        }
                    }
                };
                this.presetConfigureTextView.setOnClickListener(onClickListener);
                this.presetRenameView.setOnClickListener(onClickListener);

                this.presetDeleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PresetItem presetItem = (PresetItem) v.getTag();
                        if (presetItem == null) {
                            return;
                        }
                        if (deletePresetWarningDialogFragment == null) {
                            deletePresetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                            deletePresetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // The preset travels as cache data, so the one listener
                                    // deletes whichever row opened the dialog.
                                    Object cacheData = deletePresetWarningDialogFragment.getCacheData();
                                    if (cacheData instanceof PresetItem) {
                                        deletePreset((PresetItem) cacheData);
                                    }
                                }
                            });
                        }
                        deletePresetWarningDialogFragment.setCacheData(presetItem);
                        deletePresetWarningDialogFragment.show(getChildFragmentManager(), "del_preset");
                    }
                });

                this.mainMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PresetItem presetItem = (PresetItem) v.getTag();
                        if (presetItem == null) {
                            return;
                        }
                        // Only enabled presets can be moved to.
                        if (presetItem.getEnablePreset() == 1) {
                            move2Preset(presetItem);
                        }
                    }
                });
            }
        }
    }

    private void setFavoritesGroup() {
        this.favoritesAdapter = new FavoritesAdapter();

        MyLinearLayoutManager favoritesLayoutManager = new MyLinearLayoutManager(requireContext()) {
            // Group rows take full width and wrap their height.
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        favoritesLayoutManager.setOrientation(RecyclerView.VERTICAL);

        this.favoritesMenuRecyclerView.setLayoutManager(favoritesLayoutManager);
        this.favoritesMenuRecyclerView.setAdapter(this.favoritesAdapter);
    }


    /**
     * Chains one RefreshPtzPresetWork, then one PtzCruiseWork per cruise, run in order. Type-3
     * devices get 4 cruises (cruiseIdx 0 to 3, channel url) and others 8 (cruiseIdx 1 to 8, image
     * url). Loading ends when the last request finishes. In a WorkManager chain a failed step
     * fails the steps after it, so that request finishes either way.
     */
    private void requestCruise() {
        showLoading();
        PlayerItem currentItem = getCurrentPlayItem();
        String deviceId = currentItem.getDeviceId();
        int channel = currentItem.getChannel();

        int max = 8;
        if (currentItem.getDeviceType() == 3) {
            max = 4;
        }
        List<OneTimeWorkRequest> oneTimeWorkRequestList = new ArrayList<>();
        OneTimeWorkRequest refreshPresetRequest = new OneTimeWorkRequest.Builder(RefreshPtzPresetWork.class).setInputData(new Data.Builder().putString("device_id_key", deviceId).putInt("device_ch_key", channel).putInt("device_source_key", currentItem.getSource()).build()).build();
        WorkContinuation workContinuation = WorkManager.getInstance(requireContext()).beginWith(refreshPresetRequest);
        UUID currentUUID = null;
        for (int i = 1; i <= max; i++) {
            JSONObject data = new JSONObject();
            try {
                JSONObject cruiseData = new JSONObject();
                JSONObject httpSDKParam = new JSONObject();
                if (currentItem.getDeviceType() == 3) {
                    // Example: a type-3 item on channel 2 sends channel 1 and cruiseIdx i - 1, so
                    // 0 to 3.
                    cruiseData.put("cruiseIdx", i - 1);
                    cruiseData.put("channel", channel - 1);
                    httpSDKParam.put("url", "/api/channel/ptz-cruise");
                } else {
                    cruiseData.put("cruiseIdx", i);
                    httpSDKParam.put("url", "/api/image/ptz-cruise");
                }
                httpSDKParam.put("action", "get");
                httpSDKParam.put("data", cruiseData);

                data.put("httpSDKParam", httpSDKParam);
                data.put("cmd", "cmd_get_param");
                data.put("device_id", currentItem.getDeviceId());
                data.put("channel_id", channel - 1);
                data.put("channel", channel - 1);
                KLog.d("debug PtzCruiseWork json channel = " + (channel - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            OneTimeWorkRequest cruiseRequest = new OneTimeWorkRequest.Builder(PtzCruiseWork.class).setInputData(new Data.Builder().putString("device_id_key", deviceId).putString("req_key", data.toString()).putInt("device_source_key", currentItem.getSource()).putInt("nvr_cruise_id_key", i - 1).build()).build();
            oneTimeWorkRequestList.add(cruiseRequest);
            workContinuation = workContinuation.then(cruiseRequest);
            currentUUID = cruiseRequest.getId();
        }
        workContinuation.enqueue();

        WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(currentUUID).observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo.getState().isFinished()) {
                    dismissLoading();
                }
            }
        });
    }


    /**
     * Starts or stops a cruise and records it in currentChooseCruisePosition, which becomes -1
     * after a stop. Negative positions become 0. Type-3 devices get controlCmd 39 or 40 on
     * /api/channel/ptz-control, others optType 41 or 46 on /api/image/ptz-ctrl. setAttr reloads
     * presets on success.
     */
    private void enableCruise(boolean isEnable, int position) {
        if (position < 0) {
            position = 0;
        }
        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            if (currentItem.getDeviceType() == 3) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", (currentItem.getChannel() - 1));
                    jsonObject.put("speed", 4);
                    jsonObject.put("controlCmd", isEnable ? 39 : 40);

                    JSONObject cruiseJsonObject = new JSONObject();
                    cruiseJsonObject.put("presetIdx", position);
                    cruiseJsonObject.put("enablePreset", 0);
                    jsonObject.put("preset", cruiseJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isEnable) {
                    currentChooseCruisePosition = -1;
                } else {
                    currentChooseCruisePosition = position;
                }
                setAttr("/api/channel/ptz-control", jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("optType", isEnable ? 41 : 46);
                    JSONObject cruiseJsonObject = new JSONObject();
                    cruiseJsonObject.put("cruiseIdx", position);
                    jsonObject.put("cruise", cruiseJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isEnable) {
                    currentChooseCruisePosition = -1;
                } else {
                    currentChooseCruisePosition = position;
                }
                setAttr("/api/image/ptz-ctrl", jsonObject);
            }
        }
    }

    /**
     * Stores a preset. Type-3 devices send controlCmd 17 with enablePreset 1 and no name; others
     * send optType 44 with the name.
     */
    private void setPresetName(PresetItem presetItem) {
        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            if (presetItem == null) {
                return;
            }
            if (currentItem.getDeviceType() == 3) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", (currentItem.getChannel() - 1));
                    jsonObject.put("speed", 4);
                    jsonObject.put("controlCmd", 17);

                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", 1);
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                }
                setAttr("/api/channel/ptz-control", jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("optType", 44);
                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", presetItem.getEnablePreset());
                    presetJsonObject.put("presetName", presetItem.getPresetName());
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAttr("/api/image/ptz-ctrl", jsonObject);
            }
        }
    }

    /**
     * Moves to a preset. Type-3 devices send controlCmd 18; others send optType 40 and skip the
     * reload after success.
     */
    private void move2Preset(PresetItem presetItem) {
        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            if (presetItem == null) {
                return;
            }
            if (currentItem.getDeviceType() == 3) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", (currentItem.getChannel() - 1));
                    jsonObject.put("speed", 4);
                    jsonObject.put("controlCmd", 18);

                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", 0);
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAttr("/api/channel/ptz-control", jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("optType", 40);
                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", presetItem.getEnablePreset());
                    presetJsonObject.put("presetName", presetItem.getPresetName());
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAttr("/api/image/ptz-ctrl", jsonObject, true, false);
            }
        }
    }

    /**
     * Deletes a preset: controlCmd 19 for type-3 devices, optType 45 otherwise. The list reloads
     * on success.
     */
    private void deletePreset(PresetItem presetItem) {
        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            if (presetItem == null) {
                return;
            }
            if (currentItem.getDeviceType() == 3) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", (currentItem.getChannel() - 1));
                    jsonObject.put("speed", 4);
                    jsonObject.put("controlCmd", 19);
                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", 0);
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                }
                setAttr("/api/channel/ptz-control", jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("optType", 45);
                    JSONObject presetJsonObject = new JSONObject();
                    presetJsonObject.put("presetIdx", presetItem.getPresetIdx());
                    presetJsonObject.put("enablePreset", presetItem.getEnablePreset());
                    presetJsonObject.put("presetName", presetItem.getPresetName());
                    jsonObject.put("preset", presetJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAttr("/api/image/ptz-ctrl", jsonObject);
            }
        }
    }

    /**
     * Builds the cruise at index position from the presets stored in the runtime database for the
     * item's channel. Type-3 devices get speed 3, dwell 15, explicit enable flags and padding to
     * 32 entries; others get speed 10 and dwell 5. A null list sends nothing.
     */
    private void setCruise(final int position) {
        PlayerItem currentItem = getCurrentPlayItem();
        List<PresetItemAddValue> list = AppDatabaseIml.getInstance().
                getAppRuntimeDatabase().presetItemAddValueDao().presetItemAddValueList2(currentItem.getDeviceId(), currentItem.getChannel());
        if (list == null) {
            return;
        }
        boolean isNvr = false;
        if (currentItem != null) {
            if (currentItem.getDeviceType() == 3) {
                isNvr = true;
            }
        }
        List<PtzCruiseChild> ptzCruiseChildList = new ArrayList<>();

        if (list != null) {
            for (PresetItemAddValue item : list) {
                PtzCruiseChild child = new PtzCruiseChild();
                int presetIdx = item.getPresetIdx();
                // The -1 here and the +1 when serialising cancel out: stored index 5 becomes 4,
                // then 5 again in the JSON.
                if (isNvr) {
                    presetIdx = presetIdx - 1;
                }
                child.setPresetIdx(presetIdx);
                child.setSpeed(isNvr ? 3 : 10);
                child.setPresetDweelTime(isNvr ? 15 : 5);
                if (isNvr) {
                    child.setEnablePreset(true);
                }
                ptzCruiseChildList.add(child);
            }
        }
        // Example: 3 chosen presets on a type-3 device add 29 disabled zero entries, so
        // cruisePresetNum is 32. Lists of 32 or more are sent as they are.
        if (isNvr) {
            int size = ptzCruiseChildList.size();
            if (size < 32) {
                for (int i = 0; i < (32 - size); i++) {
                    PtzCruiseChild child = new PtzCruiseChild();
                    child.setPresetIdx(0);
                    child.setSpeed(0);
                    child.setPresetDweelTime(0);
                    child.setEnablePreset(false);
                    ptzCruiseChildList.add(child);
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (currentItem != null) {
                int channel = (currentItem.getChannel() - 1);
                jsonObject.put("channel", channel < 0 ? 0 : channel);
            }
            // enableCruise is 0 for type-3 devices and 1 otherwise.
            if (currentItem.getDeviceType() == 3) {
                jsonObject.put("cruiseIdx", position);
                jsonObject.put("enableCruise", 0);
            } else {
                jsonObject.put("cruiseIdx", position);
                jsonObject.put("enableCruise", 1);
            }

            JSONArray jsonArray = new JSONArray();
            if (ptzCruiseChildList.size() > 0) {
                for (PtzCruiseChild item : ptzCruiseChildList) {
                    JSONObject valueObject = new JSONObject();
                    if (currentItem.getDeviceType() == 3) {
                        valueObject.put("presetIdx", (item.getPresetIdx() + 1));
                    } else {
                        valueObject.put("presetIdx", item.getPresetIdx());
                    }
                    valueObject.put("speed", item.getSpeed());
                    valueObject.put("presetDweelTime", item.getPresetDweelTime());
                    if (currentItem.getDeviceType() == 3) {
                        valueObject.put("enablePreset", item.getEnablePreset());
                    }
                    jsonArray.put(valueObject);
                }
                jsonObject.put("cruisePresetNum", ptzCruiseChildList.size());
            } else {
                jsonObject.put("cruisePresetNum", 0);
            }

            jsonObject.put("cruisePresetList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentItem.getDeviceType() == 3) {
            setAttr("/api/channel/ptz-cruise", jsonObject);
        } else {
            setAttr("/api/image/ptz-cruise", jsonObject);
        }
    }

    /**
     * Overloads: this one shows loading and reloads on success, and the three-argument one
     * reloads. setAttrPTZ does neither, so each hold-to-move command goes out without a spinner or
     * a reload.
     */
    private void setAttr(String url, JSONObject value) {
        setAttr(url, value, true);
    }

    private void setAttr(String url, JSONObject value, boolean isShowLoading) {
        setAttr(url, value, isShowLoading, true);
    }

    private void setAttrPTZ(final String url, final JSONObject jsonObject) {
        setAttr(url, jsonObject, false, false);
    }

    /**
     * Wraps value as {httpSDKParam:{url, action:set, data}, cmd:cmd_set_param, device_id,
     * channel_id, channel}, with the channel minus one. It runs this as DeviceSDKWork and watches
     * the result. When the work finishes it detaches, hides loading even if none was shown, and on
     * success with auto-refresh reloads presets for PTZ urls or cruises for cruise urls.
     */
    private void setAttr(String url, JSONObject value, boolean isShowLoading, final boolean isAutoRefresh) {
        PlayerItem currentItem = getCurrentPlayItem();
        if (currentItem != null) {
            JSONObject data = new JSONObject();
            try {
                JSONObject httpSDKParam = new JSONObject();
                httpSDKParam.put("url", url);
                httpSDKParam.put("action", "set");
                httpSDKParam.put("data", value);
                data.put("httpSDKParam", httpSDKParam);
                data.put("cmd", "cmd_set_param");
                data.put("device_id", currentItem.getDeviceId());
                data.put("channel_id", (currentItem.getChannel() - 1));
                data.put("channel", (currentItem.getChannel() - 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isShowLoading) {
                showLoading();
            }

            OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(DeviceSDKWork.class).setInputData(new Data.Builder().putString("device_id_key", currentItem.getDeviceId()).putString("req_key", data.toString()).putInt("device_source_key", currentItem.getSource()).build()).build();
            WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(req);
            LiveData<WorkInfo> workInfoLiveData = WorkManager.getInstance(Repository.getInstance().getContext()).getWorkInfoByIdLiveData(req.getId());
            workInfoLiveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo.getState().isFinished()) {
                        workInfoLiveData.removeObserver(this);
                        dismissLoading();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED && isAutoRefresh) {
                            if (TextUtils.equals(url, "/api/image/ptz-ctrl") || TextUtils.equals(url, "/api/channel/ptz-control")) {
                                if (presetAdapter != null) {
                                    presetAdapter.refresh();
                                }
                            } else if (TextUtils.equals(url, "/api/image/ptz-cruise") || TextUtils.equals(url, "/api/channel/ptz-cruise")) {
                                requestCruise();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Keeps the portrait layout params from the first call and switches between them and
     * full-screen params. isPortrait decides how the root touch listeners behave.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (portraitPlayerLayoutParams == null) {
            portraitPlayerLayoutParams = getHsPlayerView().getLayoutParams();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            getHsPlayerView().setLayoutParams(portraitPlayerLayoutParams);
        } else {
            isPortrait = false;
            // The video fills the screen under the landscape bars.
            getHsPlayerView().setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handleLandscapeMenuShowAndHide();
        }
    }

    /**
     * 云台控制
     *
     * @param status 0 开始 1 停止
     */
    private void ptzCtrlIml(int direct, int status) {
        // Direction codes: 0 large, 1 small, 7 large-right, 8 small-right, 2 to 5 joystick, 6
        // center. Source 1 items go to ptzCtrlNvr for type-3 devices and to ptzCtrlIpc otherwise;
        // other sources go to the player view.
        PlayerItem deviceItem = getCurrentPlayItem();
        if (deviceItem != null) {
            if (deviceItem.getSource() == 1) {
                if (deviceItem.getDeviceType() == 3) {
                    ptzCtrlNvr(direct, status);
                } else {
                    ptzCtrlIpc(direct, status);
                }
            } else {
                getHsPlayerView().ptz(direct, status);
            }
        }
    }

    /**
     * Maps direction and status to an IPC optType. Joystick directions 2 to 5 start with 10 to 13
     * and stop with 0; 7 and 8 start with 23 and 22 and stop with 27; 0 and 1 start with 20 and 21
     * and stop with 26. Other pairs leave action at -1 and send nothing.
     */
    private void ptzCtrlIpc(int direct, int status) {
        int action = -1;
        switch (direct) {
            case 2:
                if (status == 0) {
                    action = 10;
                } else if (status == 1) {
                    action = 0;
                }
                break;
            case 3:
                if (status == 0) {
                    action = 11;
                } else if (status == 1) {
                    action = 0;
                }
                break;
            case 4:
                if (status == 0) {
                    action = 12;
                } else if (status == 1) {
                    action = 0;
                }
                break;
            case 5:
                if (status == 0) {
                    action = 13;
                } else if (status == 1) {
                    action = 0;
                }
                break;
            case 7:
                if (status == 0) {
                    action = 23;
                } else if (status == 1) {
                    action = 27;
                }
                break;
            case 8:
                if (status == 0) {
                    action = 22;
                } else if (status == 1) {
                    action = 27;
                }
                break;
            case 0:
                if (status == 0) {
                    action = 20;
                } else if (status == 1) {
                    action = 26;
                }
                break;
            case 1:
                if (status == 0) {
                    action = 21;
                } else if (status == 1) {
                    action = 26;
                }
                break;
        }
        if (action != -1) {
            try {
                JSONObject data = new JSONObject();
                data.put("optType", action);
                setAttrPTZ("/api/image/ptz-ctrl", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps to a controlCmd with a separate stop code per direction. 2 to 5 give 1/2, 3/4, 5/6 and
     * 7/8 for start/stop; 7 gives 26/27, 8 gives 24/25, 0 gives 20/21 and 1 gives 22/23. Sent with
     * speed 4 and the channel minus one.
     */
    private void ptzCtrlNvr(int direct, int status) {
        int action = -1;
        switch (direct) {
            case 2:
                if (status == 0) {
                    action = 1;
                } else if (status == 1) {
                    action = 2;
                }
                break;
            case 3:
                if (status == 0) {
                    action = 3;
                } else if (status == 1) {
                    action = 4;
                }
                break;
            case 4:
                if (status == 0) {
                    action = 5;
                } else if (status == 1) {
                    action = 6;
                }
                break;
            case 5:
                if (status == 0) {
                    action = 7;
                } else if (status == 1) {
                    action = 8;
                }
                break;
            case 7:
                if (status == 0) {
                    action = 26;
                } else if (status == 1) {
                    action = 27;
                }
                break;
            case 8:
                if (status == 0) {
                    action = 24;
                } else if (status == 1) {
                    action = 25;
                }
                break;
            case 0:
                if (status == 0) {
                    action = 20;
                } else if (status == 1) {
                    action = 21;
                }
                break;
            case 1:
                if (status == 0) {
                    action = 22;
                } else if (status == 1) {
                    action = 23;
                }
                break;
        }
        if (action != -1) {
            try {
                PlayerItem currentItem = getCurrentPlayItem();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", currentItem.getChannel() - 1);
                jsonObject.put("speed", 4);
                jsonObject.put("controlCmd", action);
                jsonObject.put("preset", "");
                setAttrPTZ("/api/channel/ptz-control", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While a talk bit is set, back ends talk through the close view and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        int playState = currentPlayState;
        if ((playState & 0x20) > 0 || (playState & 0x80) > 0) {
            nvrTalkCloseView.performClick();
            return true;
        }
        return super.onBackPressed();
    }

    public View getToPlaybackView() {
        return toPlaybackView;
    }
}
