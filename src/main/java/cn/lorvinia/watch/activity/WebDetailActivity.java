package cn.lorvinia.watch.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;

/**
 * 网页详情
 * 	 extras：title、url；离开时返回RESULT_OK（IndexActivity看完广告后等待这个结果）
 */
public class WebDetailActivity extends BaseActivity {

    WebView webdetail_webview = null;

    @Override
    public int initContentView() {
        return R.layout.activity_webdetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);

        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle(getIntent().getExtras().getString("title"));
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webdetail_webview = (WebView) findViewById(R.id.webdetail_webview);
        webdetail_webview.getSettings().setJavaScriptEnabled(true);
        webdetail_webview.setWebViewClient(new WebViewClient());
        webdetail_webview.loadUrl(getIntent().getExtras().getString("url"));
    }

    /**
     * 返回键、标题栏返回、滑动返回都经过这里
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
