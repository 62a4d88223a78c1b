/*
 * Stores favourite groups and the device channels saved in them; each channel row points to its
 * group through favoriteGroupId. Groups and items live in separate tables, so deleting a group
 * leaves its items until deleteGroupItems runs with the same id. The paged and LiveData queries
 * emit again whenever these tables change.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.taltator.ibpct.model.room.entity.FavoriteAll;
import com.taltator.ibpct.model.room.entity.FavoriteDeviceItem;
import com.taltator.ibpct.model.room.entity.FavoriteGroup;

import java.util.List;

/**
 * Favourite groups and the channels in them.
 */
@Dao
public interface FavoriteDao {
    /**
     * Replaces a stored item that has the same id; an item with id 0 gets a generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteDeviceItem favoriteDeviceItem);

    @Delete
    void deleteFavoriteDeviceItem(FavoriteDeviceItem favoriteDeviceItem);

    /**
     * Room loads each page of groups and then their items in a second query, and the transaction
     * keeps each page consistent with its items.
     */
    @Transaction
    @Query("SELECT * FROM FavoriteGroup ORDER BY id")
    PagingSource<Integer, FavoriteAll> favoriteAllPagingSource();

    /**
     * Returns the items oldest createTime first.
     */
    @Query("SELECT * FROM FavoriteDeviceItem WHERE userId = :userId ORDER BY createTime")
    LiveData<List<FavoriteDeviceItem>> favoriteDeviceItemList(String userId);

    /**
     * Adds the group only when none with its id is stored yet.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(FavoriteGroup favoriteGroup);

    @Query("SELECT * FROM FavoriteGroup ORDER BY id")
    LiveData<List<FavoriteGroup>> favoriteGroupList();

    /**
     * Unlike insertIfAbsent, a group whose id is already stored overwrites the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(FavoriteGroup favoriteGroup);

    /**
     * Returns the number of rows changed, or zero when no group has that id.
     */
    @Query("UPDATE FavoriteGroup SET groupName = :groupName WHERE id = :id")
    int renameGroup(long id, String groupName);

    /**
     * Removes only the group row; its items stay in FavoriteDeviceItem.
     */
    @Query("DELETE FROM FavoriteGroup WHERE id = :id")
    int deleteGroup(long id);

    /**
     * Returns how many items were removed.
     */
    @Query("DELETE FROM FavoriteDeviceItem WHERE favoriteGroupId = :favoriteGroupId")
    int deleteGroupItems(long favoriteGroupId);
}
