/*
 * Holds the status, info and data of one network response. setParams reads the three keys in that
 * order. It goes through setStatus, which sends a token-failure broadcast when the status is 2, so
 * parsing a response can have that side effect; setStatusNoTip sets the status without it. showTip
 * shows a success toast or an error toast based on the status.
 */
package com.np.redenvelopes.bean;

import android.content.Context;
import android.content.Intent;

import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求响应
 */
public class ResponseBean extends BaseBean {


    /**
     * Status codes from the server: 0 is success, 506 is checked by isSuccessButNotDispoes, and 2
     * triggers the token broadcast.
     */
    private final int STATUS_SUCCESS = 0;
    private final int STATUS_SUCCESS_BUT_NOT_DISPOSE = 506;
    private final int STATUS_TOKE_FAILURE = 2;
    private final String KEY_STATUS = "status";
    private final String KEY_INFO = "info";
    private final String KEY_DATA = "data";
    private int status;
    private String info;
    private Object Data;

    /**
     * A null context falls back to the application context. Any nonzero status, including 506,
     * shows the error tip.
     */
    public void showTip(Context context) {
        if(context==null){
            context = NApplication.context;
        }
        if (status != STATUS_SUCCESS) {
            ToastUtil.showShortToast(context,R.string.tip_internet_error);
        } else {
            ToastUtil.showShortToast(context,R.string.tip_request_success);
        }
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isSuccessButNotDispoes() {
        return STATUS_SUCCESS_BUT_NOT_DISPOSE == status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // The broadcast is sent through the application context, so it works even when no activity
        // context is at hand.
        if(STATUS_TOKE_FAILURE==status){
            Intent intent = new Intent();
            intent.setAction("com.np.redenvelopes.tokenFailure");
            NApplication.context.sendBroadcast(intent);
        }
    }

    /**
     * 设置状态，不发送token失效广播
     */
    public void setStatusNoTip(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }

    @Override
    public void setParams(JSONObject json) {
        try {
            // Status is set first; if reading it throws, info and data are not read. The data
            // value is stored as the String that getString returns.
            setStatus(json.getInt(KEY_STATUS));
            setInfo(json.getString(KEY_INFO));
            setData(json.getString(KEY_DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "status=" + status +
                ", info='" + info + '\'' +
                ", Data=" + Data +
                '}';
    }
}
