// Stand-in for the AMap 2D route overlay sample classes (com.amap.api.maps2d.overlay, not in the
// map2d jar): the base of Bus/Driving/WalkRouteOverlay. It draws a path's step polylines and its
// start and end markers on the map, removes them again and fits the camera to them.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {

    protected final Context context;
    private final AMap map;
    private final LatLng start;
    private final LatLng end;
    private static final int COLOR = 0xff537edc;
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Marker> markers = new ArrayList<Marker>();

    RouteOverlay(Context context, AMap map, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.map = map;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
    }

    /** The point lists of the path's steps, in order. */
    abstract List<List<LatLonPoint>> stepLines();

    static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        for (List<LatLonPoint> line : stepLines()) {
            // Every step gets this one colour and width, while the AMap sample draws walking legs
            // in a colour of their own.
            PolylineOptions options = new PolylineOptions().width(12).color(COLOR);
            for (LatLonPoint point : line) {
                options.add(toLatLng(point));
            }
            polylines.add(map.addPolyline(options));
        }
        markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        markers.add(map.addMarker(new MarkerOptions().position(end).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
    }

    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        polylines.clear();
        markers.clear();
    }

    /** Moves the camera so that the start, the end and every point of the route are in view. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(start).include(end);
        for (List<LatLonPoint> line : stepLines()) {
            for (LatLonPoint point : line) {
                bounds.include(toLatLng(point));
            }
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }
}
