/*
 * One post in the local circle, filled from a server JSON object. setParams reads ten plain fields
 * through the base class's hasKey helpers, and reads the links last. The links arrive as the text
 * of a JSON object, and parsingLinks turns each name-to-link pair into a LinkBean. Any
 * JSONException stops the parse at that point and is only printed, so fields after it keep their
 * previous values. links starts as an empty list, so it is never null unless setLinks is given
 * null.
 */
package com.np.redenvelopes.bean;

import com.np.redenvelopes.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本圈赚的条目
 */
public class LiveCircleBean extends BaseBean {

    private final String KEY_CIRCLE_ID = "circleId";

    private final String KEY_USER_ID = "userId";

    private final String KEY_NICK = "userName";

    private final String KEY_PORTRAIT = "userAvater";

    private final String KEY_SIGN = "userSign";

    private final String KEY_CONTENT = "circleContent";

    private final String KEY_IMAGES = "circleImgs";

    private final String KEY_WEEK_SUM = "circleWeekSum";

    private final String KEY_PHONE = "circlePhone";

    private final String KEY_ADDRESS = "circleLocation";

    /**
     * 链接为json对象的文本 {"名称":"链接",...}，没有链接时为""
     */
    private final String KEY_LINKS = "circleLinks";

    /**
     * 条目ID
     */
    private String circleID;

    /**
     * 发布人的USERID
     */
    private String userID;

    /**
     * 发布人的昵称
     */
    private String nick;

    /**
     * 发布人的头像
     */
    private String portrait;

    /**
     * 发布人的签名
     */
    private String sign;

    /**
     * 内容
     */
    private String content;

    /**
     * 图片，多张用","隔开
     */
    private String images;

    /**
     * 本周发布的次数
     */
    private int weekSum;

    /**
     * 联系电话
     */
    private String phone;

    /**
     * 地址
     */
    private String address;

    /**
     * 链接
     */
    private List<LinkBean> links = new ArrayList<>();

    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getWeekSum() {
        return weekSum;
    }

    public void setWeekSum(int weekSum) {
        this.weekSum = weekSum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<LinkBean> getLinks() {
        return links;
    }

    public void setLinks(List<LinkBean> links) {
        this.links = links;
    }

    /**
     * 把链接对象的每一对 名称:链接 按顺序转成LinkBean
     */
    private List<LinkBean> parsingLinks(String text) throws JSONException {
        // An empty or missing links text yields an empty list rather than null, so callers can
        // iterate without a check.
        List<LinkBean> list = new ArrayList<>();
        if (StringUtil.isEmpty(text)) {
            return list;
        }
        // Text that is not a JSON object throws here. setLinks is then skipped, and links keeps
        // its earlier value, which is an empty list for a new bean.
        JSONObject json = new JSONObject(text);
        Iterator<String> keys = json.keys();
        // Each key becomes the link name and its value the link. For example, the text
        // {"a":"b","c":"d"} gives two LinkBeans, (a, b) and (c, d), in the order keys() returns
        // them.
        while (keys.hasNext()) {
            String name = keys.next();
            LinkBean link = new LinkBean();
            link.setName(name);
            link.setLink(json.getString(name));
            list.add(link);
        }
        return list;
    }

    @Override
    public void setParams(JSONObject json) {
        try {
            setCircleID(hasKeyAndGetString(json, KEY_CIRCLE_ID));
            setUserID(hasKeyAndGetString(json, KEY_USER_ID));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setSign(hasKeyAndGetString(json, KEY_SIGN));
            setContent(hasKeyAndGetString(json, KEY_CONTENT));
            // The images stay a single comma-separated string and are not split here.
            setImages(hasKeyAndGetString(json, KEY_IMAGES));
            setWeekSum(hasKeyAndGetInt(json, KEY_WEEK_SUM));
            setPhone(hasKeyAndGetString(json, KEY_PHONE));
            setAddress(hasKeyAndGetString(json, KEY_ADDRESS));
            // 链接放在最后解析，格式不对时前面的字段已经设置好了
            setLinks(parsingLinks(hasKeyAndGetString(json, KEY_LINKS)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "LiveCircleBean{" +
                "circleID='" + circleID + '\'' +
                ", userID='" + userID + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", sign='" + sign + '\'' +
                ", content='" + content + '\'' +
                ", images='" + images + '\'' +
                ", weekSum=" + weekSum +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", links=" + links +
                '}';
    }
}
