/*
 * Pages a user's alarm events, newest first, and tracks which ones are chosen through a
 * chooseStatus column in which 1 counts as chosen. One count covers all the user's events and the
 * other only the chosen ones. The status can be set for one event by amId or for all of a user's
 * events.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.List;

/**
 * Alarm events of the signed-in user and which of them are chosen on the message page.
 */
@Dao
public interface SelfEventMsgDao {
    @Query("SELECT * FROM SelfCloudVideoItem WHERE userId = :userId AND chooseStatus = 1")
    List<SelfCloudVideoItem> queryChooseList(String userId);

    @Query("SELECT COUNT(*) FROM SelfCloudVideoItem WHERE userId = :userId")
    int getMessageListSize(String userId);

    @Query("SELECT COUNT(*) FROM SelfCloudVideoItem WHERE userId = :userId AND chooseStatus = 1")
    int getChooseSize(String userId);

    /**
     * Sets the same status on all of the user's events, for example 1 to choose them all or 0 to
     * clear the choice.
     */
    @Query("UPDATE SelfCloudVideoItem SET chooseStatus = :chooseStatus WHERE userId = :userId")
    int setSelfCloudVideoItemChooseStatus(String userId, int chooseStatus);

    /**
     * Changes only the event with this amId.
     */
    @Query("UPDATE SelfCloudVideoItem SET chooseStatus = :chooseStatus WHERE amId = :amId")
    int setSelfCloudVideoItemChooseStatus(long amId, int chooseStatus);

    /**
     * amId breaks ties between events with equal alarmTime, which keeps the order stable between
     * page loads.
     */
    @Query("SELECT * FROM SelfCloudVideoItem WHERE userId = :userId ORDER BY alarmTime DESC, amId DESC")
    PagingSource<Integer, SelfCloudVideoItem> queryMessageList(String userId);

    /**
     * Removes the user's events; Room invalidates the paging source, so it reloads.
     */
    @Query("DELETE FROM SelfCloudVideoItem WHERE userId = :userId")
    int clearAll(String userId);
}
