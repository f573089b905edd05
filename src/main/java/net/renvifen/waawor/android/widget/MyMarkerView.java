/*
 * Before drawing the marker, the chart calls refreshContent with the highlighted entry and then
 * places the marker with the two offset methods. The TextView is looked up once in the
 * constructor, so the layout must contain tvContent.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.widget.TextView;

import cn.lorvinia.watch.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 步数折线图选中某点时显示的标记：在布局的 TextView（tvContent）里显示该点的步数，
 * 标记的底边中点对准选中的点。
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast drops any fraction rather than rounding, so an entry value of 1234.9 shows as
        // "1234".
        tvContent.setText("" + (int) e.getVal());
    }

    @Override
    public int getXOffset() {
        // Example: a marker 80 px wide and 40 px tall gets offsets -40 and -40, which puts its
        // bottom centre on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
