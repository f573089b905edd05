/*
 * Scroll view that keeps the first child of its inner layout fixed on screen while scrolling. When
 * the finger lifts it snaps to a closed position at 0 or an open position at 100dp, and toggle
 * switches between the two. Whether it was open is saved as a flag, and on restore the top view's
 * offset is set to match.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.lorvinia.watch.common.CommonUtils;

public class MainMenuScrollView extends ScrollView {
	Context context = null;
	ViewGroup parent = null;
	ViewGroup topMenu = null;

	public MainMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// 拿到它的第一个孩子
		parent = (ViewGroup) getChildAt(0);
		// Expects the single child to be a ViewGroup whose first child is also a ViewGroup; the
		// later callbacks use topMenu directly.
		topMenu = (ViewGroup) parent.getChildAt(0);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Translating by the scroll offset cancels out the scroll, so topMenu stays at the same
		// screen position.
		topMenu.setTranslationY(t);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// 在这里实现自动滚动移动。
			if (getScrollY() < CommonUtils.dip2px(context, 50)) {
				smoothScrollTo(0, 0);
			} else {
				smoothScrollTo(0, CommonUtils.dip2px(context, 100));
			}
			consumed = true;
			break;
		default:
			consumed = super.onTouchEvent(ev);
			break;
		}
		return consumed;
	}

	public void toggle() {
		// Only an exact 0 counts as closed, so any partial scroll leads to closing.
		if (getScrollY() == 0) {
			smoothScrollTo(0, CommonUtils.dip2px(context, 100));
		} else {
			smoothScrollTo(0, 0);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// Any nonzero scroll is saved as open.
		if (getScrollY() == 0) {
			ss.checked = false;
		} else {
			ss.checked = true;
		}
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		if (ss.checked) {
			// Only topMenu's offset is set here, to match the saved flag.
			topMenu.setTranslationY(CommonUtils.dip2px(context, 100));
		} else {
			topMenu.setTranslationY(0);
		}
	}

	static class SavedState extends BaseSavedState {
		boolean checked;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Read as a boxed value, which must match the writeValue call in writeToParcel.
			checked = (Boolean) in.readValue(null);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeValue(checked);
		}

		@Override
		public String toString() {
			return "CompoundButton.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " checked=" + checked + "}";
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}

}
