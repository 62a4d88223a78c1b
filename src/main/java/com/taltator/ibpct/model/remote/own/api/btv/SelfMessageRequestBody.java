/*
 * Carries the same kind of message query in a different wire shape. Types, start times and paging
 * go out as type_list, begin_time_list, page and page_count. Devices are given as SelfDeviceParams
 * objects instead of id strings.
 */
package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelfMessageRequestBody {

    @SerializedName("type_list")
    private List<Integer> type;
    @SerializedName("is_read")
    private int isRead = -1;

    /**
     * This field has no annotation, so device_list is the JSON key itself.
     */
    private List<SelfDeviceParams> device_list;

    @SerializedName("begin_time_list")
    private List<Integer> create_time;
    @SerializedName("page")
    private int page_num;
    @SerializedName("page_count")
    private int page_size;

    public List<Integer> getCreate_time() {
        return create_time;
    }

    public List<SelfDeviceParams> getDevice_list() {
        return device_list;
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

    public void setCreate_time(List<Integer> create_time) {
        this.create_time = create_time;
    }

    public void setDevice_list(List<SelfDeviceParams> device_list) {
        this.device_list = device_list;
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
