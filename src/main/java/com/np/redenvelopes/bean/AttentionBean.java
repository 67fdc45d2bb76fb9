/*
 * Represents a followed user, built from JSON by setParams using the lenient lookups inherited
 * from BaseBean. The follow id, nickname, avatar, the followed user's id and the total of the red
 * envelopes they sent are kept as strings, and the follow time as a long.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的人的对象
 */
public class AttentionBean extends BaseBean {

    /**
     * Key names looked up in the incoming JSON; each is read once by setParams and its value
     * stored in the field of matching meaning.
     */
    private final String KEY_SEND_RED_ENVELOPES_SUM = "pushRedPacketAmountSum";

    private final String KEY_PORTRAIT = "userAvater";

    private final String KEY_TIME = "focusCreateTimeUx";

    private final String KEY_FOCUS_ID = "focusId";

    private final String KEY_NICK = "userName";

    private final String KEY_FOCUS_USER_ID = "focusedUserId";

    /**
     * 关注ID
     */
    private String focusID;

    /**
     * 关注人的昵称
     */
    private String nick;

    /**
     * 关注人的头像
     */
    private String portrait;

    /**
     * 关注的时间
     */
    private long time;

    /**
     * 关注的人发的红包总数
     */
    private String sendRedEnvelopesSum;

    /**
     * 关注的人的USERID
     */
    private String focusUserID;


    public String getFocusID() {
        return focusID;
    }

    public void setFocusID(String focusID) {
        this.focusID = focusID;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSendRedEnvelopesSum() {
        return sendRedEnvelopesSum;
    }

    public void setSendRedEnvelopesSum(String sendRedEnvelopesSum) {
        this.sendRedEnvelopesSum = sendRedEnvelopesSum;
    }

    public String getFocusUserID() {
        return focusUserID;
    }

    public void setFocusUserID(String focusUserID) {
        this.focusUserID = focusUserID;
    }

    /**
     * Absent keys yield null strings and a time of -1. A time that is present but unreadable as a
     * long throws, and because all setters share one try block, the sum and focused user id after
     * it are then skipped.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setFocusID(hasKeyAndGetString(json, KEY_FOCUS_ID));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setTime(hasKeyAndGetLong(json, KEY_TIME));
            // The sum is kept as text, so a numeric JSON value arrives in its string form, e.g.
            // 12.5 becomes "12.5".
            setSendRedEnvelopesSum(hasKeyAndGetString(json, KEY_SEND_RED_ENVELOPES_SUM));
            setFocusUserID(hasKeyAndGetString(json, KEY_FOCUS_USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "AttentionBean{" +
                "focusID='" + focusID + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", time=" + time +
                ", sendRedEnvelopesSum='" + sendRedEnvelopesSum + '\'' +
                ", focusUserID='" + focusUserID + '\'' +
                '}';
    }
}
