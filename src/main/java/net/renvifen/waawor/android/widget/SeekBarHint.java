/*
 * Every constructor calls init, which installs the bar's own change listener. On each progress
 * change it asks the hint listener for text and hands it to updatePopup. showPopup creates the
 * PopupWindow and must run before any bubble appears; after that, updatePopup reuses the window,
 * re-measuring the bubble and moving it to the thumb. popupWindow, popupView and popupTextView are
 * shared by these methods, and detaching the bar dismisses the window.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 带提示气泡的 SeekBar：showPopup 之后，在滑块上方用 PopupWindow 显示当前值，并跟随滑块移动。
 * 气泡里的文字由 OnSeekBarHintProgressChangeListener 给出，返回 null 时显示进度数值。
 * 进度改变（包括 setProgress）时都会回调监听器。
 */
public class SeekBarHint extends SeekBar {

    public interface OnSeekBarHintProgressChangeListener {
        String onHintTextChanged(SeekBarHint seekBarHint, int progress);
    }

    OnSeekBarHintProgressChangeListener progressChangeListener = null;

    PopupWindow popupWindow = null;
    View popupView = null;
    TextView popupTextView = null;

    public SeekBarHint(Context context) {
        super(context);
        init();
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered through super and not kept anywhere else, so a later call to
        // setOnSeekBarChangeListener replaces it and the bubble stops updating. Hint text comes
        // from setOnProgressChangeListener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String text = null;
                if (progressChangeListener != null) {
                    text = progressChangeListener.onHintTextChanged(SeekBarHint.this, progress);
                }
                // Null text, or no listener at all, falls back to the number: progress 37 with no
                // listener shows "37".
                updatePopup(text == null ? String.valueOf(progress) : text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnProgressChangeListener(OnSeekBarHintProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    /**
     * 显示提示气泡。popupView 本身是 TextView 时直接用它显示文字，否则用其中的第一个 TextView。
     */
    public void showPopup(View popupView) {
        this.popupView = popupView;
        popupTextView = findTextView(popupView);
        // Any earlier window is dismissed, so calling showPopup again, for example with another
        // view, leaves only one bubble on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The window is not focusable, so the bubble does not take focus from the bar's window.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        String text = null;
        if (progressChangeListener != null) {
            text = progressChangeListener.onHintTextChanged(this, getProgress());
        }
        // The text is set and the view measured before showing, because getPopupX and getPopupY
        // read the measured size.
        setPopupText(text == null ? String.valueOf(getProgress()) : text);
        popupWindow.showAsDropDown(this, getPopupX(), getPopupY());
    }

    private void updatePopup(String text) {
        // Progress changes before showPopup, or after the window is dismissed, change nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        setPopupText(text);
        // A width and height of -1 keep the window's current size; only the text and offsets
        // change.
        popupWindow.update(this, getPopupX(), getPopupY(), -1, -1);
    }

    private void setPopupText(String text) {
        if (popupTextView != null) {
            popupTextView.setText(text);
        }
        // Measuring with UNSPECIFIED gives the view its natural size for the new text, so a longer
        // value widens the bubble and getPopupX re-centres it.
        popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * 气泡中心对准滑块中心
     */
    private int getPopupX() {
        // Example: a width of 300 with 20 px padding on each side leaves 260 px. Progress 50 of
        // max 100 puts the thumb at 20 + 130 = 150, and a 40 px bubble starts at 130.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int thumbX = getPaddingLeft();
        if (getMax() > 0) {
            // The product is taken as a long so available times progress cannot overflow an int
            // when max is large. A max of 0 skips the division and leaves the thumb at the left
            // padding.
            thumbX += (int) ((long) available * getProgress() / getMax());
        }
        return thumbX - popupView.getMeasuredWidth() / 2;
    }

    /**
     * 气泡底边贴着 SeekBar 顶边
     */
    private int getPopupY() {
        // showAsDropDown and update put the popup's top at the bar's bottom edge, so lifting it by
        // the bar's height plus its own puts the bubble's bottom on the bar's top. A 40 px bar and
        // a 30 px bubble give -70.
        return -(getHeight() + popupView.getMeasuredHeight());
    }

    private TextView findTextView(View view) {
        // Searches depth-first in child order: the view itself if it is a TextView, else the first
        // TextView among its descendants, else null. With null, setPopupText only re-measures.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed here so the bubble does not stay on screen once the bar leaves its window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
