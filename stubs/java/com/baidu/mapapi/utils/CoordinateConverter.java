package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CoordinateConverter: every map, location and search stand-in here
 * works in one coordinate system, so convert() gives the coordinate back as it is, whatever from() says.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private LatLng mCoord;

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public LatLng convert() {
        return new LatLng(mCoord.latitude, mCoord.longitude);
    }
}
