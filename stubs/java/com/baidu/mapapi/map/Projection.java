package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: turns coordinates into pixels on the map view and back,
 * with a Web Mercator plane 256 * 2^zoom pixels wide whose map status target sits at the view's centre.
 */
public class Projection {

    private final MapStatus mStatus;
    private final int mWidth;
    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, mStatus.zoom);
        double x = (worldX(point.longitude) - worldX(mStatus.target.longitude)) * scale + mWidth / 2.0;
        double y = (worldY(point.latitude) - worldY(mStatus.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, mStatus.zoom);
        double x = (point.x - mWidth / 2.0) / scale + worldX(mStatus.target.longitude);
        double y = (point.y - mHeight / 2.0) / scale + worldY(mStatus.target.latitude);
        double lng = x / 256 * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
        return new LatLng(lat, lng);
    }

    /** x of a longitude on the 256 px world of zoom 0. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** y of a latitude on the 256 px world of zoom 0. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }
}
