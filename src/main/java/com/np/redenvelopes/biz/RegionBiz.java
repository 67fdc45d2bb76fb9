package com.np.redenvelopes.biz;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.ProvinceBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service layer, geographic information module.
 */

public class RegionBiz extends BaseBiz {

    /**
     * These values are both the server field names and the keys of the map parsingID returns, so
     * they must match the server spelling exactly.
     */
    public final static String KEY_PROVINCE_ID = "proviceId";
    public final static String KEY_CITY_ID = "cityId";
    public final static String KEY_AREA_ID = "areaId";

    private final String METHOD_GET_REGION = "/api/region/1.0/all";

    private final String METHOD_GET_ID = "/api/region/1.0/getRegionId";
    private final String KEY_PROVINCE = "proviceName";
    private final String KEY_CITY = "cityName";
    private final String KEY_AREA = "areaName";

    /**
     * Get region information.
     *
     * @param callback Asynchronous callback.
     */
    public void getRegion(Callback callback) {
        NetUtil.sendGet(Config.URL_SERVER + METHOD_GET_REGION, callback);
    }

    /**
     * Parse the returned region.
     *
     * @param json The json to be parsed.
     * @return ResponseBean The parsed response; its data is left unchanged.
     * @throws JSONException
     */
    public ResponseBean parsingRegionAndDispose(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);
        if (bean.isSuccess()) {
            BaseBean.resolveJsonArray(bean.getData().toString(), ProvinceBean.class);
        }

        return bean;
    }

    /**
     * Obtaining regional IDs from regional names.
     *
     * @param province Province name.
     * @param city     City name.
     * @param area     Area name.
     * @param callback Asynchronous callback.
     */
    public void getID(String province, String city, String area, Callback callback) throws IOException {
        Map<String, String> parameter = new HashMap<>();
        parameter.put(KEY_PROVINCE, province);
        parameter.put(KEY_CITY, city);
        parameter.put(KEY_AREA, area);

        // The header is null, so region IDs are requested without a token.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_GET_ID, null, parameter, null, callback);
    }

    /**
     * Parsing the results.
     *
     * @param json The json to be parsed.
     * @return ResponseBean.
     * @throws JSONException
     */
    public ResponseBean parsingID(String json) throws JSONException {
        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);

        if (bean.isSuccess()) {

            Map<String, String> data = new HashMap<>();

            // Data must be a JSON object on success.
            JSONObject object = new JSONObject(bean.getData().toString());

            // A missing field makes getString throw JSONException before any map is set, leaving
            // data raw for the caller.
            data.put(KEY_PROVINCE_ID, object.getString(KEY_PROVINCE_ID));
            data.put(KEY_CITY_ID, object.getString(KEY_CITY_ID));
            data.put(KEY_AREA_ID, object.getString(KEY_AREA_ID));
            bean.setData(data);
        }

        return bean;
    }
}
