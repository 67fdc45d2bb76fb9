/*
 * A feed entry about a claimed red envelope, built from JSON by setParams. It extends RecordBean
 * so RecordAdapter can show it, but overrides the yy, content, yyPrice and time accessors with its
 * own fields. The values read here are therefore the ones the adapter displays, while RecordBean's
 * copies stay unset. Beside those it carries the claimer's name and avatar, the envelope's type
 * and image, counts of claimers, comments and praise, a system flag, and two ids.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态记录Bean
 */
public class DynamicRecordBean extends RecordBean {

    /**
     * The same JSON name as KEY_GET_RED_ENVELOPES_ID, so recordID and getRedEnvelopesID always
     * receive the same value from setParams.
     */
    private final String KEY_RECORD_ID = "getRedPacketId";

    private final String KEY_NICK = "userName";

    private final String KEY_PORTRAIT = "userAvater";

    /**
     * Read as an int with -1 when absent, so type is -1 rather than 0 for entries that omit it;
     * KEY_IS_SYSTEM is read the same way.
     */
    private final String KEY_TYPE = "redPacketType";

    private final String KEY_YY = "getYyAmount";

    /**
     * Content comes from the envelope's comment field, and RecordAdapter shows it for every type
     * except TYPE_MONEY.
     */
    private final String KEY_CONTENT = "redPacketComment";

    private final String KEY_IMAGE = "redPacketImg";

    private final String KEY_MEMBER = "getRedPacketUserCount";

    private final String KEY_COMMENT = "commentCount";

    private final String KEY_PRAISE = "praiseCount";

    private final String KEY_IS_SYSTEM = "redPacketIsSystem";

    private final String KEY_YY_PRICE = "yyPrice";

    private final String KEY_TIME = "yyCreateTimeUx";

    private final String KEY_GET_RED_ENVELOPES_ID = "getRedPacketId";

    private final String KEY_RED_ENVELOPES_ID = "redPacketId";

    /**
     * 领取记录ID
     */
    private String recordID;

    /**
     * 用户名称
     */
    private String nick;

    /**
     * 用户头像
     */
    private String portrait;

    /**
     * 红包类型
     */
    private int type;

    /**
     * 用户股票
     */
    private String yy;

    /**
     * 发送红包的备注
     */
    private String content;

    /**
     * 发送红包的照片
     */
    private String image;

    /**
     * 共多少人领取
     */
    private String member;

    /**
     * 评论
     */
    private String comment;

    /**
     * 点赞
     */
    private String praise;

    /**
     * 是否是系统红包
     */
    private int isSystem;

    /**
     * 股票价格
     */
    private String yyPrice;

    /**
     * 领取的时间
     */
    private long time;

    /**
     * 红包ID
     */
    private String redEnvelopesID;

    /**
     * 领取红包ID
     */
    private String getRedEnvelopesID;


    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These overrides replace RecordBean's accessors entirely; RecordBean's private yy is never
     * touched, so code calling getYy on this object gets this class's field.
     */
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    @Override
    public String getYyPrice() {
        return yyPrice;
    }

    @Override
    public void setYyPrice(String yyPrice) {
        this.yyPrice = yyPrice;
    }

    /**
     * The time set here is what RecordAdapter formats; when the key is missing it is -1.
     */
    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    public String getRedEnvelopesID() {
        return redEnvelopesID;
    }

    public void setRedEnvelopesID(String redEnvelopesID) {
        this.redEnvelopesID = redEnvelopesID;
    }

    public String getGetRedEnvelopesID() {
        return getRedEnvelopesID;
    }

    public void setGetRedEnvelopesID(String getRedEnvelopesID) {
        this.getRedEnvelopesID = getRedEnvelopesID;
    }

    /**
     * All setters share one try block in this order; a JSONException, such as from a non-numeric
     * type or time, stops at that key and leaves every later field unset.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setRecordID(hasKeyAndGetString(json, KEY_RECORD_ID));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setType(hasKeyAndGetInt(json, KEY_TYPE));
            setYy(hasKeyAndGetString(json, KEY_YY));
            setContent(hasKeyAndGetString(json, KEY_CONTENT));
            setImage(hasKeyAndGetString(json, KEY_IMAGE));
            // Counts such as member, comment and praise are read as strings, so numeric JSON
            // values arrive in text form, e.g. 3 becomes "3".
            setMember(hasKeyAndGetString(json, KEY_MEMBER));
            setComment(hasKeyAndGetString(json, KEY_COMMENT));
            setPraise(hasKeyAndGetString(json, KEY_PRAISE));
            setIsSystem(hasKeyAndGetInt(json, KEY_IS_SYSTEM));
            // This fills the yyPrice that RecordAdapter formats for TYPE_MONEY and TYPE_CONTENT_MONEY.
            setYyPrice(hasKeyAndGetString(json, KEY_YY_PRICE));
            setTime(hasKeyAndGetLong(json, KEY_TIME));
            setRedEnvelopesID(hasKeyAndGetString(json, KEY_RED_ENVELOPES_ID));
            setGetRedEnvelopesID(hasKeyAndGetString(json, KEY_GET_RED_ENVELOPES_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints this class's own fields, including the overriding yy, content, yyPrice and time, with
     * strings quoted.
     */
    @Override
    public String toString() {
        return "DynamicRecordBean{" +
                "recordID='" + recordID + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", type=" + type +
                ", yy='" + yy + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", member='" + member + '\'' +
                ", comment='" + comment + '\'' +
                ", praise='" + praise + '\'' +
                ", isSystem=" + isSystem +
                ", yyPrice='" + yyPrice + '\'' +
                ", time=" + time +
                ", redEnvelopesID='" + redEnvelopesID + '\'' +
                ", getRedEnvelopesID='" + getRedEnvelopesID + '\'' +
                '}';
    }
}
