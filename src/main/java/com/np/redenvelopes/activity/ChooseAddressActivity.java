/*
 * Lets the user pick a point on a Tencent map and a range, then returns both to the caller as a
 * result Intent. Each time the camera stops, onCameraChangeFinish records the map centre and
 * reverse-geocodes it with Tencent's search, falling back to Baidu's geocoder for two failure
 * statuses. The lookup fills address, province, city and district. Enter returns these fields, the
 * coordinates and the chosen scope, but only once address is set. The MapView's lifecycle calls
 * are forwarded from the activity's own.
 */
package com.np.redenvelopes.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.NetUtil;
import com.np.redenvelopes.util.ToastUtil;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, TencentMap.OnMapCameraChangeListener{
    /**
     * Result extra keys: KEY_SCOPE_ID carries "1", "2" or "3" for the kilometre, county and city
     * options, and KEY_SCOPE carries that radio button's label text.
     */
    public static final String KEY_ADDRESS = "address",
            KEY_SCOPE_ID = "scopeID",
            KEY_SCOPE = "scope",
            KEY_LONGITUDE_X = "longitude",
            KEY_LATITUDE_Y = "latitude",
            KEY_PROVINCE = "province",
            KEY_CITY = "city",
            KEY_DISTRICT = "district";
    private ImageButton imgbtn_back;   //返回按钮
    private TencentMap map;    //地图对象
    private MapView view_map;    //地图控件
    /**
     * Filled by the reverse lookup; only address is cleared when the centre moves, so it alone
     * gates the Enter button.
     */
    private String address, province, city, district;
    /**
     * Taken from the map centre each time the camera stops moving.
     */
    private double longitudeX, latitudeY;   //所选定点的经纬度

    private TextView txt_address;   //地址控件
    private RadioGroup group_range; //范围选择框
    private Button btn_enter;   //确认按钮
    private ImageButton imgbtn_location;    //定位按钮

    @Override
    public void getData() {

    }

    @Override
    public void init() {
        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        txt_address = (TextView) findViewById(R.id.txt_address);
        view_map = (MapView) findViewById(R.id.view_map);
        map = view_map.getMap();
        group_range = (RadioGroup) findViewById(R.id.group_range);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        imgbtn_location = (ImageButton) findViewById(R.id.imgbtn_location);

        change2MyLocation();
    }

    /**
     * 恢复到浏览用户的起始位置
     */
    private void change2MyLocation(){
        // LatLng takes latitude first, so getLatitudeY goes before getLongitudeX; the zoom is set
        // four levels below the map's maximum.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(NApplication.user.getAddress().getLatitudeY(), NApplication.user.getAddress().getLongitudeX())));
        map.setZoom(map.getMaxZoomLevel() - 4);
    }

    @Override
    public void setEvent() {
        imgbtn_back.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        imgbtn_location.setOnClickListener(this);
        map.setOnMapCameraChangeListener(this);
    }

    @Override
    public void onResume() {
        // Forwards each lifecycle step to the MapView before the activity's own handling.
        view_map.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        view_map.onPause();;
        super.onPause();
    }

    @Override
    public void onStop() {
        view_map.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        view_map.onDestroy();
        super.onDestroy();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_choose_address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgbtn_back:
                finish();
                break;

            case R.id.btn_enter:
                // address is null until a reverse lookup of the current centre succeeds, so Enter is
                // refused before then.
                if(null != address){
                    Intent intent = new Intent();
                    intent.putExtra(KEY_ADDRESS, address);
                    intent.putExtra(KEY_LONGITUDE_X, longitudeX);
                    intent.putExtra(KEY_LATITUDE_Y, latitudeY);
                    intent.putExtra(KEY_PROVINCE, province);
                    intent.putExtra(KEY_CITY, city);
                    intent.putExtra(KEY_DISTRICT, district);
                    // If no radio button is checked, neither scope extra is added and the result
                    // carries only the address fields.
                    switch (group_range.getCheckedRadioButtonId()){
                        case R.id.radio_kilometre:
                            intent.putExtra(KEY_SCOPE_ID, "1");
                            intent.putExtra(KEY_SCOPE, ((RadioButton)findViewById(R.id.radio_kilometre)).getText());
                            break;

                        case R.id.radio_county:
                            intent.putExtra(KEY_SCOPE_ID, "2");
                            intent.putExtra(KEY_SCOPE, ((RadioButton)findViewById(R.id.radio_county)).getText());
                            break;

                        case R.id.radio_city:
                            intent.putExtra(KEY_SCOPE_ID, "3");
                            intent.putExtra(KEY_SCOPE, ((RadioButton)findViewById(R.id.radio_city)).getText());
                            break;
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }else
                    ToastUtil.showShortToast(this, R.string.tip_please_choose_address);

                break;

            case R.id.imgbtn_location:
                change2MyLocation();
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reads the centre from the map itself rather than from the cameraPosition argument.
        latitudeY = map.getMapCenter().getLatitude();
        longitudeX = map.getMapCenter().getLongitude();
        // The last address belongs to the old centre; it is dropped until this lookup answers.
        address = null;
        TencentSearch tencentSearch = new TencentSearch(this);
        // The query's Location takes floats, so the coordinates are narrowed for the lookup while
        // latitudeY and longitudeX keep full double precision for the result.
        Geo2AddressParam geo2AddressParam = new Geo2AddressParam().location
                (new Location().lat((float) latitudeY).lng((float) longitudeX));
        tencentSearch.geo2address(geo2AddressParam, new HttpResponseListener() {

            @Override
            public void onSuccess(int status, BaseObject object) {
                // The result is cast to the reverse-geocode type; province, city and district come
                // from ad_info and the display text from result.address.
                Geo2AddressResultObject obj = (Geo2AddressResultObject)object;
                province = obj.result.ad_info.province;
                city = obj.result.ad_info.city;
                district = obj.result.ad_info.district;
                Log.i("paladin", "==========province = " + province + ", city = " + city + ", district = " + district);
                Log.i("paladin", "==========adcode = " + obj.result.ad_info.adcode + ", city = " + city + ", district = " + district);
                Log.i("paladin", "==========result = " + obj.result.ad_info.toString());
                // address is written after the region fields, so once Enter sees it non-null all
                // four come from the same lookup.
                address = obj.result.address;
                txt_address.setText(address);
            }

            @Override
            public void onFailure(int status, String message, Throwable throwable) {
                // 腾讯逆地址解析失败时改用百度接口
                if(120 == status || 121 == status){
                    // Only status 120 or 121 triggers this lookup; any other failure leaves address
                    // null, so Enter is refused. The location is sent as latitude,longitude.
                    NetUtil.sendGet("http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&location=" + latitudeY + "," + longitudeX +
                                    "&output=json&pois=0&ak=YOUR_BAIDU_AK",
                            new Callback() {
                                // A failed Baidu request leaves address null, so Enter stays
                                // refused.
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    try {
                                        // The reply is wrapped as
                                        // renderReverse&&renderReverse(...); removing that prefix
                                        // and the final ')' leaves bare JSON, e.g.
                                        // renderReverse&&renderReverse({"status":0}) becomes
                                        // {"status":0}.
                                        String rt = response.body().string();
                                        if(rt.startsWith("renderReverse&&renderReverse(")){
                                            rt = rt.replace("renderReverse&&renderReverse(", "");
                                        }
                                        if(rt.endsWith(")")){
                                            rt = rt.substring(0, rt.length()-1);
                                        }
                                        JSONObject json = new JSONObject(rt);
                                        // Each nested object is read as a string and parsed again;
                                        // a missing key throws JSONException, which the catch
                                        // below handles.
                                        JSONObject result = new JSONObject(json.getString("result"));
                                        JSONObject addressComponent = new JSONObject(result.getString("addressComponent"));
                                        address = result.getString("formatted_address");
                                        province = addressComponent.getString("province");
                                        city = addressComponent.getString("city");
                                        district = addressComponent.getString("district");
                                        // Only the text view update is posted to the UI thread;
                                        // the fields are set on the callback's thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                txt_address.setText(address);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // A partial reply is dropped, so Enter is refused rather
                                        // than returning a mixed address.
                                        address = null;
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }

        });
    }
}
