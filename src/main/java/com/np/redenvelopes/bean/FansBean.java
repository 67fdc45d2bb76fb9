/*
 * One fan of the current user, filled from a server JSON object and shown by FansAdapter.
 * setParams reads the user ID, nick, portrait and the time the follow was created through the base
 * class's hasKey helpers, in that order. A JSONException leaves the remaining fields unchanged and
 * is only printed.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝对象
 */
public class FansBean extends BaseBean {

    private final String KEY_USER_ID = "userId";

    private final String KEY_NICK = "userName";

    private final String KEY_PORTRAIT = "userAvater";

    private final String KEY_TIME = "starRelationCreateTimeUx";

    /**
     * 粉丝的USERID
     */
    private String userID;

    /**
     * 粉丝的昵称
     */
    private String nick;

    /**
     * 粉丝的头像
     */
    private String portrait;

    /**
     * 成为粉丝的时间
     */
    private long time;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    @Override
    public void setParams(JSONObject json) {
        // The time is read as a long because FansAdapter passes it straight to
        // DateUtil.fromTheCurrentTime.
        try {
            setUserID(hasKeyAndGetString(json, KEY_USER_ID));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setTime(hasKeyAndGetLong(json, KEY_TIME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "FansBean{" +
                "userID='" + userID + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", time=" + time +
                '}';
    }
}
