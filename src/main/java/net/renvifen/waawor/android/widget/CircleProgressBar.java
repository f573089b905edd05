/*
 * Draws a circular progress ring. The ring is a white band pathWidth wide with a thin outline at
 * radius, a sweep-gradient arc whose sweep in degrees equals progress starting from the left, and
 * a white filled centre with its own outline. init reads the radius and band width from styled
 * attributes and builds the paints once. onDraw rebuilds the gradient and the arc bounds from the
 * current measured size on every pass, so the ring stays centred after a resize. setProgress
 * stores the sweep and asks for a redraw.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cn.lorvinia.watch.R;

public class CircleProgressBar extends View {

    //半径
    int radius = 0;
    //画笔宽度
    int pathWidth = 0;

    /**
     * Passed to SweepGradient with null positions, so the colours are spaced evenly around the
     * circle; the first and last entries are equal, so the gradient closes without a seam where it
     * wraps.
     */
    int[] arcColors = { 0xff599cd1, 0xff7d70b8, 0xffc8417b, 0xffe35a61,
            0xffe98d42, 0xffdabf4a, 0xffdabf4a, 0xff4defc8, 0xff47c8db,
            0xff599cd1 };
    //圆环描边颜色
    int circleLineColor = 0xffd2d1c4;
    //圆环外接矩形
    RectF rectF = null;
    //外圈画笔
    Paint paintCircle = null;
    //外圈描边画笔
    Paint paintCircleOuterLine = null;
    //圆环画笔渐变
    SweepGradient gradient = null;
    //圆环画笔
    Paint paintPath = null;
    //圆环阴影
    BlurMaskFilter filterPath = null;
    //内圈画笔
    Paint paintInner = null;

    /**
     * Sweep angle in degrees handed straight to drawArc, not a percentage: 90 draws a quarter ring
     * and 360 a full one.
     */
    int progress = 0;

    /**
     * Only this constructor calls init; the other two chain into it.
     */
    public CircleProgressBar(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        // Radius defaults to 50 px and band width to 20 px; recycle must come after the last read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.circle_progress);
        radius = typedArray.getDimensionPixelSize(R.styleable.circle_progress_radius, 50);
        pathWidth = typedArray.getDimensionPixelOffset(R.styleable.circle_progress_path_width, 20);
        typedArray.recycle();

        //实例化白色圆画笔
        paintCircle = new Paint();
        paintCircle.setAntiAlias(true); // 启用抗锯齿
        paintCircle.setDither(true); // 启用抖动
        paintCircle.setStyle(Style.STROKE);
        paintCircle.setStrokeWidth(pathWidth);
        paintCircle.setStrokeJoin(Paint.Join.ROUND);
        paintCircle.setColor(Color.WHITE);

        //实例化圆外画笔
        paintCircleOuterLine = new Paint();
        paintCircleOuterLine.setAntiAlias(true); // 启用抗锯齿
        paintCircleOuterLine.setDither(true); // 启用抖动
        paintCircleOuterLine.setColor(circleLineColor);
        paintCircleOuterLine.setStyle(Style.STROKE);
        paintCircleOuterLine.setStrokeWidth(0.5f);

        //实例化圆环画笔
        paintPath = new Paint();
        paintPath.setAntiAlias(true);
        paintPath.setDither(true);
        paintPath.setStyle(Style.STROKE);
        paintPath.setStrokeWidth(pathWidth);
        paintPath.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘
        paintPath.setStrokeCap(Paint.Cap.ROUND); // 设置画笔形状
        //设置画笔为模糊
        filterPath = new BlurMaskFilter(60, BlurMaskFilter.Blur.SOLID);
        paintPath.setMaskFilter(filterPath); // 设置阴影

        // 实例化内圆画笔
        paintInner = new Paint();
        paintInner.setAntiAlias(true); // 启用抗锯齿
        paintInner.setDither(true); // 启用抖动
        paintInner.setColor(Color.WHITE); // 设置画笔的颜色
        paintInner.setStyle(Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        // A stroke is centred on its path, so a radius of radius - pathWidth / 2 puts the band's
        // outer edge at radius. With radius 50 and width 20 the path lies at 40 and the band spans
        // 30 to 50.
        canvas.drawCircle(centerX, centerY, radius - pathWidth / 2, paintCircle);
        //绘制外圈的圆
        canvas.drawCircle(centerX, centerY, radius, paintCircleOuterLine);
        //绘制圆环
        gradient = new SweepGradient(centerX, centerY, arcColors, null);
        paintPath.setShader(gradient);
        // The bounds are inset by half the stroke width, matching the white band. With the numbers
        // above, the rectangle reaches 40 px from the centre on each side.
        rectF = new RectF(getMeasuredWidth() / 2 - radius + pathWidth / 2,
                getMeasuredHeight() / 2 - radius + pathWidth / 2,
                getMeasuredWidth() / 2 + radius - pathWidth / 2,
                getMeasuredHeight() / 2 + radius - pathWidth / 2);
        // -180 starts the arc at the nine o'clock position, and the arc then sweeps clockwise by
        // progress degrees.
        canvas.drawArc(rectF, -180,  progress, false, paintPath);
        //绘制内圈的圈
        canvas.drawCircle(centerX, centerY, radius - pathWidth,
                paintInner);
        //绘制内圈的线
        canvas.drawCircle(centerX, centerY, radius - pathWidth,
                paintCircleOuterLine);
    }

    /**
     * postInvalidate lets this be called from a non-UI thread; the redraw happens later on the UI
     * thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

}
