/*
 * Stand-in for Tencent raster map SDK's com.tencent.tencentmap.mapsdk.map.TencentMap: the map
 * controller of a MapView (markers, circle, camera, listeners). Call it on the main thread.
 * animateCamera moves the centre at once and then, posted to the main thread, tells the camera
 * listener onCameraChange and onCameraChangeFinish.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class TencentMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    private static final int MIN_ZOOM = 4;
    private static final int MAX_ZOOM = 19;

    private final MapView mapView;
    final Handler handler = new Handler(Looper.getMainLooper());
    OnMarkerClickListener markerClickListener;
    private OnMapCameraChangeListener cameraChangeListener;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        return mapView.addMarker(options);
    }

    public Circle addCircle(CircleOptions options) {
        return mapView.addCircle(options);
    }

    public void animateCamera(CameraUpdate update) {
        if (update.target != null) {
            mapView.setCenter(update.target);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    CameraPosition position = new CameraPosition(mapView.getCenter(), mapView.getZoom());
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public LatLng getMapCenter() {
        return mapView.getCenter();
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /**
     * No camera-change callback fires here, and the stub has no touch gestures, so animateCamera
     * is the only path to that listener; the SDK also reports user pans and zooms to it.
     */
    public void setZoom(int zoom) {
        mapView.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }
}
