/*
 * Stand-in for Tencent raster map SDK's com.tencent.tencentmap.mapsdk.map.CameraUpdate: a camera
 * move (new centre).
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
