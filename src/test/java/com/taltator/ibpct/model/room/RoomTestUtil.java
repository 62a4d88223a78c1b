/*
 * Let the Room tests read asynchronous results synchronously. await observes a LiveData while it
 * drives the Robolectric main looper, so that Room's posted deliveries run. firstPage blocks on a
 * PagingSource's suspend load to get its first page.
 */
package com.taltator.ibpct.model.room;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagingSource;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Reads LiveData and paging sources the way the screens get them.
 */
final class RoomTestUtil {
    private RoomTestUtil() {
    }

    /**
     * The first value the LiveData delivers that the check accepts.
     */
    static <T> T await(LiveData<T> liveData, java.util.function.Predicate<T> check) throws InterruptedException {
        // A one-slot array, because the observer lambda cannot assign to a local variable. A null
        // slot means nothing has been accepted yet, so a null value can never be returned as a
        // match.
        Object[] holder = new Object[1];
        Observer<T> observer = value -> {
            if (check.test(value)) {
                holder[0] = value;
            }
        };
        liveData.observeForever(observer);
        // At most 300 rounds of 10 ms. On timeout the method returns null instead of failing, so
        // the caller's next dereference is what fails.
        for (int i = 0; i < 300 && holder[0] == null; i++) {
            Thread.sleep(10);
            // Runs the LiveData deliveries posted to the main looper so the observer can see them.
            ShadowLooper.idleMainLooper();
        }
        liveData.removeObserver(observer);
        @SuppressWarnings("unchecked") T value = (T) holder[0];
        return value;
    }

    /**
     * The first page of the source.
     */
    static <T> List<T> firstPage(PagingSource<Integer, T> source) throws InterruptedException {
        // A refresh with no key, a load size of 50 and no placeholders; runBlocking bridges the
        // suspend load into this blocking call.
        PagingSource.LoadResult<Integer, T> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> source.load(new PagingSource.LoadParams.Refresh<>(null, 50, false), continuation));
        // If the load returned an error or invalid result instead of a page, this cast throws
        // ClassCastException.
        return ((PagingSource.LoadResult.Page<Integer, T>) result).getData();
    }
}
