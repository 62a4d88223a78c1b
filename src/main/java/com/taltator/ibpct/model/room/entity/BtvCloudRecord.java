/*
 * Carries one cloud-recording purchase record as parsed by Gson. Annotated fields take the
 * snake_case keys, while channel, price and currency are matched by their own field names. It
 * holds data only, with plain accessors, and oId is a public field with no accessor.
 */
package com.taltator.ibpct.model.room.entity;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@Entity(primaryKeys = {"oId"})
public class BtvCloudRecord {

    private int channel;
    @SerializedName("commodity_name"/*商品名称*/)
    private String commodityName;
    /**
     * Read into a long, so creation times beyond the int range are kept whole; this code does not
     * fix the unit.
     */
    @SerializedName("create_time"/*云录中视频的创建时间*/)
    private long createTime;
    @SerializedName("o_id"/*订单id*/)
    public long oId;
    @SerializedName("pfe_id"/*商品id*/)
    private String pfeId;
    /**
     * Price stays a String, so whatever text the JSON carries is kept as it is, with no numeric
     * parsing.
     */
    private String price;
    private String currency;
    @SerializedName("device_id"/*设备ID*/)
    private String deviceId;

    public int getChannel() {
        return channel;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPfeId() {
        return pfeId;
    }

    public String getPrice() {
        return price;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPfeId(String pfeId) {
        this.pfeId = pfeId;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
