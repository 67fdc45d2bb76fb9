/*
 * Holds one withdrawal record from the server and overrides RecordBean's accessors with its own
 * fields: coin amount, description, price amount and timestamp. setParams formats both amounts as
 * fixed six-decimal strings.
 */
package com.np.redenvelopes.bean;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositRecordBean extends RecordBean {

    private String yy;

    private String content;

    private String yyPrice;

    private long time;

    private final String KEY_YY = "yyAmount";

    private final String KEY_CONTENT = "yyFlowDesc";

    private final String KEY_YY_PRICE = "redPacketAmount";

    private final String KEY_TIME = "yyFlowCreateTimeUx";

    @Override
    public String getYy() {
        return yy;
    }

    @Override
    public void setYy(String yy) {
        this.yy = yy;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getYyPrice() {
        return yyPrice;
    }

    @Override
    public void setYyPrice(String yyPrice) {
        this.yyPrice = yyPrice;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setParams(JSONObject jsonObject) {
        try {
            // BigDecimal(double) takes the double's exact binary value, then setScale rounds half
            // up to six places: 1.5 gives "1.500000" and 0.1 gives "0.100000". getDouble throws on
            // a missing key, which skips the remaining fields.
            setYy(new BigDecimal(jsonObject.getDouble(KEY_YY)).setScale(6, BigDecimal.ROUND_HALF_UP).toString());
            setContent(hasKeyAndGetString(jsonObject, KEY_CONTENT));
            // yyPrice is read from the redPacketAmount key and formatted the same way as yy.
            setYyPrice(new BigDecimal(jsonObject.getDouble(KEY_YY_PRICE)).setScale(6, BigDecimal.ROUND_HALF_UP).toString());
            setTime(hasKeyAndGetLong(jsonObject, KEY_TIME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "RecordBean{" +
                ", yy='" + yy + '\'' +
                ", content='" + content + '\'' +
                ", yyPrice='" + yyPrice + '\'' +
                ", time=" + time +
                '}';
    }
}
