/*
 * Builds the user-account requests sent to the app's server and reads their JSON replies, in
 * pairs. Each request method sends a POST or GET through NetUtil with an OkHttp Callback supplied
 * by the caller. The matching parsing method turns the reply text into a ResponseBean, and on
 * success most of them replace its data with a typed bean or bean list. Nearly every server call
 * carries the session token in an x-auth-token header. The login and profile parsers also write
 * shared state: the token on NApplication.user, the LitePal UserBean row and the x-auth-token
 * entry in NApplication.sp. Third-party login runs requestWXToken, parsingWXToken,
 * requestWXUserInfo, parsingWXUserInfo, requestWXLogin and parsingWXLogin in that order, because
 * each step needs values parsed from the one before.
 */
package com.np.redenvelopes.biz;

import com.np.redenvelopes.bean.AttentionBean;
import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.bean.EarningsBean;
import com.np.redenvelopes.bean.FansBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.bean.WalletBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UserBiz extends BaseBiz {
    private final String METHOD_PHONE_LOGIN = "/api/user/1.0/loginByPhone";

    private final String KEY_PHONE = "userPhone";
    private final String KEY_PASSWORD = "userPwd";

    /**
     * 用户手机登录
     * @throws IOException
     */
    public void phoneLogin(String phone, String password, Callback callback) throws IOException {
        Map<String, String> value = new HashMap<>();
        value.put(KEY_PHONE, phone);
        value.put(KEY_PASSWORD, password);
        // The header map is null because no token exists before login; phone and password go in
        // the body under userPhone and userPwd.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_PHONE_LOGIN, null, value, null, callback);
    }

    /**
     * On success the data field is turned back into text with toString and parsed as a JSON
     * object, and its x-auth-token value becomes the token of the in-memory user.
     * NApplication.user must already hold an object or setToken throws. Unlike parsingWXLogin,
     * this does not write to NApplication.sp, so the token stays in memory until
     * parsingRequestUserInfo stores it.
     */
    public ResponseBean parsingPhoneLogin(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            NApplication.user.setToken(new JSONObject(response.getData().toString()).getString("x-auth-token"));
        }
        return response;
    }

    public static final String KEY_TOKEN = "access_token";

    /**
     * The only placeholder is %1$s, which requestWXToken fills with the authorization code; for
     * example, code abc ends the URL with &code=abc&grant_type=authorization_code.
     */
    private final String METHOD_REQUEST_WX_TOKEN = Config.URL_WEIXIN + "/sns/oauth2/access_token?appid="
            +Config.WEIXIN_APP_ID+"&secret="+Config.WEIXIN_SECRET
            +"&code=%1$s&grant_type=authorization_code";

    /**
     * 请求微信 token
     */
    public void requestWXToken(String code, Callback callback) {
        String url = String.format(METHOD_REQUEST_WX_TOKEN, code);
        NetUtil.sendGet(url, callback);
    }

    public static final String KEY_OPEN_ID = "openid";
    /**
     * Returns a two-entry map keyed by KEY_OPEN_ID and KEY_TOKEN, which are the two inputs
     * requestWXUserInfo needs. getString throws JSONException if either openid or access_token is
     * absent, so no partial map is ever returned.
     */
    public Map<String, String> parsingWXToken(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        Map<String, String> value = new HashMap<>();
        value.put(KEY_OPEN_ID, json.getString("openid"));
        value.put(KEY_TOKEN, json.getString("access_token"));
        return value;
    }

    /**
     * The order of the placeholders is fixed: %1$s takes the access token and %2$s takes the
     * openid.
     */
    private final String METHOD_REQUEST_WX_PORTRAIT = Config.URL_WEIXIN + "/sns/userinfo?access_token=%1$s&openid=%2$s";

    /**
     * 请求微信用户信息
     */
    public void requestWXUserInfo(String token, String id, Callback callback) {
        // The argument order must match the template, with token first and id second; swapping
        // them would put the openid in the access_token parameter.
        String url = String.format(METHOD_REQUEST_WX_PORTRAIT, token, id);
        NetUtil.sendGet(url, callback);
    }

    public static final String KEY_WX_PORTRAIT = "headimgurl";
    public static final String KEY_WX_NICK = "nickname";
    public static final String KEY_UNIONID = "unionid";
    /**
     * Copies four fields under keys that equal their JSON names, and they line up with
     * requestWXLogin's portrait, nick, openId and unionId parameters. If any one of the four is
     * missing, getString throws JSONException.
     */
    public Map<String, String> parsingWXUserInfo(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        Map<String, String> value = new HashMap<>();
        value.put(KEY_WX_PORTRAIT, json.getString(KEY_WX_PORTRAIT));
        value.put(KEY_WX_NICK, json.getString(KEY_WX_NICK));
        value.put(KEY_OPEN_ID, json.getString(KEY_OPEN_ID));
        value.put(KEY_UNIONID, json.getString(KEY_UNIONID));
        return value;
    }

    private final String METHOD_WX_LOGIN = "/api/user/1.0/loginByWeixin";

    /**
     * 微信登录
     */
    public void requestWXLogin(String unionId, String openId, String nick, String portrait, Callback callback) throws IOException {
        Map<String, String> value = new HashMap<>();
        value.put("userBindWeiXinUnionId", unionId);
        value.put("userBindWeiXinAppOpenId", openId);
        value.put("userName", nick);
        value.put("userAvater", portrait);
        // parentUserId is always sent, as an empty string.
        value.put("parentUserId", "");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_WX_LOGIN, null, value, null, callback);
    }

    /**
     * Unlike parsingPhoneLogin, the token is kept both on NApplication.user and under x-auth-token
     * in NApplication.sp. It therefore survives the in-memory user being replaced.
     */
    public ResponseBean parsingWXLogin(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            JSONObject json = new JSONObject(response.getData().toString());
            String token = json.getString("x-auth-token");
            NApplication.user.setToken(token);
            NApplication.sp.set("x-auth-token", token);
        }
        return response;
    }

    private final String METHOD_REQUEST_USER_INFO = "/api/user/1.0/info";

    /**
     * 请求用户信息
     */
    public void requestUserInfo(String token, Callback callback) throws IOException {
        // Only the token header is sent, and the body is null; requestUserWallet, requestEarnings
        // and logout build the same token-only request.
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_USER_INFO, head, null, null, callback);
    }

    public ResponseBean parsingRequestUserInfo(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // The token is read before NApplication.user is replaced by the UserBean parsed from
            // data, and it is then put back onto the new object. Without this step the stored
            // profile would carry whatever token the data held.
            String token = NApplication.user.getToken();
            NApplication.user = (UserBean) BaseBean.resolveJson(response.getData().toString(), UserBean.class);
            NApplication.user.setToken(token);
            NApplication.user.setLoginUser(true);
            // All UserBean rows are deleted before save, which leaves the new profile as the only
            // row in the LitePal table.
            DataSupport.deleteAll(UserBean.class);
            NApplication.user.save();
            // The same token is written again under x-auth-token, so sp and the saved row match
            // after phone login as well.
            NApplication.sp.set("x-auth-token", NApplication.user.getToken());
        }
        return response;
    }

    private final String METHOD_REQUEST_USER_WALLET = "/api/user/1.0/wallet";

    /**
     * 请求用户钱包
     */
    public void requestUserWallet(String token, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_USER_WALLET, head, null, null, callback);
    }

    public ResponseBean parsingRequestUserWallet(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // On success, data is replaced by a WalletBean, and callers cast getData to that type.
            // On failure, data stays as it was parsed.
            response.setData(BaseBean.resolveJson(response.getData().toString(), WalletBean.class));
        }
        return response;
    }

    private final String METHOD_GET_ATTENTION = "/api/focus/1.0/findFocusList";

    /**
     * 获取关注列表
     */
    public void getAttention(String token, int offset, Callback callback) throws IOException {
        // This is a paged request: offset is sent as its decimal string, so 20 becomes "20", while
        // limit is fixed at 10 and order at DESC. requestFans and requestMessage build the same
        // body.
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        body.put("offset", String.valueOf(offset));
        body.put("limit", "10");
        body.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_ATTENTION, head, body, null, callback);
    }

    public ResponseBean parsingAttention(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // resolveJsonArray turns data into a list of AttentionBean, which replaces the raw
            // value only on success.
            response.setData(BaseBean.resolveJsonArray(response.getData().toString(), AttentionBean.class));
        }
        return response;
    }

    private final String METHOD_CANCEL_ATTENTION = "/api/focus/1.0/focusOrCancel";
    private final String KEY_USER_ID = "focusedUserId";

    /**
     * 取消关注
     */
    public void cancelAttention(String token, String id, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        // Only focusedUserId goes in the body, with no flag for follow or cancel.
        body.put(KEY_USER_ID, id);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_CANCEL_ATTENTION, head, body, null, callback);
    }

    /**
     * Returns the status with no data conversion, as parsingGetCode, parsingBindPhone,
     * parsingUpdateUserInfo and parsingLogout also do.
     */
    public ResponseBean parsingCancelAttention(String result) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
    }

    private final String METHOD_REQUEST_EARNINGS = "/api/user/1.0/fenrun";

    public static final String KEY_EARNINGS = "userGetFenRunAmountSum";
    public static final String KEY_SAVE_EARNINGS = "userGetHistroyFenRunAmountSum";

    /**
     * 获取分润
     */
    public void requestEarnings(String token, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_EARNINGS, head, null, null, callback);
    }

    public ResponseBean parsingEarnings(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // On success, data becomes an EarningsBean; otherwise it is left as it was parsed.
            response.setData(BaseBean.resolveJson(response.getData().toString(), EarningsBean.class));
        }
        return response;
    }

    public static final String METHOD_FANS_LIST = "/api/user/1.0/findStarRelationList";
    public static final String KEY_FANS_LIST = "starRelationCount";

    /**
     * 请求粉丝列表
     */
    public void requestFans(String token, int offset, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        body.put("offset", String.valueOf(offset));
        body.put("limit", "10");
        body.put("order", "DESC");
        // This uses the same offset, limit 10 and DESC body as getAttention, with the public
        // METHOD_FANS_LIST path.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_FANS_LIST, head, body, null, callback);
    }

    public ResponseBean parsingFans(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // On success, data becomes a list of FansBean.
            response.setData(BaseBean.resolveJsonArray(response.getData().toString(), FansBean.class));
        }
        return response;
    }

    private final String METHOD_GET_CODE = "/api/sms/1.0/sendSmsWithBindPhone";
    private final String KEY_CODE = "code";

    /**
     * 发送绑定手机的短信验证码
     */
    public void getCode(String token, String phone, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        // The phone number goes under the same userPhone key used by phone login, and this call
        // also sends the token header.
        body.put(KEY_PHONE, phone);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_CODE, head, body, null, callback);
    }

    public ResponseBean parsingGetCode(String result) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
    }

    private final String METHOD_BIND_PHONE = "/api/user/1.0/bindPhone ";

    /**
     * 绑定手机
     */
    public void bindPhone(String token, String phone, String code, String password, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        // The body reuses KEY_PHONE and KEY_PASSWORD from phone login, and adds the SMS code under
        // "code" next to them.
        body.put(KEY_PHONE, phone);
        body.put(KEY_CODE, code);
        body.put(KEY_PASSWORD, password);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_BIND_PHONE, head, body, null, callback);
    }

    public ResponseBean parsingBindPhone(String result) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
    }

    private final String METHOS_UPDATE_USER_INFO = "/api/user/1.0/update";
    private final String KEY_NICK = "userName";
    private final String KEY_PORTRAIT = "userAvater";
    /**
     * 修改用户信息
     */
    public void updateUserInfo(String token, String portrait, String nick, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        // A portrait or nick that is null or empty is left out of the body. If both are left out,
        // the body is an empty map, not null.
        if (portrait != null && !"".equals(portrait)) {
            body.put(KEY_PORTRAIT, portrait);
        }
        if (nick != null && !"".equals(nick)) {
            body.put(KEY_NICK, nick);
        }
        NetUtil.sendPost(Config.URL_SERVER + METHOS_UPDATE_USER_INFO, head, body, null, callback);
    }

    public ResponseBean parsingUpdateUserInfo(String result) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
    }

    private final String METHOD_MESSAGE = "/api/comment/1.0/myCommentList ";

    /**
     * 获取消息列表
     */
    public void requestMessage(String token, int offset, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        Map<String, String> body = new HashMap<>();
        body.put("offset", String.valueOf(offset));
        body.put("limit", "10");
        body.put("order", "DESC");
        // This is the same paged body as getAttention, sent to the comment-list path.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_MESSAGE, head, body, null, callback);
    }

    public ResponseBean parsingMessage(String result) throws JSONException {
        ResponseBean response = (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
        if (response.isSuccess()) {
            // On success, data becomes a list of CommentBean.
            response.setData(BaseBean.resolveJsonArray(response.getData().toString(), CommentBean.class));
        }
        return response;
    }

    private final String METHOD_LOGOUT = "/api/user/1.0/out";

    /**
     * 登出
     */
    public void logout(String token, Callback callback) throws IOException {
        Map<String, String> head = new HashMap<>();
        head.put("x-auth-token", token);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_LOGOUT, head, null, null, callback);
    }

    /**
     * Only the status is read here; none of the token state set by the login and profile parsers
     * is cleared, so NApplication.user and sp keep their values.
     */
    public ResponseBean parsingLogout(String result) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(result, ResponseBean.class);
    }
}
