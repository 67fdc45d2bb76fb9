/*
 * Holds the payment request parameters the server returns for one payment: app id, partner id,
 * prepay id, package value, nonce string, timestamp and signature. setParams copies each one from
 * its JSON key, and the getters hand them on unchanged.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayBean extends BaseBean {

    /**
     * Every field is a String, the timestamp included, and holds exactly what hasKeyAndGetString
     * returned for it.
     */
    private String appID;
    private String partnerID;
    private String prepayID;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    /**
     * All keys are lowercase except packageValue, which is written in camel case unlike the rest.
     */
    private final String KEY_APP_ID = "appid";
    private final String KEY_PARTNERID = "partnerid";
    private final String KEY_PREPAYID = "prepayid";
    private final String KEY_PACKAGE_VALUE = "packageValue";
    private final String KEY_NONCESTR = "noncestr";
    private final String KEY_TIMESTAMP = "timestamp";
    private final String KEY_SIGN = "sign";

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getPrepayID() {
        return prepayID;
    }

    public void setPrepayID(String prepayID) {
        this.prepayID = prepayID;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public void setParams(JSONObject jsonObject) {
        // Fields are read in a different order than they are declared. If one read throws, the
        // fields after it in this list keep their previous values, which are null on a new bean.
        try {
            setAppID(hasKeyAndGetString(jsonObject, KEY_APP_ID));
            setNonceStr(hasKeyAndGetString(jsonObject, KEY_NONCESTR));
            setPackageValue(hasKeyAndGetString(jsonObject, KEY_PACKAGE_VALUE));
            setPartnerID(hasKeyAndGetString(jsonObject, KEY_PARTNERID));
            setPrepayID(hasKeyAndGetString(jsonObject, KEY_PREPAYID));
            setSign(hasKeyAndGetString(jsonObject, KEY_SIGN));
            setTimeStamp(hasKeyAndGetString(jsonObject, KEY_TIMESTAMP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
