/*
 * Serves a channel's PTZ presets and cruises as paged LiveData. Presets come from a pager whose
 * single page is requested from the device on a new thread. Cruises live in a static map shared by
 * every instance. putPtzCruise stores a cruise and posts its key to a shared LiveData, and each
 * cruise LiveData rebuilds its list when that key is its own.
 */
package com.taltator.ibpct.page.home;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import com.taltator.ibpct.device.PresetItem;
import com.taltator.ibpct.device.PtzCruise;
import com.taltator.ibpct.worker.RefreshPtzPresetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * PTZ presets and cruises of a channel. Presets are read from the device on every load, so a
 * refresh after a change shows the device's list; cruises are those PtzCruiseWork last fetched.
 */
public class PtzViewModel extends ViewModel {

    /**
     * Cruises by "deviceId;zero-based channel", then by cruise index.
     */
    private static final Map<String, TreeMap<Integer, PtzCruise>> ptzCruiseMap = new HashMap<>();
    /**
     * Carries the key of the channel whose cruises changed last; observers compare it with their
     * own key.
     */
    private static final MutableLiveData<String> ptzCruiseChanged = new MutableLiveData<>();

    /**
     * @param channel one-based channel
     */
    public LiveData<PagingData<PresetItem>> getPresetItemLiveData(String deviceId, int channel, int source) {
        // Each call makes a new pager with pages of 64, so each call reads the presets from the
        // device again.
        Pager<Integer, PresetItem> pager = new Pager<>(new PagingConfig(64), () -> new PresetPagingSource(deviceId, channel, source));
        return PagingLiveData.cachedIn(PagingLiveData.getLiveData(pager), ViewModelKt.getViewModelScope(this));
    }

    /**
     * @param channel zero-based channel
     */
    public LiveData<PagingData<PtzCruise>> getPtzCruiseChildLiveData(String deviceId, int channel) {
        // The key uses the zero-based channel, so one-based preset channel 1 matches the cruise
        // key "<deviceId>;0".
        String key = deviceId + ";" + channel;
        MediatorLiveData<PagingData<PtzCruise>> liveData = new MediatorLiveData<>();
        // Starts with the cruises already stored, then swaps in a fresh list whenever the shared
        // key names this channel. Changes to other channels are ignored.
        liveData.setValue(PagingData.from(queryPtzCruiseList(key)));
        liveData.addSource(ptzCruiseChanged, changedKey -> {
            if (key.equals(changedKey)) {
                liveData.setValue(PagingData.from(queryPtzCruiseList(key)));
            }
        });
        return liveData;
    }

    private static List<PtzCruise> queryPtzCruiseList(String key) {
        synchronized (ptzCruiseMap) {
            TreeMap<Integer, PtzCruise> cruiseMap = ptzCruiseMap.get(key);
            // Returns a copy in ascending cruise index, so callers read it outside the lock.
            return cruiseMap == null ? new ArrayList<>() : new ArrayList<>(cruiseMap.values());
        }
    }

    /**
     * Keeps a cruise read from the device (channel zero-based) and tells the observers of its channel.
     */
    public static void putPtzCruise(PtzCruise ptzCruise) {
        String key = ptzCruise.getDeviceId() + ";" + ptzCruise.getChannel();
        synchronized (ptzCruiseMap) {
            TreeMap<Integer, PtzCruise> cruiseMap = ptzCruiseMap.get(key);
            if (cruiseMap == null) {
                cruiseMap = new TreeMap<>();
                ptzCruiseMap.put(key, cruiseMap);
            }
            // A cruise with an index that is already stored replaces the old one.
            cruiseMap.put(ptzCruise.getCruiseIdx(), ptzCruise);
        }
        // Posted to the main thread because setValue must run there and this method may be called
        // from a worker thread.
        new Handler(Looper.getMainLooper()).post(() -> ptzCruiseChanged.setValue(key));
    }

    /**
     * One page with all presets of the channel, asked from the device off the caller's thread.
     */
    static class PresetPagingSource extends PagingSource<Integer, PresetItem> {
        private final String deviceId;
        private final int channel;
        private final int source;

        PresetPagingSource(String deviceId, int channel, int source) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.source = source;
        }

        @Nullable
        @Override
        public Integer getRefreshKey(@NonNull PagingState<Integer, PresetItem> state) {
            // Returns no refresh key, so a refresh loads the one page from the start again.
            return null;
        }

        @Nullable
        @Override
        public Object load(@NonNull LoadParams<Integer> params, @NonNull Continuation<? super LoadResult<Integer, PresetItem>> continuation) {
            // Suspends by hand: the device request runs on a new thread, the method returns the
            // suspended marker, and that thread resumes the continuation with the result.
            new Thread(() -> {
                List<PresetItem> presetItemList = RefreshPtzPresetWork.requestPresetList(deviceId, channel, source);
                // A null reply becomes a load error. Otherwise the result is one page with no
                // previous or next key, so paging stops after it.
                LoadResult<Integer, PresetItem> result = presetItemList == null
                        ? new LoadResult.Error<>(new IllegalStateException("no reply from " + deviceId))
                        : new LoadResult.Page<>(presetItemList, null, null);
                continuation.resumeWith(result);
            }).start();
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
    }
}
