package com.taltator.ibpct.model.room.entity;

import java.util.List;

/**
 * The cloud package orders of a device channel.
 */
public class SelfCloudRecordList {
    public List<CloudOrderItem> list;
}
