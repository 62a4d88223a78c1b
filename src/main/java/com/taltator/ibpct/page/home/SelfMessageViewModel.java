package com.taltator.ibpct.page.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LoadType;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.paging.RemoteMediator;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.SelfDeviceParams;
import com.taltator.ibpct.model.remote.own.api.btv.SelfEventMsgPage;
import com.taltator.ibpct.model.remote.own.api.btv.SelfMessageRequestBody;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import retrofit2.Response;

/**
 * The alarm messages of the logged-in user, one filter at a time: the cloud's get-alarm-list pages
 * are kept in the SelfCloudVideoItem table, and the list pages through that table.
 */
public class SelfMessageViewModel extends ViewModel {

    private static final int PAGE_SIZE = 20;

    /**
     * Off while the message page is choosing: no page is fetched then, so the choose flags in the
     * table stay.
     */
    private volatile boolean shouldLoad = true;

    /**
     * The table source the list reads now. Room can miss a write made while the source's first
     * load runs, so each fetched page invalidates it as well.
     */
    private volatile PagingSource<Integer, SelfCloudVideoItem> messageSource;

    public void setShouldLoad(boolean shouldLoad) {
        this.shouldLoad = shouldLoad;
    }

    public LiveData<PagingData<SelfCloudVideoItem>> getMessagePaging(List<Integer> eventTypes, List<Integer> dayStartSeconds, List<SelfDeviceParams> devices, int isRead) {
        String userId = Repository.getInstance().getCurrentLoginUserId();
        SelfMessageRequestBody body = new SelfMessageRequestBody();
        body.setType(eventTypes);
        body.setCreate_time(dayStartSeconds);
        body.setDevice_list(devices);
        body.setIsRead(isRead);
        body.setPage_size(PAGE_SIZE);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        Pager<Integer, SelfCloudVideoItem> pager = new Pager<>(new PagingConfig(PAGE_SIZE), null,
                new MessageRemoteMediator(userId, body), () -> messageSource = appDatabase.selfEventMsgDao().queryMessageList(userId));
        return PagingLiveData.getLiveData(pager);
    }

    /**
     * Fetches the next cloud page into the table: a refresh replaces the user's messages with page
     * 1, an append adds the page after the last one fetched.
     */
    private class MessageRemoteMediator extends RemoteMediator<Integer, SelfCloudVideoItem> {
        private final String userId;
        private final SelfMessageRequestBody body;
        private int nextPage = 1;

        MessageRemoteMediator(String userId, SelfMessageRequestBody body) {
            this.userId = userId;
            this.body = body;
        }

        @Override
        public Object load(@NonNull LoadType loadType, @NonNull PagingState<Integer, SelfCloudVideoItem> state, @NonNull Continuation<? super MediatorResult> continuation) {
            return BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> load(loadType), continuation);
        }

        private MediatorResult load(LoadType loadType) {
            if (loadType == LoadType.PREPEND) {
                return new MediatorResult.Success(true);
            }
            if (!shouldLoad) {
                return new MediatorResult.Success(false);
            }
            int page = loadType == LoadType.REFRESH ? 1 : nextPage;
            body.setPage_num(page);
            try {
                Response<MyResult<SelfEventMsgPage>> response = Repository.getInstance().getBtvApiService().queryMessageList(body).execute();
                MyResult<SelfEventMsgPage> result = response.body();
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    return new MediatorResult.Error(new IllegalStateException(result == null ? "HTTP " + response.code() : result.getMsg()));
                }
                List<SelfCloudVideoItem> list = result.getData().list;
                for (SelfCloudVideoItem item : list) {
                    item.userId = userId;
                }
                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                appDatabase.runInTransaction(() -> {
                    if (loadType == LoadType.REFRESH) {
                        appDatabase.selfEventMsgDao().clearAll(userId);
                    }
                    appDatabase.selfCloudDao().insert(list);
                });
                if (messageSource != null) {
                    messageSource.invalidate();
                }
                nextPage = page + 1;
                return new MediatorResult.Success(list.size() < PAGE_SIZE || page * PAGE_SIZE >= result.getData().total);
            } catch (Exception e) {
                return new MediatorResult.Error(e);
            }
        }
    }
}
