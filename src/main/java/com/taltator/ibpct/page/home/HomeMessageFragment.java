/*
 * Shows the logged-in user's event messages as a paged list that can be filtered by day, by event
 * kind, by chosen device channels and by unread-only. It also lets the user choose, delete or mark
 * messages read through WorkManager jobs whose results refresh the list. onCreateView builds the
 * views and the paging adapter, and onViewCreated gets the view models before calling onLoadData.
 * The login observer set up there calls setMessageDataSource, which swaps the paging LiveData.
 * Edit-mode choices live in the database choose flags, filter ticks live in the position lists and
 * the runtime device table, and a tapped row grows into a large row with playback and live
 * buttons.
 */
package com.taltator.ibpct.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.MessageMenuDialog;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.SelfDeviceParams;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.AppConfig;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.model.room.entity.PageTips;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.page.media.ViewImageActivity;
import com.taltator.ibpct.page.media.ViewVideoActivity;
import com.taltator.ibpct.page.media.device.PlaybackTimeActivity;
import com.taltator.ibpct.page.user.LoginActivity;
import com.taltator.ibpct.player.PlayerItem;
import com.taltator.ibpct.tools.AndroidUnitUtils;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LanguageManager;
import com.taltator.ibpct.worker.DeleteMessageWork;
import com.taltator.ibpct.worker.GetMsgCloudVideoWork;
import com.taltator.ibpct.worker.RefreshDeviceListWork;
import com.taltator.ibpct.worker.RefreshGroupWork;
import com.taltator.ibpct.worker.SetMessageReadStatusWork;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Must be hosted by a BaseActivity, because onCreateView casts the activity to reach its root
 * view. Loading, message and show/dismiss animation helpers come from BaseFragment.
 */
public class HomeMessageFragment extends BaseFragment {

    private static final int MAX_PAGE_SIZE = 10;

    /**
     * Which filter panel the shared menu list shows. NONE_MENU means the panel is closed; the
     * animationDismissView override resets to it whenever the panel hides.
     */
    private static final int NONE_MENU = 0;
    private static final int DATE_MENU = 1;
    private static final int EVENT_MENU = 2;
    private static final int DEVICE_MENU = 3;

    private static final int DEFAULT_ITEM = 1;
    private static final int SHOW_GROUP = 2;
    private static final int SHOW_DEVICE = 3;
    private static final int SHOW_CHANNEL = 4;

    private static final int[] EVENT_TYPE = {1, 5, 6, 11, 12, 26, 25, 27, 28, 29};

    private TextView selectAllTextView;
    private TextView deleteTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noLoginView;
    private RecyclerView menuRecyclerView;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView titleTextView;
    private ImageView titleRightMenuImageView;
    private TextView titleRightMenuTextView;
    private ImageView chooseAllMenuStatusImageView;
    private View editorModelGroupView;
    private View menuModelGroupView;
    private View notificationStatusTipsLayout;
    private View notificationStatusTipsCloseView;
    private TextView readAllActionTextView;
    private TextView unreadActionTextView;
    private TextView selectToReadTextView;
    private View livePageTipsLayout;
    private View livePageTips1;
    private View livePageTips2;
    private View livePageTipsNext1;
    private View livePageTipsNext2;

    /**
     * Read by showMenu to pick an adapter and by DateEventViewHolder clicks to decide which tick
     * list a tap toggles, so it must be set before the panel is shown.
     */
    private int currentMenu = NONE_MENU;
    /**
     * Day starts in milliseconds filled by createFilterData, with index 0 for today and one day
     * earlier per index. Date rows and positionDateChoose both index into this list.
     */
    private final List<Long> dateFilterList = new ArrayList<>();
    /**
     * String resource ids of the event filter names. eventRes2EventType turns a ticked id into the
     * event code sent with the message query.
     */
    private final List<Integer> eventFilterList = new ArrayList<>();
    /**
     * Positions of ticked rows in the date and event panels. They survive closing the panel and
     * are read only when setMessageDataSource rebuilds the query.
     */
    private final List<Integer> positionDateChoose = new ArrayList<>();
    private final List<Integer> positionEventChoose = new ArrayList<>();

    private DateMenuAdapter dateMenuAdapter;
    private EventMenuAdapter eventMenuAdapter;
    private GroupAndDeviceListAdapter deviceListAdapter;
    private MessageItemAdapter messageItemAdapter;

    private WarningDialogFragment deleteWarningDialogFragment;
    private DeviceListViewModel deviceListViewModel;
    private DeviceListChooseViewModel deviceListChooseViewModel;
    private SelfMessageViewModel messageViewModel;
    /**
     * The LiveData now feeding the adapter. setMessageDataSource detaches pagingDataObserver from
     * the old one before replacing it, so an earlier query cannot keep submitting pages.
     */
    private LiveData<PagingData<SelfCloudVideoItem>> messageItemPagingDataLiveData;

    /**
     * True while the list is in edit mode. Rows then show checkboxes and taps toggle database
     * choose flags instead of expanding, pull-to-refresh and loads are switched off, the date and
     * event headers close rather than open, and onLoadData returns early.
     */
    private boolean isChooseStatus = false;

    private MessageMenuDialog messageMenuDialog;

    /**
     * Row times are shown as HH:mm. The yyyy-MM-dd format below both labels the day headers and
     * keys msgIdMap; both use the app locale from LanguageManager.
     */
    private SimpleDateFormat simpleDateFormat;

    private SimpleDateFormat simpleDateFormatDate;

    private String[] bvEventType = null;

    /**
     * amId of the row drawn as the large variant, or 0 when none is. getItemViewType compares it
     * as text with each item's amId; tapping the same row again sets it back to 0.
     */
    private long chooseMessageItemAmId = 0L;

    /**
     * Read filter passed to getMessagePaging: -1 for all messages and 0 for unread only, set by
     * the two toggle buttons. setReadStatus sends sh_up_key true unless the unread filter is
     * active.
     */
    private int isRead = -1;

    /**
     * Set before a refresh so the next page delivery to pagingDataObserver scrolls back to the top
     * after one second. The observer clears it, so later deliveries keep the scroll position.
     */
    private boolean isRefreshStatus = false;

    /**
     * Maps a yyyy-MM-dd day to the largest amId bound with a day header on that day, so one row
     * per day keeps the header. It is cleared each time the query is rebuilt.
     */
    private final Map<String, Long> msgIdMap = new HashMap<>();

    /**
     * amIds expanded while unread in this fragment instance. bind hides the unread dot for these
     * even while the item still carries isRead 0.
     */
    private final List<Long> readMsgIdList = new ArrayList<>();

    /**
     * Kept so onStop can remove the observers that onStart adds. Without that, each return to the
     * foreground would stack another observer.
     */
    private LiveData<AppRuntimeData> loginStatusLiveData;

    private LiveData<PageTips> pageTipsLiveData;

    /**
     * Builds the view tree and every listener. The view models do not exist yet because
     * onViewCreated creates them, so handlers here that touch messageViewModel can run only after
     * that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the inflater applies no layout params from the root of
        // message_center_fg.
        View view = inflater.inflate(R.layout.message_center_fg, null);

        ((BaseActivity)requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        // Two-step guide overlay: next_1 swaps step one for step two and next_2 hides the whole
        // overlay. Whether it appears is decided by the page tips observer in onStart.
        livePageTipsLayout = view.findViewById(R.id.msg_page_tips_layout);
        livePageTips1 = view.findViewById(R.id.playback_step_1);
        livePageTips2 = view.findViewById(R.id.playback_step_2);
        livePageTipsNext1 = view.findViewById(R.id.next_1);
        livePageTipsNext2 = view.findViewById(R.id.next_2);

        livePageTipsNext1.setOnClickListener(v -> {
            animationDismissView(livePageTips1);
            animationShowView(livePageTips2);
        });

        livePageTipsNext2.setOnClickListener(v -> {
            animationDismissView(livePageTipsLayout);
        });

        simpleDateFormat = new SimpleDateFormat("HH:mm", getDefaultLocal());

        simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd", getDefaultLocal());

        titleTextView = view.findViewById(R.id.title_center_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon);
        selectAllTextView = view.findViewById(R.id.select_all_message);
        deleteTextView = view.findViewById(R.id.delete_message);
        readAllActionTextView = view.findViewById(R.id.read_all_selector);
        unreadActionTextView = view.findViewById(R.id.not_read_selector);
        selectToReadTextView = view.findViewById(R.id.read_all_message);
        editorModelGroupView = view.findViewById(R.id.editor_group);
        menuModelGroupView = view.findViewById(R.id.menu_group);
        noLoginView = view.findViewById(R.id.no_login_empty);
        notificationStatusTipsLayout = view.findViewById(R.id.message_setting_layout);
        notificationStatusTipsCloseView = view.findViewById(R.id.close_tips);
        // The banner's close button only hides it, while tapping the banner opens message
        // settings. The app config observer in onLoadData shows or hides it by the push setting.
        notificationStatusTipsCloseView.setOnClickListener(v -> animationDismissView(notificationStatusTipsLayout));
        notificationStatusTipsLayout.setOnClickListener(v -> MessageSettingActivity.start(requireActivity()));

        view.findViewById(R.id.event_menu);
        bvEventType = getResources().getStringArray(R.array.alarm_array);

        titleRightMenuImageView = view.findViewById(R.id.title_right_view);
        titleRightMenuTextView = view.findViewById(R.id.title_right_text);
        // Starts in normal mode: list title, "more" icon, and the filter group shown instead of
        // the edit group.
        titleRightMenuImageView.setImageResource(R.mipmap.message_more);

        titleTextView.setText(R.string.ls_HomeMenuMessage);
        editorModelGroupView.setVisibility(View.GONE);
        menuModelGroupView.setVisibility(View.VISIBLE);

        // Shown inside the no-login view, which the login observer in onStart makes visible when
        // no user is logged in.
        view.findViewById(R.id.to_login).setOnClickListener((v)-> {
            LoginActivity.start(requireActivity());
        });

        // Marks the chosen messages read. The chosen rows are read on a worker thread and their
        // amIds go into a JSON array under set_rad_msg_key. The result is then observed through
        // post, because LiveData.observe must be called on the main thread. With no chosen rows
        // nothing is sent.
        selectToReadTextView.setOnClickListener(v -> {
            new Thread(() -> {
                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                List<SelfCloudVideoItem> idList = appDatabase.selfEventMsgDao().queryChooseList(Repository.getInstance().getCurrentLoginUserId());
                if (idList != null && idList.size() > 0) {
                    showLoading();
                    JSONArray jsonArray = new JSONArray();
                    for (SelfCloudVideoItem it : idList) {
                        if (it != null) {
                            jsonArray.put(it.amId);
                        }
                    }
                    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SetMessageReadStatusWork.class)
                            .setInputData(new Data.Builder()
                                    .putString("set_rad_msg_key", jsonArray.toString())
                                    .build())
                            .build();

                    WorkManager.getInstance(requireContext()).enqueue(oneTimeWorkRequest);
                    selectToReadTextView.post(() -> {
                        WorkManager.getInstance(requireContext())
                                .getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                                .observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(WorkInfo workInfo) {
                                        // Reacts only to a finished state. Running and enqueued
                                        // states pass through, so the loading indicator stays
                                        // until the job ends.
                                        if (workInfo.getState().isFinished()) {

                                            dismissLoading();
                                            // On failure the worker's ret_key text is shown if it
                                            // has one; an empty text shows nothing.
                                            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                                String msg = workInfo.getOutputData().getString("ret_key");
                                                if (!TextUtils.isEmpty(msg)) {
                                                    showMessage(msg);
                                                }
                                            } else {
                                                // Replays the title button click. In edit mode that
                                                // leaves edit mode and resets the choose flags; the
                                                // refresh then reloads rows with their new read
                                                // state and scrolls to the top.
                                                titleRightMenuImageView.performClick();
                                                if (messageItemAdapter != null) {
                                                    isRefreshStatus = true;
                                                    messageItemAdapter.refresh();
                                                }
                                            }
                                        }
                                    }
                                });

                    });
                }
            }).start();
        });

        // Switches to all messages (-1) and styles the pair so the active button is white on the
        // rounded box. It then rebuilds the paging source with the current filter ticks, so ticks
        // left unconfirmed in a cancelled panel also take effect here.
        readAllActionTextView.setOnClickListener(v -> {
            readAllActionTextView.setTextColor(getColorIntByRes(R.color.white));
            v.setBackgroundResource(R.drawable.rounded_text_box);
            unreadActionTextView.setTextColor(getColorIntByRes(R.color.normalText));
            unreadActionTextView.setBackgroundResource(R.drawable.rounded_text_box_ash);

            isRead = -1;
            showLoading();
            setMessageDataSource();
        });

        // Same as the all button but with isRead 0, which makes getMessagePaging return unread
        // messages and keeps the toggles visible when the result is empty.
        unreadActionTextView.setOnClickListener(v -> {
            unreadActionTextView.setTextColor(getColorIntByRes(R.color.white));
            v.setBackgroundResource(R.drawable.rounded_text_box);
            readAllActionTextView.setTextColor(getColorIntByRes(R.color.normalText));
            readAllActionTextView.setBackgroundResource(R.drawable.rounded_text_box_ash);

            isRead = 0;
            showLoading();
            setMessageDataSource();
        });

        // Works as a toggle: in edit mode it leaves edit mode, otherwise it opens the top menu
        // dialog. It does nothing when logged out.
        titleRightMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLogin()) {
                    return;
                }

                // Leaving edit mode restores the normal title and icon and re-enables
                // pull-to-refresh. Redrawing the rows hides the checkboxes, and a worker thread
                // sets the choose status for the current user to 0 so the next edit session starts
                // unticked.
                if (isChooseStatus) {
                    isChooseStatus = false;
                    titleTextView.setText(R.string.ls_HomeMenuMessage);
                    swipeRefreshLayout.setEnabled(true);
                    // Pairs with setShouldLoad(false), which is called when edit mode starts.
                    messageViewModel.setShouldLoad(true);
                    titleRightMenuImageView.setImageResource(R.mipmap.message_more);
                    titleRightMenuTextView.setText(R.string.menu_more);
                    editorModelGroupView.setVisibility(View.GONE);
                    menuModelGroupView.setVisibility(View.VISIBLE);
                    if (messageItemAdapter != null) {
                        messageItemAdapter.notifyDataSetChanged();
                    }
                    new Thread(() -> {
                        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                        appDatabase.selfEventMsgDao().setSelfCloudVideoItemChooseStatus(Repository.getInstance().getCurrentLoginUserId(), 0);
                    }).start();
                } else {

                    // The list is hidden while a filter panel is open, because animationShowView
                    // hides swipeRefreshLayout, so the top menu is not offered then.
                    if (swipeRefreshLayout.getVisibility() == View.GONE) {
                        return;
                    }

                    // The dialog and its listener are created once and reused for later taps.
                    if (messageMenuDialog == null) {
                        messageMenuDialog = new MessageMenuDialog();
                        messageMenuDialog.setListener(new MessageMenuDialog.MenuClickListener() {
                            @Override
                            public void onMenuClick(int postion) {
                                messageMenuDialog.dismiss();
                                // Menu position 0 enters edit mode, 1 marks messages read through
                                // a job, and 2 opens message settings. Entering edit mode resets
                                // the select-all label to its not-all state, and redrawing the
                                // rows shows the checkboxes.
                                if (postion == 0) {
                                    isChooseStatus = true;
                                    titleTextView.setText(R.string.edit);
                                    swipeRefreshLayout.setEnabled(false);
                                    messageViewModel.setShouldLoad(false);
                                    titleRightMenuImageView.setImageResource(R.mipmap.command_close);
                                    titleRightMenuTextView.setText(R.string.home_cancel);
                                    editorModelGroupView.setVisibility(View.VISIBLE);
                                    menuModelGroupView.setVisibility(View.GONE);
                                    selectAllTextView.setText(R.string.select_all);
                                    selectAllTextView.setActivated(false);
                                    if (messageItemAdapter != null) {
                                        messageItemAdapter.notifyDataSetChanged();
                                    }
                                } else if (postion == 1) {
                                    // No input data is attached here, unlike the edit-mode request
                                    // that lists amIds under set_rad_msg_key.
                                    showLoading();
                                    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SetMessageReadStatusWork.class)
                                            .build();

                                    WorkManager.getInstance(requireContext()).enqueue(oneTimeWorkRequest);
                                    WorkManager.getInstance(requireContext())
                                            .getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                                            .observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                                                @Override
                                                public void onChanged(WorkInfo workInfo) {
                                                    if (workInfo.getState().isFinished()) {


                                                        // Loading is dismissed here only on failure. On
                                                        // success the refresh starts a new load, and the
                                                        // load state listener dismisses the indicator once
                                                        // the mediator refresh stops loading.
                                                        if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                                            dismissLoading();
                                                            String msg = workInfo.getOutputData().getString("ret_key");
                                                            if (!TextUtils.isEmpty(msg)) {
                                                                showMessage(msg);
                                                            }
                                                        } else {
                                                            if (messageItemAdapter != null) {
                                                                isRefreshStatus = true;
                                                                messageItemAdapter.refresh();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                } else if (postion == 2) {
                                    MessageSettingActivity.start(requireActivity());
                                }

                            }
                        });
                    }
                    messageMenuDialog.show(getChildFragmentManager(), "msg_top_menu");
                }
            }
        });

        // Red spinner drawn on the page background color.
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.homeUserBackground);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout is disabled in edit mode, but this check also stops the spinner if a
                // refresh still arrives then.
                if (isChooseStatus) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The spinner is stopped in pagingDataObserver when new paging data arrives, not
                // here.
                isRefreshStatus = true;
                if (messageItemAdapter != null) {
                    messageItemAdapter.refresh();
                }
            }
        });

        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gets the message count and the chosen count on a worker thread. If they match,
                // the status is set to 0, otherwise to 1. Example: 10 messages with 10 chosen goes
                // to 0 and passes false; 10 with 4 chosen goes to 1 and passes true, so the label
                // turns to the deselect text.
                new Thread(() -> {
                    AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                    int dataSize = appDatabase.selfEventMsgDao().getMessageListSize(Repository.getInstance().getCurrentLoginUserId());
                    int chooseSize = appDatabase.selfEventMsgDao().getChooseSize(Repository.getInstance().getCurrentLoginUserId());
                    appDatabase.selfEventMsgDao().setSelfCloudVideoItemChooseStatus(Repository.getInstance().getCurrentLoginUserId(), dataSize == chooseSize ? 0 : 1);
                    notifyChooseListChanged(dataSize != chooseSize);
                }).start();
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activated state of the select-all label, set by notifyChooseListChanged,
                // chooses the stronger warning for deleting every message.
                String sureContent = getString(R.string.delete_tips);

                if (selectAllTextView.isActivated()) {
                    sureContent = getString(R.string.msg_delete_tips);
                }

                // The dialog and its listener are built once. Later taps only update the warning
                // text before showing it again.
                if (deleteWarningDialogFragment == null) {
                    deleteWarningDialogFragment = new WarningDialogFragment("", sureContent);
                    deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {

                            // Runs on a worker thread because the chosen rows come from the
                            // database. The UI steps are posted back to the main thread.
                            new Thread(() -> {
                                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                                List<SelfCloudVideoItem> selfCloudVideoItemList = appDatabase.selfEventMsgDao().queryChooseList(Repository.getInstance().getCurrentLoginUserId());

                                try {
                                    JSONArray jsonArray = new JSONArray();
                                    for (SelfCloudVideoItem it : selfCloudVideoItemList) {
                                        if (it != null) {
                                            jsonArray.put(it.amId);
                                        }
                                    }

                                    // Nothing chosen: no job is sent. The fragment just leaves
                                    // edit mode and refreshes, as after a successful delete.
                                    if (jsonArray.length() == 0) {
                                        recyclerView.post(() -> {
                                            isChooseStatus = false;
                                            titleTextView.setText(R.string.ls_HomeMenuMessage);
                                            swipeRefreshLayout.setEnabled(true);
                                            messageViewModel.setShouldLoad(true);
                                            titleRightMenuImageView.setImageResource(R.mipmap.message_more);
                                            titleRightMenuTextView.setText(R.string.menu_more);
                                            editorModelGroupView.setVisibility(View.GONE);
                                            menuModelGroupView.setVisibility(View.VISIBLE);
                                            messageItemAdapter.notifyDataSetChanged();

                                            isRefreshStatus = true;
                                            messageItemAdapter.refresh();
                                        });
                                    } else {
                                        // The chosen amIds go to DeleteMessageWork under
                                        // del_msg_key. Its result is observed through post because
                                        // observe must run on the main thread.
                                        showLoading();
                                        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DeleteMessageWork.class)
                                                .setInputData(
                                                        new Data.Builder()
                                                                .putString("del_msg_key", jsonArray.toString())
                                                                .build()
                                                )
                                                .build();

                                        WorkManager.getInstance(requireContext()).enqueue(oneTimeWorkRequest);
                                        deleteTextView.post(() -> {
                                            WorkManager.getInstance(requireContext())
                                                    .getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                                                    .observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                                                        @Override
                                                        public void onChanged(WorkInfo workInfo) {
                                                            if (workInfo.getState().isFinished()) {

                                                                // Failure keeps edit mode and the choices so the
                                                                // user can retry, and shows the worker's ret_key
                                                                // text when present.
                                                                if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                                                    dismissLoading();
                                                                    String msg = workInfo.getOutputData().getString("ret_key");
                                                                    if (!TextUtils.isEmpty(msg)) {
                                                                        showMessage(msg);
                                                                    }
                                                                } else {
                                                                    // On success the fragment leaves edit mode and
                                                                    // refreshes. The load state listener dismisses the
                                                                    // loading indicator when the refresh settles.
                                                                    isChooseStatus = false;
                                                                    titleTextView.setText(R.string.ls_HomeMenuMessage);
                                                                    swipeRefreshLayout.setEnabled(true);
                                                                    messageViewModel.setShouldLoad(true);
                                                                    titleRightMenuImageView.setImageResource(R.mipmap.message_more);
                                                                    titleRightMenuTextView.setText(R.string.menu_more);
                                                                    editorModelGroupView.setVisibility(View.GONE);
                                                                    menuModelGroupView.setVisibility(View.VISIBLE);
                                                                    messageItemAdapter.notifyDataSetChanged();

                                                                    isRefreshStatus = true;
                                                                    messageItemAdapter.refresh();
                                                                }
                                                            }
                                                        }
                                                    });

                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();

                        }
                    });
                }

                deleteWarningDialogFragment.setWarningContent(sureContent);
                deleteWarningDialogFragment.show(getChildFragmentManager(), "delete_tips");
            }
        });

        // The filter lists are filled before the menu is wired so the date and event adapters have
        // rows the first time a panel opens.
        createFilterData();

        initMenu(view);

        // Rows are inflated with a null parent and so have no layout params. RecyclerView then
        // asks this method for them, and returning MATCH_PARENT width makes rows span the list
        // instead of wrapping their content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        messageItemAdapter = new MessageItemAdapter(new DiffUtil.ItemCallback<SelfCloudVideoItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull SelfCloudVideoItem oldItem, @NonNull SelfCloudVideoItem newItem) {
                // Rows are matched by amId. The contents check compares the fields shown in the
                // row plus chooseStatus, so changing the choose flag in the database rebinds the
                // checkbox. A change only in alarmTime does not cause a rebind through this
                // callback.
                return TextUtils.equals(oldItem.amId, newItem.amId);
            }

            @Override
            public boolean areContentsTheSame(@NonNull SelfCloudVideoItem oldItem, @NonNull SelfCloudVideoItem newItem) {

                // Any difference in these fields makes the diff rebind the row. Changing isRead
                // therefore updates the unread dot after a refresh.
                if (!TextUtils.equals(oldItem.eventId, newItem.eventId)) {
                    return false;
                }

                if (!TextUtils.equals(oldItem.deviceId, newItem.deviceId)) {
                    return false;
                }

                if (!TextUtils.equals(oldItem.pic, newItem.pic)) {
                    return false;
                }

                if (!TextUtils.equals(oldItem.typeName, newItem.typeName)) {
                    return false;
                }

                if (oldItem.type != newItem.type) {
                    return false;
                }

                if (!TextUtils.equals(oldItem.deviceName , newItem.deviceName)) {
                    return false;
                }

                return oldItem.chooseStatus == newItem.chooseStatus && oldItem.isRead == newItem.isRead;
            }
        });

        recyclerView.setAdapter(messageItemAdapter);

        // The indicator follows only the remote mediator's refresh state: Loading shows it and
        // anything else dismisses it. This is what closes the indicator opened by the read and
        // delete actions after a successful refresh.
        messageItemAdapter.addLoadStateListener(loadStates -> {

            if (loadStates == null) {
                return null;
            }

            KLog.d("debug message loadFuture loadStates = " + loadStates.getMediator().getRefresh());

            if (loadStates.getMediator().getRefresh() instanceof LoadState.Loading) {
                KLog.d("debug message loadFuture loadStates = " + "showLoading");
                showLoading();
            } else {
                dismissLoading();
            }
            return null;
        });

        return view;
    }

    /**
     * Points the shared menu list at the adapter for currentMenu; with NONE_MENU nothing changes.
     * The date and event panels hide the select-all row. The device panel shows it ticked only
     * when the chosen count equals the row count: 3 of 3 shows the ticked icon, 2 of 3 the empty
     * one, and an empty table (0 of 0) also shows ticked.
     */
    private void showMenu() {
        if (currentMenu == DATE_MENU) {
            if (dateMenuAdapter == null) {
                dateMenuAdapter = new DateMenuAdapter();
            }
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.GONE);
            // The date and event adapters are created on first use and then redrawn, so ticks
            // changed since the last opening appear.
            menuRecyclerView.setAdapter(dateMenuAdapter);
            dateMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == EVENT_MENU) {
            if (eventMenuAdapter == null) {
                eventMenuAdapter = new EventMenuAdapter();
            }
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.GONE);
            menuRecyclerView.setAdapter(eventMenuAdapter);
            eventMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == DEVICE_MENU) {
            ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.VISIBLE);
            AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
            int chooseSize = appRuntimeDatabase.appRuntimeDeviceListDao().getChooseItemSize();
            int dataSize = appRuntimeDatabase.appRuntimeDeviceListDao().getAllItemSize();
            chooseAllMenuStatusImageView.setImageResource(chooseSize == dataSize ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            menuRecyclerView.setAdapter(deviceListAdapter);
        }
    }

    /**
     * Wires the three filter headers, the shared slide-in panel and its cancel and confirm
     * buttons. Each header's two arrow images forward clicks to the header. Image level 2 marks
     * the open header and level 1 the closed ones, so every path that hides the panel resets all
     * six arrows to 1.
     */
    private void initMenu(@NonNull View rootView) {
        ImageView dateLeftImageView = rootView.findViewById(R.id.date_query_left);
        ImageView dateRightImageView = rootView.findViewById(R.id.date_query_right);

        ImageView eventLeftImageView = rootView.findViewById(R.id.event_query_left);
        ImageView eventRightImageView = rootView.findViewById(R.id.event_query_right);

        ImageView deviceLeftImageView = rootView.findViewById(R.id.device_query_left);
        ImageView deviceRightImageView = rootView.findViewById(R.id.device_query_right);

        View dateQuery = rootView.findViewById(R.id.date_query);
        View eventQuery = rootView.findViewById(R.id.event_query);
        View deviceQuery = rootView.findViewById(R.id.device_query);

        View rightMenuView = rootView.findViewById(R.id.event_menu);
        menuRecyclerView = rootView.findViewById(R.id.menu_recyclerView);

        // Serves the device panel. It receives paging data from deviceListChooseViewModel in
        // onLoadData.
        deviceListAdapter = new GroupAndDeviceListAdapter(requireContext(), 7);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);

        // Cancel only closes the panel. Ticks already made stay in the position lists and device
        // table and take effect the next time the query is rebuilt, such as by confirm or the read
        // toggles.
        rootView.findViewById(R.id.cancel).setOnClickListener(v -> {
            dateLeftImageView.setImageLevel(1);
            dateRightImageView.setImageLevel(1);

            eventLeftImageView.setImageLevel(1);
            eventRightImageView.setImageLevel(1);

            deviceLeftImageView.setImageLevel(1);
            deviceRightImageView.setImageLevel(1);

            animationDismissView(rightMenuView);
        });
        // Confirm rebuilds the query from the current ticks and then refreshes with the
        // scroll-to-top flag set. It does nothing when logged out.
        rootView.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLogin()) {
                    return;
                }

                dateLeftImageView.setImageLevel(1);
                dateRightImageView.setImageLevel(1);

                eventLeftImageView.setImageLevel(1);
                eventRightImageView.setImageLevel(1);

                deviceLeftImageView.setImageLevel(1);
                deviceRightImageView.setImageLevel(1);

                animationDismissView(rightMenuView);

                setMessageDataSource();

                isRefreshStatus = true;
                messageItemAdapter.refresh();
            }
        });

        dateLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQuery.callOnClick();
            }
        });
        dateRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQuery.callOnClick();
            }
        });
        // Opens the date panel, or closes the panel if any panel is open or edit mode is on.
        // Tapping another header while a panel is open therefore closes it rather than switching.
        // currentMenu is set before animationShowView because that call runs showMenu, which reads
        // it.
        dateQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLogin()) {
                    return;
                }

                if (rightMenuView.getVisibility() == View.VISIBLE || isChooseStatus) {
                    dateLeftImageView.setImageLevel(1);
                    dateRightImageView.setImageLevel(1);

                    eventLeftImageView.setImageLevel(1);
                    eventRightImageView.setImageLevel(1);

                    deviceLeftImageView.setImageLevel(1);
                    deviceRightImageView.setImageLevel(1);
                    animationDismissView(rightMenuView);
                } else {
                    dateLeftImageView.setImageLevel(2);
                    dateRightImageView.setImageLevel(2);

                    eventLeftImageView.setImageLevel(1);
                    eventRightImageView.setImageLevel(1);

                    deviceLeftImageView.setImageLevel(1);
                    deviceRightImageView.setImageLevel(1);

                    currentMenu = DATE_MENU;
                    animationShowView(rightMenuView);
                }
            }
        });

        eventLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventQuery.callOnClick();
            }
        });
        eventRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventQuery.callOnClick();
            }
        });
        // Same toggle as the date header, but it opens the event panel with EVENT_MENU.
        eventQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLogin()) {
                    return;
                }

                if (rightMenuView.getVisibility() == View.VISIBLE || isChooseStatus) {
                    dateLeftImageView.setImageLevel(1);
                    dateRightImageView.setImageLevel(1);

                    eventLeftImageView.setImageLevel(1);
                    eventRightImageView.setImageLevel(1);

                    deviceLeftImageView.setImageLevel(1);
                    deviceRightImageView.setImageLevel(1);
                    animationDismissView(rightMenuView);
                } else {
                    dateLeftImageView.setImageLevel(1);
                    dateRightImageView.setImageLevel(1);

                    eventLeftImageView.setImageLevel(2);
                    eventRightImageView.setImageLevel(2);

                    deviceLeftImageView.setImageLevel(1);
                    deviceRightImageView.setImageLevel(1);
                    currentMenu = EVENT_MENU;
                    animationShowView(rightMenuView);
                }
            }
        });

        deviceLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceQuery.callOnClick();
            }
        });
        deviceRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceQuery.callOnClick();
            }
        });
        // Unlike the date and event headers, this one opens its panel even in edit mode; an open
        // panel is closed the same way.
        deviceQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLogin()) {
                    return;
                }

                if (rightMenuView.getVisibility() == View.VISIBLE) {
                    dateLeftImageView.setImageLevel(1);
                    dateRightImageView.setImageLevel(1);

                    eventLeftImageView.setImageLevel(1);
                    eventRightImageView.setImageLevel(1);

                    deviceLeftImageView.setImageLevel(1);
                    deviceRightImageView.setImageLevel(1);
                    animationDismissView(rightMenuView);
                } else {
                    dateLeftImageView.setImageLevel(1);
                    dateRightImageView.setImageLevel(1);

                    eventLeftImageView.setImageLevel(1);
                    eventRightImageView.setImageLevel(1);

                    deviceLeftImageView.setImageLevel(2);
                    deviceRightImageView.setImageLevel(2);
                    currentMenu = DEVICE_MENU;
                    animationShowView(rightMenuView);
                }
            }
        });

        chooseAllMenuStatusImageView = rootView.findViewById(R.id.choose_status);

        // Only acts while the device panel is open. It sets every runtime device row to chosen
        // unless all are chosen already, in which case it unticks them. The icon is then updated
        // by the device list observer in onLoadData.
        rootView.findViewById(R.id.all_choose_layout).setOnClickListener(v -> {
            if (currentMenu == DEVICE_MENU) {
                AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
                int chooseSize = appRuntimeDatabase.appRuntimeDeviceListDao().getChooseItemSize();
                int dataSize = appRuntimeDatabase.appRuntimeDeviceListDao().getAllItemSize();
                appRuntimeDatabase.appRuntimeDeviceListDao().setAllChooseStatus(chooseSize == dataSize ? 0 : 1);
            }
        });
    }

    /**
     * Builds eight day starts. The calendar moves back one day per step after the first and its
     * time is set to 00:00:01, so with today as day N the list holds N, N-1 and so on down to N-7.
     * A DAY_OF_YEAR below 1 rolls into the previous year because Calendar is lenient by default.
     */
    private void createFilterData() {

        dateFilterList.clear();
        eventFilterList.clear();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 8; i++) {
            //0 Today 1 Yesterday
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - (i == 0 ? 0 : 1));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            dateFilterList.add(calendar.getTimeInMillis());
        }

        // Display order of the event panel. positionEventChoose stores positions in this array, so
        // reordering it changes which event codes existing ticks map to.
        int[] event_filter_string = new int[]{
                R.string.alert_push,
                R.string.area_intrusion_detection,
                R.string.outofbounds_type_event,
                R.string.wandering_type_event,
                R.string.people_gathering_detection,
                R.string.car_shape_type_event,
                R.string.people_motion_type,
                R.string.pet_motion_type,
                R.string.config_enter_area,
                R.string.config_leave_area
        };
        for (int stringId : event_filter_string) {
            eventFilterList.add(stringId);
        }
    }

    /**
     * When the filter panel hides, the list slides back in and currentMenu returns to NONE_MENU.
     * Any other view only gets the base animation.
     */
    @Override
    public void animationDismissView(View view) {
        super.animationDismissView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationShowView(swipeRefreshLayout);
            currentMenu = NONE_MENU;
        }
    }

    /**
     * Showing the filter panel hides the list and fills the panel through showMenu. Hiding
     * swipeRefreshLayout does not recurse, because its id is not event_menu.
     */
    @Override
    public void animationShowView(View view) {
        super.animationShowView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationDismissView(swipeRefreshLayout);
            showMenu();
        }
    }

    /**
     * Turns the current ticks into query arguments and swaps the paging source. Dates become epoch
     * seconds, so a day start of 1,700,000,001,000 ms becomes 1,700,000,001. Event positions
     * become event codes. Chosen channels are grouped by device, with a channel of 0 or below
     * becoming 1, so rows (A,1), (A,2), (B,0) give A:[1,2] and B:[1].
     */
    private void setMessageDataSource() {

        // The new source rebinds rows from the start, so the day headers must be worked out again.
        msgIdMap.clear();

        List<Integer> eventType = new ArrayList<>();
        List<Integer> dateType = new ArrayList<>();
        List<SelfDeviceParams> selfDeviceParamsList = new ArrayList<>();

        if (positionDateChoose.size() > 0) {
            for (int i : positionDateChoose) {
                dateType.add((int)(dateFilterList.get(i) / 1000));
            }
        }

        if (positionEventChoose.size() > 0) {
            for (int i : positionEventChoose) {
                eventType.add(eventRes2EventType(eventFilterList.get(i)));
            }
        }

        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        // Rows ticked in the device panel, read from the runtime table that the bound device
        // observer in onLoadData rebuilds.
        List<GroupAndDeviceItem> groupAndDeviceItemList = appRuntimeDatabase.appRuntimeDeviceListDao().getAllChooseDeviceChannel();

        if (groupAndDeviceItemList != null && groupAndDeviceItemList.size() > 0) {
            for (GroupAndDeviceItem it : groupAndDeviceItemList) {
                String deviceId = it.getDeviceId();
                int channel = it.getChannel();
                if (channel <= 0) {
                    channel = 1;
                }
                boolean add = false;
                // Linear search for an entry with the same device id, so each device appears once
                // and collects its channels in row order.
                for (SelfDeviceParams selfDeviceParams : selfDeviceParamsList) {
                    if (TextUtils.equals(selfDeviceParams.deviceId, deviceId)) {
                        selfDeviceParams.channel.add(channel);
                        add = true;
                        break;
                    }
                }

                if (!add) {
                    SelfDeviceParams selfDeviceParams = new SelfDeviceParams();
                    selfDeviceParams.deviceId = deviceId;
                    selfDeviceParams.channel = new ArrayList<>();
                    selfDeviceParams.channel.add(channel);
                    selfDeviceParamsList.add(selfDeviceParams);
                }
            }
        }

        // Uses the fragment's view lifecycle, so an observer left from an earlier view cannot
        // outlive it.
        if (messageItemPagingDataLiveData != null) {
            messageItemPagingDataLiveData.removeObserver(pagingDataObserver);
        }
        this.messageItemPagingDataLiveData = messageViewModel.getMessagePaging(eventType, dateType, selfDeviceParamsList, isRead);
        messageItemPagingDataLiveData.observe(getViewLifecycleOwner(), pagingDataObserver);
    }

    /**
     * Receives each new PagingData. It stops the pull spinner and submits to the adapter tied to
     * the fragment lifecycle. Because submitData returns before pages load, the list-or-empty
     * decision waits one second and then reads the item count.
     */
    private final Observer<PagingData<SelfCloudVideoItem>> pagingDataObserver = new Observer<PagingData<SelfCloudVideoItem>>() {
        @Override
        public void onChanged(PagingData<SelfCloudVideoItem> messageItemPagingData) {
            swipeRefreshLayout.setRefreshing(false);
            messageItemAdapter.submitData(getLifecycle(), messageItemPagingData);
            recyclerView.postDelayed(() -> {
                if (messageItemAdapter.getItemCount() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // With rows present, the read toggles show outside edit mode. With none, they
                    // show only under the unread filter, so the user can switch back to all
                    // messages from an empty unread list.
                    if (!isChooseStatus) {
                        readAllActionTextView.setVisibility(View.VISIBLE);
                        unreadActionTextView.setVisibility(View.VISIBLE);
                    } else {
                        readAllActionTextView.setVisibility(View.GONE);
                        unreadActionTextView.setVisibility(View.GONE);
                    }

                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    if (isRead == 0) {
                        readAllActionTextView.setVisibility(View.VISIBLE);
                        unreadActionTextView.setVisibility(View.VISIBLE);
                    } else {
                        readAllActionTextView.setVisibility(View.GONE);
                        unreadActionTextView.setVisibility(View.GONE);
                    }
                }
            }, 1000);

            // Scrolls to the top once per refresh request, after the same one-second wait as the
            // visibility check.
            if (isRefreshStatus) {
                isRefreshStatus = false;
                recyclerView.postDelayed(() -> {
                    recyclerView.scrollToPosition(0);
                }, 1000);
            }
        }
    };

    /**
     * The message and device choice view models are scoped to this fragment, and the device list
     * model to the activity. onLoadData must run after them because its observers use them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceListViewModel = new ViewModelProvider(requireActivity()).get(DeviceListViewModel.class);
        deviceListChooseViewModel = new ViewModelProvider(this).get(DeviceListChooseViewModel.class);
        messageViewModel = new ViewModelProvider(this).get(SelfMessageViewModel.class);

        onLoadData();
    }

    /**
     * Chains a group refresh and a device list refresh, so the second starts only after the first
     * succeeds; if the first fails, the chained job fails as well. The observers are bound to the
     * fragment itself, not to its view.
     */
    private void refreshList(boolean showLoading) {

        if (showLoading) {
            showLoading();
        }

        OneTimeWorkRequest refreshWork = new OneTimeWorkRequest.Builder(RefreshGroupWork.class).build();
        OneTimeWorkRequest refreshList = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();

        UUID refreshWUid = refreshWork.getId();
        UUID refreshListUid = refreshList.getId();

        WorkManager.getInstance(requireContext()).beginWith(refreshWork).then(refreshList).enqueue();

        WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(refreshWUid).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo.getState().isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        String msg = workInfo.getOutputData().getString("ret_key");
                        if (!TextUtils.isEmpty(msg)) {

                        }
                    }
                }
            }
        });

        WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(refreshListUid).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo.getState().isFinished()) {
                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                        String msg = workInfo.getOutputData().getString("ret_key");
                        if (!TextUtils.isEmpty(msg)) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Login state decides whether the list or the login prompt is shown. A logged-in state hides
     * only the prompt; pagingDataObserver later restores the list or empty view.
     */
    @Override
    public void onStart() {
        super.onStart();

        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

        loginStatusLiveData = AppDatabaseIml.getInstance().getAppRuntimeDatabase()
                .appRuntimeDataDao()
                .query();
        loginStatusLiveData
                .observe(HomeMessageFragment.this, new Observer<AppRuntimeData>() {
                    @Override
                    public void onChanged(AppRuntimeData appRuntimeData) {
                        if (appRuntimeData == null || !appRuntimeData.isLoginStatus()) {
                            swipeRefreshLayout.setEnabled(false);
                            noLoginView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            readAllActionTextView.setVisibility(View.GONE);
                            unreadActionTextView.setVisibility(View.GONE);
                        } else {
                            noLoginView.setVisibility(View.GONE);
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                });

        // Shows the guide unless the stored msg flag is 1, starting at step one, then stores the
        // flag on a worker thread so the guide is not shown again. A missing row is replaced by a
        // fresh PageTips before the check.
        pageTipsLiveData = appDatabase.pageTipsDao().liveData();
        pageTipsLiveData
                .observe(getViewLifecycleOwner(), new Observer<PageTips>() {
                    @Override
                    public void onChanged(PageTips pageTips) {

                        if (pageTips == null) {
                            pageTips = new PageTips();
                        }

                        if (pageTips.msg != 1) {
                            animationShowView(livePageTipsLayout);
                            animationDismissView(livePageTips2);
                            animationShowView(livePageTips1);
                            new Thread(() -> {
                                appDatabase.pageTipsDao().setMsg();
                            }).start();
                        }
                    }
                });
    }

    /**
     * Removes the onStart observers so they do not stack up when the fragment starts again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loginStatusLiveData != null) {
            loginStatusLiveData.removeObservers(HomeMessageFragment.this);
        }
        if (pageTipsLiveData != null) {
            pageTipsLiveData.removeObservers(getViewLifecycleOwner());
        }
    }

    /**
     * Adds the observers that feed the list, the device panel and the banner. In edit mode it
     * returns before adding any.
     */
    public void onLoadData() {

        if (isChooseStatus) {
            return;
        }

        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        appDatabase.appConfigDao().query().observe(getViewLifecycleOwner(), new Observer<AppConfig>() {
            @Override
            public void onChanged(AppConfig appConfig) {
                if (appConfig != null) {
                    // The banner sends users to settings while push messages are off. A null
                    // config leaves the banner as it is.
                    if (!appConfig.isPushMsgEnable()) {
                        animationShowView(notificationStatusTipsLayout);
                    } else {
                        animationDismissView(notificationStatusTipsLayout);
                    }
                }
            }
        });

        // Rebuilds the runtime device list from the bound devices whenever they change. Group rows
        // with a negative channel are the device rows, and their expand state is kept so that open
        // devices stay open after the rebuild. Each login, switch or sign-out watches the bound
        // devices of the user logged in now.
        Transformations.switchMap(AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().query(),
                appRuntimeData -> appDatabase.deviceDao().liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId())).observe(getViewLifecycleOwner(), new Observer<List<BindDeviceInfo>>() {
            @Override
            public void onChanged(List<BindDeviceInfo> bindDeviceInfoList) {

                AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();

                List<GroupAndDeviceItem> groupAndDeviceItemList = new ArrayList<>();

                // An empty or null bound list produces no rows, and the table is cleared further
                // down.
                if (bindDeviceInfoList != null && !bindDeviceInfoList.isEmpty()) {
                    Map<String, GroupAndDeviceItem> expandMap = new HashMap<>();
                    List<GroupAndDeviceItem> groupItemList = appRuntimeDatabase.appRuntimeDeviceListDao().groupDeviceList(1);
                    if (groupItemList != null) {
                        for (GroupAndDeviceItem it : groupItemList) {
                            if (it.getChannel() >= 0) {
                                continue;
                            }
                            expandMap.put(it.getDeviceId(), it);
                        }
                    }

                    int index = 0;
                    for (BindDeviceInfo bindDeviceInfo : bindDeviceInfoList) {

                        if (bindDeviceInfo == null || bindDeviceInfo.deviceInfo == null) {
                            continue;
                        }

                        // Devices whose cateId renders as "1" are left out of the filter list.
                        if (TextUtils.equals(bindDeviceInfo.deviceInfo.getCateId() + "" , "1")) {
                            continue;
                        }

                        GroupAndDeviceItem groupItem = GroupAndDeviceItem.generate(bindDeviceInfo.deviceInfo);
                        groupItem.setShowStatus(1);
                        // Devices get orderIds 0, 500, 1000 and so on, and channel rows follow
                        // their device, so the third device's channels get 1001, 1002 and so on.
                        // This keeps channels between their device and the next one for up to 499
                        // channels.
                        groupItem.setOrderId(index++ * 500L);
                        groupAndDeviceItemList.add(groupItem);

                        // IPC devices get only their own row. Other devices also get one row per
                        // channel, shown only when the device was expanded before the rebuild.
                        if (!bindDeviceInfo.deviceInfo.isIPC()) {
                            boolean expandStatus = false;
                            GroupAndDeviceItem oldGroupItem = expandMap.get(bindDeviceInfo.deviceInfo.getDeviceId());
                            if (oldGroupItem != null) {
                                expandStatus = oldGroupItem.isExpandStatus();
                            }
                            groupItem.setExpandStatus(expandStatus);

                            if (bindDeviceInfo.channelInfoList != null && bindDeviceInfo.channelInfoList.size() > 0) {
                                int deviceChannelOrderId = 1;
                                long groupOrderId = groupItem.getOrderId();
                                // Channel rows inherit their device's online state.
                                int connectState = groupItem.getDeviceOnline();
                                for (ChannelInfo channelInfo : bindDeviceInfo.channelInfoList) {
                                    GroupAndDeviceItem item = GroupAndDeviceItem.generate(channelInfo, connectState);
                                    if (groupOrderId >= 0) {
                                        item.setOrderId(groupOrderId + deviceChannelOrderId++);
                                    } else {
                                        item.setOrderId(-1L);
                                    }
                                    item.setShowStatus(expandStatus ? 1 : 0);
                                    groupAndDeviceItemList.add(item);
                                }
                            }
                        }
                    }
                }

                // Clear and insert run in one transaction, so observers of the table do not see it
                // empty between the two steps. With nothing to insert, the rows selected by 1 are
                // just cleared.
                if (groupAndDeviceItemList.size() > 0) {
                    appRuntimeDatabase.runInTransaction(() -> {
                        appRuntimeDatabase.appRuntimeDeviceListDao().clearAll(1);
                        appRuntimeDatabase.appRuntimeDeviceListDao().insertAll(groupAndDeviceItemList);
                    });
                } else {
                    appRuntimeDatabase.appRuntimeDeviceListDao().clearAll(1);
                }
            }
        });

        deviceListChooseViewModel.getGroupDevicePaging().observe(getViewLifecycleOwner(), new Observer<PagingData<GroupAndDeviceItem>>() {
            @Override
            public void onChanged(PagingData<GroupAndDeviceItem> groupAndDeviceItemPagingData) {
                // Feeds the device panel adapter, tied to the fragment lifecycle like the message
                // adapter.
                deviceListAdapter.submitData(getLifecycle(), groupAndDeviceItemPagingData);
            }
        });

        // Each login builds the message source for the user now logged in.
        AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        appRuntimeDatabase.appRuntimeDataDao().query().observe(getViewLifecycleOwner(), new Observer<AppRuntimeData>() {
            @Override
            public void onChanged(AppRuntimeData appRuntimeData) {
                if (appRuntimeData != null && appRuntimeData.isLoginStatus()) {
                    // No loading indicator here. The message load state listener shows one while
                    // the mediator refreshes.
                    refreshList(false);
                    setMessageDataSource();
                }
            }
        });

        // While the device panel is open, any change in the runtime device table updates the
        // select-all icon using the same count comparison as showMenu.
        appRuntimeDatabase.appRuntimeDeviceListDao().getAllDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<GroupAndDeviceItem>>() {
            @Override
            public void onChanged(List<GroupAndDeviceItem> groupAndDeviceItems) {
                if (currentMenu == DEVICE_MENU) {
                    ((View) chooseAllMenuStatusImageView.getParent()).setVisibility(View.VISIBLE);
                    AppRuntimeDatabase appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
                    int chooseSize = appRuntimeDatabase.appRuntimeDeviceListDao().getChooseItemSize();
                    int dataSize = appRuntimeDatabase.appRuntimeDeviceListDao().getAllItemSize();

                    KLog.d("debug message chooseSize = " + chooseSize + ", dataSize = " + dataSize);

                    chooseAllMenuStatusImageView.setImageResource(chooseSize == dataSize ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                }
            }
        });
    }

    /**
     * Maps an event filter name to its event code, for example area_intrusion_detection to 5.
     * Unknown ids fall back to 1, the same code as alert_push.
     */
    private int eventRes2EventType(int stringId) {

        if (stringId == R.string.alert_push) {
            return 1;
        }

        if (stringId == R.string.pet_motion_type) {
            return 27;
        }

        if (stringId == R.string.people_motion_type) {
            return 25;
        }

        if (stringId == R.string.area_intrusion_detection) {
            return 5;
        }

        if (stringId == R.string.outofbounds_type_event) {
            return 6;
        }

        if (stringId == R.string.wandering_type_event) {
            return 11;
        }

        if (stringId == R.string.people_gathering_detection) {
            return 12;
        }

        if (stringId == R.string.car_shape_type_event) {
            return 26;
        }

        if (stringId == R.string.config_enter_area) {
            return 28;
        }

        if (stringId == R.string.config_leave_area) {
            return 29;
        }

        return 1;
    }

    /**
     * One row per day start, formatted as a medium date in the app locale. The position is stored
     * in the row tag for the click handler in DateEventViewHolder.
     */
    class DateMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {

        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {

            DateFormat instance = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, getDefaultLocal());

            // The tick icon reflects positionDateChoose, so redrawing a row after a toggle updates
            // its icon.
            holder.dateTextView.setText(instance.format(new Date(dateFilterList.get(position))));
            holder.chooseImageView.setImageResource(positionDateChoose.contains(position) ? R.mipmap.password_check_pre_big : R.mipmap.checkbox_normal);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return dateFilterList.size();
        }
    }

    /**
     * One row per event filter name. setText with an int treats the value as a string resource id.
     */
    class EventMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {

        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {
            holder.dateTextView.setText(eventFilterList.get(position));
            holder.chooseImageView.setImageResource(positionEventChoose.contains(position) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return eventFilterList.size();
        }
    }

    /**
     * Shared by both filter panels. The click handler toggles the tapped position in the tick list
     * named by currentMenu and redraws just that row.
     */
    class DateEventViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView;
        private ImageView chooseImageView;

        public DateEventViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
            chooseImageView = itemView.findViewById(R.id.choose_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();

                    if (tag instanceof Integer) {
                        int postion = (Integer) tag;

                        if (currentMenu == DATE_MENU) {

                            if (positionDateChoose.contains(postion)) {
                                // The cast makes remove take the value, not the index; without it,
                                // remove(int) would drop the element at that position instead.
                                positionDateChoose.remove((Integer) postion);
                            } else {
                                positionDateChoose.add(postion);
                            }

                            if (dateMenuAdapter != null) {
                                dateMenuAdapter.notifyItemChanged(postion);
                            }
                        } else if (currentMenu == EVENT_MENU) {

                            if (positionEventChoose.contains(postion)) {
                                positionEventChoose.remove((Integer) postion);
                            } else {
                                positionEventChoose.add(postion);
                            }

                            if (eventMenuAdapter != null) {
                                eventMenuAdapter.notifyItemChanged(postion);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Two view types: the row whose amId equals chooseMessageItemAmId is drawn large, and all
     * others are drawn common. Changing that id therefore needs the old and new rows redrawn so
     * their types are worked out again.
     */
    class MessageItemAdapter extends PagingDataAdapter<SelfCloudVideoItem, MessageItemDefViewHolder> {

        private static final int COMMON_ITEM = 52;
        private static final int LARGE_ITEM = 473;

        public MessageItemAdapter(@NonNull DiffUtil.ItemCallback<SelfCloudVideoItem> diffCallback) {
            super(diffCallback);
        }

        @NonNull
        @Override
        public MessageItemDefViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == LARGE_ITEM) {
                View view = View.inflate(getContext(), R.layout.message_item_layout_large, null);
                return new MessageItemLargeViewHolder(view);
            } else {
                View view = View.inflate(getContext(), R.layout.message_item_layout, null);
                return new MessageItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MessageItemDefViewHolder holder, int position) {
            // Passes the row above so the holder can decide whether a day header is needed. The
            // first row has none and so always goes through the header logic.
            holder.bind(getItem(position), position == 0 ? null : getItem(position - 1));
        }

        @Override
        public int getItemViewType(int position) {
            // Errors while reading the item are printed and the row is drawn as a common row.
            try {
                SelfCloudVideoItem item = getItem(position);
                if (item != null) {
                    if (TextUtils.equals(item.amId, String.valueOf(chooseMessageItemAmId))) {
                        return LARGE_ITEM;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return COMMON_ITEM;
        }

        /**
         * Makes getItem, which is protected in PagingDataAdapter, available to the fragment's
         * loops over rows. Like getItem, it also counts as an access for paging.
         */
        public SelfCloudVideoItem getMessageItem(int position) {
            return getItem(position);
        }
    }

    abstract class MessageItemDefViewHolder extends RecyclerView.ViewHolder {
        public MessageItemDefViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Receives the item and the one above it; either may be null.
         */
        public abstract void bind(SelfCloudVideoItem item, SelfCloudVideoItem parent);
    }

    /**
     * Large row: the common layout plus playback and live buttons. Both read the item from their
     * tags, which bind sets.
     */
    class MessageItemLargeViewHolder extends MessageItemViewHolder {

        private View playbackView;
        private View liveView;

        public MessageItemLargeViewHolder(@NonNull View itemView) {
            super(itemView);
            playbackView = itemView.findViewById(R.id.playback_msg);
            liveView = itemView.findViewById(R.id.live_msg);

            playbackView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof SelfCloudVideoItem) {
                    SelfCloudVideoItem messageItem = (SelfCloudVideoItem) tag;

                    // With haveVideotape 1, the cloud clip is requested first. A successful result
                    // with a ret_key value opens the video viewer with that value, and a
                    // successful result without one falls back to device playback. Any other value
                    // goes straight to device playback.
                    if (messageItem.haveVideotape == 1) {
                        showLoading();
                        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(GetMsgCloudVideoWork.class)
                                .setInputData(new Data.Builder()
                                        .putString("dev_id_k", messageItem.deviceId)
                                        .putString("amid_mark", messageItem.amId)
                                        .build())
                                .build();

                        WorkManager.getInstance(requireContext()).enqueue(oneTimeWorkRequest);
                        WorkManager.getInstance(requireContext())
                                .getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                                .observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(WorkInfo workInfo) {
                                        if (workInfo.getState().isFinished()) {
                                            dismissLoading();
                                            if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                                String msg = workInfo.getOutputData().getString("ret_key");
                                                if (!TextUtils.isEmpty(msg)) {
                                                    showMessage(msg);
                                                } else {
                                                    showMessage(R.string.operateFaile);
                                                }
                                            } else {
                                                String msg = workInfo.getOutputData().getString("ret_key");
                                                if (!TextUtils.isEmpty(msg)) {
                                                    ViewVideoActivity.start(requireActivity(), msg, messageItem.deviceName, messageItem.deviceId, messageItem.channel + "");
                                                } else {
                                                    // The channel is kept as text on the item and parsed
                                                    // here, before the worker thread starts.
                                                    int channel = Integer.valueOf(messageItem.channel);
                                                    new Thread(() -> {
                                                        // The bound device lookup runs on a worker thread
                                                        // and supplies the login user and password for
                                                        // playback. Without a bound device, playback does
                                                        // not start.
                                                        DeviceInfo deviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), messageItem.deviceId);
                                                        if (deviceInfo != null) {

                                                            String deviceName;

                                                            // With no device name, the device id is used, plus
                                                            // ",CH" and the channel for models not containing
                                                            // "IPC", so channel 2 gives "deviceId,CH2".
                                                            if (TextUtils.isEmpty(messageItem.deviceName)) {
                                                                deviceName = messageItem.deviceId;
                                                                if (!messageItem.deviceModel.contains("IPC")) {
                                                                    deviceName += ",CH" + channel;
                                                                }
                                                            } else {
                                                                deviceName = messageItem.deviceName;
                                                            }

                                                            boolean isIpc = messageItem.deviceModel.contains("IPC");

                                                            // alarmTime is in seconds. The playback window runs
                                                            // from one minute before to seventy seconds after
                                                            // it: an alarm at 1,700,000,000 s gives
                                                            // 1,699,999,940,000 to 1,700,000,070,000 ms.
                                                            long time = messageItem.alarmTime * 1000L;
                                                            PlaybackTimeActivity.start(
                                                                    requireContext(),
                                                                    messageItem.deviceId,
                                                                    channel,
                                                                    deviceInfo.getLocalUser(),
                                                                    deviceInfo.getPassword(),
                                                                    "",
                                                                    deviceName,
                                                                    time - 60000,
                                                                    time + 70000,
                                                                    isIpc,
                                                                    messageItem.eventId
                                                            );
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        KLog.d("debug msg bind event_id = "+ messageItem.eventId);
                        int channel = Integer.valueOf(messageItem.channel);
                        new Thread(() -> {
                            DeviceInfo deviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), messageItem.deviceId);
                            if (deviceInfo != null) {

                                String deviceName;

                                if (TextUtils.isEmpty(messageItem.deviceName)) {
                                    deviceName = messageItem.deviceId;
                                    if (!messageItem.deviceModel.contains("IPC")) {
                                        deviceName += ",CH" + channel;
                                    }
                                } else {
                                    deviceName = messageItem.deviceName;
                                }

                                boolean isIpc = messageItem.deviceModel.contains("IPC");

                                long time = messageItem.alarmTime * 1000L;
                                PlaybackTimeActivity.start(
                                        requireContext(),
                                        messageItem.deviceId,
                                        channel,
                                        deviceInfo.getLocalUser(),
                                        deviceInfo.getPassword(),
                                        "",
                                        deviceName,
                                        time - 60000,
                                        time + 70000,
                                        isIpc,
                                        messageItem.eventId
                                );
                            }
                        }).start();
                    }
                }
            });

            // Live view writes a PlayerItem for this device and channel, replacing the player rows
            // stored under the play type "<userId>;1" in one transaction, and then opens
            // PlayerActivity. Device type is 1 for models containing "IPC" and 3 otherwise. A
            // channel that fails to parse keeps the PlayerItem default.
            liveView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof SelfCloudVideoItem) {

                    SelfCloudVideoItem messageItem = (SelfCloudVideoItem) tag;

                    new Thread(() -> {
                        String playType = Repository.getInstance().getCurrentLoginUserId() + ";1";
                        PlayerItem playerItem = new PlayerItem();
                        playerItem.setDeviceId(messageItem.deviceId);

                        try {
                            playerItem.setChannel(Integer.valueOf(messageItem.channel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (messageItem.deviceModel.contains("IPC")) {
                            playerItem.setDeviceType(1);
                        } else {
                            playerItem.setDeviceType(3);
                        }

                        playerItem.setUserId(Repository.getInstance().getCurrentLoginUserId());
                        playerItem.setPlayType(playType);
                        playerItem.setSource(1);
                        playerItem.setDeviceModel(messageItem.deviceModel);
                        playerItem.setPosition(0);
                        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                        appDatabase.runInTransaction(() -> {
                            appDatabase.playerDao().clearAll(playType);
                            appDatabase.playerDao().insert(playerItem);
                            PlayerActivity.start(requireContext());
                        });
                    }).start();
                }
            });
        }

        /**
         * Reuses the common binding, then hides the unread dot, since expanding a row marks it
         * read. It also tags the buttons and picture with the item so their handlers find it.
         */
        @Override
        public void bind(SelfCloudVideoItem item, SelfCloudVideoItem parent) {
            super.bind(item, parent);
            getReadStatusView().setVisibility(View.GONE);
            playbackView.setTag(item);
            liveView.setTag(item);
            getEventImageView().setTag(item);

            getEventImageView().setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof SelfCloudVideoItem) {
                    SelfCloudVideoItem messageItem = (SelfCloudVideoItem) tag;
                    String deviceName;
                    if (TextUtils.isEmpty(messageItem.deviceName)) {
                        deviceName = messageItem.deviceId;
                    } else {
                        deviceName = messageItem.deviceName;
                    }

                    // Opens the event picture full screen, using the device id when the message
                    // has no device name.
                    ViewImageActivity.start(requireActivity(), messageItem.pic, deviceName, messageItem.deviceId, messageItem.channel + "");
                }
            });
        }
    }

    /**
     * Common row. Holds the binding logic, including the unread dot and the day header shared with
     * the large row.
     */
    class MessageItemViewHolder extends MessageItemDefViewHolder {

        private ImageView chooseStatusImageView;
        private ImageView eventTypeImageView;
        private TextView eventTypeTextView;
        private TextView eventTimeTextView;
        private ImageView eventImageView;
        private TextView deviceNameTextView;
        private View readStatusView;

        private TextView currentDateValueTextView;

        public MessageItemViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseStatusImageView = itemView.findViewById(R.id.choose_view);
            eventTypeImageView = itemView.findViewById(R.id.event_type_image);
            eventTimeTextView = itemView.findViewById(R.id.msg_time);
            readStatusView = itemView.findViewById(R.id.read_status);
            eventTypeTextView = itemView.findViewById(R.id.event_type_text);
            deviceNameTextView = itemView.findViewById(R.id.device_name_text);
            eventImageView = itemView.findViewById(R.id.event_image_view);
            currentDateValueTextView = itemView.findViewById(R.id.current_date_value);

            // In edit mode a tap flips this message's choose flag in the database on a worker
            // thread. The select-all label is worked out from the counts: 10 messages with 9
            // chosen, tapping an unchosen one gives 10 and the deselect text. The changed flag
            // then comes back through the diff, which compares chooseStatus, and redraws the
            // checkbox.
            itemView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof SelfCloudVideoItem) {
                    SelfCloudVideoItem messageItem = (SelfCloudVideoItem) tag;

                    if (isChooseStatus) {
                        new Thread(() -> {
                            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                            int dataSize = appDatabase.selfEventMsgDao().getMessageListSize(Repository.getInstance().getCurrentLoginUserId());
                            int chooseSize = appDatabase.selfEventMsgDao().getChooseSize(Repository.getInstance().getCurrentLoginUserId());

                            if (messageItem.chooseStatus == 1) {
                                chooseSize--;
                                appDatabase.selfEventMsgDao().setSelfCloudVideoItemChooseStatus(Long.parseLong( messageItem.amId ), 0);
                            } else {
                                chooseSize++;
                                appDatabase.selfEventMsgDao().setSelfCloudVideoItemChooseStatus(Long.parseLong( messageItem.amId ), 1);
                            }
                            notifyChooseListChanged(dataSize == chooseSize);
                        }).start();
                    } else {
                        // Outside edit mode a tap expands the row, or collapses it if it is
                        // already the large one. Both old and new rows are redrawn so their view
                        // types change. A newly expanded unread message is marked read locally and
                        // through setReadStatus.
                        long old = chooseMessageItemAmId;
                        chooseMessageItemAmId = Long.parseLong(messageItem.amId);
                        if (old == chooseMessageItemAmId) {
                            chooseMessageItemAmId = 0L;
                            notifyAdapter(old);
                        } else {
                            notifyAdapter(old);
                            notifyAdapter(chooseMessageItemAmId);
                            if (messageItem.isRead == 0) {
                                readMsgIdList.add(chooseMessageItemAmId);
                                setReadStatus(chooseMessageItemAmId);
                            }
                        }
                    }
                }
            });
        }

        public ImageView getEventImageView() {
            return eventImageView;
        }

        public View getReadStatusView() {
            return readStatusView;
        }

        @Override
        public void bind(SelfCloudVideoItem item, SelfCloudVideoItem parent) {
            // The tag is set before the null check, so a placeholder row clears the old tag and
            // taps on it are ignored.
            itemView.setTag(item);

            if (item == null) {
                return;
            }

            if (TextUtils.isEmpty(item.deviceName)) {
                deviceNameTextView.setText(item.deviceId);
            } else {
                deviceNameTextView.setText(item.deviceName);
            }

            // The dot hides for messages the server reports read and for those expanded while
            // unread in this fragment.
            if (item.isRead == 1) {
                readStatusView.setVisibility(View.GONE);
            } else if (readMsgIdList.contains(Long.parseLong( item.amId))) {
                readStatusView.setVisibility(View.GONE);
            } else {
                readStatusView.setVisibility(View.VISIBLE);
            }

            // The icon is chosen by the numeric type, while the label comes straight from the
            // item's typeName.
            eventTypeImageView.setImageResource(getEventTypeIcon("" + item.type));
            eventTypeTextView.setText(item.typeName);
            eventTimeTextView.setText(simpleDateFormat.format(new Date(item.alarmTime * 1000L)));
            Glide.with(requireContext()).load(item.pic).into(eventImageView);

            chooseStatusImageView.setVisibility(isChooseStatus ? View.VISIBLE : View.GONE);

            if (item.chooseStatus == 1) {
                chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
            } else {
                chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
            }

            // A row shows the yyyy-MM-dd header when it is first or on a different day from the
            // row above. msgIdMap keeps the largest amId per day: a smaller one hides its header,
            // and a larger one takes over, so the row with the old id is redrawn and hides its
            // own. Example: day D bound with amId 50 and then 70 redraws row 50, which then sees
            // 50 < 70.
            if (parent != null && AndroidUnitUtils.isSameDay(item.alarmTime * 1000L, parent.alarmTime * 1000L)) {
                currentDateValueTextView.setText("");
                currentDateValueTextView.setVisibility(View.GONE);
            } else {

                String dateTime = simpleDateFormatDate.format(new Date( item.alarmTime * 1000L ));
                long msgKey = Long.parseLong(item.amId);

                // A parse failure is printed, and the header is still shown below.
                try {
                    if (msgIdMap.containsKey(dateTime)) {
                        Long maxId = msgIdMap.get(dateTime);
                        if (msgKey < maxId) {
                            currentDateValueTextView.setVisibility(View.GONE);
                            return;
                        }

                        if (msgKey > maxId) {
                            // Posted because notifying the adapter during a bind is not allowed.
                            // The loop redraws the row holding the day's previous amId.
                            recyclerView.post(() -> {
                                for (int i = 0; i < messageItemAdapter.getItemCount(); i++) {
                                    SelfCloudVideoItem messageItem = messageItemAdapter.getMessageItem(i);
                                    if (messageItem != null) {
                                        if (Long.parseLong(messageItem.amId) == maxId) {
                                            messageItemAdapter.notifyItemChanged(i);
                                        }
                                    }

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msgIdMap.put(dateTime, Long.parseLong( item.amId ));
                currentDateValueTextView.setText(dateTime);
                currentDateValueTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Maps an event type number to its display name
    private String getEventType(String bvType) {
        String name;
        switch (bvType) {
            case "1":
                name = getString(R.string.alert_push);
                break;
            case "2":
                name = getString(R.string.infrared_alarm);
                break;
            case "3":
                name = getString(R.string.smoke_alarm);
                break;
            case "4":
                name = bvEventType[3];
                break;
            case "5":
                name = bvEventType[4];
                break;
            case "6":
                name = bvEventType[5];
                break;
            case "7":
                name = bvEventType[6];
                break;
            case "8":
                name = bvEventType[7];
                break;
            case "9":
                name = bvEventType[8];
                break;
            case "10":
                name = bvEventType[9];
                break;
            case "11":
                name = bvEventType[10];
                break;
            case "12":
                name = bvEventType[11];
                break;
            case "13":
                name = bvEventType[12];
                break;
            case "14":
                name = bvEventType[13];
                break;
            case "15":
                name = bvEventType[14];
                break;
            case "16":
                name = bvEventType[15];
                break;
            case "17":
                name = bvEventType[16];
                break;
            case "18":
                name = bvEventType[17];
                break;
            case "19":
                name = bvEventType[18];
                break;
            case "20":
                name = bvEventType[19];
                break;
            case "21":
                name = bvEventType[20];
                break;
            case "22":
                name = bvEventType[21];
                break;
            case "23":
                name = bvEventType[22];
                break;
            case "24":
            case "25":
                name = bvEventType[23];
                break;

            case "26":
                name = bvEventType[24];
                break;

            case "27":
                name = bvEventType[25];
                break;

            case "28":
                name = getString(R.string.config_enter_area);
                break;

            case "29":
                name = getString(R.string.config_leave_area);
                break;

            default:
                name = getString(R.string.other_msg_type);
        }

        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.other_msg_type);
        }
        return name;
    }

    /**
     * Gives each listed event code its replay icon, with 24 and 25 sharing one. Listed codes
     * without their own icon and any code not listed use message_others.
     */
    private int getEventTypeIcon(String bvType) {
        int nameId;
        switch (bvType) {

            case "1":
                nameId = R.mipmap.replay_move_record;
                break;
            case "5":
                nameId = R.mipmap.record_replay_quyuruqing;
                break;
            case "6":
                nameId = R.mipmap.record_replay_yuejiezhence;
                break;

            case "11":
                nameId = R.mipmap.record_replay_paihuai;
                break;
            case "12":
                nameId = R.mipmap.replay_juji_record;
                break;

            case "26":
                nameId = R.mipmap.replay_car_record;
                break;

            case "24":
            case "25":
                nameId = R.mipmap.se_replay_people;
                break;

            case "27":
                nameId = R.mipmap.se_replay_pet;
                break;

            case "28":
                nameId = R.mipmap.replay_enter_area;
                break;

            case "29":
                nameId = R.mipmap.replay_leave_area;
                break;

            case "2":
            case "3":
            case "4":
            case "7":
            case "8":
            case "9":
            case "10":
            case "13":
            case "14":
            case "15":
            case "16":
            case "17":
            case "18":
            case "19":
            case "20":
            case "21":
            case "22":
            case "23":
            default:
                nameId = R.mipmap.message_others;
        }
        return nameId;
    }

    /**
     * Redraws the first row whose amId matches as text and then stops. With 0 no row is redrawn
     * unless an item has amId "0". It does nothing before the adapter exists.
     */
    private void notifyAdapter(long amId) {
        if (messageItemAdapter != null) {

            SelfCloudVideoItem item = null;
            for (int i = 0; i < messageItemAdapter.getItemCount(); i++) {
                try {
                    item = messageItemAdapter.getMessageItem(i);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (item != null) {
                    if (TextUtils.equals(item.amId, amId + "")) {
                        messageItemAdapter.notifyItemChanged(i);

                        return;
                    }
                }
            }
        }
    }

    /**
     * Sends a one-id JSON array to SetMessageReadStatusWork, with sh_up_key true unless the unread
     * filter is on. Nobody observes the result; failures while building the request are only
     * printed.
     */
    private void setReadStatus(long amId) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(amId);
            Data data = new Data.Builder()
                    .putString("set_rad_msg_key", jsonArray.toString())
                    .putBoolean("sh_up_key", isRead != 0)
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SetMessageReadStatusWork.class)
                    .setInputData(data)
                    .build();
            WorkManager.getInstance(requireContext()).enqueue(oneTimeWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted because callers run on worker threads. The activated state it sets is what the delete
     * button reads to choose the all-messages warning.
     */
    private void notifyChooseListChanged(boolean chooseAll) {
        selectAllTextView.post(() -> {
            if (chooseAll) {
                selectAllTextView.setText(R.string.select_null);
                selectAllTextView.setActivated(true);
            } else {
                selectAllTextView.setText(R.string.select_all);
                selectAllTextView.setActivated(false);
            }
        });
    }

    /**
     * Reads the runtime login row synchronously on the calling thread; a missing row counts as
     * logged out.
     */
    private boolean isLogin() {
        AppRuntimeData appRuntimeData = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData();
        if (appRuntimeData != null) {
            return appRuntimeData.isLoginStatus();
        }
        return false;
    }

    /**
     * The app-selected locale from LanguageManager, used for the time formats and the date menu.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    /**
     * Clears the whole runtime device table when the fragment is destroyed, so device ticks do not
     * carry into a new instance. onLoadData rebuilds the table from the bound devices.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDeviceListDao().clearAll();
    }
}
