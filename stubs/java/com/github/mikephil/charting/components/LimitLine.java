/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.LimitLine: a horizontal line
 * at a value. The stand-in LineChart draws it plainly (thin, solid, without its label), so the look
 * settings change nothing.
 */
package com.github.mikephil.charting.components;

public class LimitLine {

    public enum LimitLabelPosition {
        RIGHT_TOP
    }

    private final float mLimit;

    public LimitLine(float limit, String label) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setLabelPosition(LimitLabelPosition pos) {
    }

    public void setTextSize(float size) {
    }
}
