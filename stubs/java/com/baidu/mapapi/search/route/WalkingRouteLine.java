package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's WalkingRouteLine: one walking route, as steps each running
 * through its way points, with its length in metres.
 */
public class WalkingRouteLine {

    private final List<WalkingStep> mSteps;
    private final int mDistance;

    WalkingRouteLine(List<WalkingStep> steps, int distance) {
        mSteps = steps;
        mDistance = distance;
    }

    public List<WalkingStep> getAllStep() {
        return mSteps;
    }

    public int getDistance() {
        return mDistance;
    }

    public static class WalkingStep {

        private final List<LatLng> mWayPoints;
        private final int mDistance;

        WalkingStep(List<LatLng> wayPoints, int distance) {
            mWayPoints = wayPoints;
            mDistance = distance;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }

        public int getDistance() {
            return mDistance;
        }
    }
}
