package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map demo's WalkingRouteOverlay (demo source, not in the SDK jar): draws a
 * walking route as a line through the way points of its steps, with a start marker and a terminal
 * marker whose icons subclasses may give (null: the map's default marker).
 */
public class WalkingRouteOverlay extends OverlayManager {

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
            for (LatLng point : step.getWayPoints()) {
                LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
                    points.add(point);
                }
            }
        }
        if (points.isEmpty()) {
            return options;
        }
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points));
        }
        options.add(new MarkerOptions().position(points.get(0)).icon(iconOrDefault(getStartMarker())));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(iconOrDefault(getTerminalMarker())));
        return options;
    }

    /** Icon of the start marker; null for the default. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; null for the default. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    private static BitmapDescriptor iconOrDefault(BitmapDescriptor icon) {
        return icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
    }
}
