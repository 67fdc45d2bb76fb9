/*
 * Holds the current user's profile, token, wallet and address, filled from the server's JSON by
 * setParams and backed by the last UserBean row stored with LitePal. Most profile getters are
 * lazy: when their field is still null, or not above zero for the int fields, they call
 * getCacheUserInfo. That method copies the stored row's profile fields into this object, so one
 * empty field refreshes all of them. Wallet and address instead fall back to their own stored
 * rows.
 */
package com.np.redenvelopes.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 包含服务器返回的用户信息以及其他用户信息
 */
public class UserBean extends BaseBean {

    /**
     * These are the JSON keys that setParams reads from the server's user object; a joinCircle
     * value equal to JOIN_LIVE_CIRCLE_TRUE marks the user as having joined.
     */
    private final String KEY_PORTRAIT = "userAvater";
    private final String KEY_NO = "userNo";
    private final String KEY_PHONE = "userPhone";
    private final String KEY_TYPE = "userType";
    private final String KEY_NICK = "userName";
    private final String KEY_ID = "userId";
    private final String KEY_DISTENCE = "userCanGetRedPacketDistance";
    private final String KEY_IS_JOIN_LIVE_CIRCLE = "joinCircle";
    private final int JOIN_LIVE_CIRCLE_TRUE = 1;

    /**
     * 头像
     */
    private String portrait;
    /**
     * yy账号
     */
    private int no;
    /**
     * 昵称
     */
    private String nick;
    /**
     * 手机号码
     */
    private String phone;
    /**
     * 类别 普通用户 or 商家
     */
    private int type;
    /**
     * 是否加入了本圈赚圈子
     */
    private boolean isJoinLiveCircle;
    /**
     * yy币相关
     */
    private WalletBean wallet = new WalletBean();
    /**
     * 收货地址相关
     */
    private AddressBean address = new AddressBean();
    /**
     * 每条红包别人能够获得的距离米数
     */
    private int distance;
    /**
     * 是否登录用户
     */
    private boolean isLoginUser;
    /**
     * 用户的ID，服务端返回的
     */
    private String userID;
    /**
     * 用户的Token，服务端返回的
     */
    private String token;

    /**
     * The user counts as logged in only when a token exists in memory or, after one reload, in the
     * stored row; with no stored user this returns false.
     */
    public boolean isLogin() {
        if(token == null)
            getCacheUserInfo();

        return token != null;
    }

    public String getPortrait() {
        if(portrait == null)
            getCacheUserInfo();

        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Logs before reloading; the result is still null when no user row has been stored.
     */
    public String getToken() {
        if(token == null){
            Log.i("paladin", "==========================内存被回收了,去数据库数据");
            getCacheUserInfo();
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        if(userID == null)
            getCacheUserInfo();

        return userID;
    }

    public void setUserId(String userID) {
        this.userID = userID;
    }

    /**
     * Zero counts as unset, so a stored number of 0, or no stored row, makes every call query the
     * database again.
     */
    public int getNo() {
        if(no <= 0)
            getCacheUserInfo();

        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getNick() {
        if(nick == null)
            getCacheUserInfo();

        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        if(phone == null)
            getCacheUserInfo();

        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Same rule as getNo: a type of 0 or less triggers a reload on each call.
     */
    public int getType() {
        if(type <= 0)
            getCacheUserInfo();

        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The field starts as a new WalletBean, so the stored row is read only after setWallet(null);
     * findLast returns null when no wallet is stored, and that null is returned.
     */
    public WalletBean getWallet() {
        if(wallet == null)
            wallet = DataSupport.findLast(WalletBean.class);

        return wallet;
    }

    public void setWallet(WalletBean wallet) {
        this.wallet = wallet;
    }

    /**
     * Same fallback as getWallet, using the last stored AddressBean.
     */
    public AddressBean getAddress() {
        if(address == null)
            address = DataSupport.findLast(AddressBean.class);

        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    /**
     * Unlike the profile getters, this getter and the two flag getters below never reload; they
     * stay 0 or false until setParams, a setter or getCacheUserInfo sets them.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isJoinLiveCircle() {
        return isJoinLiveCircle;
    }

    public void setJoinLiveCircle(boolean joinLiveCircle) {
        isJoinLiveCircle = joinLiveCircle;
    }

    public boolean isLoginUser() {
        return isLoginUser;
    }

    public void setLoginUser(boolean loginUser) {
        isLoginUser = loginUser;
    }

    /**
     * Replaces the in-memory profile with the newest stored UserBean and leaves wallet and address
     * untouched. A value set in memory but not stored is overwritten, including a non-null token
     * replaced by a stored null.
     */
    private void getCacheUserInfo(){
        UserBean userBean = DataSupport.findLast(UserBean.class);
        // 数据库中还没有保存过用户
        if(userBean == null)
            return;
        Log.i("paladin", "==========================内存被回收了，取数据库数据，数据库数据为：" + userBean.toString());
        // 直接读字段：加载出来的副本调用自己的懒加载getter会再次查库，无限递归
        setUserId(userBean.userID);
        setNo(userBean.no);
        setNick(userBean.nick);
        setPortrait(userBean.portrait);
        setPhone(userBean.phone);
        setType(userBean.type);

        // These three getters do not lazy-load, so calling them on the loaded copy cannot recurse.
        setJoinLiveCircle(userBean.isJoinLiveCircle());
        setDistance(userBean.getDistance());
        setLoginUser(userBean.isLoginUser());
        setToken(userBean.token);
    }

    @Override
    public void setParams(JSONObject jsonObject) {
        // getString and getInt throw when a key is missing or not convertible; the catch then
        // leaves the failing field and every later one unchanged, so a partial response gives a
        // partially updated user.
        try {
            setPortrait(jsonObject.getString(KEY_PORTRAIT));
            setNo(jsonObject.getInt(KEY_NO));
            setPhone(jsonObject.getString(KEY_PHONE));
            setType(jsonObject.getInt(KEY_TYPE));
            setNick(jsonObject.getString(KEY_NICK));
            setUserId(jsonObject.getString(KEY_ID));
            setDistance(jsonObject.getInt(KEY_DISTENCE));
            // Only a value of exactly 1 means joined: a joinCircle of 1 gives true, and 0 or 2
            // gives false.
            setJoinLiveCircle(JOIN_LIVE_CIRCLE_TRUE == hasKeyAndGetInt(jsonObject, KEY_IS_JOIN_LIVE_CIRCLE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // This string is printed by the reload log, so the token shows as *** when present and
        // null otherwise; wallet and address print through their own toString.
        return "UserBean{" +
                "userID='" + userID + '\'' +
                ", no=" + no +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", phone='" + phone + '\'' +
                ", type=" + type +
                ", isJoinLiveCircle=" + isJoinLiveCircle +
                ", wallet=" + wallet +
                ", address=" + address +
                ", distance=" + distance +
                ", isLoginUser=" + isLoginUser +
                ", token='" + (token == null ? null : "***") + '\'' +
                '}';
    }
}
