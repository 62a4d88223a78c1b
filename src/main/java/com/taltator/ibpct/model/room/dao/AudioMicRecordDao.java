/*
 * Not annotated for Room, unlike the DAOs that AppDatabase returns. query yields a PagingSource
 * with Integer keys over the records of one userId.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.AudioMicRecord;

/**
 * Recorded talkback messages.
 */
public interface AudioMicRecordDao {
    void insert(AudioMicRecord audioMicRecord);

    void delete(AudioMicRecord audioMicRecord);

    void update(AudioMicRecord audioMicRecord);

    void delete(long id);

    PagingSource<Integer, AudioMicRecord> query(String userId);
}
