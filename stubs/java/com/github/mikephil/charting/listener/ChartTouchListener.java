/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.listener.ChartTouchListener: only the
 * gesture kinds the stand-in LineChart reports to an OnChartGestureListener.
 */
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }
}
