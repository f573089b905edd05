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
    private int mColor;
    private int mWidth;
    private int mZIndex;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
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
        polyline.color = mColor;
        polyline.width = mWidth;
        polyline.zIndex = mZIndex;
        return polyline;
    }
}
