/*
 * Holds one red envelope entry built from a server JSON object, with its location, flags, creator
 * details and a summary of who has received it. setParams reads each scalar field through the
 * inherited hasKeyAndGet helpers. If a receiver list is present, it then counts the entries and
 * joins their avatar strings into one comma-separated value. A JSONException stops parsing at the
 * failing step and is only printed, so fields set before it keep their new values and later fields
 * keep whatever they held before. toString reports only the id, the coordinates and the three int
 * flags.
 */
package com.np.redenvelopes.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包实体类
 */
public class RedEnvelopesBean extends BaseBean {

    /**
     * Values expected in the type field as read from redPacketType; setParams stores the raw int
     * and does not check it against these.
     */
    public static final int TYPE_BROADCAST = 1;
    public static final int TYPE_WISH = 2;
    /**
     * Values for the isEnctypted flag read from redPacketIsEncrypted.
     */
    public static final int VALUE_ENCTYPTED = 1;
    public static final int VALUE_UNENCTYPTED = 0;
    /**
     * IS_SYSTEM and IS_USER match the isSystem flag; IS_HISTORY is a third value, -1, beyond the
     * two that the isSystem field comment lists.
     */
    public static final int IS_SYSTEM = 1;
    public static final int IS_USER = 0;
    public static final int IS_HISTORY = -1;
    /**
     * Public, unlike the other keys, so code outside this class can use the same creation-time key
     * name.
     */
    public static final String KEY_TIME = "redPacketCreateTimeUx";
    /**
     * Key names that setParams looks up in the server JSON; each is passed to a hasKeyAndGet
     * helper of the matching type.
     */
    private final String KEY_ID = "redPacketId";
    private final String KEY_PORTRAIT = "userAvater";
    private final String KEY_NICK = "userName";
    private final String KEY_LONGITUDE_X = "redPacketLongitude";
    private final String KEY_LATITUDE_Y = "redPacketLatitude";
    private final String KEY_IS_ENCTYPTED = "redPacketIsEncrypted";
    private final String KEY_IS_SYSTEM = "redPacketIsSystem";
    private final String KEY_TYPE = "redPacketType";
    private final String KEY_IMAGE = "redPacketImg";
    private final String KEY_YY_PRICE = "yyPrice";
    /**
     * This key holds the received amount, which is stored in redEnvelopesPrice, not a list of
     * envelopes.
     */
    private final String KEY_RED_ENVELOPES = "getRedPacketAmount";
    private final String KEY_COMMENT = "redPacketComment";
    /**
     * Id of the receipt record, separate from the envelope's own redPacketId.
     */
    private final String KEY_GET_RED_ENVELOPES_ID = "getRedPacketId";
    private String redEnvelopesID;                              //红包ID
    private double longitudeX;                                  //经度
    private double latitudeY;                                   //纬度
    private int isEnctypted;                                    //是否加密  0为非 1位是
    private int isSystem;                                       //是否系统红包  0为非 1位是
    private int type;                                           //    1广播 2祝福
    private long time;                                          //创建时间
    private String portrait;                                    //用户头像
    private String nick;                                        //用户昵称
    private String image;                                       //红包图片
    private String yyPrice;                                     //一元金额
    private String comment;                                     //红包评论
    /**
     * Only written by setParams from redpacketGetList; if that key is absent it keeps its previous
     * value.
     */
    private String overlapPortrait;                             //领取用户头像，以逗号分隔
    /**
     * Set to the length of redpacketGetList, so it stays at its previous value (0 on a new object)
     * when the list is absent.
     */
    private int getNumber;                                      //已领取红包的人数
    private String getRedEnvelopesID;                           //领红包ID
    private String redEnvelopesPrice;                           //领取金额


    public String getRedEnvelopesID() {
        return redEnvelopesID;
    }

    public void setRedEnvelopesID(String redEnvelopesID) {
        this.redEnvelopesID = redEnvelopesID;
    }

    public double getLongitudeX() {
        return longitudeX;
    }

    public void setLongitudeX(double longitudeX) {
        this.longitudeX = longitudeX;
    }

    public double getLatitudeY() {
        return latitudeY;
    }

    public void setLatitudeY(double latitudeY) {
        this.latitudeY = latitudeY;
    }

    public int getIsEnctypted() {
        return isEnctypted;
    }

    public void setIsEnctypted(int isEnctypted) {
        this.isEnctypted = isEnctypted;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getYyPrice() {
        return yyPrice;
    }

    public void setYyPrice(String yyPrice) {
        this.yyPrice = yyPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOverlapPortrait() {
        return overlapPortrait;
    }

    public void setOverlapPortrait(String overlapPortrait) {
        this.overlapPortrait = overlapPortrait;
    }

    public int getGetNumber() {
        return getNumber;
    }

    public void setGetNumber(int getNumber) {
        this.getNumber = getNumber;
    }

    public String getGetRedEnvelopesID() {
        return getRedEnvelopesID;
    }

    public void setGetRedEnvelopesID(String getRedEnvelopesID) {
        this.getRedEnvelopesID = getRedEnvelopesID;
    }

    public String getRedEnvelopesPrice() {
        return redEnvelopesPrice;
    }

    public void setRedEnvelopesPrice(String redEnvelopesPrice) {
        this.redEnvelopesPrice = redEnvelopesPrice;
    }

    /**
     * Fills this bean from one envelope object; the receiver list is handled last because it needs
     * a per-entry loop rather than a single helper call.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setRedEnvelopesID(hasKeyAndGetString(json, KEY_ID));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setLongitudeX(hasKeyAndGetDouble(json, KEY_LONGITUDE_X));
            setLatitudeY(hasKeyAndGetDouble(json, KEY_LATITUDE_Y));
            setIsEnctypted(hasKeyAndGetInt(json, KEY_IS_ENCTYPTED));
            setIsSystem(hasKeyAndGetInt(json, KEY_IS_SYSTEM));
            setType(hasKeyAndGetInt(json, KEY_TYPE));
            setTime(hasKeyAndGetLong(json, KEY_TIME));
            setImage(hasKeyAndGetString(json, KEY_IMAGE));
            setYyPrice(hasKeyAndGetString(json, KEY_YY_PRICE));
            setComment(hasKeyAndGetString(json, KEY_COMMENT));
            setGetRedEnvelopesID(hasKeyAndGetString(json,KEY_GET_RED_ENVELOPES_ID));
            setRedEnvelopesPrice(hasKeyAndGetString(json,KEY_RED_ENVELOPES));

            // The list is optional, so it is checked with has() before reading; without this
            // check, get() would throw and nothing after it would be read.
            if (json.has("redpacketGetList")) {
                // Rebuilds the array from the value's string form, which accepts both a nested
                // JSON array and a string that holds array text.
                JSONArray jsonArray = new JSONArray(json.get("redpacketGetList").toString());
                // The count is stored before the loop, so if an entry fails inside the loop,
                // getNumber is already updated but overlapPortrait is not.
                setGetNumber(jsonArray.length());
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must be an object with a userAvater string, or getString throws
                    // and ends parsing. Example: entries with avatars "a" and "b" build "a,b,".
                    stringBuffer.append(jsonArray.getJSONObject(i).getString("userAvater") + ",");
                }
                String overlapPortraitTmp = stringBuffer.toString();
                // Drops the trailing comma, so "a,b," becomes "a,b". An empty array skips this
                // step and stores "" with a count of 0.
                if (overlapPortraitTmp.length() > 0) {
                    overlapPortraitTmp = overlapPortraitTmp.substring(0, overlapPortraitTmp.length() - 1);
                }
                setOverlapPortrait(overlapPortraitTmp);
            }
        } catch (JSONException e) {
            // The error is only printed; callers get a partly filled bean and no signal.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "RedEnvelopesBean{" +
                "redEnvelopesID='" + redEnvelopesID + '\'' +
                ", longitudeX=" + longitudeX +
                ", latitudeY=" + latitudeY +
                ", isEnctypted=" + isEnctypted +
                ", isSystem=" + isSystem +
                ", type=" + type +
                '}';
    }
}
