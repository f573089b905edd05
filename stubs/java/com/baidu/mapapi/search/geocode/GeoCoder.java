package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Replacement for the Baidu search SDK's GeoCoder, reverse geocoding only, over the local place list
 * (LocalPlaces, baidu_places.txt): a position is named by the nearest listed city (its name as the
 * address detail's city); a position farther than 100 km from every listed city gives
 * RESULT_NOT_FOUND. The result reaches the listener on the main thread.
 */
public class GeoCoder {

    private static final double MAX_CITY_DISTANCE = 100000;

    private OnGetGeoCoderResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LocalPlaces.Place nearest = null;
        double nearestDistance = MAX_CITY_DISTANCE;
        for (LocalPlaces.Place place : LocalPlaces.all()) {
            double distance = LocalPlaces.distance(option.location, place.location);
            if (place.kind.equals("city") && distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        final ReverseGeoCodeResult result;
        if (nearest == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = nearest.name;
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, detail);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
