/*
 * Stand-in for HoloCircularProgressBar (com.pascalwelsch.holocircularprogressbar), an Eclipse library
 * project never published to a Maven repository. A small View that draws a ring centred in it: the
 * background colour all round, the progress colour clockwise from the top for the progress (0..1), and
 * a short radial marker at the marker progress. "progress" is an animatable property (setProgress/getProgress).
 */
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each setter stores its value and calls invalidate, and onDraw fits a circle inside the padding.
 * It draws the full ring, then the arc with progress clamped to 0..1, then the marker only when it
 * is above zero. The attributes passed in set no colours or sizes here, and the stroke is a fixed
 * 10 dp.
 */
public class HoloCircularProgressBar extends View {

    private float mProgress = 0f;
    private float mMarkerProgress = 0f;
    private int mProgressColor = Color.parseColor("#ff33b5e5");
    private int mProgressBackgroundColor = Color.parseColor("#ffcccccc");

    private final float mStrokeWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = 10 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setMarkerProgress(float markerProgress) {
        mMarkerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - half;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawOval(mRect, mPaint);

        float progress = Math.max(0f, Math.min(1f, mProgress));
        mPaint.setColor(mProgressColor);
        canvas.drawArc(mRect, -90, 360 * progress, false, mPaint);

        if (mMarkerProgress > 0) {
            double angle = Math.toRadians(360 * mMarkerProgress - 90);
            float inner = radius - mStrokeWidth;
            float outer = radius + half;
            mPaint.setStrokeWidth(mStrokeWidth / 3);
            canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                    cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), mPaint);
        }
    }
}
