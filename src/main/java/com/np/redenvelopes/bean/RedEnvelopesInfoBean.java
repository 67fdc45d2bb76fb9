/*
 * Holds the detail view of one red envelope parsed from a server JSON object, including its
 * comment list, its receiver list and one advertising object. setParams reads scalar fields
 * through the inherited hasKeyAndGet helpers. Nested structures are first fetched as strings, then
 * passed with a target class to resolveJsonArray or resolveJson, and the results are cast into the
 * typed fields. The system and praise flags arrive as ints and are stored as booleans by comparing
 * them with 1. A JSONException ends parsing at that step and is only printed, leaving earlier
 * fields set and later ones unchanged.
 */
package com.np.redenvelopes.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包详情Bean
 */
public class RedEnvelopesInfoBean extends BaseBean{

    /**
     * Values expected in redPacketRange as read from redPacketGetRange; setParams stores the raw
     * int without checking it against these.
     */
    public static final int VALUE_RANGE_KELOMITER = 1;
    public static final int VALUE_RANGE_AREA = 2;
    public static final int VALUE_RANGE_CITY = 3;
    public static final int VALUE_RANGE_COUNTRY = 4;

    /**
     * Key names that setParams reads from the server JSON, each paired with one field below.
     */
    private final String KEY_YY_PRICE = "yyPrice";
    private final String KEY_PRICE = "getRedPacketAmount";
    private final String KEY_COMMENTS = "commentList";
    private final String KEY_PORTRAIT = "userAvater";
    private final String KEY_PRAISE_COUNT = "praiseCount";
    private final String KEY_TIME = "redPacketCreateTimeUx";
    private final String KEY_TYPE = "redPacketType";
    /**
     * The same receiver-list key that RedEnvelopesBean reads to build its avatar summary; here it
     * is resolved into full AcceptRedEnvelopesUserBean objects.
     */
    private final String KEY_ACCEPT_USERS = "redpacketGetList";
    private final String KEY_NICK = "userName";
    private final String KEY_RED_PACKET_RANGE = "redPacketGetRange";
    private final String KEY_COMMENT_COUNT = "commentCount";
    private final String KEY_CONTENT = "redPacketComment";
    private final String KEY_IS_ENCRYPTED = "redPacketIsEncrypted";
    private final String KEY_IMAGES = "redPacketImg";
    private final String KEY_IS_SYSTEM = "redPacketIsSystem";
    /**
     * Only this exact value makes isSystem true. Example: 1 gives true, while 0 or any other int
     * gives false.
     */
    private final int SYSTEM_TRUE = 1;
    private final String KEY_ADVERTISING = "redPacketAdvertCode";
    private final String KEY_YY = "getYyAmount";
    private final String KEY_IS_PRAISE = "isPraise";
    /**
     * Same rule for isPraise: only 1 counts as praised.
     */
    private final int PRAISE_TRUE = 1;
    private final String KEY_ACCEPT_RED_ENVELOPES_COUNT = "getRedPacketUserCount";
    private final String KEY_RED_ENVELOPES_ID = "redPacketId";
    private final String KEY_ACCEPT_RED_ENVELOPES_ID = "getRedPacketId";
    /**
     * Envelope count read from redPacketNum; it is parsed and has accessors, but toString leaves
     * it out.
     */
    private final String KEY_RED_ENVELOPES_COUNT= "redPacketNum";

    private String YYPrice;                                                 //一元金额
    private String price;                                                   //领取金额
    private List<CommentBean> comments;                                     //评论列表
    private String portrait;                                                //用户头像
    private int praiseCount;                                                //点赞人数
    private long time;                                                      //创建时间
    private int type;                                                       //红包类型
    private List<AcceptRedEnvelopesUserBean> acceptUsers;                   //领红包用户列表
    private String nick;                                                    //用户昵称
    private int redPacketRange;                                             //红包领取范围
    private int commentCount;                                               //评论人数
    private String content;                                                 //红包评论
    private int isEncrypted;                                                //是否加密
    private String images;                                                  //红包图片
    /**
     * Stored as a boolean here, unlike the int isSystem in RedEnvelopesBean, because setParams
     * converts it with SYSTEM_TRUE.
     */
    private boolean isSystem;                                               //是否是系统
    private AdvertisingBean advertising;                                    //广告
    private String yy;                                                      //一元
    /**
     * Boolean form of isPraise, derived with PRAISE_TRUE.
     */
    private boolean isPraise;                                               //是否点过赞
    private int acceptRedEnvelopesCount;                                    //领取红包人数
    private String redEnvelopesID;                                          //红包ID
    private String acceptRedEnvelopesID;                                    //领取红包ID
    private int redEnvelopesCount;                                          //红包数量


    /**
     * Fills every field in one pass, in key-declaration order. Nested lists and the advertising
     * object are read as strings and resolved into beans. A failure in any step stops the
     * remaining steps.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setYYPrice(hasKeyAndGetString(json,KEY_YY_PRICE));
            setPrice(hasKeyAndGetString(json,KEY_PRICE));
            // Comments are read as a string and turned into CommentBean objects by
            // resolveJsonArray; the raw List cast lets that result be assigned to the
            // List<CommentBean> field.
            this.setComments((List) resolveJsonArray(hasKeyAndGetString(json,KEY_COMMENTS),CommentBean.class));
            setPortrait(hasKeyAndGetString(json,KEY_PORTRAIT));
            setPraiseCount(hasKeyAndGetInt(json,KEY_PRAISE_COUNT));
            setTime(hasKeyAndGetLong(json,KEY_TIME));
            setType(hasKeyAndGetInt(json,KEY_TYPE));
            // Same string-then-resolve path for the receiver list, using
            // AcceptRedEnvelopesUserBean as the element class.
            this.setAcceptUsers((List) resolveJsonArray(hasKeyAndGetString(json,KEY_ACCEPT_USERS),AcceptRedEnvelopesUserBean.class));
            setNick(hasKeyAndGetString(json,KEY_NICK));
            setRedPacketRange(hasKeyAndGetInt(json,KEY_RED_PACKET_RANGE));
            setCommentCount(hasKeyAndGetInt(json,KEY_COMMENT_COUNT));
            setContent(hasKeyAndGetString(json,KEY_CONTENT));
            setIsEncrypted(hasKeyAndGetInt(json,KEY_IS_ENCRYPTED));
            setImages(hasKeyAndGetString(json,KEY_IMAGES));
            // Turns the int flag into a boolean. Example: redPacketIsSystem 1 stores true, and 0
            // stores false.
            setIsSystem(SYSTEM_TRUE == hasKeyAndGetInt(json,KEY_IS_SYSTEM));
            // The advertising entry is a single object, so it goes through resolveJson rather than
            // resolveJsonArray and is cast to AdvertisingBean.
            this.setAdvertising((AdvertisingBean) resolveJson(hasKeyAndGetString(json,KEY_ADVERTISING),AdvertisingBean.class));
            setYy(hasKeyAndGetString(json,KEY_YY));
            // Same conversion as the system flag: praise is true only when isPraise is 1.
            setPraise(PRAISE_TRUE == hasKeyAndGetInt(json, KEY_IS_PRAISE));
            setAcceptRedEnvelopesCount(hasKeyAndGetInt(json,KEY_ACCEPT_RED_ENVELOPES_COUNT));
            setRedEnvelopesID(hasKeyAndGetString(json,KEY_RED_ENVELOPES_ID));
            setAcceptRedEnvelopesID(hasKeyAndGetString(json,KEY_ACCEPT_RED_ENVELOPES_ID));
            // Last step; an exception in any earlier line leaves this count at its previous value.
            setRedEnvelopesCount(hasKeyAndGetInt(json,KEY_RED_ENVELOPES_COUNT));

        } catch (JSONException e) {
            // The error is only printed; callers get a partly filled bean and no signal.
            e.printStackTrace();
        }
    }

    /**
     * Lists every field except redEnvelopesCount. The comments and acceptUsers lists print their
     * elements through each bean's own toString.
     */
    @Override
    public String toString() {
        return "RedEnvelopesInfoBean{" +
                "YYPrice='" + YYPrice + '\'' +
                ", price='" + price + '\'' +
                ", comments=" + comments +
                ", portrait='" + portrait + '\'' +
                ", praiseCount=" + praiseCount +
                ", time=" + time +
                ", type=" + type +
                ", acceptUsers=" + acceptUsers +
                ", nick='" + nick + '\'' +
                ", redPacketRange=" + redPacketRange +
                ", commentCount=" + commentCount +
                ", content='" + content + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", images='" + images + '\'' +
                ", isSystem=" + isSystem +
                ", advertising=" + advertising +
                ", yy='" + yy + '\'' +
                ", isPraise=" + isPraise +
                ", acceptRedEnvelopesCount=" + acceptRedEnvelopesCount +
                ", redEnvelopesID='" + redEnvelopesID + '\'' +
                ", acceptRedEnvelopesID='" + acceptRedEnvelopesID + '\'' +
                '}';
    }

    public String getYYPrice() {
        return YYPrice;
    }

    public void setYYPrice(String YYPrice) {
        this.YYPrice = YYPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AcceptRedEnvelopesUserBean> getAcceptUsers() {
        return acceptUsers;
    }

    public void setAcceptUsers(List<AcceptRedEnvelopesUserBean> acceptUsers) {
        this.acceptUsers = acceptUsers;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getRedPacketRange() {
        return redPacketRange;
    }

    public void setRedPacketRange(int redPacketRange) {
        this.redPacketRange = redPacketRange;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(int isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * Boolean getter named after the field; the setter below is setIsSystem.
     */
    public boolean isSystem() {
        return isSystem;
    }

    public void setIsSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public AdvertisingBean getAdvertising() {
        return advertising;
    }

    public void setAdvertising(AdvertisingBean advertising) {
        this.advertising = advertising;
    }

    public String getYy() {
        return yy;
    }

    public void setYy(String yy) {
        this.yy = yy;
    }

    public boolean isPraise() {
        return isPraise;
    }

    /**
     * Setter for the isPraise field; its name drops the "Is" that the getter keeps.
     */
    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public int getAcceptRedEnvelopesCount() {
        return acceptRedEnvelopesCount;
    }

    public void setAcceptRedEnvelopesCount(int acceptRedEnvelopesCount) {
        this.acceptRedEnvelopesCount = acceptRedEnvelopesCount;
    }

    public String getRedEnvelopesID() {
        return redEnvelopesID;
    }

    public void setRedEnvelopesID(String redEnvelopesID) {
        this.redEnvelopesID = redEnvelopesID;
    }

    public String getAcceptRedEnvelopesID() {
        return acceptRedEnvelopesID;
    }

    public void setAcceptRedEnvelopesID(String acceptRedEnvelopesID) {
        this.acceptRedEnvelopesID = acceptRedEnvelopesID;
    }

    public int getRedEnvelopesCount() {
        return redEnvelopesCount;
    }

    public void setRedEnvelopesCount(int redEnvelopesCount) {
        this.redEnvelopesCount = redEnvelopesCount;
    }

}
