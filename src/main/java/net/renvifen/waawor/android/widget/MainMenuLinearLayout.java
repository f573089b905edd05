/*
 * Linear layout that forces its own size to the full screen width and to a height of screen height
 * plus ParamsUtils.extraHeight plus 100dp. It then repositions its second and third children so
 * that the third ends flush with that bottom edge and the second sits directly above it.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.param.ParamsUtils;

public class MainMenuLinearLayout extends LinearLayout {
	Context context = null;
	ViewGroup middleView = null;
	ViewGroup bottomView = null;

	public MainMenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children at index 1 and 2 must exist and be ViewGroups. They are cached here, so
		// onLayout relies on a measure pass having run first.
		middleView = (ViewGroup) getChildAt(1);
		bottomView = (ViewGroup) getChildAt(2);
		setMeasuredDimension(CommonUtils.getScreenWidth(context),
				CommonUtils.getScreenHeight(context)
						+ ParamsUtils.extraHeight
						+ CommonUtils.dip2px(context, 100));
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Top is the total height minus the bottom view's height. For example, screen height
		// 1920px, extraHeight 0, 100dp as 300px and a 500px bottom view give top 1720 and bottom
		// 2220.
		bottomView.layout(
				0,
				CommonUtils.getScreenHeight(context)
						+ ParamsUtils.extraHeight
						- (bottomView.getMeasuredHeight() - CommonUtils.dip2px(
								context, 100)), bottomView.getMeasuredWidth(),
				CommonUtils.getScreenHeight(context) + ParamsUtils.extraHeight
						+ CommonUtils.dip2px(context, 100));
		// the middle view sits directly above the bottom view
		middleView.layout(0, CommonUtils.getScreenHeight(context)
				+ ParamsUtils.extraHeight
				- (bottomView.getMeasuredHeight() - CommonUtils.dip2px(context, 100))
				- middleView.getMeasuredHeight(),
				middleView.getMeasuredWidth(), CommonUtils.getScreenHeight(context)
				+ ParamsUtils.extraHeight
				- (bottomView.getMeasuredHeight() - CommonUtils.dip2px(context, 100))
		);

	}
}
