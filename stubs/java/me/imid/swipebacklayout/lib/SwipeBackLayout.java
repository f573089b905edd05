/*
 * Stand-in for the SwipeBackLayout library's me.imid.swipebacklayout.lib.SwipeBackLayout (a modified
 * copy with an OnFinishListener), which no Maven repository serves. A small replacement that does the
 * work: the activity's content sits in this layout; a horizontal drag that starts at the left edge moves
 * the content with the finger, and released past a third of the width it finishes the activity
 * (the OnFinishListener, if set, is told first). Released earlier, the content slides back.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /**
     * Told when a swipe closes the activity, just before the activity finishes.
     */
    public interface OnFinishListener {
        void finish();
    }

    private static final int EDGE_SIZE_DIP = 20;
    private static final float FINISH_THRESHOLD = 0.3f;

    private Activity mActivity;
    private View mContentView;
    private OnFinishListener mOnFinishListener;
    private boolean mEnable = true;

    private final int mEdgeSize;
    private final int mTouchSlop;
    private boolean mTracking = false;
    private boolean mDragging = false;
    private float mDownX;
    private float mDownY;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (EDGE_SIZE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    /**
     * Moves the window's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (dx > mTouchSlop && dx > Math.abs(dy)) {
                        mDragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                if (!mDragging && dx > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mContentView.setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                boolean close = mDragging && ev.getX() - mDownX > getWidth() * FINISH_THRESHOLD;
                mTracking = false;
                mDragging = false;
                if (close) {
                    scrollToFinishActivity();
                } else {
                    mContentView.animate().translationX(0).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mDragging = false;
                mContentView.setTranslationX(0);
                return true;
        }
        return mTracking;
    }

    private void startTracking(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTracking = mDownX <= mEdgeSize;
        mDragging = false;
    }

    private void scrollToFinishActivity() {
        mContentView.setTranslationX(getWidth());
        if (mOnFinishListener != null) {
            mOnFinishListener.finish();
        }
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
