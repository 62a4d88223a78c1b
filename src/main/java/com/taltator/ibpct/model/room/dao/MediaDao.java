package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.ibpct.model.room.entity.MediaData;

import java.util.List;

/**
 * Snapshots and recordings saved on the phone.
 */
@Dao
public interface MediaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MediaData mediaData);

    /**
     * The user's snapshots and recordings, newest first (the media tab).
     */
    @Query("SELECT * FROM MediaData WHERE userId = :userId ORDER BY time DESC")
    LiveData<List<MediaData>> liveDataMediaList(String userId);
}
