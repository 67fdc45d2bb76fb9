/*
 * Requests a paged list of circle posts and posts new entries to the circle, parsing each reply
 * into a ResponseBean. Both requests send the token in the x-auth-token header and post to paths
 * under Config.URL_SERVER.
 */
package com.np.redenvelopes.biz;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.LiveCircleBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;

public class LiveCircleBiz extends BaseBiz {

    private final String METHOD_GET_LIVE_CIRCLE = "/api/circle/1.0/findCircleList";

    /**
     * Sends a fixed page size of 10 in descending order, and offset is passed through unchanged as
     * a string.
     */
    public void requestLiveCircle(String auth_token, String offset, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", "10");
        params.put("order", "DESC");
        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_LIVE_CIRCLE, header, params, null, callback);
    }

    public ResponseBean parsingLiveCircle(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            // Replaces data with a list of LiveCircleBean only on success, so failed replies keep
            // the raw data object and callers must check isSuccess first.
            bean.setData(BaseBean.resolveJsonArray(bean.getData().toString(), LiveCircleBean.class));
        }
        return bean;
    }

    private final String KEY_LIVE_CONTENT = "circleContent";
    private final String KEY_LIVE_IMAGES = "circleImgs";
    private final String KEY_LIVE_PHONE = "circlePhone";
    private final String KEY_LIVE_LOCATION = "circleLocation";
    private final String KEY_LIVE_LINKS = "circleLinks";

    private final String METHOD_JOIN_LIVE_CIRCLE = "/api/circle/1.0/add ";

    /**
     * Content and images are always put into the body, even when null, while phone, location and
     * links are optional.
     */
    public void joinLiveCircle(String auth_token, String content, String images, String phone, String location, String links, Callback callback) throws IOException {
        Map<String, String> header = new HashMap<>();
        header.put("x-auth-token", auth_token);
        Map<String, String> params = new HashMap<>();
        params.put(KEY_LIVE_CONTENT, content);
        params.put(KEY_LIVE_IMAGES, images);
        // An optional field is sent only if it is non-null and non-empty. For example, phone ""
        // produces no circlePhone key at all rather than an empty value.
        if (phone != null && !"".equals(phone)) {
            params.put(KEY_LIVE_PHONE, phone);
        }
        if (location != null && !"".equals(location)) {
            params.put(KEY_LIVE_LOCATION, location);
        }
        if (links != null && !"".equals(links)) {
            params.put(KEY_LIVE_LINKS, links);
        }
        NetUtil.sendPost(Config.URL_SERVER + METHOD_JOIN_LIVE_CIRCLE, header, params, null, callback);
    }

    /**
     * The join reply is not unpacked further, and success is read from the returned bean's
     * isSuccess.
     */
    public ResponseBean parsingJoin(String json) throws JSONException {
        return (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
    }

}
