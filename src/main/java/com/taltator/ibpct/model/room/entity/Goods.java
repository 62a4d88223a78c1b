/*
 * Holds cloud storage offers for one service type as two maps, one for USD items and one for CNY
 * items, each keyed by storage days. GoodsItem is the abstract shape every item shares: currency,
 * price, name and titles, plus the day count and first-free check that subclasses supply.
 * BtvGoodItem fills that shape from one JSON object through parse. Its day text comes from the
 * parsed life time in seconds. Its first-free answer combines the parsed flag with an activation
 * flag that is set afterwards.
 */
package com.taltator.ibpct.model.room.entity;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Cloud storage goods of one service type (0 motion detection, 1 all-day recording), grouped by
 * currency and by storage days.
 */
public class Goods {
    /**
     * Written only through setGoodsType; nothing in this class reads it.
     */
    private int goodsType;

    /**
     * Each key maps to the USD-priced items with that many storage days; null until setGoodsUSD is
     * called.
     */
    private Map<Integer, List<GoodsItem>> goodsUSD;

    /**
     * Same layout as goodsUSD, but for CNY-priced items.
     */
    private Map<Integer, List<GoodsItem>> goodsRMB;

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public Map<Integer, List<GoodsItem>> getGoodsUSD() {
        return goodsUSD;
    }

    public void setGoodsUSD(Map<Integer, List<GoodsItem>> goodsUSD) {
        this.goodsUSD = goodsUSD;
    }

    public Map<Integer, List<GoodsItem>> getGoodsRMB() {
        return goodsRMB;
    }

    public void setGoodsRMB(Map<Integer, List<GoodsItem>> goodsRMB) {
        this.goodsRMB = goodsRMB;
    }

    /**
     * One buyable item. moneyType 1 is USD, 2 is CNY.
     */
    public abstract static class GoodsItem {
        protected int moneyType;

        protected double price;

        protected String goods;

        protected String mainTitle;

        protected String subTitle;

        public int getMoneyType() {
            return moneyType;
        }

        public void setMoneyType(int moneyType) {
            this.moneyType = moneyType;
        }

        public double getPrice() {
            return price;
        }

        public String getGoods() {
            return goods;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        /**
         * Storage days as text.
         */
        public abstract String getActiveDay();

        public abstract boolean isFirstFree();
    }

    /**
     * An item of the cloud's order type list (keys pfe_id, pfc_id, life_time in seconds, price,
     * commodity_name, first_free).
     */
    public static class BtvGoodItem extends GoodsItem {
        private String pfeId;

        private String pfcId;

        private String lifeTime;

        private int firstFree;

        /**
         * Not read by parse, so it stays 0 until setIsActive is called after parsing.
         */
        private int isActive;

        /**
         * Missing keys never throw here: the ids and titles become empty strings, life_time
         * becomes "0", price 0.0 and first_free 0. moneyType is not set and stays 0 unless
         * setMoneyType is called.
         */
        public static BtvGoodItem parse(JSONObject jsonObject) {
            BtvGoodItem item = new BtvGoodItem();
            item.pfeId = jsonObject.optString("pfe_id");
            item.pfcId = jsonObject.optString("pfc_id");
            item.lifeTime = jsonObject.optString("life_time", "0");
            item.price = jsonObject.optDouble("price", 0d);
            item.goods = jsonObject.optString("commodity_name");
            item.mainTitle = jsonObject.optString("main_title");
            item.subTitle = jsonObject.optString("sub_title");
            item.firstFree = jsonObject.optInt("first_free", 0);
            return item;
        }

        public String getPfeId() {
            return pfeId;
        }

        public String getPfcId() {
            return pfcId;
        }

        public String getLifeTime() {
            return lifeTime;
        }

        public void setIsActive(int isActive) {
            this.isActive = isActive;
        }

        @Override
        public String getActiveDay() {
            // Seconds divided by 86400 using integer division, so "2592000" gives "30" and
            // "100000" gives "1". Text that is not an int makes parseInt throw
            // NumberFormatException.
            return String.valueOf(Integer.parseInt(lifeTime) / (24 * 60 * 60));
        }

        /**
         * Free only for a channel whose service was never activated.
         */
        @Override
        public boolean isFirstFree() {
            // After parse with first_free 1 this is true. Once setIsActive(1) is called it becomes
            // false, and any first_free other than 1 is always false.
            return firstFree == 1 && isActive == 0;
        }
    }
}
