/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.listener.ChartTouchListener: only the
 * gesture kind type of OnChartGestureListener's callbacks; the stand-in LineChart makes none of them.
 */
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
    }
}
