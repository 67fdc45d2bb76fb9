/*
 * Holds the user's current location as province, city and district names plus latitude and
 * longitude, all written through plain setters. LocationService treats a null province as meaning
 * there has been no fix yet. It compares the stored coordinates with each new fix before
 * overwriting all five fields together.
 */
package com.np.redenvelopes.bean;

/**
 * 用户当前的位置
 */
public class AddressBean extends BaseBean {

    /**
     * 省，第一次定位之前为null
     */
    private String province;

    /**
     * 市
     */
    private String city;

    /**
     * 区
     */
    private String district;

    /**
     * 纬度
     */
    private double latitudeY;

    /**
     * 经度
     */
    private double longitudeX;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitudeY() {
        return latitudeY;
    }

    /**
     * The stored value comes from Location.getLatitude and is later compared with new fixes to
     * decide whether the user has moved far enough.
     */
    public void setLatitudeY(double latitudeY) {
        this.latitudeY = latitudeY;
    }

    public double getLongitudeX() {
        return longitudeX;
    }

    public void setLongitudeX(double longitudeX) {
        this.longitudeX = longitudeX;
    }

    @Override
    public String toString() {
        return "AddressBean{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", latitudeY=" + latitudeY +
                ", longitudeX=" + longitudeX +
                '}';
    }
}
