/*
 * Room result that pairs a favourite group with every FavoriteDeviceItem whose favoriteGroupId
 * equals the group's id; an empty list means the group has no items.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A favourite group with its channels.
 */
public class FavoriteAll {
    @Embedded
    public FavoriteGroup favoriteGroup;

    @Relation(parentColumn = "id", entityColumn = "favoriteGroupId")
    public List<FavoriteDeviceItem> favoriteDeviceItemList;
}
