/*
 * Tracks the device location and keeps the user's AddressBean current. On creation it subscribes
 * to GPS and network updates and also reverse-geocodes the newest cached fix. Every fix, from the
 * listener or the cache, goes through geo2address, which asks the Tencent search service for
 * province, city and district. The result goes to updateAddress, which writes the address only for
 * the first fix or after a move beyond MIN_DISTANCE. It then broadcasts locationUpdate, and
 * changeLocation when it was not the first fix. A requestLocation broadcast repeats the subscribe
 * and cache steps, for example once permission has been granted.
 */
package com.np.redenvelopes.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.np.redenvelopes.bean.AddressBean;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.MapUtil;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

//定位服务
public class LocationService extends BaseService {

    /**
     * 位置变化超过这个距离(米)才通知更新
     */
    private final double MIN_DISTANCE = 100;

    /**
     * Providers are tried in this order; a provider not present on the device is skipped.
     */
    private final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager locationManager;

    /**
     * 是否已经注册了位置监听(没有定位权限时注册会失败)
     */
    private boolean isRequest;

    /**
     * Only onLocationChanged does work. Each new fix is reverse-geocoded, while provider status
     * changes are ignored.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            geo2address(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    //注册位置监听
    private void requestLocationUpdates() {
        // The guard prevents double registration when requestLocation arrives after a successful
        // subscribe. Without permission the first request throws before isRequest is set, so a
        // later broadcast tries again.
        if (isRequest)
            return;
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // A minimum time of 0 with a minimum distance of MIN_DISTANCE means updates
                    // are limited by movement only, not by time.
                    locationManager.requestLocationUpdates(provider, 0, (float) MIN_DISTANCE, listener);
                    isRequest = true;
                }
            }
        } catch (SecurityException e) {  //还没有定位权限
            e.printStackTrace();
        }
    }

    //取最近一次的位置
    private void requestLastLocation() {
        try {
            Location last = null;
            // The newest cached fix across both providers is kept. For example, a GPS fix at time
            // 1000 and a network fix at 2000 select the network fix.
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime()))
                        last = location;
                }
            }
            // With no cached fix nothing is sent, and the address waits for the listener.
            if (last != null)
                geo2address(last);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    //逆地址解析得到省市区
    private void geo2address(final Location location) {
        TencentSearch tencentSearch = new TencentSearch(this);
        Geo2AddressParam geo2AddressParam = new Geo2AddressParam().location
                (new com.tencent.lbssearch.object.Location().lat((float) location.getLatitude()).lng((float) location.getLongitude()));
        // The lookup is asynchronous, so updateAddress runs later on the listener's callback and
        // not inside this method.
        tencentSearch.geo2address(geo2AddressParam, new HttpResponseListener() {

            @Override
            public void onSuccess(int status, BaseObject object) {
                Geo2AddressResultObject obj = (Geo2AddressResultObject) object;
                // The original Location is passed along, so the stored coordinates are the device
                // fix and not values from the lookup.
                updateAddress(location, obj.result.ad_info.province, obj.result.ad_info.city, obj.result.ad_info.district);
            }

            @Override
            public void onFailure(int status, String message, Throwable throwable) {
                // On failure the address and broadcasts stay unchanged; a later fix or a
                // requestLocation broadcast is the only retry.
                Log.i("paladin", "==========geo2address fail, status = " + status + ", message = " + message);
            }
        });
    }

    /**
     * 第一次定位或者位置变化超过MIN_DISTANCE时更新用户的位置并发送广播，
     * 位置没有变化时不发送(收到locationUpdate的界面会再请求定位)
     */
    private synchronized void updateAddress(Location location, String province, String city, String district) {
        // The method is synchronized because replies from several lookups can arrive close
        // together. Without the lock, two could both see the old address and both broadcast.
        AddressBean address = NApplication.user.getAddress();
        boolean isFirst = address.getProvince() == null;
        // The distance check applies only after the first fix. If GetDistance returns 80 the call
        // stops; if it returns 150, all five fields are overwritten and the broadcasts go out.
        if (!isFirst && MapUtil.GetDistance(address.getLatitudeY(), address.getLongitudeX(),
                location.getLatitude(), location.getLongitude()) <= MIN_DISTANCE)
            return;

        address.setProvince(province);
        address.setCity(city);
        address.setDistrict(district);
        address.setLatitudeY(location.getLatitude());
        address.setLongitudeX(location.getLongitude());

        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.locationUpdate");
        sendBroadcast(intent);
        // The first fix sends only locationUpdate; later moves also send changeLocation.
        if (!isFirst) {  //位置发生了变化，重新获取红包
            Intent change = new Intent();
            change.setAction("com.np.redenvelopes.changeLocation");
            sendBroadcast(change);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager must be set before the two request calls, which both use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
        // Reading the cache right after subscribing gives an address at once instead of waiting
        // for the first movement.
        requestLastLocation();
    }

    @Override
    public void receiverBroadcast(String action, Intent intent) {
        // This service also receives its own locationUpdate and changeLocation broadcasts through
        // the shared filter, but acts only on requestLocation.
        if ("com.np.redenvelopes.requestLocation".equals(action)) {  //请求重新定位
            requestLocationUpdates();
            requestLastLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener first stops fixes from arriving while the base class unregisters
        // the receiver.
        locationManager.removeUpdates(listener);
        super.onDestroy();
    }
}
