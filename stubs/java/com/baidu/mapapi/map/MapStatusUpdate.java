package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a move of the map made by MapStatusUpdateFactory,
 * either to a centre and zoom or to fit a box into the view.
 */
public class MapStatusUpdate {

    private LatLng mTarget;
    private float mZoom;
    private LatLngBounds mBounds;

    MapStatusUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatusUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /** The status this update leads to on a view of width x height pixels. */
    MapStatus apply(int width, int height) {
        if (mBounds == null) {
            return new MapStatus(mTarget, mZoom);
        }
        // the zoom at which the box, with a margin, fills the view (world is 256 px wide at zoom 0)
        double spanX = Projection.worldX(mBounds.northeast.longitude) - Projection.worldX(mBounds.southwest.longitude);
        double spanY = Projection.worldY(mBounds.southwest.latitude) - Projection.worldY(mBounds.northeast.latitude);
        double scale = Math.min(width / Math.max(spanX * 1.2, 1e-9), height / Math.max(spanY * 1.2, 1e-9));
        float zoom = (float) (Math.log(scale) / Math.log(2));
        zoom = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
        return new MapStatus(mBounds.getCenter(), zoom);
    }
}
