/*
 * Stand-in for Tencent raster map SDK's com.tencent.mapsdk.raster.model.BitmapDescriptor: a
 * marker icon, here a drawable resource id.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
