/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis: the range, limit lines
 * and grid look of one side's value axis, as the stand-in LineChart draws them.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public class YAxis {

    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
    private float mCustomAxisMax = Float.NaN;
    private float mCustomAxisMin = Float.NaN;
    private boolean mStartAtZero = true;
    private DashPathEffect mGridDashPathEffect = null;
    private float mXOffset = 5f;
    private boolean mDrawLimitLinesBehindData = false;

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
     * The minimum set with setAxisMinValue, or NaN when the data (or setStartAtZero) decide it.
     */
    public float getAxisMinValue() {
        return mCustomAxisMin;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /**
     * Distance in dp between the axis labels and the chart's content.
     */
    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mDrawLimitLinesBehindData;
    }
}
