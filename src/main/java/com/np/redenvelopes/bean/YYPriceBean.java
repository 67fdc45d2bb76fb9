/*
 * Holds one point of the coin's price history: a float price and its creation date, kept as the
 * server's string. setParams reads both through BaseBean helpers.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Y币的价格
 */

public class YYPriceBean extends BaseBean {

    /** 价格*/
    private float price;

    /** 日期*/
    private String date;

    private final String KEY_YY_PRICE = "yyPrice";

    private final String KEY_TIME = "yyCreateTime";

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void setParams(JSONObject jsonObject) {
        try {
            // The date is not parsed and stays in whatever text form yyCreateTime carries. If the
            // price read throws, the date is skipped.
            setPrice(hasKeyAndGetFloat(jsonObject, KEY_YY_PRICE));
            setDate(hasKeyAndGetString(jsonObject, KEY_TIME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "YYPriceBean{" +
                "price=" + price +
                ", date='" + date + '\'' +
                '}';
    }
}
