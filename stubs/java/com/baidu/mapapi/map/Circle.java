package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Circle: a circle of a radius in metres, made from CircleOptions.
 */
public class Circle extends Overlay {

    LatLng center;
    int radius;

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
