/*
 * Carries the filters and paging of a message-list query as a Gson-serialised bean filled through
 * setters. Every field keeps its own name as the JSON key except isRead, which is sent as is_read.
 */
package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyMessageRequestBody {

    private List<Integer> type;
    @SerializedName("is_read")
    private int isRead = -1;
    private List<String> device_id;
    private List<Integer> channel;
    private List<Integer> create_time;
    private int page_num;
    private int page_size;

    public List<Integer> getChannel() {
        return channel;
    }

    public List<Integer> getCreate_time() {
        return create_time;
    }

    public List<String> getDevice_id() {
        return device_id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getPage_num() {
        return page_num;
    }

    public int getPage_size() {
        return page_size;
    }

    public List<Integer> getType() {
        return type;
    }

    public void setChannel(List<Integer> channel) {
        this.channel = channel;
    }

    public void setCreate_time(List<Integer> create_time) {
        this.create_time = create_time;
    }

    public void setDevice_id(List<String> device_id) {
        this.device_id = device_id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setPage_num(int page_num) {
        this.page_num = page_num;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setType(List<Integer> type) {
        this.type = type;
    }
}
