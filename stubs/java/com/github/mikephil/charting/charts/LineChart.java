/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart (MPAndroidChart is served
 * only by JitPack): a plain renderer. It keeps the LineData, the axes' limit lines and the marker it is
 * given and draws them plainly: each data set as a polyline through its points, and the limit lines.
 * A tap selects the nearest entry (a second tap on it clears the selection) and tells the
 * OnChartValueSelectedListener; the selected entry shows the MarkerView. It draws no labels, grid,
 * legend or description, makes no gesture callbacks (the app's do nothing), neither drags nor zooms,
 * and does not animate.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private LineData mData = null;
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private MarkerView mMarkerView = null;
    private Highlight mHighlight = null;
    private OnChartValueSelectedListener mSelectionListener = null;

    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mContent = new RectF();
    private float mYMin;
    private float mYMax;
    private float mDownX;
    private float mDownY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    // The look, gesture and animation settings change nothing in this stand-in: it always takes taps,
    // neither drags nor zooms, draws no description or grid, and draws the chart at once.

    public void setOnChartGestureListener(OnChartGestureListener l) {
    }

    public void setDescription(String desc) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis, Easing.EasingOption option) {
    }

    private void select(Highlight h) {
        Entry e = null;
        if (h != null) {
            e = mData.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
        }
        if (e == null) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = h;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    Highlight h = nearest(event.getX(), event.getY());
                    if (h != null && mHighlight != null && h.getXIndex() == mHighlight.getXIndex()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                        h = null;
                    }
                    select(h);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The entry whose x index is nearest to the touched column; among data sets, the nearest in y.
     */
    private Highlight nearest(float x, float y) {
        if (mData == null || mData.getXVals().isEmpty()) {
            return null;
        }
        computeContent();
        computeRange(mAxisLeft);
        if (!mContent.contains(x, y)) {
            return null;
        }
        int xIndex = Math.round((x - mContent.left) / stepX());
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            Entry e = mData.getDataSets().get(i).getEntryForXIndex(xIndex);
            if (e != null) {
                float dist = Math.abs(toY(e.getVal()) - y);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new Highlight(xIndex, i);
                }
            }
        }
        return best;
    }

    private void computeContent() {
        float margin = 10 * mDensity;
        mContent.set(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
    }

    private float stepX() {
        int count = mData.getXVals().size();
        return count > 1 ? mContent.width() / (count - 1) : mContent.width();
    }

    private float toX(int xIndex) {
        if (mData.getXVals().size() <= 1) {
            return mContent.centerX();
        }
        return mContent.left + xIndex * stepX();
    }

    private float toY(float val) {
        return mContent.bottom - (val - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    /**
     * The axis' range: its minimum and maximum, or the data's largest value when no maximum is set.
     */
    private void computeRange(YAxis axis) {
        mYMin = axis.getAxisMinValue();
        mYMax = axis.getAxisMaxValue();
        if (Float.isNaN(mYMax)) {
            mYMax = mYMin;
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    mYMax = Math.max(mYMax, e.getVal());
                }
            }
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        computeContent();
        mPaint.setStrokeWidth(1 * mDensity);

        // limit lines, behind the data
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(237, 91, 91));
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            computeRange(axis);
            for (LimitLine l : axis.getLimitLines()) {
                float y = toY(l.getLimit());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }

        // each data set: a polyline through its points
        computeRange(mAxisLeft);
        for (LineDataSet set : mData.getDataSets()) {
            mPath.reset();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                if (first) {
                    mPath.moveTo(toX(e.getXIndex()), toY(e.getVal()));
                    first = false;
                } else {
                    mPath.lineTo(toX(e.getXIndex()), toY(e.getVal()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getYVals()) {
                canvas.drawCircle(toX(e.getXIndex()), toY(e.getVal()), 3 * mDensity, mPaint);
            }
        }

        // marker at the selected entry
        if (mHighlight != null && mMarkerView != null) {
            Entry e = mData.getDataSets().get(mHighlight.getDataSetIndex()).getEntryForXIndex(mHighlight.getXIndex());
            if (e != null) {
                mMarkerView.refreshContent(e, mHighlight);
                mMarkerView.measureAndLayout();
                mMarkerView.draw(canvas, toX(e.getXIndex()), toY(e.getVal()));
            }
        }
    }
}
