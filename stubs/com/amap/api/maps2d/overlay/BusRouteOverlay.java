// Stand-in for the AMap 2D sample class com.amap.api.maps2d.overlay.BusRouteOverlay: draws a bus path
// (its walking legs and bus lines); see RouteOverlay.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class BusRouteOverlay extends RouteOverlay {

    private final BusPath path;

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, map, start, end);
        this.path = path;
    }

    @Override
    List<List<LatLonPoint>> stepLines() {
        List<List<LatLonPoint>> lines = new ArrayList<List<LatLonPoint>>();
        // Only walk legs and bus lines are drawn; the AMap sample also marks the bus stations.
        for (BusStep step : path.getSteps()) {
            if (step.getWalk() != null && step.getWalk().getSteps() != null) {
                for (WalkStep walkStep : step.getWalk().getSteps()) {
                    lines.add(walkStep.getPolyline());
                }
            }
            if (step.getBusLine() != null && step.getBusLine().getPolyline() != null) {
                lines.add(step.getBusLine().getPolyline());
            }
        }
        return lines;
    }
}
