/*
 * Fetches four kinds of paged history for the signed-in user: yy flow records filtered by type, yy
 * price-rise records, received red packets and sent red packets. Each request method sends the
 * token in x-auth-token with limit 10 and order DESC to its own endpoint. The paired parsing
 * method converts a successful reply's data into a list of beans. The flow records become
 * WithdrawDepositRecordBean objects, while the other three all share DynamicRecordBean.
 */
package com.np.redenvelopes.biz;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.DynamicRecordBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WithdrawDepositRecordBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;

/**
 * @describe 处理相关记录逻辑
 */

public class RecordBiz extends BaseBiz {

    /**
     * Request key carrying the record category that requestRecord filters on.
     */
    private final String KEY_TYPE = "type";

    private final String METHOD_REQUEST_RECORD = "/api/yy/1.0/findMyYyFlowList";

    /**
     * The int arguments are sent as decimal text, so type 2 and offset 20 become "2" and "20" in
     * the body.
     */
    public void requestRecord(String auth_token, int type, int offset, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TYPE, String.valueOf(type));
        params.put("offset", String.valueOf(offset));
        params.put("limit", "10");
        params.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_RECORD, header, params, null, callback);
    }

    public ResponseBean parsingRecord(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // On a failed reply data is left as returned, so callers must check isSuccess before
            // treating getData as a list.
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), WithdrawDepositRecordBean.class));
        }
        return bean;
    }

    private final String METHOD_REQUEST_YY_PRICE = "/api/yy/1.0/findYyUpList";

    /**
     * Uses the same paging as requestRecord but with no type filter, so offset is the only
     * caller-supplied parameter.
     */
    public void requestYYPrice(String auth_token, int offset, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", "10");
        params.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_YY_PRICE, header, params, null, callback);
    }

    public ResponseBean parsingYYPriceRecord(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), DynamicRecordBean.class));
        }
        return bean;
    }

    private final String METHOD_REQUEST_ACCEPT_RECORD = "/api/redpacket/1.0/findMyGetRedpacketList";

    public void requestAcceptRecord(String auth_token, int offset, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", "10");
        params.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_ACCEPT_RECORD, header, params, null, callback);
    }

    /**
     * Parsing is identical to parsingYYPriceRecord, so both lists yield DynamicRecordBean items
     * and a change to that bean affects both results.
     */
    public ResponseBean parsingAcceptRecord(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), DynamicRecordBean.class));
        }
        return bean;
    }

    private final String METHOD_REQUEST_SEND_RECORD = "/api/redpacket/1.0/findMyPushRedpacketList ";

    /**
     * Sent red packets mirror requestAcceptRecord except for the endpoint, so paging changes must
     * be made in each of the four request methods separately.
     */
    public void requestSendRecord(String auth_token, int offset, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", "10");
        params.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_SEND_RECORD, header, params, null, callback);
    }

    public ResponseBean parsingSendRecord(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), DynamicRecordBean.class));
        }
        return bean;
    }

}
