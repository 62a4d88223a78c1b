package com.taltator.ibpct.model.room.entity;

import java.util.List;

/**
 * One page of a channel's cloud recordings.
 */
public class CloudVideoList {
    public List<SelfCloudVideoItem> list;
}
