/*
 * Shows a toggleable round label: centred text over a filled circle whose radius animates between
 * start_radius and end_radius. doAnimation runs a 250 ms anticipate animation from beginRadius to
 * endRadies, setting currentCircle and the text colour on each frame. On end it swaps the two
 * radii, so the next call runs the other way, and isDoAnimation ignores further calls while one is
 * running. isChecked reads that swapped state, and setChecked jumps straight to either end without
 * animating.
 */
package net.renvifen.waawor.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;

import cn.lorvinia.watch.R;

public class ClassChoiceView extends View {
	// 文字
	String text = "";
	// 字体大小
	int textsize = 0;
	// 起始半径
	int start_radius = 0;
	// 终止半径
	int end_radius = 0;
	// 圆圈颜色
	int circle_color = 0;
	// 当前半径
	int currentCircle = 0;
	// 是否执行动画
	boolean isDoAnimation = false;
	// 开始半径
	int beginRadius = 0;
	// 结束半径
	int endRadies = 0;
	// 字体画笔
	Paint paint = null;
	// 圆画笔
	Paint circlePaint = null;
	// 圆圈画笔
	Paint paint_sto = null;

	float textWidth = 0;
	int textHeight = 0;

	/**
	 * Display density, used by onDraw to keep textHeight at least 10 dp.
	 */
	float density = 0;


	public ClassChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs);
	}

	public ClassChoiceView(Context context) {
		this(context, null);
	}

	public ClassChoiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private  void init(Context ctx, AttributeSet attrs) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.class_choice);
		// getString gives null when the attribute is absent; it is replaced with an empty string
		// so measuring and drawing have a string to work on.
		text = ta.getString(R.styleable.class_choice_text);
		if (text == null) {
			text = "";
		}
		textsize = ta.getDimensionPixelSize(R.styleable.class_choice_textsize, 20);
		start_radius = ta.getDimensionPixelSize(R.styleable.class_choice_start_radius, 20);
		end_radius = ta.getDimensionPixelSize(R.styleable.class_choice_end_radius, 50);
		circle_color = ta.getColor(R.styleable.class_choice_circle_color, Color.WHITE);
		ta.recycle();

		beginRadius = start_radius;
		endRadies = end_radius;

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(textsize);
		// Width and height are measured once here and reused by onMeasure and onDraw.
		textWidth = paint.measureText(text, 0, text.length());
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		textHeight = bounds.height();

		circlePaint = new Paint();
		circlePaint.setColor(circle_color);

		paint_sto = new Paint();
		paint_sto.setColor(circle_color);
		paint_sto.setStyle(Style.STROKE);
		paint_sto.setStrokeWidth(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//wrap_content width
		int wx = 0;
		int wy = 0;
		int specModex = MeasureSpec.getMode(widthMeasureSpec);
		int specSizex = MeasureSpec.getSize(widthMeasureSpec);
		if (specModex == MeasureSpec.EXACTLY) {//宽度测量模式，精确的制定了宽度
			wx = specSizex;
		} else if (specModex == MeasureSpec.AT_MOST || specModex == MeasureSpec.UNSPECIFIED) {//为了绘制一个圆圈+文字，这里宽度用textWidth，不足半径的2.5倍时取半径的2.5倍
			// When not exact, the width is the text width capped by the spec, but never less than
			// 2.5 times end_radius. With textWidth 30 and end_radius 50 this gives max(min(spec,
			// 30), 125) = 125. An UNSPECIFIED spec usually has size 0, which leaves just the 2.5
			// times radius.
			wx = (int) Math.max((int) Math.min(specSizex, textWidth), end_radius * 2.5);
		}
		int specModey = MeasureSpec.getMode(heightMeasureSpec);
		int specSizey = MeasureSpec.getSize(heightMeasureSpec);
		if (specModey == MeasureSpec.EXACTLY) {// 如果是精确制定高度的测量模式
			wy = specSizey;
		} else if (specModey == MeasureSpec.AT_MOST || specModey == MeasureSpec.UNSPECIFIED) {
			wy = (int) Math.max(Math.min(specSizey, textHeight), end_radius * 2.5);
		}
		// Padding is added outside the content size worked out above.
		setMeasuredDimension(getPaddingLeft() + wx + getPaddingRight(), getPaddingTop() + wy + getPaddingBottom());

	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

		// Centred across the padded content width, but vertically in the full measured height,
		// because top and bottom padding are not subtracted here.
		canvas.drawCircle(getPaddingLeft() + width / 2, getMeasuredHeight() / 2, currentCircle, circlePaint);

		//外边框
		if (currentCircle == 0) {
			canvas.drawCircle(getPaddingLeft() + width / 2, getMeasuredHeight() / 2, endRadies, paint_sto);
		}
		// This raises the field itself to 10 dp, so the new value also feeds later onMeasure
		// passes.
		if (textHeight < density * 10)
			textHeight = (int) (10 * density);
        // A baseline half the text height below the centre roughly centres the glyphs vertically.
        canvas.drawText(text, getPaddingLeft() + width / 2 - textWidth / 2, getMeasuredHeight() / 2 + textHeight / 2, paint);

	}


	public void doAnimation() {
		if (!isDoAnimation) {
			ObjectAnimator obj = ObjectAnimator.ofInt(this, "xxx", beginRadius, endRadies);
			obj.setInterpolator(new AnticipateInterpolator());
			obj.setDuration(250);
			obj.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					// Growing from start_radius fills the circle, so the text turns white;
					// shrinking turns it black. Both branches set currentCircle the same way.
					if (beginRadius == start_radius) {
						// getAnimatedValue holds an Integer, and converting it through a string
						// yields the same int.
						currentCircle = Integer.parseInt(animation.getAnimatedValue() + "");
						paint.setColor(Color.WHITE);
					} else {
						currentCircle = Integer.parseInt(animation.getAnimatedValue() + "");
						paint.setColor(Color.BLACK);
					}
					invalidate();
				}
			});

			obj.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					isDoAnimation = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Swapping the radii here reverses the next run, and this swap is what
					// isChecked reads after an animation.
					if (beginRadius == start_radius) {
						beginRadius = end_radius;
						endRadies = start_radius;
					} else {
						beginRadius = start_radius;
						endRadies = end_radius;
					}
					isDoAnimation = false;
					invalidate();

				}
			});

			obj.start();
		}

	}

	/**
	 * True once the last completed animation or setChecked(true) left beginRadius at end_radius.
	 * If both radii are equal, this is false.
	 */
	public boolean isChecked() {
		return beginRadius != start_radius;
	}

	/**
	 * Sets the final radius, text colour and direction without animating, and clears isDoAnimation
	 * so the next doAnimation call runs.
	 */
	public void setChecked(boolean isChecked) {
		if (isChecked) {
			currentCircle = end_radius;
			paint.setColor(Color.WHITE);
			beginRadius = end_radius;
			endRadies = start_radius;
		} else {
			currentCircle = start_radius;
			paint.setColor(Color.BLACK);
			beginRadius = start_radius;
			endRadies = end_radius;
		}
		isDoAnimation = false;
		invalidate();
	}
}
