/*
 * Activity that only enables swipe-back and hides the tip window, and returns 0 from
 * initContentView as its layout id.
 */
package cn.lorvinia.watch.activity.login;

import android.os.Bundle;

import cn.lorvinia.watch.activity.base.BaseActivity;

public class ThreePartLoginActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        setShowTipWindow(false);

    }
}
