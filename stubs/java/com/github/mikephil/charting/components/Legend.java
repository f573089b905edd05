/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend: the form the stand-in
 * LineChart draws beside each data set's label.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
