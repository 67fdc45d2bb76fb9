package com.np.redenvelopes.biz;

import android.util.Log;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.CommentBean;
import com.np.redenvelopes.bean.RedEnvelopesBean;
import com.np.redenvelopes.bean.RedEnvelopesInfoBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WXPayBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service layer, red envelope module.
 */
public class RedEnvelopesBiz extends BaseBiz {

    /**
     * These codes go out as form strings and are compared with equals, so each must match the
     * server value character for character. VALUE_ENCRYPTION is the one checked in
     * requestSendRedEnvelopes.
     */
    public final static String VALUE_BROADCAST_RED_ENVELOPES = "1";
    public final static String VALUE_WISH_RED_ENVELOPES = "2";
    public final static String VALUE_ENCRYPTION = "1";
    public final static String VALUE_NOT_ENCRYPTION = "0";
    public final static String VALUE_RANGE_KELOMITER = "1";
    public final static String VALUE_RANGE_AREA = "2";
    public final static String VALUE_RANGE_CITY = "3";
    public final static String VALUE_RANGE_COUNTRY = "4";

    /**
     * The public keys also serve as keys of the maps the parsing methods build, so callers read
     * parsed results with these same constants.
     */
    public final static String KEY_RED_ENVELOPES_ID = "redPacketId";
    public final static String KEY_IS_SYSTEM = "redPacketIsSystem";
    public final static String KEY_SYSTEM = "systemRedpacketList";
    public final static String KEY_USER = "userRedpacketList";
    public final static String KEY_HISTORY = "userRedpacketHistoryList";
    public final static String KEY_GET_LIST = "redpacketGetList";
    public final static String KEY_RED_ENVELOPES_COMMENT = "redPacketComment";
    public final static String KEY_RED_ENVELOPES_IMAGE = "redPacketImg";
    public final static String KEY_GET_RED_ENVELOPES_ID = "getRedPacketId";
    public final static String KEY_NICK = "userName";
    public final static String KEY_PORTRAIT = "userAvater";
    public final static String KEY_MONEY = "getRedPacketAmount";
    public final static String KEY_OVERLAP_PORTRAIT = "overlapPortrait";
    public final static String KEY_NUMBER = "getRedPacketUserCount";
    public final static String KEY_REGION = "redPacketGetRange";
    public final static String KEY_COMMENT_LIST = "commentList";
    public final static String KEY_COMMENT_NUMBER = "commentCount";
    public final static String KEY_IS_PRAISE = "isPraise";
    public final static String KEY_PRAISE_COUNT = "praiseCount";
    public final static String KEY_YY = "getYyAmount";
    public final static String KEY_ORDER_ID = "orderId";

    private final String KEY_RED_ENVELOPES_TYPE = "redPacketType";
    private final String KEY_ENCRYPTION_RED_ENVELOPES = "redPacketIsEncrypted";
    private final String KEY_ENCRYPTION_PASSWORD = "redPacketEncryptStr";
    private final String KEY_RED_ENVELOPES_PRICE = "redPacketAmount";
    private final String KEY_RED_ENVELOPES_NUMBER = "redPacketNum";
    /**
     * This is the same field name as the public KEY_REGION, so both constants address one field.
     */
    private final String KEY_RED_ENVELOPES_RANGE = "redPacketGetRange";
    private final String KEY_LONGITUDE_X = "redPacketLongitude";
    private final String KEY_LATITUDE_Y = "redPacketLatitude";
    private final String KEY_PROVICE_ID = "redPacketProviceId";
    private final String KEY_CITY_ID = "redPacketCityId";
    private final String KEY_AREA = "redPacketAreaId";

    private final String METHOD_SEND_RED_ENVELOPES = "/api/redpacket/1.0/add ";
    private final String KEY_LONGITUDE = "longitude";
    private final String KEY_LATITUDE = "latitude";
    private final String KEY_PROVINCE_NAME = "proviceName";
    private final String KEY_CITY_NAME = "cityName";
    private final String KEY_AREA_NAME = "areaName";

    private final String METHOD_ADVANCE_PAYMENT = "/api/pay/1.0/wxpay";
    private final String KEY_RELATION_RED_ENVELOPES_ID = "payRelationId";
    private final String KEY_PAY_TYPE = "payType";

    private final String METHOD_GET_ALL_RED_ENVELOPES = "/api/redpacket/1.0/findRedpacketList";

    private final String METHOD_GET_SYSTEM_ADD_RED_ENVELOPES = "/api/redpacket/1.0/findSystemIncreRedpacketList";

    /**
     * This is the same field name as KEY_ENCRYPTION_PASSWORD, so sending and opening use one
     * password field.
     */
    private final String KEY_RED_ENVELOPES_PASSWORD = "redPacketEncryptStr";
    private final String METHOD_OPEN_RED_ENVELOPES = "/api/redpacket/1.0/openAndReturnInfo";

    private final String METHOD_GET_RED_ENVELOPES_SYNOPSIS = "/api/redpacket/1.0/preview/";

    private final String METHOD_RED_ENVELOPES = "/api/redpacket/1.0/info/";

    private final String METHOD_RED_ENVELOPES_4_MINE = "/api/redpacket/1.0/myPushRedpacketInfo/";

    private final String METHOD_PRAISE_OR_NOT = "/api/praise/1.0/addOrCancelPraise";
    private final String KEY_RELATION_ID = "praiseRelationId";
    private final String KEY_TYPE = "praiseType";

    private final String METHOD_COMMENT = "/api/comment/1.0/publish";
    private final String KEY_COMMENT_TYPE = "commentType";
    private final String KEY_COMMENT_RELATION_ID = "commentRelationId";
    private final String KEY_COMMENT_PARENT_ID = "commentParentId";
    private final String KEY_COMMENT = "commentContent";

    private final String METHOD_GET_COMMENT_LIST = "/api/comment/1.0/commentList1";

    /**
     * Request the API to send red envelopes.
     *
     * @param token      The token of the user's identity.
     * @param type       Red envelopes type.
     * @param isEnc      Whether the red envelope is encrypted.
     * @param pwd        Password, only sent when encrypted.
     * @param comment    Comment.
     * @param image      The red envelope image URL.
     * @param price      Red envelope price.
     * @param number     Number of red envelopes.
     * @param rang       Extent.
     * @param longitude  The longitude.
     * @param latitude   The latitude.
     * @param provinceId Province ID.
     * @param cityId     City ID.
     * @param areaId     Area ID
     * @param callback   Asynchronous callback.
     */
    public void requestSendRedEnvelopes(String token, String type, String isEnc, String pwd,
                                        String comment, String image, String price, String number, String rang,
                                        double longitude, double latitude, String provinceId, String cityId, String areaId, Callback callback) throws IOException {

        // Every request in this class carries the user's token in the x-auth-token header.
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_RED_ENVELOPES_TYPE, type);
        body.put(KEY_ENCRYPTION_RED_ENVELOPES, isEnc);
        body.put(KEY_RED_ENVELOPES_COMMENT, comment);
        body.put(KEY_RED_ENVELOPES_IMAGE, image);
        body.put(KEY_RED_ENVELOPES_PRICE, price);
        body.put(KEY_RED_ENVELOPES_NUMBER, number);
        body.put(KEY_RED_ENVELOPES_RANGE, rang);
        // String.valueOf keeps the double's full text, so 116.397128 is sent as "116.397128" and a
        // whole number such as 116 becomes "116.0".
        body.put(KEY_LONGITUDE_X, String.valueOf(longitude));
        body.put(KEY_LATITUDE_Y, String.valueOf(latitude));
        body.put(KEY_PROVICE_ID, provinceId);
        body.put(KEY_CITY_ID, cityId);
        body.put(KEY_AREA, areaId);
        // The password is added only when isEnc is exactly VALUE_ENCRYPTION. Any other value, null
        // included, sends the request without it, whatever pwd holds.
        if (VALUE_ENCRYPTION.equals(isEnc)) {
            body.put(KEY_ENCRYPTION_PASSWORD, pwd);
        }


        NetUtil.sendPost(Config.URL_SERVER + METHOD_SEND_RED_ENVELOPES, header, body, null, callback);
    }

    /**
     * Parse the red envelope request interface to return the data json.
     *
     * @param json The json content to be parsed.
     * @return ResponseBean<Map<String, String>> The order ID and the red envelope ID are in the map.
     */
    public ResponseBean parsingSendRedEnvelopes(String json) throws JSONException {

        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // A successful response must carry a data object holding both orderId and redPacketId.
            // A missing key makes getString throw JSONException.
            JSONObject object = new JSONObject(bean.getData().toString());
            // The raw data is replaced by a two-entry map keyed by KEY_ORDER_ID and
            // KEY_RED_ENVELOPES_ID. On failure data is returned untouched.
            Map<String, String> data = new HashMap<>();
            data.put(KEY_ORDER_ID, object.getString(KEY_ORDER_ID));
            data.put(KEY_RED_ENVELOPES_ID, object.getString(KEY_RED_ENVELOPES_ID));
            bean.setData(data);
        }

        return bean;
    }

    /**
     * Advance payment.
     *
     * @param token    The token of the user's identity.
     * @param redEnvId The red envelope ID.
     * @param callback Asynchronous callback.
     */
    public void advancePayment(String token, String redEnvId, Callback callback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_RELATION_RED_ENVELOPES_ID, redEnvId);
        // payType is always "1" here, and parsingAdvancePayment reads the reply as a WXPayBean.
        body.put(KEY_PAY_TYPE, "1");

        NetUtil.sendPost(Config.URL_SERVER + METHOD_ADVANCE_PAYMENT, header, body, null, callback);
    }

    /**
     * Returns the result of the prepayment.
     *
     * @param json The json content to be parsed.
     * @return ResponseBean The result of the prepayment.
     * @throws JSONException
     */
    public ResponseBean parsingAdvancePayment(String json) throws JSONException {

        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // On success data is re-parsed into a WXPayBean. Otherwise it keeps its raw value.
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), WXPayBean.class));
        }

        return bean;
    }

    /**
     * Get the list of red envelopes from near to far.
     *
     * @param token    The token of the user's identity.
     * @param lon      Longitude.
     * @param lat      Latitude.
     * @param province Province name.
     * @param city     City name.
     * @param area     Area name.
     * @param callback Asynchronous callback.
     */

    public void getAllRedEnvelopes(String token, String lon, String lat, String province, String city, String area, Callback callback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_LONGITUDE, lon);
        body.put(KEY_LATITUDE, lat);
        body.put(KEY_PROVINCE_NAME, province);
        body.put(KEY_CITY_NAME, city);
        body.put(KEY_AREA_NAME, area);

        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_ALL_RED_ENVELOPES, header, body, null, callback);

    }

    public ResponseBean parsingAllRedEnvelopes(String json) throws JSONException {

        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // On success data becomes a map keyed by KEY_HISTORY, KEY_USER and KEY_SYSTEM. On
            // failure it keeps its raw value.
            Map<String, Object> data = new HashMap<>();
            // All three keys must be present or getString throws and the whole parse fails.
            // getString returns the array's JSON text, which resolveJsonArray turns into
            // RedEnvelopesBean items. The data string is parsed again for each key.
            data.put(KEY_HISTORY, BaseBean.resolveJsonArray(new JSONObject(bean.getData().toString()).getString(KEY_HISTORY), RedEnvelopesBean.class));
            data.put(KEY_USER, BaseBean.resolveJsonArray(new JSONObject(bean.getData().toString()).getString(KEY_USER), RedEnvelopesBean.class));
            data.put(KEY_SYSTEM, BaseBean.resolveJsonArray(new JSONObject(bean.getData().toString()).getString(KEY_SYSTEM), RedEnvelopesBean.class));
            bean.setData(data);
        }
        return bean;
    }

    public void getSystemAddRedEnvelopes(String token, Callback collback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        // No body is sent, so only the token identifies the caller.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_SYSTEM_ADD_RED_ENVELOPES, header, null, null, collback);

    }

    public ResponseBean parsingSystemAddRedEnvelopes(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // Here data must be a JSON array, and each element becomes a RedEnvelopesBean.
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), RedEnvelopesBean.class));
        }
        return bean;
    }

    /**
     * Get the summary information of red packets.
     *
     * @param token    The token of the user's identity.
     * @param id       Red envelope id.
     * @param callback Asynchronous callback.
     */
    public void getRedEnvelopesSynopsis(String token, String id, Callback callback) {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        // The id is appended to the path as it is, with no encoding, so it must be a plain path
        // segment. A null id becomes the literal text "null".
        NetUtil.sendGet(Config.URL_SERVER + METHOD_GET_RED_ENVELOPES_SYNOPSIS + id, header, callback);

    }

    public ResponseBean parsingRedEnvelopesSynopsis(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // The synopsis and the open response both parse into the same RedEnvelopesBean type.
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), RedEnvelopesBean.class));
        }
        return bean;
    }

    /**
     * Open the red packet.
     *
     * @param token    The token of the user's identity.
     * @param redId    Red packet ID.
     * @param pwd      Password.
     * @param callback Asynchronous callback.
     */
    public void openRedEnvelopes(String token, String redId, String pwd, Callback callback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_RED_ENVELOPES_ID, redId);
        // Here the password is gated on its own content rather than on an encryption flag, so null
        // or an empty string leaves the field out.
        if (pwd != null && !"".equals(pwd)) {
            body.put(KEY_RED_ENVELOPES_PASSWORD, pwd);
        }

        NetUtil.sendPost(Config.URL_SERVER + METHOD_OPEN_RED_ENVELOPES, header, body, null, callback);

    }

    public ResponseBean parsingOpenRedEnvelopes(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), RedEnvelopesBean.class));
        }
        return bean;
    }

    /**
     * Get red packet information.
     *
     * @param token    The token of the user's identity.
     * @param id       Red envelope id.
     * @param callback Asynchronous callback.
     */
    public void getRedEnvelopesInfo(String token, String id, Callback callback) {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        // The same rule as the synopsis request applies: the id is joined into the path as it is.
        NetUtil.sendGet(Config.URL_SERVER + METHOD_RED_ENVELOPES + id, header, callback);

    }

    public ResponseBean parsingRedEnvelopesInfo(String json) throws JSONException {
        Log.i("paladin", "--------------"+json);
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // Both info endpoints parse into RedEnvelopesInfoBean, so callers handle either reply
            // the same way.
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), RedEnvelopesInfoBean.class));
        }
        return bean;
    }

    /**
     * This has the same shape as getRedEnvelopesInfo but calls a different endpoint.
     */
    public void getRedEnvelopesInfo4Mine(String token, String id, Callback callback) {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        NetUtil.sendGet(Config.URL_SERVER + METHOD_RED_ENVELOPES_4_MINE + id, header, callback);
    }

    public ResponseBean parsingRedEnvelopesInfo4Mine(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), RedEnvelopesInfoBean.class));
        }
        return bean;
    }

    /**
     * Praise or not.
     *
     * @param token    The token of the user's identity.
     * @param id       Red envelope id.
     * @param callback Asynchronous callback.
     */
    public void praiseOrNot(String token, String id, Callback callback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_RELATION_ID, id);
        // praiseType is fixed at "1", and the body carries no add or cancel flag. The same request
        // is sent either way.
        body.put(KEY_TYPE, "1");

        NetUtil.sendPost(Config.URL_SERVER + METHOD_PRAISE_OR_NOT, header, body, null, callback);

    }

    /**
     * Data is left in its raw form, so only the success status is meaningful here.
     */
    public ResponseBean parsingPraiseOrNot(String json) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
    }

    /**
     * Comment.
     *
     * @param token    The token of the user's identity.
     * @param id       Red envelope id.
     * @param content  The content of the comment.
     * @param callback Asynchronous callback.
     */
    public void comment(String token, String id, String content, Callback callback) throws IOException {

        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        Map<String, String> body = new HashMap<>();
        body.put(KEY_COMMENT_TYPE, "1");
        body.put(KEY_COMMENT_RELATION_ID, id);
        // Every comment is sent with parent "ROOT", so this method cannot reply to another
        // comment.
        body.put(KEY_COMMENT_PARENT_ID, "ROOT");
        body.put(KEY_COMMENT, content);

        NetUtil.sendPost(Config.URL_SERVER + METHOD_COMMENT, header, body, null, callback);

    }

    public ResponseBean parsingComment(String json) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
    }

    /**
     * Get comment lists, ten comments per page.
     *
     * @param token    The token of the user's identity.
     * @param id       Red envelope id.
     * @param offset   The offset of the first comment to fetch.
     * @param callback Asynchronous callback.
     */
    public void getCommentList(String token, String id, String offset, Callback callback) throws IOException {

        HashMap<String, String> header = new HashMap<>();
        header.put("x-auth-token", token);

        HashMap<String, String> body = new HashMap<>();
        body.put(KEY_COMMENT_TYPE, "1");
        body.put(KEY_COMMENT_RELATION_ID, id);
        // The offset is passed through unchanged. With the fixed limit of ten, offsets "0", "10"
        // and "20" fetch successive pages, newest first because of DESC.
        body.put("offset", offset);
        body.put("limit", "10");
        body.put("order", "DESC");

        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_COMMENT_LIST, header, body, null, callback);

    }

    public ResponseBean parsingCommentList(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);

        if (bean.isSuccess()) {
            // On success data becomes a list of CommentBean holding at most ten items, matching
            // the limit sent.
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), CommentBean.class));
        }

        return bean;
    }

}
