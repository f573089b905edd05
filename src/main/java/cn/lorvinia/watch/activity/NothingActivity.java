package cn.lorvinia.watch.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 通知栏点击的目标，什么也不做，直接关闭
 */
public class NothingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
