/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend: the stand-in LineChart
 * draws no legend, so the form set changes nothing.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    public void setForm(LegendForm form) {
    }
}
