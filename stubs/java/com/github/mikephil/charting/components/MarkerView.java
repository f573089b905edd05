/*
 * Stand-in for MPAndroidChart 2.x (2.1.5) com.github.mikephil.charting.components.MarkerView: a
 * RelativeLayout holding the given layout, drawn by the stand-in LineChart at the selected entry.
 * Before drawing, the chart calls refreshContent(entry, highlight), measures and lays the view out
 * again, and draws it with its top-left corner at the entry's point moved by getXOffset()/getYOffset()
 * (pixels; e.g. -getWidth() / 2 centres it horizontally, -getHeight() puts it above the point).
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /**
     * Fills the views of the marker for the selected entry.
     */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /**
     * Horizontal shift in pixels of the marker's left edge from the entry's point.
     */
    public abstract int getXOffset();

    /**
     * Vertical shift in pixels of the marker's top edge from the entry's point.
     */
    public abstract int getYOffset();

    /**
     * Measures and lays out the marker at its wrapped size.
     */
    public void measureAndLayout() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the marker at the given point of the chart, shifted by the offsets.
     */
    public void draw(Canvas canvas, float posx, float posy) {
        posx += getXOffset();
        posy += getYOffset();
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.translate(-posx, -posy);
    }
}
