package com.taltator.ibpct.model.remote.own.api.btv;

import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;

import java.util.List;

/**
 * One page of the alarm list (get-alarm-list): the page asked for, how many messages match in
 * all, and this page's messages, newest first.
 */
public class SelfEventMsgPage {
    public int page;
    public int total;
    public List<SelfCloudVideoItem> list;
}
