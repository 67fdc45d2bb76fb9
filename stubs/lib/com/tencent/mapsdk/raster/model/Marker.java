/*
 * Stand-in for Tencent raster map SDK's com.tencent.mapsdk.raster.model.Marker: a marker shown by
 * the MapView stand-in as a child view; remove() takes that view off the map.
 */
package com.tencent.mapsdk.raster.model;

import android.view.View;
import android.view.ViewGroup;

public class Marker {

    private final MarkerOptions options;
    private final View view;
    private Object tag;

    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
