/*
 * Builds withdrawal and willingness-price requests against Config.URL_SERVER and turns their JSON
 * replies into ResponseBean objects. Each request method hands an okhttp3 Callback to NetUtil, and
 * the matching parsing method is meant to be called with the reply body. parsingYYPrice also
 * writes the current price and its id into the static fields NApplication.yyPrice and
 * NApplication.yyID, so those values become shared application state.
 */
package com.np.redenvelopes.biz;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.YYPriceBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 财务相关逻辑处理
 */

public class FinanceBiz extends BaseBiz {

    //提现金额
    private final String KEY_YY = "extractYyAmount";
    //意愿标识
    private final String KEY_YY_ID = "yyId";
    //提现方式
    private final String KEY_WITHDRAW_DEPOSIT = "extractType";
    //微信方式
    private final String VALUE_WEIXIN = "1";

    //提现接口
    private final String METHOD_WITHDRAW_DEPOSIT = "/api/extract/1.0/add";

    /**
     * 请求提现
     */
    public void requestWithdrawDeposit(String auth_token, String yy, String yyID, Callback callback) throws IOException {
        // The token goes in the x-auth-token header. The body holds the amount, the yy id and
        // extractType, which is always set to VALUE_WEIXIN.
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put(KEY_YY, yy);
        params.put(KEY_YY_ID, yyID);
        params.put(KEY_WITHDRAW_DEPOSIT, VALUE_WEIXIN);
        NetUtil.sendPost(Config.URL_SERVER + METHOD_WITHDRAW_DEPOSIT, header, params, null, callback);
    }

    /**
     * 解析提现回调结果
     */
    public ResponseBean parsingWithdrawDeposit(String json) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
    }

    //意愿价格
    private final String KEY_YY_PRICE = "yyPrice";

    //獲取意愿價格接口
    private final String METHOD_UPDATE_YY_PRICE = "/api/yy/1.0/currentYyPrice ";

    /**
     * 更新意愿价格
     */
    public void updateYYPrice(Callback callback) {
        NetUtil.sendGet(Config.URL_SERVER + METHOD_UPDATE_YY_PRICE, callback);
    }

    /**
     * 解析意愿價格
     */
    public ResponseBean parsingYYPrice(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        // Only a successful reply is unpacked. getString throws JSONException if a key is absent,
        // and since yyPrice is assigned first, a reply lacking yyId leaves the new price stored
        // next to the old id.
        if (bean.isSuccess()) {
            JSONObject jsonObject = new JSONObject(bean.getData().toString());
            NApplication.yyPrice = jsonObject.getString(KEY_YY_PRICE);
            NApplication.yyID = jsonObject.getString(KEY_YY_ID);
        }
        return bean;
    }

    //請求意愿價格接口
    private final String METHOD_REQUEST_YY_PRICE = "/api/yy/1.0/findYyReportList";

    /**
     * 請求意愿價格列表
     */
    public void requestYYPrice(String auth_token, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);

        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_YY_PRICE, header, null, null, callback);
    }

    /**
     * 解析意愿價格回調
     */
    public ResponseBean parsingRequestYYPrice(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // On success the data field is replaced by a list of YYPriceBean parsed from its JSON
            // array text, so callers must check isSuccess before treating getData as a list.
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), YYPriceBean.class));
        }
        return bean;
    }

}
