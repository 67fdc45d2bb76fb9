/*
 * Holds one user's claim on a red envelope, filled from a JSON object by setParams through the
 * key-checking helpers inherited from BaseBean. Amounts, ids, nickname and avatar stay as strings,
 * while the claim time is a long. Absent keys leave the string fields null and the time at -1
 * rather than failing.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包的用户信息
 */
public class AcceptRedEnvelopesUserBean extends BaseBean {

    /**
     * JSON field names read by setParams; each one feeds the field set by the matching setter, and
     * each must match the incoming JSON's spelling exactly because lookups go through
     * JSONObject.has.
     */
    private final String KEY_PRICE = "getRedPacketAmount";

    private final String KEY_TIME = "getRedPacketCreateTimeUx";

    private final String KEY_PORTRAIT = "userAvater";

    private final String KEY_YY = "getYyAmount";

    private final String KEY_NICK = "userName";

    private final String KEY_ACCEPT_ID = "getRedPacketId";

    private final String KEY_USER_ID = "getUserId";

    private final String KEY_RED_ENVELOPES_ID = "redPacketId";

    /**
     * 红包价格
     */
    private String price;

    /**
     * 领取时间
     */
    private long time;

    /**
     * 用户头像
     */
    private String portrait;

    /**
     * 用户股票
     */
    private String yy;

    /**
     * 用户名字
     */
    private String nick;

    /**
     * 领取红包的ID
     */
    private String acceptID;

    /**
     * 用户的ID
     */
    private String userID;

    /**
     * 红包ID
     */
    private String redEnvelopesID;


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getYy() {
        return yy;
    }

    public void setYy(String yy) {
        this.yy = yy;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAcceptID() {
        return acceptID;
    }

    public void setAcceptID(String acceptID) {
        this.acceptID = acceptID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRedEnvelopesID() {
        return redEnvelopesID;
    }

    public void setRedEnvelopesID(String redEnvelopesID) {
        this.redEnvelopesID = redEnvelopesID;
    }

    /**
     * Fields are set in the listed order inside one try block. A JSONException, for example from a
     * time value that cannot be read as a long, skips the remaining setters and leaves those
     * fields at their previous values, while the fields already set keep their new values.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setPrice(hasKeyAndGetString(json, KEY_PRICE));
            setTime(hasKeyAndGetLong(json, KEY_TIME));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setYy(hasKeyAndGetString(json, KEY_YY));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setAcceptID(hasKeyAndGetString(json, KEY_ACCEPT_ID));
            setUserID(hasKeyAndGetString(json, KEY_USER_ID));
            setRedEnvelopesID(hasKeyAndGetString(json, KEY_RED_ENVELOPES_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every field with string values quoted, so a field whose key was absent from the JSON
     * prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "AcceptRedEnvelopesUserBean{" +
                "price='" + price + '\'' +
                ", time=" + time +
                ", portrait='" + portrait + '\'' +
                ", yy='" + yy + '\'' +
                ", nick='" + nick + '\'' +
                ", acceptID='" + acceptID + '\'' +
                ", userID='" + userID + '\'' +
                ", redEnvelopesID='" + redEnvelopesID + '\'' +
                '}';
    }
}
