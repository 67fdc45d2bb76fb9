/*
 * Stand-in for Tencent LBS search's com.tencent.lbssearch.TencentSearch: a plain geocoder with no
 * network. geo2address answers with the nearest district of the small table below; the answer is
 * posted to the main thread.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

public class TencentSearch {

    /** province, city, district, adcode, street, latitude, longitude */
    private static final String[][] PLACES = {
            {"北京市", "北京市", "东城区", "110101", "东长安街", "39.9288", "116.4160"},
            {"上海市", "上海市", "黄浦区", "310101", "南京东路", "31.2317", "121.4846"},
            {"广东省", "广州市", "天河区", "440106", "天河路", "23.1246", "113.3612"},
            {"广东省", "深圳市", "南山区", "440305", "深南大道", "22.5329", "113.9305"},
            {"浙江省", "杭州市", "西湖区", "330106", "文三路", "30.2725", "120.1219"},
            {"四川省", "成都市", "锦江区", "510104", "春熙路", "30.6570", "104.0833"},
    };

    /** Status of a request with wrong parameters. */
    private static final int STATUS_BAD_PARAMETER = 310;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here; the Tencent LBS SDK reads its key from the app's manifest
     * through it.
     */
    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
        final Location location = param == null ? null : param.getLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (location == null) {
                    listener.onFailure(STATUS_BAD_PARAMETER, "请求参数信息有误", null);
                    return;
                }
                Geo2AddressResultObject answer = lookup(location.lat, location.lng);
                listener.onSuccess(answer.status, answer);
            }
        });
    }

    /**
     * Some place in the table is always returned, however far the point lies from it, so a point
     * anywhere in the world resolves to one of these six districts. A real reverse geocode would
     * answer with the actual place.
     */
    private static Geo2AddressResultObject lookup(double lat, double lng) {
        String[] best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        double cos = Math.cos(Math.toRadians(lat));
        for (String[] place : PLACES) {
            double dLat = Double.parseDouble(place[5]) - lat;
            double dLng = (Double.parseDouble(place[6]) - lng) * cos;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        Geo2AddressResultObject answer = new Geo2AddressResultObject();
        answer.status = 0;
        answer.message = "query ok";
        answer.result = new Geo2AddressResultObject.ReverseAddressResult();
        answer.result.ad_info = new Geo2AddressResultObject.AdInfo();
        answer.result.ad_info.province = best[0];
        answer.result.ad_info.city = best[1];
        answer.result.ad_info.district = best[2];
        answer.result.ad_info.adcode = best[3];
        answer.result.address = (best[0].equals(best[1]) ? "" : best[0]) + best[1] + best[2] + best[4];
        return answer;
    }
}
