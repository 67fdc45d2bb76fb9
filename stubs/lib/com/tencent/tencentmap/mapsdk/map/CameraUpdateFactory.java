/*
 * Stand-in for Tencent raster map SDK's com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
