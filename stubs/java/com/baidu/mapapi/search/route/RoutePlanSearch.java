/*
 * Plans walks on the device, without the Baidu route service the real SDK queries.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the Baidu search SDK's RoutePlanSearch, walking routes only: the route is the
 * straight line from start to end cut into steps of at most 500 m (at most 5 steps). The result
 * reaches the listener on the main thread.
 */
public class RoutePlanSearch {

    private OnGetRoutePlanResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        LatLng start = option.from.location;
        LatLng end = option.to.location;
        double distance = LocalPlaces.distance(start, end);
        // 1200 m gives 3 steps of 400 m; 3000 m is capped at 5 steps of 600 m.
        int count = (int) Math.max(1, Math.min(5, Math.ceil(distance / 500)));
        List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
        for (int i = 0; i < count; i++) {
            LatLng a = between(start, end, (double) i / count);
            LatLng b = between(start, end, (double) (i + 1) / count);
            steps.add(new WalkingRouteLine.WalkingStep(Arrays.asList(a, b)));
        }
        WalkingRouteLine line = new WalkingRouteLine(steps);
        final WalkingRouteResult result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
                Collections.singletonList(line));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    private static LatLng between(LatLng a, LatLng b, double f) {
        return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
    }
}
