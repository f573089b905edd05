package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CircleOptions: BaiduMap.addOverlay makes a Circle from it.
 */
public class CircleOptions extends OverlayOptions {

    private LatLng mCenter;
    private int mRadius;
    private int mZIndex;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    /** The stand-in map draws nothing, so the outline and fill are not kept. */
    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Circle circle = new Circle();
        circle.center = mCenter;
        circle.radius = mRadius;
        circle.zIndex = mZIndex;
        return circle;
    }
}
