/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis: the range and limit lines
 * of one side's value axis, as the stand-in LineChart draws them. It draws no axis labels or grid and
 * always draws limit lines behind the data, so those settings change nothing.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis {

    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    private float mCustomAxisMax = Float.NaN;
    private float mCustomAxisMin = 0f;

    public void addLimitLine(LimitLine l) {
        mLimitLines.add(l);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    /**
     * The maximum set with setAxisMaxValue, or NaN when the data decide it.
     */
    public float getAxisMaxValue() {
        return mCustomAxisMax;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    /**
     * The minimum set with setAxisMinValue (0 when none is set).
     */
    public float getAxisMinValue() {
        return mCustomAxisMin;
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setXOffset(float xOffset) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
