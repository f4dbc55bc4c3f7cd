// Stand-in for the AMap 2D sample class com.amap.api.maps2d.overlay.WalkRouteOverlay: draws a walking
// path; see RouteOverlay.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath path;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, map, start, end);
        this.path = path;
    }

    @Override
    List<List<LatLonPoint>> stepLines() {
        List<List<LatLonPoint>> lines = new ArrayList<List<LatLonPoint>>();
        for (WalkStep step : path.getSteps()) {
            lines.add(step.getPolyline());
        }
        return lines;
    }
}
