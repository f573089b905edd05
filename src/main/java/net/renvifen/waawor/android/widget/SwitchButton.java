/*
 * The state lives in status. performClick flips it, invalidates and notifies the listener;
 * setStatus stores and invalidates; onDraw reads it to pick the track colour and the knob's side.
 * onMeasure asks for 50 by 30 dp plus padding.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击在开、关之间切换并通知监听器，初始为关。
 * 画一条圆角轨道和一个圆形滑块，开时轨道为蓝色、滑块在右，关时轨道为灰色、滑块在左。
 * setStatus 只改变显示的状态，不通知监听器。
 */
public class SwitchButton extends View {

    public enum STATUS {
        ON, OFF
    }

    public interface OnStatusChangeListener {
        void onChange(STATUS status);
    }

    private static final int COLOR_ON = Color.parseColor("#19d3fc");
    private static final int COLOR_OFF = Color.parseColor("#cccccc");

    STATUS status = STATUS.OFF;
    OnStatusChangeListener listener = null;

    Paint trackPaint = null;
    Paint knobPaint = null;
    RectF trackRect = new RectF();
    /**
     * Pixels per dp, read once in the constructor. The size asked for in onMeasure and the knob's
     * rim in onDraw are scaled by it.
     */
    float density = 1;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.WHITE);
        // Made clickable so a tap reaches performClick through View's own touch handling.
        setClickable(true);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setStatus(STATUS status) {
        this.status = status;
        invalidate();
    }

    public STATUS getStatus() {
        return status;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onChange receives the new value.
        // super.performClick then runs any OnClickListener as well.
        status = (status == STATUS.ON) ? STATUS.OFF : STATUS.ON;
        invalidate();
        if (listener != null) {
            listener.onChange(status);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // given size under EXACTLY. At density 2 with no padding, the switch asks for 100 by 60
        // px.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when padding leaves no width or no height.
        if (right <= left || height <= 0) {
            return;
        }
        // Using half the height as the corner radius makes both ends of the track full
        // semicircles.
        float radius = height / 2;
        trackRect.set(left, top, right, bottom);
        // setColor also resets alpha to the colour's own, which is opaque here, so once the view
        // is enabled again the half alpha set below no longer applies.
        trackPaint.setColor(status == STATUS.ON ? COLOR_ON : COLOR_OFF);
        if (!isEnabled()) {
            trackPaint.setAlpha(128);
        }
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // The knob is 2 dp smaller than the track's half-height, leaving a rim of track around it.
        // A 60 px track at density 2 gives radius 30 and knob radius 26.
        float knobRadius = radius - 2 * density;
        // The knob's centre sits one radius in from the chosen end, so the knob fills that end's
        // curve.
        float cx = (status == STATUS.ON) ? right - radius : left + radius;
        canvas.drawCircle(cx, top + radius, knobRadius, knobPaint);
    }
}
