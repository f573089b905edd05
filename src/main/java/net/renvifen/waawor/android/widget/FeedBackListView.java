/*
 * ListView that reports each size change to an optional listener after the base class has handled
 * it.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FeedBackListView extends ListView {
	public interface OnResizeListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}

	public OnResizeListener lis = null;

	public FeedBackListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FeedBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedBackListView(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener lis) {
		this.lis = lis;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes are handled by ListView alone.
		if (lis != null) {
			lis.onResize(w, h, oldw, oldh);
		}
	}

}
