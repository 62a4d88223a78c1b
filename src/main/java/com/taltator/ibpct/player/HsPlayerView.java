/*
 * A paged multi-screen video player view: a horizontal RecyclerView shows one adapter item per
 * page, and each page holds screenSize player screens. The constructor clears the runtime tables
 * and observes two LiveData sources keyed by playTypeString. The first non-null player config
 * builds the adapter and inserts the runtime row, and the playlist sets the list length in that
 * row; whichever of the two arrives second triggers the first trySwitchPage. Scrolling writes the
 * chosen screen back to the runtime row. Commands resolve the current player from that row's
 * screen position through PlayerManager's cached list, and detaching removes the observers and
 * releases every player.
 */
package com.taltator.ibpct.player;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.ls.BvPlayerIml;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.view.MyLinearLayoutManager;

import java.io.File;
import java.util.List;

public class HsPlayerView extends FrameLayout {
    /**
     * Gates user drags in the layout manager: while false, both canScroll overrides return false.
     * It starts false and nothing here sets it.
     */
    private boolean screenScrollEnable = false;
    /**
     * While true, scrolling is refused, setScreenPageSize accepts only 1, and dispatchTouchEvent
     * swallows touches except for centre taps that start playback.
     */
    private boolean singScreenLock = false;
    /**
     * Holds the last value passed to vrPlay; while true, touches pass through normally even when
     * singScreenLock is set.
     */
    private boolean vrModel = false;

    /**
     * Read from the play_type attribute (default 1) and folded into playTypeString; values of 4 or
     * more also make destroyPlayer delete the stored playlist.
     */
    private int playType = 1;

    private final Context context;
    private ConstraintLayout constraintLayout;

    private PlayerPageAdapter playerPageAdapter;
    private RecyclerView recyclerView;

    /**
     * Screens per page as last given to the adapter; 0 means unset. initAttr defaults it to 1
     * whenever attributes are present, so the config's page size is used only for views built
     * without attributes.
     */
    private int screenSize = 0;
    /**
     * The list length seen by the last trySwitchPage call; it is compared with the runtime row to
     * detect changes.
     */
    private int playlistLength = 0;
    /**
     * Stays 0 until the first config arrives; a non-positive ratio leaves the RecyclerView's
     * constraint ratio untouched.
     */
    private float screenAspectRatio = 0;
    private boolean bottomMenuVisibility = true;

    private final AppRuntimeDatabase appRuntimeDatabase;
    /**
     * Key of the form "<userId>;<playType>" that selects this view's rows in both databases and
     * its player list in PlayerManager.
     */
    private final String playTypeString;
    private final AppDatabase appDatabase;

    /**
     * The first non-null config; once it is set, later config deliveries only refresh the
     * hardware-decode flag.
     */
    private PlayerConfig myPlayerConfig;

    private LiveData<PlayerConfig> configLiveData;
    private Observer<PlayerConfig> configObserver;
    private LiveData<List<PlayerItem>> playListLiveData;
    private Observer<List<PlayerItem>> playListObserver;

    private static final int PAGE_SIZE = 2;

    private int playStreamType = 1;

    private OnPlayerCenterButtonClickListener listener;

    private boolean isPortrait = true;

    /**
     * One-shot guard: the first observer that finds both the runtime row and the playlist ready
     * calls trySwitchPage, and later deliveries do not.
     */
    private boolean shouldSwitchPage = true;

    /**
     * Stays -1 until the playlist observer has run; the config observer copies it into the new
     * runtime row and only switches pages when it is 0 or more.
     */
    private int initPlaylist = -1;

    public interface OnPlayerCenterButtonClickListener{
        void onClick();
    }

    public HsPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public HsPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HsPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HsPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // initAttr must run before buildPlayType because playType is part of the key, and init
        // must run before the observers because they use recyclerView.
        initAttr(attrs);
        playTypeString = buildPlayType();
        init();
        appDatabase = AppDatabaseIml.getInstance().getAppDatabase();

        appRuntimeDatabase = AppDatabaseIml.getInstance().getAppRuntimeDatabase();

        // The runtime rows are wiped so the view starts without stale screen, playback or password
        // state; the config observer later inserts a fresh row for this key.
        appRuntimeDatabase.playRuntimeDao().clearAll();
        appRuntimeDatabase.playRuntimeDao().clearAllPlaybackProcess();
        appRuntimeDatabase.playRuntimeDao().clearAllPlayPasswordError();
        appRuntimeDatabase.playRuntimeDao().clearAllPlayViewStatus();

        configLiveData = appDatabase.playerConfigDao().queryPlayerConfig();
        configObserver = new Observer<PlayerConfig>() {
            @Override
            public void onChanged(PlayerConfig playerConfig) {
                // No stored config yet: decoding falls back to software, and the view waits for
                // the default row inserted by the thread below, which LiveData then delivers.
                if (playerConfig == null){
                    BvPlayerIml.shouldSupportMediaCodec = false;
                    return;
                }
                // Reapplied on every delivery, including deliveries after the one-time setup
                // below, so later edits to hardware decoding still take effect.
                BvPlayerIml.shouldSupportMediaCodec = (playerConfig.getHardwareDecode() == 1);
                if (myPlayerConfig == null){
                    myPlayerConfig = playerConfig;
                    if (screenSize == 0){
                        screenSize = myPlayerConfig.getPageSize();
                    }
                    if (screenAspectRatio == 0){
                        screenAspectRatio = myPlayerConfig.getScreenAspectRatio();
                        // The adapter is created only here, and only while the ratio is still 0. A
                        // config whose ratio is 0 therefore still builds the adapter with ratio 0,
                        // and setPlayAspectRatio then does nothing.
                        if (playerPageAdapter == null){
                            playerPageAdapter =
                                    new PlayerPageAdapter(context, playTypeString, screenSize, screenAspectRatio, listenerIml);
                            recyclerView.setAdapter(playerPageAdapter);
                        }
                    }
                    setPlayAspectRatio(screenAspectRatio);
                    playStreamType = myPlayerConfig.getDefaultStream();
                    // A new runtime row always starts at screen 0 with lastPageSize 0 and the
                    // current screensPerPage.
                    PlayRuntimeConfig playRuntimeConfig = new PlayRuntimeConfig();
                    playRuntimeConfig.setPlayType(playTypeString);
                    playRuntimeConfig.setCurrentScreenPosition(0);
                    playRuntimeConfig.setLastPageSize(0);
                    playRuntimeConfig.setScreenAspectRatio(screenAspectRatio);
                    playRuntimeConfig.setPageSize(screenSize);
                    KLog.d("111 debug HsPlayerView screen changed playlist = "+initPlaylist+", type = "+playType);
                    // The playlist size is known only if the playlist observer already ran.
                    // Otherwise that observer writes it later through setPlayPlayListSize.
                    if (initPlaylist >= 0){
                        playRuntimeConfig.setPlayListSize(initPlaylist);
                    }
                    appRuntimeDatabase.playRuntimeDao().insertPlayConfig(playRuntimeConfig);
                    // Ordering example: if the playlist arrives first, its observer returns early
                    // because no row exists yet. This branch then inserts the row with that size
                    // and performs the first page switch.
                    if (initPlaylist >= 0){
                        if (shouldSwitchPage){
                            shouldSwitchPage = false;
                            trySwitchPage();
                        }
                    }
                }
            }
        };
        // The context is cast to FragmentActivity to serve as the lifecycle owner, so this view
        // must be created from one.
        configLiveData.observe((FragmentActivity) context, configObserver);

        playListLiveData = appDatabase.playerDao().queryPlayList(playTypeString);
        playListObserver = new Observer<List<PlayerItem>>() {
            @Override
            public void onChanged(List<PlayerItem> playerItems) {
                // The length is the highest position plus 1, not the item count. For example,
                // items at positions 0 and 5 give 6, so the gaps count as screens. A null or empty
                // list gives 0.
                int playlist = 0;
                if (playerItems != null && playerItems.size() > 0){
                    int size = playerItems.size();
                    for (int i = 0; i < size; i++){
                        PlayerItem playerItem = playerItems.get(i);
                        if (playerItem != null){
                            playlist = Math.max(playlist, playerItem.getPosition()+1);
                        }
                    }
                }
                KLog.d("222 debug HsPlayerView screen changed playlist = "+playlist+", type = "+playType);
                // This is stored before the row check, so the config observer can still pick up
                // the size if it inserts the row later.
                initPlaylist = playlist;
                PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
                if (playRuntimeConfig == null){
                    return;
                }
                appRuntimeDatabase.playRuntimeDao().setPlayPlayListSize(playTypeString, playlist);
                if (shouldSwitchPage){
                    shouldSwitchPage = false;
                    trySwitchPage();
                }
            }
        };
        playListLiveData.observe((FragmentActivity) context, playListObserver);

        // Runs off the UI thread. When no config exists, it inserts a default one, which makes the
        // config observer fire with a non-null value.
        new Thread(()->{
            PlayerConfig playerConfig = appDatabase.playerConfigDao().query();
            if (playerConfig == null){
                PlayerConfig myNewPlayerConfig = new PlayerConfig();
                BvPlayerIml.shouldSupportMediaCodec = false;
                appDatabase.playerConfigDao().insertPlayerConfig(myNewPlayerConfig);
            }
        }).start();

    }

    private void initAttr(@Nullable AttributeSet attrs){
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HsPlayerView, 0, 0);
            playType = typedArray.getInt(R.styleable.HsPlayerView_play_type, 1);
            // Default of 1 applies only when attributes exist; without them screenSize stays 0 and
            // the config supplies it.
            screenSize = typedArray.getInt(R.styleable.HsPlayerView_play_screen, 1);
            bottomMenuVisibility = typedArray.getBoolean(R.styleable.HsPlayerView_bottom_visibility, true);
            typedArray.recycle();
        }
    }

    /**
     * Turns the float into a ConstraintSet width-to-height ratio string; for example 1.7777778
     * becomes "1.7777778" on the RecyclerView.
     */
    private void setPlayAspectRatio(float aspectRatio){
        if (aspectRatio <= 0){
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.setDimensionRatio(recyclerView.getId(), String.valueOf(aspectRatio));
        constraintSet.applyTo(constraintLayout);
    }

    private void init(){
        View rootView = inflate(context, R.layout.hs_player_view_layout, null);
        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        constraintLayout = rootView.findViewById(R.id.player_root);

        recyclerView = rootView.findViewById(R.id.player_view_recyclerview);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(context){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                // The lock overrides screenScrollEnable, so a locked view never scrolls by drag.
                if (singScreenLock){
                    return false;
                }
                return screenScrollEnable && super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                if (singScreenLock){
                    return false;
                }
                return screenScrollEnable && super.canScrollVertically();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Snaps each fling or drag to a single page item.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Shadows the callback parameter and keeps the last horizontal delta for getPosition's
            // direction test.
            private int dx = -1;

            private boolean mScrolled = false;

            private int lastPage = -1;
            // Horizontal distance accumulated since the last settled page change; getPosition
            // compares it with half the view's width.
            private int sumX = 0;
            private int currentPage = 0;
            // Becomes true on any state change and is cleared only after a settle that followed
            // real movement. While it is true, onScrolled does not write the selection.
            private boolean scrollStateChanged = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = "+newState);
                LinearLayoutManager layoutManager =
                        ((LinearLayoutManager) recyclerView.getLayoutManager());
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int position = getPosition();
                // Records the page showing when the gesture's first state change arrives, so the
                // settle can tell whether the page changed.
                if (lastPage == -1){
                   lastPage = lastVisibleItemPosition;
                }
                // State 0 is idle. The settle is handled only if some onScrolled call had a
                // non-zero dx.
                if (newState == 0 && mScrolled){
                    scrollStateChanged = false;
                    mScrolled = false;
                    if (lastPage == position){
                        return;
                    }
                    lastPage = -1;
                    sumX = 0;
                    PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
                    if (playRuntimeConfig == null){
                        return;
                    }
                    // The page that holds the runtime row's current screen is compared with the
                    // settled page. On a mismatch, the first screen of the new page is selected;
                    // for example, page 2 with 4 screens per page selects screen 8.
                    int currentChoosePage = playRuntimeConfig.getToPage(playRuntimeConfig.getCurrentScreenPosition());
                    KLog.d("debug page currentPage = "+currentPage+" , currentChoosePage = "+currentChoosePage);
                    if (currentChoosePage != currentPage){
                        int firstScreenPosition = currentPage * screenSize;
                        appRuntimeDatabase.playRuntimeDao().setPlayChoosePosition(playTypeString, firstScreenPosition);
                        // After 500 ms, stops the players outside whichever page the runtime row
                        // then reports.
                        HsPlayerView.this.postDelayed(() -> closeAllNotCurrentPage(), 500);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0){
                    mScrolled = true;
                }
                this.dx = dx;
                sumX += dx;
                int oldCurrentPage = currentPage;
                currentPage = getPosition();
                // Reached when no drag is pending, for example after scrollToPosition from upPage
                // or downPage. A page change then writes the selection immediately.
                if (!scrollStateChanged){
                    if (oldCurrentPage != currentPage){
                        int position = currentPage * screenSize;
                        appRuntimeDatabase.playRuntimeDao().setPlayChoosePosition(playTypeString, position);
                        KLog.d("debug page currentPage = "+currentPage);
                        HsPlayerView.this.postDelayed(() -> closeAllNotCurrentPage(), 500);

                    }
                }
            }

            // Any backward delta resolves to the first visible item. For example, with dx = -30,
            // the page at the left edge wins whatever sumX holds.
            private int getPosition(){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = linearLayoutManager.getItemCount();
                if (HsPlayerView.this.getMeasuredWidth() == 0){
                    return firstVisibleItemPosition;
                }
                // The division is done in floating point, so the test passes once |sumX| reaches
                // half the measured width. A forward move shorter than that resolves to the first
                // visible item.
                if (dx >= 0 && (Math.abs(sumX)/(float) HsPlayerView.this.getMeasuredWidth() >= 0.5)){
                    return lastVisibleItemPosition;
                }else {
                    return firstVisibleItemPosition;
                }
            }
        });

    }


    /**
     * The old page size is kept as lastPageSize; for example, 4 to 9 stores lastPageSize 4 and
     * pageSize 9. trySwitchPage then reads the new size back from the row and updates the adapter.
     */
    public void setScreenPageSize(int pageSize){
        if (singScreenLock && pageSize != 1){
            return;
        }
        PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        if (playRuntimeConfig == null){
            return;
        }
        int currentPage = playRuntimeConfig.getCurrentPage();
        int lastPageSize = playRuntimeConfig.getPageSize();
        playRuntimeConfig.setLastPageSize(lastPageSize);
        playRuntimeConfig.setPageSize(pageSize);
        currentPage = playRuntimeConfig.getCurrentPage();
        appRuntimeDatabase.playRuntimeDao().setPlayScreenSize(playTypeString, pageSize, lastPageSize);
        trySwitchPage();
    }

    public void trySwitchPage(){
        PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        // Without a runtime row, the defaults of 4 screens and a list of 1 are compared instead.
        int newScreenSize = 0;
        int newPlaylistLength = 0;
        if (playRuntimeConfig != null){
            newScreenSize = playRuntimeConfig.getPageSize();
            newPlaylistLength = playRuntimeConfig.getPlayListSize();
        }else {
            newScreenSize = 4;
            newPlaylistLength = 1;
        }
        boolean screenSizeChanged = screenSizeChanged(screenSize, newScreenSize, playlistLength, newPlaylistLength);
        // The cached values are overwritten even when no update was dispatched, so the next call
        // compares against these.
        playlistLength = newPlaylistLength;
        screenSize = newScreenSize;
        if (screenSizeChanged){
            if (newScreenSize != 1){
                // Multi-screen layouts reset the stream in PlayerManager; a switch into
                // single-screen instead selects stream 0 inside screenSizeChanged.
                PlayerManager.getInstance().resetStream(playTypeString);
            }
            HsPlayerView.this.postDelayed(() -> closeAllNotCurrentPage(), 500);
        }
    }

    /**
     * Pages needed for the list, with at least 1. For example, 9 screens at 4 per page gives
     * ceil(2.25) = 3, and a zero size or length gives 1.
     */
    private int maxPage(int screenSize, int playlistLength){
        if (screenSize == 0 || playlistLength == 0){
            return 1;
        }
        int maxPage = 1;
        if (playlistLength <= screenSize){
            maxPage = 1;
        }else {
            maxPage = (int) Math.ceil((double)playlistLength/(double)screenSize);
        }
        return maxPage;
    }

    /**
     * Page that holds the screen, clamped to the last page. For example, with 4 per page and 9
     * screens, position 10 gives page 2, and position 13 gives 3, clamped to 2.
     */
    private int getToPage(int currentScreenPosition, int screenSize, int playlistLength){
        if (screenSize == 0 || playlistLength == 0){
            return 0;
        }
        int currentPage = 0;

        if (currentScreenPosition < screenSize){
            currentPage = 0;
        }else {
            currentPage = currentScreenPosition / screenSize;
        }
        if (currentPage < 0){
            currentPage = 0;
        }
        if (currentPage >= maxPage(screenSize, playlistLength)){
            currentPage = maxPage(screenSize, playlistLength) - 1;
        }

        return currentPage;
    }

    /**
     * Returns true only when the screen size or the page count changed. For example, growing from
     * 9 to 10 screens at 4 per page keeps 3 pages, so nothing is dispatched and the result is
     * false.
     */
    private boolean screenSizeChanged(int oldScreenSize, int newScreenSize, int oldPlaylistLength, int newPlaylistLength){
        if (playerPageAdapter == null){
            return false;
        }
        if (oldScreenSize == newScreenSize && oldPlaylistLength == newPlaylistLength){
            return false;
        }
        KLog.d("debug HsPlayerView screenSizeChanged playlist = "+newPlaylistLength+", screenSize = "+newScreenSize);
        PlayRuntimeConfig playRuntimeConfig = AppDatabaseIml.getInstance().getAppRuntimeDatabase().playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        int currentScreenPosition = (playRuntimeConfig == null) ? 0 : playRuntimeConfig.getCurrentScreenPosition();
        // The page holding the current screen, under both the old and the new layout, gives the
        // shift used to match old pages to new ones.
        int fromPage = getToPage(currentScreenPosition, oldScreenSize, oldPlaylistLength);
        int toPage = getToPage(currentScreenPosition, newScreenSize, newPlaylistLength);
        int lastListSize = maxPage(oldScreenSize, oldPlaylistLength);
        int nowListSize = maxPage(newScreenSize, newPlaylistLength);
        KLog.d("debug HsPlayerView screenSizeChanged lastListSize = "+lastListSize+", nowListSize = "+nowListSize);
        int finalLastListSize = lastListSize;
        int finalNowListSize = nowListSize;
        if (oldScreenSize != newScreenSize || lastListSize != nowListSize){
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return finalLastListSize;
                }

                @Override
                public int getNewListSize() {
                    return finalNowListSize;
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    KLog.d("debug HsPlayerView screenSizeChanged oldItemPosition = "+oldItemPosition+", newItemPosition = "+newItemPosition);
                    // Old item i matches new item i + (toPage - fromPage). For example, 12 screens
                    // going from 4 to 9 per page with screen 5 selected gives a shift of -1, so
                    // old page 1 becomes new page 0. When the page count is unchanged, a match is
                    // reported as different so the page is rebound.
                    boolean samePage =  (oldItemPosition+(toPage-fromPage) == newItemPosition);
                    if (samePage){
                        if (finalLastListSize == finalNowListSize){
                            return false;
                        }
                    }
                    return samePage;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Always false, so every matched page is rebound with the new screen count.
                    return false;
                }
            });
            // The adapter gets its new counts and ratio before the dispatch, so rebinding pages
            // read the new layout.
            playerPageAdapter.setPageSize(finalNowListSize);
            playerPageAdapter.setDefaultScreenSize(newScreenSize);
            playerPageAdapter.setScreenAspectRatio(screenAspectRatio);
            result.dispatchUpdatesTo(playerPageAdapter);
            // Entering single-screen mode selects stream 0 on the current player.
            if (newScreenSize == 1 && oldScreenSize != 1){
                setStream(0);
            }
            return true;
        }
        return false;
    }

    private void closeAllNotCurrentPage(){
        PlayRuntimeConfig playRuntimeConfig =
                appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        if (playRuntimeConfig == null){
            return;
        }
        int currentPage = playRuntimeConfig.getCurrentPage();
        int pageSize = playRuntimeConfig.getPageSize();
        // Screen range of the current page; for example, page 1 at 4 per page covers screens 4 to
        // 7, and every cached player outside that range is stopped.
        int startPosition = currentPage*pageSize;
        int endPosition = startPosition + (pageSize - 1);
        KLog.d("debug HsPlayerView PlayRuntimeConfig start = "+startPosition+" , end = "+endPosition+", pageSize = "+pageSize);
        List<PlayerIml> playerImlList = PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null){
            for (PlayerIml iml : playerImlList){
                if (iml == null){
                    continue;
                }
                int position = iml.getPosition();
                if (position < startPosition || position > endPosition){
                    iml.stop();
                }
            }
        }

    }

    /**
     * Steps one page item back with an instant scrollToPosition. The scroll listener's onScrolled
     * path then records the new selection; nothing happens on the first page.
     */
    public void upPage() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int itemCount = linearLayoutManager.getItemCount();
        int position = firstVisibleItemPosition - 1;
        if (position >= 0){
            linearLayoutManager.scrollToPosition(position);
        }
    }

    /**
     * Steps one page item forward, and does nothing on the last item.
     */
    public void downPage() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int itemCount = linearLayoutManager.getItemCount();
        int position = firstVisibleItemPosition + 1;
        if (position < itemCount){
            linearLayoutManager.scrollToPosition(position);
        }
    }

    public void notifyDataSetChanged(){
        if (playerPageAdapter != null){
            // The pages follow the runtime row's list size and current screen before they bind.
            trySwitchPage();
            playerPageAdapter.notifyDataSetChanged();
        }
    }

    public void vrPlay(boolean vr){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        // The player is stopped and restarted so that the new VR status takes effect; the flag
        // also changes how dispatchTouchEvent treats the locked view.
        vrModel = vr;
        playerIml.stop();
        playerIml.setVrStatus(vr);
        playerIml.start();
    }

    /**
     * Returns null when the runtime row's current screen has no cached player.
     */
    public File screenshot(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return null;
        }
        return playerIml.screenshot();
    }

    public void record(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        playerIml.recordAction();
    }

    /**
     * True when any cached player for this key is playing or loading, on any page.
     */
    public boolean hasPlayingScreen(){
        List<PlayerIml> list = PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (list != null){
            for (PlayerIml playerIml : list){
                if (playerIml == null){
                    continue;
                }
                if (playerIml.isPlayingOrLoading()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the current player reports volume on, a single volume() call is made and the method
     * returns. Otherwise, volume() is called on it, then every cached player that reports volume,
     * possibly including the current one, is switched off, and volume() is called on the current
     * player again.
     */
    public void volume(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            if (playerIml.isVolume()){
                playerIml.volume();
                return;
            }else {
                playerIml.volume();
            }
        }
        List<PlayerIml> list = PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (list != null){
            for (PlayerIml cachedPlayer : list){
                if (cachedPlayer == null){
                    continue;
                }
                if (cachedPlayer.isVolume()){
                    cachedPlayer.switchSoundOff();
                }
            }
        }
        if (playerIml != null){
            playerIml.volume();
        }
    }

    public void volume(boolean on){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        // Sound is turned on only when the play state has bit 4 set and bit 0x10 clear; turning it
        // off is unconditional.
        int playStatus = playerIml.getPlayState();
        if (on){
            if ((playStatus & 4) > 0){
                if ((playStatus & 0x10) > 0){
                    return;
                }
                playerIml.switchSoundOn();
            }
        }else {
            playerIml.switchSoundOff();
        }
    }

    public void changeStream(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.changeStream();
        }
    }

    public void setStream(int streamPosition){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.setStream(streamPosition);
        }
    }

    public void talk(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.talk();
        }
    }
    public void nvrTalk(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.nvrTalk();
        }
    }
    public void ptz(int action, int model){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.ptz(action, model);
        }
    }
    public void vrMode(int action){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml != null){
            playerIml.setVRMode(action);
        }
    }

    public void playOrClose(){
        playAllOrCloseAll();
    }

    /**
     * Toggles only the current screen: it stops the screen if it is playing or loading, and
     * otherwise starts it.
     */
    public void playOrCloseSingScreen(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        if (playerIml.isPlayingOrLoading()){
            playerIml.stop();
        }else {
            playerIml.play();
        }
    }

    /**
     * Starts the current screen only when it is idle, so an active stream is never restarted.
     */
    private void playSingScreen(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        if (playerIml.isPlayingOrLoading()){
            return;
        }else {
            playerIml.play();
        }
    }

    public void stop(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        if (playerIml.isPlayingOrLoading()){
            playerIml.stop();
        }
    }

    /**
     * Falls back to 4 without a runtime row, the same default trySwitchPage uses.
     */
    public int getPageSize(){
        PlayRuntimeConfig playRuntimeConfig =
                appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        if (playRuntimeConfig != null){
            return playRuntimeConfig.getPageSize();
        }
        return 4;
    }

    /**
     * In single-screen mode, this toggles the current screen. Otherwise, the first pass checks
     * whether any screen on the page is active, and the second pass either stops every active one
     * or starts every idle one. For example, on a 4-screen page with only screen 2 playing, screen
     * 2 is stopped and the rest are left as they are.
     */
    public void playAllOrCloseAll(){
        PlayRuntimeConfig playRuntimeConfig =
                appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        if (playRuntimeConfig == null){
            return;
        }
        int currentPage = playRuntimeConfig.getCurrentPage();
        int pageSize = playRuntimeConfig.getPageSize();
        if (pageSize == 1){
            playOrCloseSingScreen();
            return;
        }
        int startPosition = currentPage*pageSize;
        int endPosition = startPosition + (pageSize - 1);
        List<PlayerIml> playerImlList =
                PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null){
            boolean playing = false;
            for (PlayerIml playerIml : playerImlList){
                if (playerIml == null){
                    continue;
                }
                int position = playerIml.getPosition();
                if (position >= startPosition && position <= endPosition){
                    if (playerIml.isPlayingOrLoading()){
                        playing = true;
                        break;
                    }
                }
            }
            for (PlayerIml playerIml : playerImlList){
                if (playerIml == null){
                    continue;
                }
                int position = playerIml.getPosition();
                if (position >= startPosition && position <= endPosition){
                    if (playing){
                        if (playerIml.isPlayingOrLoading()){
                            playerIml.stop();
                        }
                    }else {
                        if (!playerIml.isPlayingOrLoading()){
                            playerIml.play();
                        }
                    }
                }
            }
        }
    }

    public void playCurrentPage(){
        // Set on every cached player first, even when no runtime row exists and the method returns
        // early.
        setPlayerShouldHandlePageCmdStatus(true);
        PlayRuntimeConfig playRuntimeConfig =
                appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        if (playRuntimeConfig == null){
            return;
        }
        int currentPage = playRuntimeConfig.getCurrentPage();
        int pageSize = playRuntimeConfig.getPageSize();
        if (pageSize == 1){
            playSingScreen();
            return;
        }
        // Only idle screens in the current page's range are started; active ones are left running.
        int startPosition = currentPage*pageSize;
        int endPosition = startPosition + (pageSize - 1);
        List<PlayerIml> playerImlList =
                PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null){
            for (PlayerIml playerIml : playerImlList){
                if (playerIml == null){
                    continue;
                }
                int position = playerIml.getPosition();
                if (position >= startPosition && position <= endPosition){
                    if (!playerIml.isPlayingOrLoading()){
                        playerIml.play();
                    }
                }
            }
        }
    }

    public void setPlayerShouldHandlePageCmdStatus(boolean shouldHandlePageCmdStatus){
        List<PlayerIml> playerImlList = PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null){
            for (PlayerIml playerIml : playerImlList){
                if (playerIml == null){
                    continue;
                }
                playerIml.setShouldHandlePageCmd(shouldHandlePageCmdStatus);
            }
        }
    }

    /**
     * Only players that are playing or loading get onStopForPage. The screen-off and visibility
     * callbacks call this from a background thread.
     */
    public void closeAll(){
        List<PlayerIml> playerImlList =
                PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null){
            for (PlayerIml playerIml : playerImlList){
                if (playerIml == null){
                    continue;
                }
                if (playerIml.isPlayingOrLoading()){
                    playerIml.onStopForPage();
                }
            }
        }
    }

    public void setRate(int rate){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        playerIml.setRateIml(rate);
    }

    public void playPause(){
        PlayerIml playerIml = getCurrentPlayer();
        if (playerIml == null){
            return;
        }
        playerIml.reStartOrPause();
    }

    /**
     * The current player is resolved, and the time is applied, on a new background thread.
     */
    public void changePlaybackTime(long time){
        new Thread(() -> {
            PlayerIml playerIml = getCurrentPlayer();
            if (playerIml == null){
                return;
            }
            playerIml.changePlayTime(time);
        }).start();
    }

    public void changePlaybackType(int type){
        new Thread(() -> {
            PlayerIml playerIml = getCurrentPlayer();
            if (playerIml == null){
                return;
            }
            playerIml.changePlaybackType(type);
        }).start();
    }

    public void seek(long time){
        new Thread(() -> {
            PlayerIml playerIml = getCurrentPlayer();
            if (playerIml == null){
                return;
            }
            playerIml.seekTime(time);
        }).start();
    }

    /**
     * Without a runtime row, screen 0 is looked up. The local variable holds a screen position,
     * not a size.
     */
    public PlayerIml getCurrentPlayer(){
        PlayRuntimeConfig playRuntimeConfig = appRuntimeDatabase.playRuntimeDao().queryPlayRuntimeConfig(playTypeString);
        int currentScreenSize = 0;
        if (playRuntimeConfig != null){
            currentScreenSize = playRuntimeConfig.getCurrentScreenPosition();
        }
        return PlayerManager.getInstance().queryPlayerIml(playTypeString, currentScreenSize);
    }

    private String buildPlayType(){
        String currentLoginUserId = Repository.getInstance().getCurrentLoginUserId();
        // For example, the default playType gives "<userId>;1".
        return currentLoginUserId+";"+playType;
    }

    /**
     * The adapter always holds this fixed forwarder, so a listener set after construction still
     * receives clicks, and a null listener is ignored.
     */
    private final OnPlayerCenterButtonClickListener listenerIml = new OnPlayerCenterButtonClickListener() {
        @Override
        public void onClick() {
            if (listener != null){
                listener.onClick();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // LiveData ignores a repeat registration with the same observer and owner, so the first
        // attach after construction adds nothing. A reattach after onDetachedFromWindow restores
        // both observers.
        configLiveData.observe((FragmentActivity) context, configObserver);
        playListLiveData.observe((FragmentActivity) context, playListObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        configLiveData.removeObserver(configObserver);
        playListLiveData.removeObserver(playListObserver);
        // Detaching releases every player for this key and deletes its runtime rows.
        destroyPlayer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A locked view that is not in VR mode consumes every event. A down or up event inside the
        // central zone starts an idle current player.
        if (singScreenLock && !vrModel){
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN){
                int absoluteX = getWidth()/2;
                int absoluteY = getHeight()/2;
                int touchCenterSpaceX = (int) event.getX();
                int touchCenterSpaceY = (int) event.getY();

                // The zone's half-width is a quarter of the larger side. On 1080 by 1920, for
                // example, the centre is (540, 960) and the zone spans x 60 to 1020 and y 480 to
                // 1440.
                int touchValidSpace = Math.max(getWidth(), getHeight())/4;

                if (Math.abs(touchCenterSpaceX-absoluteX) > touchValidSpace){
                    return true;
                }
                if (Math.abs(touchCenterSpaceY-absoluteY) > touchValidSpace){
                    return true;
                }
                PlayerIml playerIml = getCurrentPlayer();
                if (playerIml == null){
                    return true;
                }
                if (!playerIml.isPlayingOrLoading()){
                    playerIml.play();
                }
            }
            return true;
        }else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Each cached player is stopped and released, and PlayerManager's list for this key is then
     * cleared in place, so later lookups find no players.
     */
    public void destroyPlayer() {
        KLog.d("debug HsPlayerView destroyPlayer");
        List<PlayerIml> playerImlList = PlayerManager.getInstance().getCacheMap().get(playTypeString);
        if (playerImlList != null) {
            for (PlayerIml itemPlayer : playerImlList) {
                if (itemPlayer == null) {
                    continue;
                }
                itemPlayer.stop();
                itemPlayer.release();
            }
            playerImlList.clear();
        }
        appRuntimeDatabase.playRuntimeDao().delete(playTypeString);
        appRuntimeDatabase.playRuntimeDao().clearAll();
        appRuntimeDatabase.playRuntimeDao().clearAllPlayViewStatus();
        appRuntimeDatabase.playRuntimeDao().clearAllPlaybackProcess();
        appRuntimeDatabase.playRuntimeDao().clearAllPlayPasswordError();
        // Play types of 4 or more also delete the stored playlist for this key on a background
        // thread.
        if (playType >= 4){
            new Thread(() -> {
                KLog.d("debug HsPlayerView destroyPlayer OTHER_LIVE_TYPE");
                if (appDatabase != null){
                    appDatabase.playerDao().clearAll(playTypeString);
                }
            }).start();
        }
    }

    /**
     * This public overload takes an int that callers pass in and forwards it to the adapter; it is
     * separate from the framework callback below.
     */
    public void onConfigurationChanged(int newConfig){
        if (playerPageAdapter != null){
            playerPageAdapter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.d("debug PlayerPageAdapter screenAspectRatio HsPlayer onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // 转成了竖屏
            isPortrait = true;
        }else {
            // 转成了横屏
            isPortrait = false;
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        KLog.d("debug view status onScreenStateChanged screenState = %d ", screenState);
        // Turning the screen off stops all active players for this key on a background thread.
        if (screenState == View.SCREEN_STATE_OFF){
            new Thread(() -> closeAll()).start();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        KLog.d("debug view status onWindowVisibilityChanged visibility = %d , show = %s", visibility, isShowing());
        // Acts only while some part of the view is on screen. GONE stops playback, while VISIBLE
        // re-syncs the pages with the runtime row and starts the current page.
        if (isShowing()){
            if (visibility == View.GONE){
                new Thread(() -> closeAll()).start();
            }else if (visibility == View.VISIBLE){
                trySwitchPage();
                playCurrentPage();
            }
        }
    }

    /**
     * getLocalVisibleRect returns false when the view is entirely clipped or off screen.
     */
    private boolean isShowing(){
        Rect rect = new Rect();
        return getLocalVisibleRect(rect);

    }

    public String getPlayType() {
        return playTypeString;
    }

    public void setOnPlayerCenterButtonClickListener(OnPlayerCenterButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next scroll check or touch; the page size is not changed here, so
     * callers switch to one screen through setScreenPageSize.
     */
    public void setSingScreenLock(boolean singScreenLock) {
        this.singScreenLock = singScreenLock;
    }
}
