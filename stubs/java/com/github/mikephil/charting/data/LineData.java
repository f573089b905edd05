/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineData: the x labels (the stand-in
 * LineChart draws none, but spaces the points by their number) and the line data sets it draws.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
