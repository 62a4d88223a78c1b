/*
 * Room row that maps an int key to the long id of one chosen record.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SingleChoiceStatus {
    @PrimaryKey
    public int id;

    public long chooseDataId;
}
