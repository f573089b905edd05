package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement for the Baidu search SDK's PoiSearch over the local place list (LocalPlaces,
 * baidu_places.txt): a nearby search finds the places whose name contains the keyword or whose
 * keywords contain it, within the radius of the centre, nearest first, and hands the asked page to the
 * listener on the main thread (RESULT_NOT_FOUND when the page is empty).
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        List<LocalPlaces.Place> found = new ArrayList<LocalPlaces.Place>();
        for (LocalPlaces.Place place : LocalPlaces.all()) {
            if (place.kind.equals("poi") && matches(place, option.keyword)
                    && LocalPlaces.distance(option.location, place.location) <= option.radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<LocalPlaces.Place>() {
            @Override
            public int compare(LocalPlaces.Place a, LocalPlaces.Place b) {
                return Double.compare(LocalPlaces.distance(option.location, a.location),
                        LocalPlaces.distance(option.location, b.location));
            }
        });
        List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (int i = option.pageNum * option.pageCapacity; i < found.size() && page.size() < option.pageCapacity; i++) {
            LocalPlaces.Place place = found.get(i);
            PoiInfo info = new PoiInfo();
            info.name = place.name;
            info.phoneNum = place.phone;
            info.location = place.location;
            page.add(info);
        }
        final PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR, page);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    private static boolean matches(LocalPlaces.Place place, String keyword) {
        if (place.name.contains(keyword)) {
            return true;
        }
        for (String k : place.keywords) {
            if (k.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
