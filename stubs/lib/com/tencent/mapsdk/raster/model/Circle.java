/*
 * Stand-in for Tencent raster map SDK's com.tencent.mapsdk.raster.model.Circle: a circle drawn by
 * the MapView stand-in as a child view; setVisible shows or hides it, remove() takes it off.
 */
package com.tencent.mapsdk.raster.model;

import android.view.View;
import android.view.ViewGroup;

public class Circle {

    private final CircleOptions options;
    private final View view;

    public Circle(CircleOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void remove() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
