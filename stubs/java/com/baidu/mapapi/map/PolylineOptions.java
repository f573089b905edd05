package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions: BaiduMap.addOverlay makes a Polyline from it.
 * The points are copied, as callers refill their list for the next line.
 */
public class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints;
    private int mZIndex;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    /** The stand-in map draws nothing, so the colour and width are not kept. */
    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Polyline polyline = new Polyline();
        polyline.points = mPoints;
        polyline.zIndex = mZIndex;
        return polyline;
    }
}
