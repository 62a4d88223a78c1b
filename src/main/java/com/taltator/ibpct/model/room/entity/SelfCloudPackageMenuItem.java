/*
 * Gson shape of one buyable package: id, name, label, free flag, service cycle length and a nested
 * Price holding currency, discount flag and two prices as text.
 */
package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A buyable own-cloud package.
 */
public class SelfCloudPackageMenuItem {
    @SerializedName("csp_id")
    public String cspId;

    @SerializedName("name")
    public String name;

    @SerializedName("label")
    public String label;

    @SerializedName("free")
    public boolean free;

    /**
     * An int copied straight from service_cycle; this class attaches no unit to it.
     */
    @SerializedName("service_cycle")
    public int serviceCycle;

    @SerializedName("price")
    public Price price;

    /**
     * Prices as decimal text; currency 1 is USD, 2 is CNY.
     */
    public static class Price {
        @SerializedName("currency")
        public int currency;

        @SerializedName("is_discount")
        public boolean isDiscount;

        @SerializedName("original_price")
        public String originalPrice;

        /**
         * Kept as text, like originalPrice, so any comparison or sum first needs parsing.
         */
        @SerializedName("discount_price")
        public String discountPrice;
    }
}
