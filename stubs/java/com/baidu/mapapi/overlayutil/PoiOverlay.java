package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map demo's PoiOverlay (demo source, not in the SDK jar): one marker per place
 * of a PoiResult; set as the map's marker click listener, a tap on one of its markers calls
 * onPoiClick with the place's index.
 */
public class PoiOverlay extends OverlayManager implements BaiduMap.OnMarkerClickListener {

    private PoiResult mPoiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return options;
        }
        List<PoiInfo> pois = mPoiResult.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("index", i);
            options.add(new MarkerOptions().position(pois.get(i).location)
                    .icon(BitmapDescriptorFactory.defaultMarker()).extraInfo(extraInfo));
        }
        return options;
    }

    /** Called when the place at index is tapped; true when handled. */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!mOverlayList.contains(marker)) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
