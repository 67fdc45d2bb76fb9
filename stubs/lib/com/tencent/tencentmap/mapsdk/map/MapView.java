/*
 * Stand-in for Tencent raster map SDK's com.tencent.tencentmap.mapsdk.map.MapView: no tiles, just
 * a FrameLayout holding a camera (centre, zoom), circles and markers as child views placed by a
 * plain projection around the centre (256 * 2^zoom px per 360 degrees, times the density).
 * Markers are an ImageView of the icon's resource, or the given marker view; a tap on a marker
 * calls the map's OnMarkerClickListener with that Marker. A marker's view holds its Marker as the
 * view's tag.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapView extends FrameLayout {

    /** Metres per degree of latitude. */
    private static final double METERS_PER_DEGREE = 111320.0;

    private final TencentMap map = new TencentMap(this);
    private LatLng center = new LatLng(39.908823, 116.397470);
    private int zoom = 11;

    /** Children placed on the map, with where they go. */
    private final List<Placed> placed = new ArrayList<>();

    private static class Placed {
        final View view;
        final LatLng position;
        final float anchorU;
        final float anchorV;
        final CircleOptions circle;

        Placed(View view, LatLng position, float anchorU, float anchorV, CircleOptions circle) {
            this.view = view;
            this.position = position;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
            this.circle = circle;
        }
    }

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TencentMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, which draws no tiles; the SDK's MapView uses these forwarded lifecycle
     * calls to resume and pause its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    // ---------------------------------------------------------------- used by TencentMap

    LatLng getCenter() {
        return center;
    }

    int getZoom() {
        return zoom;
    }

    void setCenter(LatLng center) {
        this.center = center;
        requestLayout();
    }

    void setZoom(int zoom) {
        this.zoom = zoom;
        requestLayout();
    }

    Marker addMarker(MarkerOptions options) {
        View view = options.getMarkerView();
        if (view == null) {
            ImageView image = new ImageView(getContext());
            if (options.getIcon() != null) {
                image.setImageResource(options.getIcon().getResourceId());
            }
            view = image;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final Marker marker = new Marker(options, view);
        view.setTag(marker);
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TencentMap.OnMarkerClickListener listener = map.markerClickListener;
                if (listener != null) {
                    listener.onMarkerClick(marker);
                }
            }
        });
        LatLng position = options.getPosition() != null ? options.getPosition() : center;
        placed.add(new Placed(view, position, options.getAnchorU(), options.getAnchorV(), null));
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    Circle addCircle(CircleOptions options) {
        View view = new CircleView(getContext(), options);
        LatLng position = options.getCenter() != null ? options.getCenter() : center;
        placed.add(new Placed(view, position, 0.5f, 0.5f, options));
        // Circles go under the markers.
        addView(view, 0, new LayoutParams(0, 0));
        return new Circle(options, view);
    }

    // ---------------------------------------------------------------- projection and layout

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, zoom) / 360.0 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        double scale = pixelsPerDegree();
        double cx = (right - left) / 2.0;
        double cy = (bottom - top) / 2.0;
        Iterator<Placed> it = placed.iterator();
        while (it.hasNext()) {
            Placed p = it.next();
            if (p.view.getParent() != this) {
                it.remove();
                continue;
            }
            // Latitude maps linearly at the longitude scale, while the SDK's Mercator map
            // stretches north-south spacing by 1/cos(latitude), so points far from the centre sit
            // away from where the SDK puts them.
            double x = cx + (p.position.getLongitude() - center.getLongitude()) * scale;
            double y = cy - (p.position.getLatitude() - center.getLatitude()) * scale;
            int w;
            int h;
            if (p.circle != null) {
                // The diameter uses the equator scale of 111320 m per degree; on the SDK's
                // Mercator map the same radius is 1/cos(latitude) times wider, about 1.3 times at
                // 40 degrees.
                w = h = (int) Math.ceil(2 * p.circle.getRadius() / METERS_PER_DEGREE * scale + p.circle.getStrokeWidth());
            } else {
                w = p.view.getMeasuredWidth();
                h = p.view.getMeasuredHeight();
            }
            int l = (int) Math.round(x - p.anchorU * w);
            int t = (int) Math.round(y - p.anchorV * h);
            p.view.layout(l, t, l + w, t + h);
        }
    }

    /** Draws one circle filling its bounds. */
    private static class CircleView extends View {
        private final CircleOptions options;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleView(Context context, CircleOptions options) {
            super(context);
            this.options = options;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = options.getStrokeWidth();
            float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
            if (r <= 0) {
                return;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getFillColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            if (stroke > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(options.getStrokeColor());
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            }
        }
    }
}
