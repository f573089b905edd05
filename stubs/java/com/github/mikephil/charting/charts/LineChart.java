/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart (MPAndroidChart is served
 * only by JitPack): a plain renderer. It keeps the LineData, axes, limit lines, legend and marker it is
 * given and draws them plainly: value labels on both axes, the grid, the limit lines with their labels,
 * each data set as a polyline with circles and values, the x labels, the legend and the description.
 * A tap selects the nearest entry (a second tap on it clears the selection) and tells the
 * OnChartValueSelectedListener; the selected entry shows the MarkerView. It neither drags nor zooms,
 * and animations just redraw.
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
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private static final int LABEL_COUNT = 5;

    private LineData mData = null;
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private MarkerView mMarkerView = null;
    private Highlight mHighlight = null;

    private OnChartGestureListener mGestureListener = null;
    private OnChartValueSelectedListener mSelectionListener = null;

    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription = null;
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;

    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mContent = new RectF();
    private float mYMin;
    private float mYMax;
    private float mDownX;
    private float mDownY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setDescription(String desc) {
        mDescription = desc;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** This stand-in does not drag. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This stand-in does not animate: the chart is drawn at once. */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    /**
     * Selects the entry at xIndex of the data set dataSetIndex (a negative index clears the selection)
     * and tells the OnChartValueSelectedListener.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (xIndex < 0 || dataSetIndex < 0) {
            select(null);
        } else {
            select(new Highlight(xIndex, dataSetIndex));
        }
    }

    private void select(Highlight h) {
        Entry e = null;
        if (h != null && mData != null && h.getDataSetIndex() < mData.getDataSets().size()) {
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
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = Math.abs(event.getX() - mDownX) < mTouchSlop
                        && Math.abs(event.getY() - mDownY) < mTouchSlop;
                if (tap) {
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    Highlight h = nearest(event.getX(), event.getY());
                    if (h != null && mHighlight != null && h.getXIndex() == mHighlight.getXIndex()
                            && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                        h = null;
                    }
                    select(h);
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, tap ? ChartTouchListener.ChartGesture.SINGLE_TAP
                            : ChartTouchListener.ChartGesture.DRAG);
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
        float d = mDensity;
        mContent.set(getPaddingLeft() + 40 * d, getPaddingTop() + 15 * d,
                getWidth() - getPaddingRight() - 40 * d, getHeight() - getPaddingBottom() - 40 * d);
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

    private void computeRange(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0, min);
        }
        mYMin = Float.isNaN(axis.getAxisMinValue()) ? min : axis.getAxisMinValue();
        mYMax = Float.isNaN(axis.getAxisMaxValue()) ? max : axis.getAxisMaxValue();
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
    }

    private static String format(float val) {
        if (val == (int) val) {
            return String.valueOf((int) val);
        }
        return String.format("%.1f", val);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = mDensity;
        mPaint.setTextSize(10 * d);
        if (mData == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + 14 * d, mPaint);
            }
            return;
        }
        computeContent();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        drawAxis(canvas, mAxisRight, false);
        drawAxis(canvas, mAxisLeft, true);

        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
            drawDataSets(canvas);
        } else {
            drawDataSets(canvas);
            drawLimitLines(canvas);
        }

        // x labels
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(10 * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getXVals().size(); i++) {
            canvas.drawText(mData.getXVals().get(i), toX(i), mContent.bottom + 14 * d, mPaint);
        }

        // legend
        float x = mContent.left;
        float y = getHeight() - getPaddingBottom() - 8 * d;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(3 * d);
                canvas.drawLine(x, y - 4 * d, x + 8 * d, y - 4 * d, mPaint);
            } else {
                canvas.drawRect(x, y - 8 * d, x + 8 * d, y, mPaint);
            }
            x += 12 * d;
            mPaint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x, y, mPaint);
            x += mPaint.measureText(set.getLabel()) + 12 * d;
        }

        // description
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - 10 * d, y, mPaint);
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

    private void drawAxis(Canvas canvas, YAxis axis, boolean left) {
        float d = mDensity;
        computeRange(axis);
        mPaint.setPathEffect(null);
        for (int i = 0; i < LABEL_COUNT; i++) {
            float val = mYMin + i * (mYMax - mYMin) / (LABEL_COUNT - 1);
            float y = toY(val);
            if (left) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1 * d);
                mPaint.setColor(Color.rgb(200, 200, 200));
                mPaint.setPathEffect(axis.getGridDashPathEffect());
                mPath.reset();
                mPath.moveTo(mContent.left, y);
                mPath.lineTo(mContent.right, y);
                canvas.drawPath(mPath, mPaint);
                mPaint.setPathEffect(null);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(10 * d);
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float offset = axis.getXOffset() * d;
            canvas.drawText(format(val), left ? mContent.left - offset : mContent.right + offset, y + 4 * d, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        drawLimitLines(canvas, mAxisRight);
        drawLimitLines(canvas, mAxisLeft);
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        float d = mDensity;
        computeRange(axis);
        for (LimitLine l : axis.getLimitLines()) {
            float y = toY(l.getLimit());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * d);
            mPaint.setPathEffect(l.getDashPathEffect());
            mPath.reset();
            mPath.moveTo(mContent.left, y);
            mPath.lineTo(mContent.right, y);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() != null && l.getLabel().length() > 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(l.getTextSize() * d);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(l.getLabel(), mContent.right - 4 * d, y - 4 * d, mPaint);
            }
        }
    }

    private void drawDataSets(Canvas canvas) {
        float d = mDensity;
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
            mPaint.setStrokeWidth(set.getLineWidth() * d);
            mPaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(set.getValueTextSize() * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getYVals()) {
                float x = toX(e.getXIndex());
                float y = toY(e.getVal());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize() * d, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(format(e.getVal()), x, y - (set.getCircleSize() + 3) * d, mPaint);
            }
        }
    }
}
