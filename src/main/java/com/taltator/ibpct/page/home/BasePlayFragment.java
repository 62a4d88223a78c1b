/*
 * Drives a shared live or playback screen: it binds portrait and landscape control bars to an
 * HsPlayerView and keeps those controls in step with player state from two sources. Room LiveData
 * for the play runtime config and the play list is observed from onStart to onStop. A local
 * broadcast receiver, registered in onCreateView and removed in onDestroy, delivers state, error,
 * record, progress, stream, rate and file-type events, filtered by play type and by the selected
 * screen position. A play-state bit mask decides which buttons are enabled and which icon levels
 * show, and initView must have run before onStart because onStart reads hsPlayerView.
 */
package com.taltator.ibpct.page.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.taltator.ibpct.MyApplication;
import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.TwoEditValueDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.player.HsPlayerView;
import com.taltator.ibpct.player.PlayData;
import com.taltator.ibpct.player.PlayPasswordError;
import com.taltator.ibpct.player.PlayRuntimeConfig;
import com.taltator.ibpct.player.PlaybackProcess;
import com.taltator.ibpct.player.PlayerIml;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.player.PlayerManager;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LinkTextViewUtils;
import com.taltator.ibpct.tools.ScreenOrientationUtil;
import com.taltator.ibpct.worker.ChangeDevicePasswordWork;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base for play pages: subclasses must supply landscapeShowSwitchScreen and may override
 * the empty hooks onPlayStateChanged, onPlaybackProcessChanged, handlePlaybackFileType and
 * handleRate, as well as isLocalModel and checkShouldChangeStream.
 */
public abstract class BasePlayFragment extends BaseFragment {
    /**
     * Root of the portrait controls; only one of this and landscapeLayoutView is visible at a
     * time, switched in initView and onConfigurationChanged.
     */
    private View portraitLayoutView;
    private View landscapeLayoutView;
    private TextView titleTextView;
    private View topEndMenuView;
    private HsPlayerView hsPlayerView;
    private View screenshotView;
    private ImageView recordView;
    private ImageView voiceView;
    private ImageView streamImageView;
    private View fullView;
    private TextView pageSizeTextView;
    private View startPageView;
    private View endPageView;
    private TextView playCloseImageView;
    private View backView;
    private ImageView mediaResultShowImageView;
    private View mediaResultWindowView;
    private View dismissMediaResultWindowView;
    private TextView recordOrScreenshotTextView;
    private View toDetailsView;
    private View oneScreenView;
    private View fourScreenView;
    private View eightScreenView;
    private View nineScreenView;
    private View sixteenScreenView;
    ImageView voiceImageLandView;
    ImageView playScreenLandTextView;
    View screenshotLandView;
    ImageView recordLandView;
    ImageView streamTextLandView;
    private ImageView screenSizeView;
    View screenSizeSwitchMenuView;
    View landscapeScreenSwitchLayoutView;
    View landscapeMainMenuLayoutView;
    /**
     * Set only by onConfigurationChanged; it starts true because initView shows the portrait
     * layout first.
     */
    private boolean isPortrait = true;
    /**
     * Time of the latest showMediaResult call; dismissViewMediaWindowRunnable measures its 5000 ms
     * window from this value, not from when the window first appeared.
     */
    private long lastMediaResultShowTime = 0;
    /**
     * True while the media result window counts as on screen, so a new result only refreshes its
     * content instead of animating it in again and posting another dismiss.
     */
    private boolean isMediaResultShowing = false;
    /**
     * Time of the last accepted screen-count switch, read and written only by checkSwitchEnable to
     * enforce a gap of more than 2000 ms.
     */
    public long lastSwitchScreenTime = 0;
    private PlayStatusBroadcastReceiver playStatusBroadcastReceiver;
    /**
     * Last stream value from PlayData or a STREAM_ACTION broadcast; a value of 0 maps to stream
     * icon level 2 and any other value to level 1.
     */
    private int currentStream = 1;
    /**
     * Copy-on-write because the play list observer clears and refills it on the main thread while
     * a background thread may be iterating it; each iterator walks the snapshot taken when it
     * began.
     */
    private final List<PlayerItem> myPlayerItemList = new CopyOnWriteArrayList<>();
    /**
     * Bit mask from the last handlePlayState call; isCurrentPlaying tests bit 4 of it.
     */
    private int playState = 0;
    private LiveData<PlayData> playDataLiveData;
    private LiveData<PlayPasswordError> playPasswordErrorLiveData;
    private LiveData<PlaybackProcess> playbackProcessLiveData;
    private LiveData<PlayRuntimeConfig> playRuntimeConfigLiveData;
    private LiveData<List<PlayerItem>> playListLiveData;
    /**
     * Entries use the deviceId,channel key built in handlePlayError and are added only by the
     * dialog's cancel callback; nothing removes them while this fragment lives.
     */
    private final List<String> dontShowPasswordErrorDialogDeviceList = new ArrayList<>();//不再提示该错误的设备列表
    /**
     * Page size from the last runtime config, falling back to 4 when there is none;
     * handlePlayState enables stream switching only when it is 1.
     */
    private int currentScreenSize = 4;
    /**
     * Screen position from the last runtime config; broadcasts for any other position only refresh
     * the close button label and are otherwise dropped.
     */
    private int currentChoosePosition = 0;
    private TwoEditValueDialogFragment devicePasswordErrorDialogFragment;//修改设备密码的弹窗
    /**
     * Set before the dialog is shown and cleared on confirm, on cancel, on a suppressed key, when
     * there is no current item, or when a qualifying play state dismisses the dialog.
     */
    private boolean devicePasswordErrorDialogFragmentShowing = false;//修改设备密码的弹窗正在显示
    protected View showMenuActionView;
    /**
     * Names of the last screenshot and record results; showMediaResult ignores a file whose name
     * matches either one, so a repeated broadcast for the same file does not reopen the window.
     */
    private String lastFileName = "";
    private String lastVideoFileName = "";

    /**
     * Registers the player receiver before the view is built. A receiver left from an earlier view
     * is unregistered first, so a recreated view never holds two registrations. The seven actions
     * match the branches in PlayStatusBroadcastReceiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (playStatusBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playStatusBroadcastReceiver);
        }
        playStatusBroadcastReceiver = new PlayStatusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.hs.player.STATE_ACTION");
        intentFilter.addAction("com.hs.player.ERROR_ACTION");
        intentFilter.addAction("com.hs.player.RECORD_ACTION");
        intentFilter.addAction("com.hs.player.PROCESS_ACTION");
        intentFilter.addAction("com.hs.player.STREAM_ACTION");
        intentFilter.addAction("com.hs.player.RATE_ACTION");
        intentFilter.addAction("com.hs.player.FILE_TYPE_ACTION");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(playStatusBroadcastReceiver, intentFilter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds every control and sets its click handlers. Player calls that may block (play or close,
     * screenshot, record, stream change) run on new threads, and only work that touches views is
     * posted back to the UI.
     */
    public void initView(View rootView) {
        portraitLayoutView = rootView.findViewById(R.id.portrait_layout);
        landscapeLayoutView = rootView.findViewById(R.id.landscape_layout);
        backView = rootView.findViewById(R.id.exit_page);
        titleTextView = rootView.findViewById(R.id.play_title);
        topEndMenuView = rootView.findViewById(R.id.top_end_menu);
        hsPlayerView = rootView.findViewById(R.id.hs_player_view);
        screenshotView = rootView.findViewById(R.id.screenshot);
        recordView = rootView.findViewById(R.id.record);
        voiceView = rootView.findViewById(R.id.voice);
        streamImageView = rootView.findViewById(R.id.stream_switch);
        fullView = rootView.findViewById(R.id.full_screen);
        pageSizeTextView = rootView.findViewById(R.id.page_size_text);
        startPageView = rootView.findViewById(R.id.start_page);
        endPageView = rootView.findViewById(R.id.end_page);
        playCloseImageView = rootView.findViewById(R.id.play_close);
        mediaResultWindowView = rootView.findViewById(R.id.media_result_window);
        mediaResultShowImageView = rootView.findViewById(R.id.media_icon);
        recordOrScreenshotTextView = rootView.findViewById(R.id.record_or_screenshot);
        toDetailsView = rootView.findViewById(R.id.to_details);
        dismissMediaResultWindowView = rootView.findViewById(R.id.delete_media_result_window);
        oneScreenView = rootView.findViewById(R.id.hs_player_screen_1);
        fourScreenView = rootView.findViewById(R.id.hs_player_screen_4);
        eightScreenView = rootView.findViewById(R.id.hs_player_screen_8);
        nineScreenView = rootView.findViewById(R.id.hs_player_screen_9);
        sixteenScreenView = rootView.findViewById(R.id.hs_player_screen_16);

        // Starts in portrait with the screen-size menu hidden, matching the initial isPortrait
        // value.
        portraitLayoutView.setVisibility(View.VISIBLE);
        landscapeLayoutView.setVisibility(View.GONE);
        screenshotLandView = rootView.findViewById(R.id.landscape_screenshot);
        recordLandView = rootView.findViewById(R.id.landscape_recording);
        voiceImageLandView = rootView.findViewById(R.id.landscape_voice);
        streamTextLandView = rootView.findViewById(R.id.landscape_stream_switch);
        landscapeScreenSwitchLayoutView = rootView.findViewById(R.id.land_screen_switch_menu);
        // The same view acts both as the screen-size button and as showMenuActionView for
        // subclasses.
        showMenuActionView = screenSizeView = rootView.findViewById(R.id.screen_size_layout);
        screenSizeSwitchMenuView = rootView.findViewById(R.id.hs_player_action_2);
        landscapeMainMenuLayoutView = rootView.findViewById(R.id.hs_player_action_7);
        animationDismissView(screenSizeSwitchMenuView);
        // If the layout has no landscape screen-size view, the exception from calling it on null
        // is caught, so the rest of the setup still runs.
        try {
            playScreenLandTextView = rootView.findViewById(R.id.landscape_screen_size);
            playScreenLandTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landscapeShowSwitchScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        toDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.start(requireActivity(), HomeActivity.TAB_MEDIA);
            }
        });
        // Closing the result window by hand also cancels the pending auto-dismiss, so a later
        // result starts a fresh timer.
        dismissMediaResultWindowView.setOnClickListener(v -> {
            isMediaResultShowing = false;
            mediaResultWindowView.removeCallbacks(dismissViewMediaWindowRunnable);
            animationDismissView(mediaResultWindowView);
        });
        // Starts HomeActivity only when MyApplication's checkActivity reports false for it, then
        // finishes the current activity in both cases.
        backView.setOnClickListener(v -> {
            MyApplication myApplication = (MyApplication) requireActivity().getApplication();
            if (!myApplication.checkActivity(HomeActivity.class)) {
                HomeActivity.start(requireActivity());
            }
            requireActivity().finish();
        });
        // Page commands are switched off in the player before the device list opens for the same
        // play type.
        topEndMenuView.setOnClickListener(v -> {
            hsPlayerView.setPlayerShouldHandlePageCmdStatus(false);
            DeviceListActivity.start(requireContext(), hsPlayerView.getPlayType());
        });
        playCloseImageView.setOnClickListener(v -> new Thread(() -> hsPlayerView.playOrClose()).start());
        // Hides any previous result so that showMediaResult animates the window in again; the
        // capture runs off the main thread and its file is posted back for display.
        screenshotView.setOnClickListener(v -> {
            mediaResultWindowView.setVisibility(View.GONE);
            isMediaResultShowing = false;
            new Thread(() -> {
                File file = hsPlayerView.screenshot();
                screenshotView.post(() -> showMediaResult(file, true));
            }).start();
        });
        // Landscape twin of the screenshot button; it posts its result through screenshotView
        // exactly as the portrait button does.
        screenshotLandView.setOnClickListener(v -> {
            mediaResultWindowView.setVisibility(View.GONE);
            isMediaResultShowing = false;
            new Thread(() -> {
                File file = hsPlayerView.screenshot();
                screenshotView.post(() -> showMediaResult(file, true));
            }).start();
        });
        // The return value of record() is not used here; a saved recording is shown when a
        // RECORD_ACTION broadcast arrives.
        recordView.setOnClickListener(v -> new Thread(() -> {
            hsPlayerView.record();
        }).start());
        recordLandView.setOnClickListener(v -> new Thread(() -> {
            hsPlayerView.record();
        }).start());
        voiceView.setOnClickListener(v -> hsPlayerView.volume());
        voiceImageLandView.setOnClickListener(v -> hsPlayerView.volume());
        streamImageView.setOnClickListener(v -> new Thread(() -> hsPlayerView.changeStream()).start());
        streamTextLandView.setOnClickListener(v -> new Thread(() -> hsPlayerView.changeStream()).start());
        // Only requests landscape; the layout swap itself happens in onConfigurationChanged.
        fullView.setOnClickListener(v -> {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        startPageView.setOnClickListener((v) -> {
            hsPlayerView.upPage();
        });
        endPageView.setOnClickListener((v) -> {
            hsPlayerView.downPage();
        });
        // These direct page-size handlers are replaced by setScreenSwitchMenuLayout, which sets
        // new listeners on the same view ids, and setOnClickListener keeps only the latest
        // listener.
        oneScreenView.setOnClickListener((v) -> {
            hsPlayerView.setScreenPageSize(1);
        });
        fourScreenView.setOnClickListener((v) -> {
            hsPlayerView.setScreenPageSize(4);
        });
        eightScreenView.setOnClickListener((v) -> {
            hsPlayerView.setScreenPageSize(8);
        });
        nineScreenView.setOnClickListener((v) -> {
            hsPlayerView.setScreenPageSize(9);
        });
        sixteenScreenView.setOnClickListener((v) -> {
            hsPlayerView.setScreenPageSize(16);
        });
        setScreenSwitchMenuLayout(rootView);
        hsPlayerView.setOnPlayerCenterButtonClickListener(() -> {
            hsPlayerView.playOrCloseSingScreen();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.d("debug PlayerPageAdapter bind screenAspectRatio fragment onConfigurationChanged");
        // In portrait the screen-size menu is hidden, and the result window's top constraint is
        // unset while its bottom aligns with the player view's bottom.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            portraitLayoutView.setVisibility(View.VISIBLE);
            landscapeLayoutView.setVisibility(View.GONE);
            animationDismissView(screenSizeSwitchMenuView);

            if (mediaResultWindowView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mediaResultWindowView.getLayoutParams();
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomToBottom = hsPlayerView.getId();
                mediaResultWindowView.setLayoutParams(layoutParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            portraitLayoutView.setVisibility(View.GONE);
            landscapeLayoutView.setVisibility(View.VISIBLE);

            // In landscape, 0 is ConstraintLayout's parent id, so the result window is constrained
            // to both parent edges and is centred vertically.
            if (mediaResultWindowView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mediaResultWindowView.getLayoutParams();
                layoutParams.topToTop = 0;
                layoutParams.bottomToBottom = 0;
                mediaResultWindowView.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Toggles the screen-size menu and wires ten page-size entries, five portrait and five
     * landscape, to five shared listeners.
     */
    private void setScreenSwitchMenuLayout(View rootView) {
        if (screenSizeView == null) return;
        screenSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible menu is dismissed only when fully opaque, so a tap during a show or
                // hide animation does nothing.
                if (screenSizeSwitchMenuView.getVisibility() == View.VISIBLE) {
                    if (screenSizeSwitchMenuView.getAlpha() == 1f) {
                        animationDismissView(screenSizeSwitchMenuView);
                    }
                } else {
                    animationShowView(screenSizeSwitchMenuView);
                    // Auto-hide after 6000 ms: the click time is captured so the delayed check can
                    // compare it with the menu's ANIM_TAG tag. If that tag holds a Long later than
                    // the click, this run does nothing. If the tag is not a Long, animTime falls
                    // back to the current time, which is later than the click, so the run also
                    // does nothing. Otherwise a still fully visible menu is hidden.
                    long time = System.currentTimeMillis();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long animTime = System.currentTimeMillis();
                            Object animObj = screenSizeSwitchMenuView.getTag(ANIM_TAG);
                            if (animObj instanceof Long) {
                                animTime = (long) animObj;
                            }
                            if (animTime > time) {
                                return;
                            }
                            if (screenSizeSwitchMenuView.getVisibility() == View.VISIBLE && screenSizeSwitchMenuView.getAlpha() == 1f) {
                                animationDismissView(screenSizeSwitchMenuView);
                            }
                        }
                    }, 6000);
                }
            }
        });
        View one_screen_layout = rootView.findViewById(R.id.hs_player_screen_1);
        View four_screen_layout = rootView.findViewById(R.id.hs_player_screen_4);
        View six_screen_layout = rootView.findViewById(R.id.hs_player_screen_8);
        View nine_screen_layout = rootView.findViewById(R.id.hs_player_screen_9);
        View sixteen_screen_layout = rootView.findViewById(R.id.hs_player_screen_16);
        View land_one_screen_layout = rootView.findViewById(R.id.land_one_screen_layout);
        View land_four_screen_layout = rootView.findViewById(R.id.land_four_screen_layout);
        View land_six_screen_layout = rootView.findViewById(R.id.land_six_screen_layout);
        View land_nine_screen_layout = rootView.findViewById(R.id.land_nine_screen_layout);
        View land_sixteen_screen_layout = rootView.findViewById(R.id.land_sixteen_screen_layout);

        // Each listener just closes the menu when the chosen size is already current. Otherwise it
        // needs checkSwitchEnable, and a rejected tap leaves the menu open: with the last switch
        // at t=4000, a tap at t=5000 is 1000 ms later, not over 2000, so nothing happens.
        View.OnClickListener oneScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentScreenSize() == 1) {
                    animationDismissView(screenSizeSwitchMenuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsPlayerView.setScreenPageSize(1);
                animationDismissView(screenSizeSwitchMenuView);
            }
        };
        one_screen_layout.setOnClickListener(oneScreenClickListener);
        land_one_screen_layout.setOnClickListener(oneScreenClickListener);
        View.OnClickListener fourScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentScreenSize() == 4) {
                    animationDismissView(screenSizeSwitchMenuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsPlayerView.setScreenPageSize(4);
                animationDismissView(screenSizeSwitchMenuView);
            }
        };
        four_screen_layout.setOnClickListener(fourScreenClickListener);
        land_four_screen_layout.setOnClickListener(fourScreenClickListener);

        // Named for six but selects page size 8; it is wired to the hs_player_screen_8 and
        // land_six_screen_layout views.
        View.OnClickListener sixScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentScreenSize() == 8) {
                    animationDismissView(screenSizeSwitchMenuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsPlayerView.setScreenPageSize(8);
                animationDismissView(screenSizeSwitchMenuView);
            }
        };

        six_screen_layout.setOnClickListener(sixScreenClickListener);
        land_six_screen_layout.setOnClickListener(sixScreenClickListener);
        View.OnClickListener nineScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentScreenSize() == 9) {
                    animationDismissView(screenSizeSwitchMenuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsPlayerView.setScreenPageSize(9);
                animationDismissView(screenSizeSwitchMenuView);
            }
        };
        nine_screen_layout.setOnClickListener(nineScreenClickListener);
        land_nine_screen_layout.setOnClickListener(nineScreenClickListener);
        View.OnClickListener sixteenScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentScreenSize() == 16) {
                    animationDismissView(screenSizeSwitchMenuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsPlayerView.setScreenPageSize(16);
                animationDismissView(screenSizeSwitchMenuView);
            }
        };
        sixteen_screen_layout.setOnClickListener(sixteenScreenClickListener);
        land_sixteen_screen_layout.setOnClickListener(sixteenScreenClickListener);
    }

    /**
     * Reads the player view's page size directly, not the cached currentScreenSize field.
     */
    private int getCurrentScreenSize() {
        return hsPlayerView.getPageSize();
    }

    public void showPageTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Starts orientation tracking and subscribes to the runtime config and the play list for this
     * page's play type; onStop removes both observers with the same owners, so each start makes
     * fresh queries.
     */
    @Override
    public void onStart() {
        super.onStart();
        ScreenOrientationUtil.getInstance().start(requireActivity());
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

        playRuntimeConfigLiveData = AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao()
                .queryLiveDataPlayRuntimeConfig(hsPlayerView.getPlayType());
        playRuntimeConfigLiveData.observe(getViewLifecycleOwner(), new Observer<PlayRuntimeConfig>() {
            @Override
            public void onChanged(PlayRuntimeConfig playRuntimeConfig) {
                // The zero-based getCurrentPage becomes one-based: page 0 of 3 renders "1" in red
                // (index 0 in the colours map) followed by "/3", and with no config the label
                // reads "1/1".
                int newSize = currentScreenSize;
                int maxPage = 1;
                int currentPage = 1;
                if (playRuntimeConfig != null) {
                    maxPage = playRuntimeConfig.maxPage();
                    currentPage = playRuntimeConfig.getCurrentPage() + 1;
                }
                String currentPageString = currentPage + "";
                String maxPageString = "/" + maxPage;
                String[] text = new String[]{currentPageString, maxPageString};
                Map<Integer, Integer> colors = new HashMap<>();
                colors.put(0, getColorIntByRes(R.color.red));
                LinkTextViewUtils.colorText(pageSizeTextView, text, colors);
                //更新互动按钮的状态
                if (playRuntimeConfig == null) {
                    resetAllView();
                    playCloseImageView.setEnabled(false);
                    currentScreenSize = 4;
                    screenSizeView.setImageLevel(currentScreenSize);
                    playScreenLandTextView.setImageLevel(currentScreenSize);
                } else {
                    // The icon level equals the page size; for example, 9 screens sets level 9 on
                    // both screen-size icons.
                    newSize = playRuntimeConfig.getPageSize();
                    currentScreenSize = newSize;
                    screenSizeView.setImageLevel(newSize);
                    playScreenLandTextView.setImageLevel(newSize);
                    int newPosition = playRuntimeConfig.getCurrentScreenPosition();
                    //更新Page title
                    PlayData playData = hsPlayerView.getCurrentPlayer() != null ? hsPlayerView.getCurrentPlayer().getPlayData() : null;
                    if (playData != null) {
                        showPageTitle(playData.getTitle());
                        handlePlayState(playData.getPlayStatus());
                        handleRate(playData.getCurrentRate());
                        handlePlaybackFileType(playData.getCurrentPlaybackType());
                        int currentStream = playData.getCurrentStream();
                        BasePlayFragment.this.currentStream = currentStream;
                        // Both stream icons use the same mapping as the STREAM_ACTION branch:
                        // stream 0 gives level 2, anything else level 1.
                        streamImageView.setImageLevel(currentStream == 0 ? 2 : 1);
                        streamTextLandView.setImageLevel(currentStream == 0 ? 2 : 1);
                    } else {
                        showPageTitle("");
                        resetAllView();
                    }

                    // Updated after the handlers, so broadcasts are filtered by this position from
                    // now on.
                    currentChoosePosition = newPosition;
                }
            }
        });
        // Observed with the fragment itself rather than the view owner; onStop removes it with
        // that same owner.
        playListLiveData = appDatabase.playerDao().queryPlayList(hsPlayerView.getPlayType());
        playListLiveData.observe(BasePlayFragment.this, new Observer<List<PlayerItem>>() {
            @Override
            public void onChanged(List<PlayerItem> playerItemList) {
                // The cached list is replaced as a whole, and a null list leaves it empty.
                myPlayerItemList.clear();
                if (playerItemList != null) {
                    KLog.d("debug talk deviceItem update playerItemList = " + playerItemList.size());
                    myPlayerItemList.addAll(playerItemList);
                    if (playerItemList.size() > 0) {
                        // For items whose source is 1, a background thread looks up the bound
                        // device for the logged-in user and copies its devType and cateId onto the
                        // item; it edits the same PlayerItem objects that were added to the cache.
                        new Thread(() -> {
                            for (PlayerItem playerItem : myPlayerItemList) {
                                if (playerItem.getSource() == 1) {
                                    DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), playerItem.getDeviceId());
                                    if (deviceInfo != null) {
                                        playerItem.setDevTypeBindDeviceParams(deviceInfo.getDevType());
                                        playerItem.setGroupId(deviceInfo.getCateId());
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    /**
     * Only errors 402 and 702 act here: they open one shared dialog for entering a device username
     * and password for the current play item. The showing flag is set first, so repeated errors
     * return at once, and every path that ends without showing the dialog clears it again.
     */
    private void handlePlayError(int error) {
        if (error == 402 || error == 702) {
            if (devicePasswordErrorDialogFragmentShowing) return;
            devicePasswordErrorDialogFragmentShowing = true;
            // The dialog and its listener are built once and reused for later errors.
            if (devicePasswordErrorDialogFragment == null) {
                devicePasswordErrorDialogFragment = new TwoEditValueDialogFragment();
                devicePasswordErrorDialogFragment.setEditTextHint(getString(R.string.hint_device_username));
                devicePasswordErrorDialogFragment.setEditTwoTextHint(getString(R.string.hint_device_pwd));
                devicePasswordErrorDialogFragment.setTwoEditMaxInputLength(64);
                devicePasswordErrorDialogFragment.setListener(new TwoEditValueDialogFragment.EditValueListener() {
                    @Override
                    public boolean onEditValue(String username, String password) {
                        // Both fields must be non-empty; an empty one shows a message and returns
                        // false.
                        if (TextUtils.isEmpty(username)) {
                            showMessage(R.string.content_null);
                            return false;
                        }
                        if (TextUtils.isEmpty(password)) {
                            showMessage(R.string.content_null);
                            return false;
                        }
                        // On confirm, the trimmed password is stored on the item, passed to
                        // PlayerManager, and queued as a ChangeDevicePasswordWork together with
                        // the device id. With no current item nothing changes, but the flag is
                        // still cleared.
                        PlayerItem currentPlayerItem = getCurrentPlayItem();
                        if (currentPlayerItem != null) {
                            String newPasswordValue = password.trim();
                            currentPlayerItem.setPassword(newPasswordValue);
                            PlayerManager.getInstance().changePlayPassword(currentPlayerItem, newPasswordValue);
                            OneTimeWorkRequest changeDevicePasswordWork = new OneTimeWorkRequest.Builder(ChangeDevicePasswordWork.class)
                                    .setInputData(
                                            new Data.Builder()
                                                    .putString("channel_device_id_nk", currentPlayerItem.getDeviceId())
                                                    .putString("dev_password_newk", newPasswordValue)
                                                    .build()
                                    ).build();
                            WorkManager.getInstance(requireContext()).enqueue(changeDevicePasswordWork);
                        }
                        devicePasswordErrorDialogFragmentShowing = false;
                        return true;
                    }

                    @Override
                    public void cancel(String requestData) {
                        devicePasswordErrorDialogFragmentShowing = false;
                        dontShowPasswordErrorDialogDeviceList.add(requestData);
                    }
                });
            }
            // Returns while the dialog is already on screen, leaving the flag set.
            if (devicePasswordErrorDialogFragment.getDialog() != null && devicePasswordErrorDialogFragment.getDialog().isShowing())
                return;
            PlayerItem currentPlayerItem = getCurrentPlayItem();
            if (currentPlayerItem != null) {
                // The key joins device id and channel with a comma; for example, device "A1" on
                // channel 2 gives "A1,2".
                String requestData = currentPlayerItem.getDeviceId() + "," + currentPlayerItem.getChannel();
                if (dontShowPasswordErrorDialogDeviceList.contains(requestData)) {
                    devicePasswordErrorDialogFragmentShowing = false;
                    return;
                }
                devicePasswordErrorDialogFragment.setRequestData(requestData);
                devicePasswordErrorDialogFragment.setTitle(currentPlayerItem.getDeviceId());
                // The username field is prefilled with the item's account, and the password field
                // starts empty.
                devicePasswordErrorDialogFragment.setDefaultEditName(currentPlayerItem.getAccount());
                devicePasswordErrorDialogFragment.setDefaultTwoEditName("");
                devicePasswordErrorDialogFragment.show(getChildFragmentManager(), "change_password");
            } else {
                devicePasswordErrorDialogFragmentShowing = false;
            }
        }
    }

    /**
     * Also sets the close button's text: level 1 shows reconnect_all and level 2 shows close_all,
     * while other levels keep the current text.
     */
    @Override
    public void setImageLevel(TextView imageTextView, int level) {
        super.setImageLevel(imageTextView, level);
        if (imageTextView == playCloseImageView) {
            if (level == 1) {
                playCloseImageView.setText(R.string.reconnect_all);
            } else if (level == 2) {
                playCloseImageView.setText(R.string.close_all);
            }
        }
    }

    /**
     * Applies a play-state bit mask to the controls. The close button is first enabled and set to
     * level 2. A non-zero state with bits 1 and 8 both clear updates the buttons below; 0, or any
     * state with bit 1 or 8 set, resets them instead. Both paths end in onPlayStateChanged.
     */
    private void handlePlayState(int playState) {
        playCloseImageView.setEnabled(true);
        setImageLevel(playCloseImageView, 2);
        this.playState = playState;
        if (playState != 0 && (playState & 1) <= 0 && (playState & 8) <= 0) {
            // Such a state also closes an open password dialog.
            if (devicePasswordErrorDialogFragmentShowing && devicePasswordErrorDialogFragment != null) {
                devicePasswordErrorDialogFragment.dismiss();
                devicePasswordErrorDialogFragmentShowing = false;
            }
            // Bit 2 takes precedence over bit 4 and disables every media button. With bit 4 alone
            // the buttons are enabled, and stream switching only in the single-screen layout. With
            // neither bit set, the enabled states stay as they were.
            if ((playState & 2) > 0) {
                setImageLevel(playCloseImageView, 2);
                screenshotView.setEnabled(false);
                recordView.setEnabled(false);
                voiceView.setEnabled(false);
                streamImageView.setEnabled(false);
                streamTextLandView.setEnabled(false);
                screenshotLandView.setEnabled(false);
                recordLandView.setEnabled(false);
                voiceImageLandView.setEnabled(false);
            } else if ((playState & 4) > 0) {
                setImageLevel(playCloseImageView, 2);
                screenshotView.setEnabled(true);
                recordView.setEnabled(true);
                voiceView.setEnabled(true);
                if (currentScreenSize == 1) {
                    streamImageView.setEnabled(true);
                    streamTextLandView.setEnabled(true);
                } else {
                    streamImageView.setEnabled(false);
                    streamTextLandView.setEnabled(false);
                }
                screenshotLandView.setEnabled(true);
                recordLandView.setEnabled(true);
                voiceImageLandView.setImageLevel(1);
                voiceImageLandView.setEnabled(true);
            }
            // Icon levels are set whatever the branch above did. Example: 0x44 has bits 4 and
            // 0x40, so the buttons are enabled, the record icons go to level 2, and the voice
            // icons to level 1 because 0x10 is clear.
            if ((playState & 0x40) > 0) {
                recordView.setImageLevel(2);
                recordLandView.setImageLevel(2);
            } else {
                recordView.setImageLevel(1);
                recordLandView.setImageLevel(1);
            }
            if ((playState & 0x10) > 0) {
                voiceView.setImageLevel(2);
                voiceImageLandView.setImageLevel(2);
            } else {
                voiceView.setImageLevel(1);
                voiceImageLandView.setImageLevel(1);
            }
            onPlayStateChanged(playState);
            return;
        }
        resetAllView();
        onPlayStateChanged(playState);
    }

    /**
     * Queries the runtime database on the calling thread for the selected screen position,
     * returning 0 when no config exists for this play type.
     */
    public int getCurrentChooseScreenPlayListPosition() {
        PlayRuntimeConfig playRuntimeConfig = AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao()
                .queryPlayRuntimeConfig(getHsPlayerView().getPlayType());
        if (playRuntimeConfig != null) {
            return playRuntimeConfig.getCurrentScreenPosition();
        } else {
            return 0;
        }
    }

    /**
     * Returns the first cached item whose position equals the selected position, or null; it scans
     * a copy of the list.
     */
    public PlayerItem getCurrentPlayItem() {
        int currentChooseScreenPlayListPosition = getCurrentChooseScreenPlayListPosition();
        List<PlayerItem> myPlayerItemList = getMyPlayerItemList();
        PlayerItem playerItem = null;
        for (PlayerItem item : myPlayerItemList) {
            if (item.getPosition() == currentChooseScreenPlayListPosition) {
                playerItem = item;
                break;
            }
        }
        return playerItem;
    }

    public PlayerIml getCurrentPlayer() {
        return hsPlayerView.getCurrentPlayer();
    }

    /**
     * Disables the media buttons in both layouts and sets their icons to level 1; the close button
     * label depends only on whether the player view still has a playing screen.
     */
    public void resetAllView() {//大部分按钮都是禁用的
        screenshotView.setEnabled(false);
        recordView.setEnabled(false);
        voiceView.setEnabled(false);

        streamImageView.setEnabled(false);
        if (hsPlayerView.hasPlayingScreen()) {
            setImageLevel(playCloseImageView, 2);
        } else {
            setImageLevel(playCloseImageView, 1);
        }
        streamImageView.setImageLevel(1);
        streamTextLandView.setImageLevel(1);
        recordView.setImageLevel(1);
        voiceView.setImageLevel(1);

        screenshotLandView.setEnabled(false);
        recordLandView.setImageLevel(1);
        recordLandView.setEnabled(false);
        voiceImageLandView.setImageLevel(1);
        voiceImageLandView.setEnabled(false);
        streamTextLandView.setEnabled(false);
    }

    public HsPlayerView getHsPlayerView() {
        return hsPlayerView;
    }

    public int getCurrentStream() {
        return currentStream;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getTopEndMenuView() {
        return topEndMenuView;
    }

    /**
     * True when bit 4 of the last play state is set.
     */
    public boolean isCurrentPlaying() {
        return (playState & 4) > 0;
    }

    public ImageView getVoiceView() {
        return voiceView;
    }

    public ImageView getVoiceViewLandscape() {
        return voiceImageLandView;
    }

    public ImageView getStreamLandImageView() {
        return streamTextLandView;
    }

    public ImageView getStreamImageView() {
        return streamImageView;
    }

    public ImageView getScreenSizeView() {
        return screenSizeView;
    }

    public ImageView getScreenSizeLandView() {
        return playScreenLandTextView;
    }

    public View getRecordView() {
        return recordView;
    }

    public View getRecordViewLandscape() {
        return recordLandView;
    }

    public View getBackView() {
        return backView;
    }

    public int getPlayState() {
        return playState;
    }

    public abstract void landscapeShowSwitchScreen();

    /**
     * True when the event's getX and getY, truncated to ints, fall inside the view's global
     * visible rectangle; a null view or event gives false.
     */
    boolean isTouchItem(View view, MotionEvent event) {
        if (view == null || event == null) return false;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Shows a saved file's thumbnail in the result window. true selects the screenshot text and
     * lastFileName, false the record text and lastVideoFileName. The file is kept as a tag on
     * toDetailsView, and if the window is already showing only its content and time are refreshed.
     */
    private void showMediaResult(File resultFile, boolean isRecordOrScreenshot) {
        String fileName = resultFile.getName();
        if (TextUtils.equals(fileName, lastFileName) || TextUtils.equals(fileName, lastVideoFileName)) return;
        if (isRecordOrScreenshot) {
            lastFileName = fileName;
        } else {
            lastVideoFileName = fileName;
        }
        lastMediaResultShowTime = System.currentTimeMillis();
        Glide.with(requireContext()).load(resultFile).into(mediaResultShowImageView);
        recordOrScreenshotTextView.setText(isRecordOrScreenshot ? R.string.screenshot_file_saved : R.string.record_file_saved);
        toDetailsView.setTag(R.id.to_details, resultFile);
        if (isMediaResultShowing) {
            return;
        }
        isMediaResultShowing = true;
        animationShowView(mediaResultWindowView);
        // The dismiss check runs 5000 ms after the window is shown.
        mediaResultWindowView.postDelayed(dismissViewMediaWindowRunnable, 5000);
    }

    /**
     * Hides the window only if at least 5000 ms have passed since the latest result. For example,
     * results at t=0 and t=3000 make the run at t=5000 see 2000 ms, so it returns without hiding
     * the window or posting itself again.
     */
    private final Runnable dismissViewMediaWindowRunnable = new Runnable() {
        @Override
        public void run() {
            if ((System.currentTimeMillis() - lastMediaResultShowTime) < 5000) {
                return;
            }
            animationDismissView(mediaResultWindowView);
            isMediaResultShowing = false;
        }
    };

    /**
     * Accepts a switch only when more than 2000 ms have passed and records the time. Example: an
     * accepted switch at t=10000, then a tap at 11500 is rejected, one at 12000 is rejected (not
     * over 2000), and one at 12001 is accepted.
     */
    private boolean checkSwitchEnable() {
        long now = System.currentTimeMillis();
        boolean result = false;
        if (now - lastSwitchScreenTime > 2000) {
            lastSwitchScreenTime = now;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public int getCurrentScreenSizeValue() {
        return getCurrentScreenSize();
    }

    /**
     * Returns a fresh ArrayList, so callers may change it without touching the cache.
     */
    public List<PlayerItem> getMyPlayerItemList() {
        List<PlayerItem> newList = new ArrayList<>();
        newList.addAll(myPlayerItemList);
        return newList;
    }

    /**
     * Default for subclasses; the hooks below do nothing unless overridden.
     */
    public boolean isLocalModel() {
        return false;
    }

    public void onPlayStateChanged(int playState) {

    }

    public void onPlaybackProcessChanged(long process) {

    }

    public void handlePlaybackFileType(int playbackFileType) {

    }

    public void handleRate(int rate) {

    }

    /**
     * Every resume hides the result window and clears its showing flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaResultWindowView != null) {
            isMediaResultShowing = false;
            animationDismissView(mediaResultWindowView);
        }
    }

    /**
     * Removes both observers added in onStart, using the same owners as were used to register
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playRuntimeConfigLiveData != null) {
            playRuntimeConfigLiveData.removeObservers(getViewLifecycleOwner());
        }
        if (playListLiveData != null) {
            playListLiveData.removeObservers(BasePlayFragment.this);
        }
    }

    /**
     * Unregisters the receiver and clears the field so that onCreateView's null check skips a
     * second unregister, then releases the player view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playStatusBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playStatusBroadcastReceiver);
            playStatusBroadcastReceiver = null;
        }
        hsPlayerView.destroyPlayer();
    }

    public boolean checkShouldChangeStream() {
        return true;
    }

    /**
     * Drops broadcasts for another play type. Matching ones always refresh the close button label,
     * and only then is the action handled, provided play_position equals currentChoosePosition; a
     * missing position defaults to 0.
     */
    class PlayStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String playType = intent.getStringExtra("play_type_p");
            int position = intent.getIntExtra("play_position", 0);
            if (!TextUtils.equals(playType, getHsPlayerView().getPlayType())) return;
            KLog.d("debug live rec position = " + position + ", currentChoosePosition = " + currentChoosePosition);
            // A failure while refreshing the label is caught, so the position check and the
            // dispatch still run.
            try {
                if (hsPlayerView.hasPlayingScreen()) {
                    setImageLevel(playCloseImageView, 2);
                } else {
                    setImageLevel(playCloseImageView, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position != currentChoosePosition) {
                return;
            }
            // After the state is applied, the title is refreshed from query2 for this position
            // when a PlayData exists.
            if ("com.hs.player.STATE_ACTION".equals(action)) {
                int playState = intent.getIntExtra("play_state_value", 0);
                handlePlayState(playState);
                PlayData playData = AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().query2(position);
                if (playData != null) {
                    showPageTitle(playData.getTitle());
                }
            } else if ("com.hs.player.PROCESS_ACTION".equals(action)) {
                // A missing progress extra falls back to the current time in milliseconds.
                long process = intent.getLongExtra("play_process_value", System.currentTimeMillis());
                onPlaybackProcessChanged(process);
            } else if ("com.hs.player.ERROR_ACTION".equals(action)) {
                int playError = intent.getIntExtra("play_error_value", 0);
                handlePlayError(playError);
            } else if ("com.hs.player.RECORD_ACTION".equals(action)) {
                // A non-empty record path first hides any current result, so showMediaResult
                // animates the window in again with the record text.
                if (intent.hasExtra("play_record_file_value")) {
                    String recordFile = intent.getStringExtra("play_record_file_value");
                    if (!TextUtils.isEmpty(recordFile)) {
                        mediaResultWindowView.setVisibility(View.GONE);
                        isMediaResultShowing = false;
                        showMediaResult(new File(recordFile), false);
                    }
                }
            } else if ("com.hs.player.STREAM_ACTION".equals(action)) {
                // A missing stream extra defaults to 1, which gives icon level 1.
                int playStream = intent.getIntExtra("play_stream_value", 1);
                currentStream = playStream;
                streamImageView.setImageLevel(playStream == 0 ? 2 : 1);
                streamTextLandView.setImageLevel(playStream == 0 ? 2 : 1);
            } else if ("com.hs.player.RATE_ACTION".equals(action)) {
                // A missing rate extra defaults to 0.
                int playRate = intent.getIntExtra("play_rate_value", 0);
                handleRate(playRate);
            } else if ("com.hs.player.FILE_TYPE_ACTION".equals(action)) {
                // A missing file-type extra defaults to 4.
                int playFileType = intent.getIntExtra("play_file_type_value", 4);
                handlePlaybackFileType(playFileType);
            }
        }
    }

}
